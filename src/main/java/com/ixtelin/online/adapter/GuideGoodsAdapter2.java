/*
 * Adapter for goods cards in a list, similar to the favourites cards but without sliding or
 * delete. getView caches each card's child views in a GuideGoodsHolder stored as the view's tag,
 * fills in the image, name, new marker, prices and type badge, and attaches a GoodsClickListener
 * to the card body. The BaseActivity context supplies image URLs, the blank-string check, colours,
 * and the means to start the detail screen.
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
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DateUtils;

import java.util.List;

public class GuideGoodsAdapter2 extends BaseAdapter {

	private DisplayImageOptions imageOptions;
	private LayoutInflater inflater;
	private List<GuideGoods> goodsList;
	/**
	 * Package-visible so GoodsClickListener can record the event and start the detail activity
	 * through it.
	 */
	BaseActivity context;

	public GuideGoodsAdapter2() {
		super();
	}

	public GuideGoodsAdapter2(BaseActivity context, List<GuideGoods> goodsList) {
		super();
		this.context = context;
		this.goodsList = goodsList;
		inflater = LayoutInflater.from(context);
		imageOptions = ImageOptionsFactory.getOptions(R.drawable.icon_loading_default);
	}

	public void setGoodsList(List<GuideGoods> goodsList) {
		this.goodsList = goodsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	public GuideGoods getGuideGoodsAt(int pos) {
		// No bounds or null check: a bad position, or a call while the list is null, throws.
		return goodsList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getGuideGoodsAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are goods ids, so they stay the same when the list is reordered.
		return goodsList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuideGoodsHolder holder;
		if (convertView == null) {
			holder = new GuideGoodsHolder();
			convertView = View.inflate(context, R.layout.view_home_goods_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.newTagView = (ImageView) convertView.findViewById(R.id.image_tag_new);
			holder.typeView = (TextView) convertView.findViewById(R.id.goods_type);
			holder.titleView = (TextView) convertView.findViewById(R.id.goods_title);
			holder.currentPriceView = (TextView) convertView.findViewById(R.id.goods_price_current);
			holder.oldPriceView = (TextView) convertView.findViewById(R.id.goods_price_old);
			// Strike-through is set once at inflation; the paint flag stays on the recycled view.
			holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.saveMoneyView = (TextView) convertView.findViewById(R.id.goods_save_money);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_goods);
			convertView.setTag(holder);
		} else {
			holder = (GuideGoodsHolder) convertView.getTag();
		}
		GuideGoods goods = getGuideGoodsAt(position);
		if (goods != null) {
			ImageLoader.getInstance().displayImage(context.getImageUrl(goods.getPic_path()), holder.image, imageOptions);
			String name = goods.getName();
			if (goods.getIs_ship() == 1) {
				name = "[包邮]" + name;
			}
			holder.titleView.setText(name);
			// The new marker depends only on creation time through DateUtils.isNew, and each
			// branch sets visibility so recycled cards stay correct.
			if (DateUtils.isNew(goods.getCreatetime())) {
				holder.newTagView.setVisibility(View.VISIBLE);
			} else {
				holder.newTagView.setVisibility(View.GONE);
			}
			holder.currentPriceView.setText("￥" + goods.getDiscount_price());
			holder.oldPriceView.setText("￥" + goods.getPrice());
			holder.saveMoneyView.setText("省￥" + goods.getSave_money());

			String tag = goods.getTag_id();
			// Reset to visible because a recycled card may have had its badge hidden for a blank
			// tag.
			holder.typeView.setVisibility(View.VISIBLE);
			// Tag "1" maps to new and green, "2" to hot and red, and any other non-blank value to
			// save and yellow; a blank tag hides the badge.
			if (!context.isBlank(tag)) {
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
			
			// Replaced on each bind so a recycled card opens the goods it now shows.
			holder.layout.setOnClickListener(new GoodsClickListener(this, goods));
		}
		return convertView;
	}

	private void setTypeTag(GuideGoodsHolder holder, int textId, int textColorId, int backgroundId) {
		holder.typeView.setText(textId);
		holder.typeView.setTextColor(context.getResources().getColor(textColorId));
		holder.typeView.setBackgroundResource(backgroundId);
	}

	public class GuideGoodsHolder {
		ImageView image;
		ImageView newTagView;
		TextView typeView;
		TextView titleView;
		TextView currentPriceView;
		TextView oldPriceView;
		TextView saveMoneyView;
		LinearLayout layout;
	}

}
