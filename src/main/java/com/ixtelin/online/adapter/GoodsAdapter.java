/*
 * Fills a goods list with rows showing a picture, the name, a savings label, the discounted price
 * and the original price struck through. The strike-through flag is set on the paint once, when a
 * row view is first inflated, and stays with that view as it is recycled through the
 * GoodsViewHolder in its tag. setGoodsList swaps the list and redraws, and a null list gives zero
 * rows.
 */
package com.ixtelin.online.adapter;

import android.graphics.Paint;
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

import java.util.List;

public class GoodsAdapter extends BaseAdapter{

	private BaseActivity activity;
	private List<GuideGoods> goodsList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	

	public GoodsAdapter() {
	}

	public GoodsAdapter(BaseActivity activity, List<GuideGoods> goodsList) {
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
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return goodsList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new GoodsViewHolder();
			convertView = View.inflate(activity, R.layout.view_category_goods_item,null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			viewHolder.nowPrice = (TextView) convertView.findViewById(R.id.goods_now_price);
			viewHolder.oldPrice = (TextView) convertView.findViewById(R.id.goods_old_price);
			// setFlags replaces all of the paint's flags with the strike-through flag alone rather
			// than adding to them.
			viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.name = (TextView) convertView.findViewById(R.id.goods_name);
			viewHolder.priceSave = (TextView) convertView.findViewById(R.id.goods_price_save);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (GoodsViewHolder) convertView.getTag();
		}
		
		final GuideGoods goods = getGoods(position);
		if (goods!= null) {
			// The picture comes from pic_path, resolved to a full URL by the activity.
			ImageLoader.getInstance().displayImage(activity.getImageUrl(goods.getPic_path()), viewHolder.image, options);
			viewHolder.name.setText(goods.getName());
			// Labels are built by concatenation: a save money of 20 shows 省20, and a discount
			// price of 99 shows ￥99.
			viewHolder.priceSave.setText("省" + goods.getSave_money());
			viewHolder.nowPrice.setText("￥" + goods.getDiscount_price());
			viewHolder.oldPrice.setText("￥" + goods.getPrice());
		}
		return convertView;
	}
	
	public class GoodsViewHolder{
		ImageView image;
		TextView nowPrice,oldPrice,priceSave;
		TextView name;
	}

}
