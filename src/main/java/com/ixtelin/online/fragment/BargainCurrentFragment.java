/*
 * Shows the one current bargain item inside BargainListActivity. It requests the cut-price goods
 * list, keeps the first entry in `goods`, and fills the price, stock, cut-count text, top-ten
 * list, countdown, picture and HTML detail from it. Loads start when the page becomes visible or
 * resumes, unless `isLoading` says one is pending. Answers come back through onSuccess by request
 * code: 4153 for the goods list, 4161 for a cut and 4152 for add-to-cart. refreshView stores the
 * buy button's meaning in `buyAction`, and onClick reads it; BargainRefreshHandler and
 * BargainWebViewClient reach into this fragment's package-private fields.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.BargainListActivity;
import com.ixtelin.online.Login;
import com.ixtelin.online.MyShoppingCart;
import com.ixtelin.online.R;
import com.ixtelin.online.adapter.BargainPersonAdapter;
import com.ixtelin.online.data.BargainPersion;
import com.ixtelin.online.data.CutPriceBean;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MobileUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.GifView;
import com.ixtelin.online.widget.MyListView;
import com.ixtelin.online.widget.RotateTextView;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;
import java.util.Timer;

public class BargainCurrentFragment extends BaseFragment2 implements OnClickListener{
	private TextView oldPriceView,currentPriceView,leftCountView,countTypeView,totalCountView,topTenEmptyView,emptyTipView,shareButton;
	
	RotateTextView goodsNameView;
	private TextView buyButton;
	private RadioGroup radioGroup;
	private RadioButton radioButton;
	private TimerView timerView;
	private ImageView picView;	
	private WebView detailWebView;
	private MyListView topTenList;
	private Timer timer;
	private boolean shouldLoad = true;
	private c_2 imageOptions;
	/**
	 * Null until the first successful 4153 answer; that null decides whether loadGoods shows the
	 * blocking dialog and whether refreshView does its one-time setup.
	 */
	GuideGoods goods = null;
	private GifView animView;
	/**
	 * Stays 0 until refreshView picks an action; onClick acts only on 1, 2 or 3.
	 */
	private int buyAction = 0;	//1-砍价，2-直接购买,3-去购物车
	BargainListActivity bargainListActivity;
	/**
	 * Flipped on each tick by BargainRefreshHandler to alternate between the goods name and the
	 * minimum price.
	 */
	boolean isShowName = false;
	
	/**
	 * Set by loadGoods and cleared when a 4153 answer arrives or when any request fails, so
	 * setUserVisibleHint and onResume don't start a second list request while one is pending.
	 */
	private boolean isLoading = false;//是否正在加载
	
	public static BargainCurrentFragment newInstance() {
		return new BargainCurrentFragment();
	}

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle args) {
		// Casts the host, so this fragment can only live inside BargainListActivity.
		bargainListActivity = (BargainListActivity) getActivity();
	}

	/**
	 * Becoming visible and resuming can both happen close together; the isLoading check lets only
	 * the first of them send a request.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser &&!isLoading) {
			loadGoods();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isLoading) {
			loadGoods();
		}
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bargain_current, null);
		
		initLoadingLayout(view);
		
		imageOptions = ImageOptionsFactory.create(R.drawable.none);	
		
		currentPriceView = (TextView) view.findViewById(R.id.tv_trailer_current_price);
		topTenEmptyView = (TextView) view.findViewById(R.id.tv_top_ten_empty);
		emptyTipView = (TextView) view.findViewById(R.id.tv_empty_tip_content);
		// Tapping the empty tip retries loadGoods through onClick.
		emptyTipView.setOnClickListener(this);
		
		oldPriceView = (TextView) view.findViewById(R.id.tv_trailer_old_price);
		// Strikes through the original price so that it reads as the crossed-out price next to the
		// current one.
		oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		leftCountView = (TextView) view.findViewById(R.id.tv_left_count);
		countTypeView = (TextView) view.findViewById(R.id.tv_count_type);
		totalCountView = (TextView) view.findViewById(R.id.tv_total_count);
		goodsNameView = (RotateTextView) view.findViewById(R.id.goods_name);
		
		buyButton = (TextView) view.findViewById(R.id.tv_buy_btn);
		topTenList = (MyListView) view.findViewById(R.id.lv_top_ten);
		
		buyButton.setOnClickListener(this);
		
		shareButton = (TextView) view.findViewById(R.id.tv_share_btn);
		shareButton.setOnClickListener(this);
		
		radioButton = (RadioButton) view.findViewById(R.id.rb_bargain_current);
				
		timerView = (TimerView) view.findViewById(R.id.tv_time_left);
		picView = (ImageView) view.findViewById(R.id.iv_bargain_pic);	
		
		detailWebView = (WebView) view.findViewById(R.id.wv_goods_detail);
		animView = (GifView) view.findViewById(R.id.gv_bargain_anim);

		animView.setMovieResource(R.raw.mov_bargain);
		
		WebSettings ws = detailWebView.getSettings();
		ws.setBuiltInZoomControls(false);
		ws.setJavaScriptEnabled(true);
        
		// webViewClient and refreshHandler are field initializers, so they already exist when the
		// view is created.
		detailWebView.setWebViewClient(webViewClient);
		
		timer = new Timer();
		return view;
	}
		
	//加载商品
	private void loadGoods(){
		// The dialog is shown only while no goods have been shown yet, so later reloads update the
		// page without blocking it; request code 4153 routes the answer to the first branch of
		// onSuccess.
		isLoading = true;
		if(goods==null){
			bargainListActivity.showLoadingDialog(null);
			setEmptyVisibility(View.GONE);
		}
		new HttpUtilsHelp(bargainListActivity).getGoodsCutList(1, new HttpCallback(4153));		
		
		new MobileUtil(bargainListActivity);
	}
	
	/**
	 * Needs goods to be non-null; onClick calls it only when buyAction is 1, which refreshView
	 * sets only after goods arrive.
	 */
	private void doCutPrice(){
		bargainListActivity.showLoadingDialog(null);
		new HttpUtilsHelp(bargainListActivity).cutPrice(bargainListActivity.userId, goods.getId(), new HttpCallback(4161));
	}
	
	
	/**
	 * `first` is true only for the first goods received; that pass also sets the old price,
	 * countdown, picture, HTML detail and name ticker, while every pass updates the button,
	 * current price, stock, cut text and top ten.
	 */
	private void refreshView(boolean first) {
		if(goods!=null){
			setLoadingState(true);
			//1、设置购买按钮状态
			if(goods.getMs() > 0){
				if(goods.getStock_num() > 0){
					//是否已砍价
					if(goods.isIs_cut()){
						if (goods.getIs_buy() == 2||goods.getIs_buy()==3) {
							buyButton.setText(bargainListActivity.getString(R.string.has_buy));
							buyButton.setEnabled(false);//无效
							shareButton.setEnabled(false);
						} else {
							if (goods.getIs_buy()==1) {
								buyButton.setText(bargainListActivity.getString(R.string.go_shopping_cart));
								buyAction = 3;
							}else{
								buyButton.setText(bargainListActivity.getString(R.string.buy_now));
								buyAction = 2;
							}
						}						
					}else{//没有砍价
						buyButton.setText(bargainListActivity.getString(R.string.bargain_now));	
						buyAction = 1;
					}
				}else{
					buyButton.setText(bargainListActivity.getString(R.string.none_left));
					buyButton.setEnabled(false);//无效
					shareButton.setEnabled(false);
				}
			}else{
				buyButton.setText(bargainListActivity.getString(R.string.out_of_time));
				buyButton.setEnabled(false);//无效
				shareButton.setEnabled(false);
			}
			if (first) {//首次刷新
				oldPriceView.setText(bargainListActivity.getString(R.string.yuan)+goods.getPrice());
				timerView.setTimeLeft(goods.getMs());
				//加载图片
				
				String imgPath = bargainListActivity.getImageUrl(goods.getPic_path());
				d_2.a().a(imgPath, picView, imageOptions);
				String detailurl = goods.getContent();
				// The content is an HTML string, not a URL, so it is loaded with an about:blank
				// base.
				detailWebView.loadDataWithBaseURL("about:blank",detailurl, "text/html", "utf-8", null);
				
				//显示商品名字
				LogUtil.info("refreshHandler ==========isShowName"+isShowName);
				// Starts the name ticker once; the handler re-posts itself every 3000 ms, so
				// sending this on every refresh would stack extra loops.
				refreshHandler.sendEmptyMessage(10086);
			}
			
			bargainListActivity.updateBargainState(); 
			//显示现价
			currentPriceView.setText(bargainListActivity.getString(R.string.yuan)+goods.getDiscount_price());
			//显示剩余份数
			leftCountView.setText(goods.getStock_num()+"");		
			//显示已砍次数和总砍价
			String t1="已砍";
			String cutNum = goods.getCut_count()+"";
			String t2="次 共累计砍价";
			String worth = goods.getCut_amount()+"";
			String t3="元";
			// Builds "已砍{count}次 共累计砍价{amount}元" with both numbers at 52 px in main_red. Example:
			// count 7 and amount 3.5 put the spans over [2,3) and [10,13), since t1 has 2 chars
			// and t2 has 7.
			SpannableString cutCount = new SpannableString(t1+cutNum+t2+worth+t3);
			cutCount.setSpan(new AbsoluteSizeSpan(52), t1.length(), t1.length()+cutNum.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			cutCount.setSpan(new ForegroundColorSpan(bargainListActivity.getResources().getColor(R.color.main_red)), t1.length(), t1.length()+cutNum.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			cutCount.setSpan(new AbsoluteSizeSpan(52), t1.length()+cutNum.length()+t2.length(), t1.length()+cutNum.length()+t2.length()+worth.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			cutCount.setSpan(new ForegroundColorSpan(bargainListActivity.getResources().getColor(R.color.main_red)), t1.length()+cutNum.length()+t2.length(), t1.length()+cutNum.length()+t2.length()+worth.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			totalCountView.setText(cutCount, BufferType.SPANNABLE);
			//显示前十个最优异成绩
			List<BargainPersion> topTen = goods.getList();
			
			// A fresh adapter is set on each refresh; a null or empty list registers
			// topTenEmptyView as the list's empty view instead.
			if(topTen!=null&&topTen.size()>0){
				BargainPersonAdapter topTenAdapter = new BargainPersonAdapter(bargainListActivity, topTen);
				topTenList.setAdapter(topTenAdapter);
			}
			else{
				topTenList.setEmptyView(topTenEmptyView);
			}
		}
		else{
			emptyTipView.setText(bargainListActivity.getString(R.string.stay_tuned));
			setLoadingState(false);
		}
	}

	/**
	 * true shows the content and hides the empty tip; false does the reverse.
	 */
	private void setLoadingState(boolean finishLoad) {
		if(finishLoad){
			setContentVisibility(View.VISIBLE);
			setEmptyVisibility(View.GONE);
		}
		else{
			setContentVisibility(View.GONE);
			setEmptyVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Null check covers calls made before createView has assigned the view.
	 */
	private void setEmptyVisibility(int visibility){
		if(emptyTipView != null){
			emptyTipView.setVisibility(visibility);
		}
	}
	
	//请求成功
	@Override
	protected void onSuccess(int requestCode, Object resultBean, String resultContent) {
		// Each request code is handled in its own independent if block.
		super.onSuccess(requestCode, resultBean, resultContent);
		if(requestCode==4153){
			//加载完成
			isLoading = false;
			bargainListActivity.dismissLoadingDialog();
			
			// The TypeToken subclass carries the generic ResultListBean<GuideGoods> type for the
			// JSON parser.
			ResultListBean<GuideGoods> resultList = JSONUtils.fromJson(resultContent, new BargainCurrentGoodsType(this));
			if(resultList!=null){
				List<GuideGoods> resultList2 = resultList.getResults();
				if(resultList2!=null&&resultList2.size()>0){
					// Only the very first goods triggers the full first-time refresh; later
					// answers replace goods and redraw only the changing parts.
					if(goods==null){
						goods = resultList2.get(0);
						refreshView(true);	
					}else{
						goods = resultList2.get(0);
						refreshView(false);	
					}					
					return ;
				}
			}			
			// Reached on a null parse result or an empty list: shows the empty state and the
			// toast_add_addr_wrong string.
			setLoadingState(false);
			ToastUtils.show(bargainListActivity, bargainListActivity.getString(R.string.toast_add_addr_wrong));
		}
		//砍价结果
		if(requestCode==4161){
			bargainListActivity.dismissLoadingDialog();
			MsgBean<CutPriceBean> msgBean = JSONUtils.fromJson(resultContent, new CutPriceType(this));
			if(msgBean!=null){
				CutPriceBean priceBean = msgBean.getResult();
				if(priceBean!=null){					
					//刷新信息
					loadGoods();
					DialogHelper.showCutSuccessDialog(bargainListActivity,"恭喜您，砍了"+priceBean.getPrice()+"元","确定","",null);
				}				
			}else{
				ToastUtils.show(bargainListActivity,bargainListActivity.getString(R.string.toast_add_addr_wrong));
			}
		}
		//去购物车
		if(requestCode==4152){
			bargainListActivity.dismissLoadingDialog();
			Intent intent = new Intent();
			intent.setClass(bargainListActivity, MyShoppingCart.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Runs for any request code, so a failed cut or cart request also clears isLoading and
	 * switches to the empty state.
	 */
	@Override
	protected void onRequestError(int requestCode) {
		super.onRequestError(requestCode);
		
		//加载完成
		isLoading = false;		
		setLoadingState(false);
	}
		
	/**
	 * 加入购物车操作
	 */
	private void addToCart(){
		// Guide goods (is_guide 1) open the host's item detail, and item_id must be a numeric
		// string or Long.parseLong throws; other goods need a login and are added once at the
		// discount price under request code 4152.
		if(goods!=null){
			if(goods.getIs_guide()==1){//导购商品
				bargainListActivity.showItemDetail(Long.parseLong(goods.getItem_id()),goods.getItem_type());
			}else{//自营商品
				if(bargainListActivity.user == null){//未登录
					startActivity(new Intent(bargainListActivity,Login.class));
				}else{
					//开始加载...
					bargainListActivity.showLoadingDialog(null);	
					//加入购物车				
					HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(bargainListActivity);
					httpUtilsHelp.addShoppingCart(bargainListActivity.userId, goods.getId(), 1, goods.getDiscount_price(), null, new HttpCallback(4152));
				}				
			}
		}		
	}

	/**
	 * The buy button checks login first, then branches on buyAction as set by the last
	 * refreshView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_empty_tip_content:
			loadGoods();
			break;
		case R.id.tv_buy_btn:
			if(bargainListActivity.user == null){//未登录
				startActivity(new Intent(bargainListActivity,Login.class));
			}else{
				if(buyAction==1){//立即砍价
					doCutPrice();
				}
				if(buyAction==2){//立即购买
					addToCart();
				}
				if(buyAction==3){//立即去购物车
					Intent intent = new Intent();
					intent.setClass(bargainListActivity, MyShoppingCart.class);
					startActivity(intent);
				}				
			}			
			break;
		case R.id.tv_share_btn:
			bargainListActivity.showShareDialog(4, goods.getId());
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Removing pending 10086 messages ends the name ticker, which would otherwise keep re-posting
	 * and updating goodsNameView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//清空handler
		refreshHandler.removeMessages(10086);
	}
	
	/**
	 * The handler's implicit no-argument super constructor binds it to the looper of the thread
	 * that constructs the fragment.
	 */
	Handler refreshHandler = new BargainRefreshHandler(this);
	
	private WebViewClient webViewClient = new BargainWebViewClient(this);
}
