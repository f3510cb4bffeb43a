/*
 * Adapter for the favourites list, where each row is a goods card wrapped in a SlideView whose
 * hidden part holds a delete button. getView inflates the card, wraps it, and caches its child
 * views in a CollectHolder kept as the SlideView's tag. It then fills in the image, name, prices,
 * type badge and unavailable label. The delete button's listener sends its row position back to
 * the owning MyCollect activity, which also supplies image URLs, blank checks and resources.
 */
package com.ixtelin.online.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.MyCollect;
import com.ixtelin.online.R;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.widget.SlideView;

import java.util.List;

public class CollectAdapter extends BaseAdapter {

	private DisplayImageOptions imageOptions;
	private LayoutInflater inflater;
	private List<GuideGoods> goodsList;
	/**
	 * Package-visible so CollectDeleteListener can call confirmDelete on the activity.
	 */
	MyCollect collectActivity;

	public CollectAdapter() {
		super();
	}

	public CollectAdapter(MyCollect collectActivity, List<GuideGoods> goodsList) {
		super();
		this.collectActivity = collectActivity;
		this.goodsList = goodsList;
		inflater = LayoutInflater.from(collectActivity);
		imageOptions = ImageOptionsFactory.getOptions(R.drawable.ic_default_activity);
	}

	public void setGoodsList(List<GuideGoods> goodsList) {
		this.goodsList = goodsList;
		// Invalidates rather than just notifying a change, so the list treats its data as gone and
		// rebuilds from the new list.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	public GuideGoods getGuideGoodsAt(int pos) {
		return goodsList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getGuideGoodsAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the goods id as the row id; a null list or bad position throws here, unlike
		// getGoodsIdAt.
		return goodsList.get(position).getId();
	}

	/**
	 * Returns 0 for a null list or a position at or past the end, e.g. a list of 3 and position 3
	 * gives 0.
	 */
	public int getGoodsIdAt(int position) {
		return goodsList != null && goodsList.size() > position ? goodsList.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is always one this adapter built, so the cast to SlideView holds.
		SlideView slideView = (SlideView) convertView;
		CollectHolder holder;
		if (slideView == null) {
			View itemView = inflater.inflate(R.layout.view_home_goods_item, null);
			slideView = new SlideView(collectActivity, R.layout.slide_view_merge2, 80);
			slideView.setContentView(itemView);

			// The holder searches the whole SlideView, so it finds views in both the card content
			// and the slide part, including the holder group that contains the delete button.
			holder = new CollectHolder(slideView);
			slideView.setTag(holder);
		} else {
			holder = (CollectHolder) slideView.getTag();
		}

		// A recycled row may still be slid open from its previous item, so it is reset before
		// rebinding.
		slideView.reset();
		GuideGoods goods = getGuideGoodsAt(position);
		slideView.setData(goods);
		
		if (goods != null) {
			ImageLoader.getInstance().displayImage(collectActivity.getImageUrl(goods.getPic_path()), holder.image, imageOptions);
			String name = goods.getName();
			// A shipping flag of 1 prefixes the name with the [包邮] marker; any other value leaves
			// the name as is.
			if (goods.getIs_ship() == 1) {
				name = "[包邮]" + name;
			}
			holder.titleView.setText(name);
			holder.currentPriceView.setText("￥" + goods.getDiscount_price());
			holder.oldPriceView.setText("￥" + goods.getPrice());
			holder.saveMoneyView.setText("省￥" + goods.getSave_money());

			String tag = goods.getTag_id();
			// Made visible first because a recycled row may have been hidden by an earlier blank
			// tag.
			holder.typeView.setVisibility(View.VISIBLE);
			// Tag "1" gives the green new badge, "2" the red hot badge, and any other non-blank
			// tag, e.g. "5", the yellow save badge.
			if (!collectActivity.isBlank(tag)) {
				if (tag.equals("1")) {
					setTypeTag(holder, R.string.goods_type_new, R.color.green, R.drawable.white_round_corner_with_green_frame);
				} else if (tag.equals("2")) {
					setTypeTag(holder, R.string.goods_type_hot, R.color.main_red, R.drawable.white_round_corner_with_red_frame);
				} else {
					setTypeTag(holder, R.string.goods_type_save, R.color.yellow, R.drawable.white_round_corner_with_yellow_frame);
				}
			} else {
				holder.typeView.setVisibility(View.GONE);
			}
			
			//state 0 产品不可用
			if(goods.getState() == 0) {
				holder.stateBadView.setVisibility(View.VISIBLE);
			} else {
				holder.stateBadView.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind so the captured position matches the row now
			// shown.
			holder.holder.findViewById(R.id.delete).setOnClickListener(new CollectDeleteListener(this, position));
		}
		return slideView;
	}

	private void setTypeTag(CollectHolder holder, int textId, int textColorId, int backgroundId) {
		holder.typeView.setText(textId);
		holder.typeView.setTextColor(collectActivity.getResources().getColor(textColorId));
		holder.typeView.setBackgroundResource(backgroundId);
	}

	public class CollectHolder {

		ViewGroup holder;
		ImageView image;
		ImageView newTagView;
		TextView typeView;
		TextView titleView;
		TextView currentPriceView;
		TextView oldPriceView;
		TextView saveMoneyView;
		TextView stateBadView;
		LinearLayout layout;

		CollectHolder(View itemView) {
			
			holder = (ViewGroup) itemView.findViewById(R.id.holder);
			image = (ImageView) itemView.findViewById(R.id.goods_image);
			newTagView = (ImageView) itemView.findViewById(R.id.image_tag_new);
			typeView = (TextView) itemView.findViewById(R.id.goods_type);
			titleView = (TextView) itemView.findViewById(R.id.goods_title);
			currentPriceView = (TextView) itemView.findViewById(R.id.goods_price_current);
			oldPriceView = (TextView) itemView.findViewById(R.id.goods_price_old);
			oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			layout = (LinearLayout) itemView.findViewById(R.id.layout_goods);
			saveMoneyView = (TextView) itemView.findViewById(R.id.goods_save_money);
			stateBadView = (TextView) itemView.findViewById(R.id.goods_state_bad);
		}

	}

}
