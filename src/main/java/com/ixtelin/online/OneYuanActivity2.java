/*
 * Hosts a two-tab pager of one-yuan pages, "current" with id 0 and "trailer" with id 1, built
 * through ShopPagerAdapter and bound to the tab strip. Share requests reach the pages through a
 * Handler that a page registers with setHandler. The share icon and navigation action 2 both post
 * message 133 to it, so setHandler must have run before either is used. The history icon opens
 * HistoryListActivity, and a buy click runs initRegistry against selectedGoods.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.ixtelin.online.adapter.ShopPagerAdapter;
import com.ixtelin.online.data.Category;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.widget.PagerSlidingTabStrip;
import com.ixtelin.service.util.HttpUtilsHelp;

import java.util.ArrayList;
import java.util.List;

public class OneYuanActivity2 extends ShareActivity implements View.OnClickListener {
	
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	
	private DisplayImageOptions imageOptions;
	
	private List<GuideGoods> goodsList;
	private GuideGoods selectedGoods;
	
	
	private boolean isCurrent = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_yuan_2);
		
		onAddImage();
	}
	
	private void onAddImage() {
		
		imageOptions = ImageOptionsFactory.create(R.drawable.none);
		loadUserInfo();
		
		findViewById(R.id.icon_left).setOnClickListener(this);
		findViewById(R.id.icon_share).setOnClickListener(this);
		findViewById(R.id.icon_history).setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setItemWidth(2.0F);
		
        pager = (ViewPager) findViewById(R.id.vp_materials);
        
        
        List<Category> categories = new ArrayList<>();
        Category currentCate = new Category();
        currentCate.setName(getString(R.string.one_yuan_current));
        // Category ids 0 and 1 follow the order in which the two tabs are added to the list.
        currentCate.setId(0);
        categories.add(currentCate);
        Category trailerCate = new Category();
        trailerCate.setName(getString(R.string.one_yuan_trailer));
        trailerCate.setId(1);
        categories.add(trailerCate);
        
        ShopPagerAdapter adapter = new ShopPagerAdapter( 
        		super.getSupportFragmentManager(), categories);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private Handler pageHandler;

	/**
	 * A later call replaces an earlier handler, so only the most recently registered page receives
	 * share messages.
	 */
	public void setHandler(Handler pageHandler) {
		this.pageHandler = pageHandler;
	}

	/**
	 * Called by each page once its views exist; the host needs nothing at that point.
	 */
	public void onFragmentViewCreated() {
	}

	@Override
	public void onNavigationAction(int actionId) {
		// Action 2 sends message 133 with obj "123" to the registered page and does not reach the
		// parent handler; every other action goes to super.
		if (actionId == 2) {
			LogUtil.info("================= we send a message here ==================");
			Message message = pageHandler.obtainMessage();
			message.what = 133;
			message.obj = "123";
			pageHandler.sendMessage(message);
		} else {
		
		super.onNavigationAction(actionId);
		}
	}
	
	private void initRegistry() {
		// Same steps as buyGoods in OneYuanActivity: is_guide 1 opens the item detail, otherwise a
		// missing user starts login, else one unit is added to the cart at the discount price. A
		// null selectedGoods makes the click do nothing.
		if (selectedGoods != null) {
			if (selectedGoods.getIs_guide() == 1) {
				showItemDetail(Long.parseLong(selectedGoods.getItem_id()), selectedGoods.getItem_type());
			} else {
				if (user == null) {
					startLogin();
				} else {
					showNonCancelableDialog(null);
					HttpUtilsHelp helper = new HttpUtilsHelp(this);
					helper.addShoppingCart(userId, selectedGoods.getId(), 1, 
							selectedGoods.getDiscount_price(), null, new ResponseCallback(4152));
				}
			}
		}
	}
	

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.tv_buy_btn:
			initRegistry();
			break;
		case R.id.icon_left:
			finish();
			break;
		case R.id.icon_share:
			// Unlike action 2, this message carries no obj, so a page receiving it sees obj as
			// null.
			Message message = pageHandler.obtainMessage();
			message.what = 133;
			pageHandler.sendMessage(message);
			break;
		case R.id.icon_history:
			Intent intent = new Intent();
            intent.setClass(this, HistoryListActivity.class);
            // Type 1 is passed under extra_history_type for HistoryListActivity to read.
            intent.putExtra("extra_history_type", 1);
            startActivity(intent);
            break;
		default:
			break;
		}
	}
}
