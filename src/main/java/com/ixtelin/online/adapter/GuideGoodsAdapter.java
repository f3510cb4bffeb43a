/*
 * Lists GuideGoods in a numbered column. Each row shows an image, a title, a summary, the
 * discounted price and the struck-through original price, plus a button that opens GoodsDetail
 * through GuideGoodsClickListener. The constructor measures the display once and stores a width.
 * getView uses that width as the height of each newly inflated image view. Row views are recycled
 * through a GuideGoodsViewHolder kept in the view tag.
 */
package com.ixtelin.online.adapter;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.LogUtil;

import java.util.List;

public class GuideGoodsAdapter extends BaseAdapter {
	private List<GuideGoods> guideGoods;
	/**
	 * Package-visible so that GuideGoodsClickListener can start activities from it.
	 */
	BaseActivity context;
	private c_2 imageOptions;
	/**
	 * Screen width in pixels minus twice the height_20 dimension, as set by measureImageWidth.
	 */
	int width;

	public GuideGoodsAdapter() {
		super();
	}

	public GuideGoodsAdapter(BaseActivity context, List<GuideGoods> guideGoods) {
		super();
		this.context = context;
		this.guideGoods = guideGoods;
		imageOptions = ImageOptionsFactory
				.createOptions(R.drawable.ic_default_activity);
		measureImageWidth();
	}

	public void setGuideGoods(List<GuideGoods> guideGoods) {
		this.guideGoods = guideGoods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return guideGoods == null ? 0 : guideGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return getGuideGoods(position);
	}

	public GuideGoods getGuideGoods(int position) {
		return guideGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return guideGoods.get(position).getId();
	}
	/**
	 * Example: a 1080 px wide display with height_20 resolving to 30 px gives a width of 1080 - 60
	 * = 1020. It needs context to be set, so it runs only from the two-argument constructor.
	 */
	private void measureImageWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.width = metrics.widthPixels;
		float density = metrics.density;
		this.width -= 2 * this.context.getResources()
				.getDimensionPixelOffset(R.dimen.height_20);
		LogUtil.error("TAG", "initView w = " + this.width);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuideGoodsViewHolder holder = null;
		if (convertView == null) {
			holder = new GuideGoodsViewHolder();
			convertView = View.inflate(context, R.layout.view_subject_goods_item, null);
			holder.numView = (TextView) convertView.findViewById(R.id.goods_num);
			holder.titleView = (TextView) convertView.findViewById(R.id.goods_title);
			holder.descView = (TextView) convertView.findViewById(R.id.goods_des);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tv_current_price);
			holder.buyButton=(TextView) convertView.findViewById(R.id.tv_buy_btn);
			holder.oldPriceView = (TextView) convertView
					.findViewById(R.id.tv_old_price);
			// The strike-through flag is set once, at inflation; recycled rows keep it.
			holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.image = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_image);
			holder.bottomDivider = convertView.findViewById(R.id.view_bottom);
			// Only the height is changed, and only on newly inflated rows, because recycled rows
			// already carry it.
			ViewGroup.LayoutParams param = holder.image.getLayoutParams();
			param.height = this.width;			
			convertView.setTag(holder);
		} else {
			holder = (GuideGoodsViewHolder) convertView.getTag();
		}
		GuideGoods guideGoods = getGuideGoods(position);
		if (guideGoods != null) {
			if (position==getCount()-1) {
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}else{
				holder.bottomDivider.setVisibility(View.GONE);
			}
			// Row numbers are 1-based: position 0 shows 1 and position 4 shows 5.
			holder.numView.setText(new StringBuilder().append(position+1).toString());
			d_2.a().a(
					context.getImageUrl(guideGoods.getPic_path()),
					holder.image, imageOptions);
			holder.titleView.setText(guideGoods.getName());
			holder.descView.setText(guideGoods.getSummary());
			// Both prices are prefixed with the yuan string resource; a discount price of 9.9
			// shows as that prefix followed by 9.9.
			holder.priceView.setText(new StringBuilder()
					.append(context.getString(R.string.yuan))
					.append(guideGoods.getDiscount_price()).toString());
			holder.oldPriceView.setText(new StringBuilder()
					.append(context.getString(R.string.yuan))
					.append(guideGoods.getPrice()).toString());
			holder.buyButton.setText("去看!");
			
			holder.buyButton.setOnClickListener(new GuideGoodsClickListener(this, guideGoods));

		}
		return convertView;
	}

	public class GuideGoodsViewHolder {
		TextView numView;
		TextView titleView;
		TextView descView;
		TextView priceView;
		TextView oldPriceView;
		TextView buyButton;
		ImageView image;
		LinearLayout imageLayout;
		View bottomDivider;
	}
}
