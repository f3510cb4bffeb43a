/*
 * Fills a goods list with rows showing the picture, a savings label, the discounted price with a
 * resized ￥ sign, and the name, which gets a [包邮] prefix when is_ship is 1. A tag image is shown
 * only when DateUtils.isNew accepts the creation time. Row views come from
 * view_category_goods_item and are recycled through a NewGoodsViewHolder in the view tag. With a
 * null list, getGoods returns null and getItemId returns the position itself.
 */
package com.ixtelin.online.adapter;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DateUtils;

import java.util.List;

public class NewGoodsAdapter extends BaseAdapter{

	private BaseActivity activity;
	private List<GuideGoods> goodsList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;


	public NewGoodsAdapter() {
	}

	public NewGoodsAdapter(BaseActivity activity, List<GuideGoods> goodsList) {
		super();
		this.activity = activity;
		this.goodsList = goodsList;
		this.inflater = LayoutInflater.from(activity);
		this.options = ImageOptionsFactory.imageOptions(R.drawable.ic_default_activity);
	}

	public void setGoodsList(List<GuideGoods> goodsList) {
		this.goodsList = goodsList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return getGoods(position);
	}

	public GuideGoods getGoods(int position){
		return goodsList == null ? null : goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return goodsList != null ? goodsList.get(position).getId() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewGoodsViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new NewGoodsViewHolder();
			convertView = View.inflate(activity, R.layout.view_category_goods_item,null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			viewHolder.newTag = (ImageView) convertView.findViewById(R.id.image_tag_new);
			viewHolder.nowPrice = (TextView) convertView.findViewById(R.id.goods_now_price);
			viewHolder.oldPrice = (TextView) convertView.findViewById(R.id.goods_old_price);
			// setFlags replaces the paint's flags with strike-through only. This is done once per
			// inflated view, so recycled rows keep it.
			viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.name = (TextView) convertView.findViewById(R.id.goods_name);
			viewHolder.priceSave = (TextView) convertView.findViewById(R.id.goods_price_save);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (NewGoodsViewHolder) convertView.getTag();
		}

		final GuideGoods goods = getGoods(position);
		if (goods!= null) {
			ImageLoader.getInstance().displayImage(activity.getImageUrl(goods.getPic_path()), viewHolder.image, options);
			viewHolder.priceSave.setText("省" + goods.getSave_money());

			// 设置商品价格
			Spannable WordtoSpan = new SpannableString("￥" + goods.getDiscount_price());
			// Only the first character, the ￥ sign, is resized to font_size_16 in pixels; for a
			// discount price of 59 the text is ￥59 and the span covers index 0 to 1.
			WordtoSpan.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelOffset(R.dimen.font_size_16))
					, 0, "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.nowPrice.setText(WordtoSpan);

			String name = goods.getName();
			// Only an is_ship value of exactly 1 adds the prefix, e.g. the name Tea becomes
			// [包邮]Tea.
			if (goods.getIs_ship() == 1){
				name = "[包邮]"+name;
			}
			viewHolder.name.setText(name);

			// Visibility is set in both branches so a recycled row does not keep the tag from its
			// previous goods.
			if (DateUtils.isNew(goods.getCreatetime())){
				viewHolder.newTag.setVisibility(View.VISIBLE);
			}else {
				viewHolder.newTag.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	public class NewGoodsViewHolder {
		ImageView image;
		ImageView newTag;
		TextView nowPrice,oldPrice,priceSave;
		TextView name;
	}

}
