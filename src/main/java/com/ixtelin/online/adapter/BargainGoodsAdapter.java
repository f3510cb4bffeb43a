/*
 * Feeds a list view of bargain goods rows, each showing the goods picture, the name and a timer
 * view, plus a tip text that appears only when the adapter was built with type 2. getView inflates
 * view_bargain_item once per row view and caches its child views in a BargainGoodsViewHolder kept
 * in the view tag, so recycled rows skip the findViewById lookups. setGoodsList swaps the backing
 * list and asks the list to redraw, and a null list yields zero rows.
 */
package com.ixtelin.online.adapter;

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
import com.ixtelin.online.widget.TimerView;

import java.util.List;

public class BargainGoodsAdapter extends BaseAdapter{

	private BaseActivity activity;
	private List<GuideGoods> goodsList;
	private DisplayImageOptions options;
	/**
	 * Row mode set by the constructor; only the value 2 shows the tip text in every row.
	 */
	private int showTipType;
	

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
	
	/**
	 * Returns 0 instead of throwing when the list is null or the position is at or past its end,
	 * e.g. position 3 on a 3-item list gives 0.
	 */
	public int getGoodsId(int position){
		if(goodsList!=null&&goodsList.size()>position){
			return getGoods(position).getId();
		}else{
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BargainGoodsViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new BargainGoodsViewHolder();
			convertView = View.inflate(activity, R.layout.view_bargain_item,null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			viewHolder.timer = (TimerView) convertView.findViewById(R.id.tv_left_time);
			viewHolder.tipText = (TextView) convertView.findViewById(R.id.tv_time_tip);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (BargainGoodsViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches because a recycled row may still carry the other
		// state from its previous use.
		if(showTipType==2){
			viewHolder.tipText.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tipText.setVisibility(View.GONE);
		}
		final GuideGoods goods = getGoods(position);
		if (goods!= null) {
			// The home picture path is turned into a full URL by the activity before the image
			// loader fetches it with the shared options.
			ImageLoader.getInstance().displayImage(activity.getImageUrl(goods.getHome_pic()), viewHolder.image, options);
			viewHolder.name.setText(goods.getName());
			viewHolder.timer.a(goods.getMs());
		}
		return convertView;
	}
	
	public class BargainGoodsViewHolder{
		ImageView image;
		TextView name;
		TimerView timer;
		TextView tipText;
	}

	public BargainGoodsAdapter() {
	}

	public BargainGoodsAdapter(BaseActivity activity, List<GuideGoods> goodsList,int type) {
		super();
		this.activity = activity;
		this.goodsList = goodsList;
		this.showTipType = type;
		// Built once here and reused by every row's image request.
		this.options = ImageOptionsFactory.imageOptions(R.drawable.icon_loading_default2);
	}

}
