/*
 * Adapter for past deals, each row showing the end date, number of joiners, original and current
 * or lowest price, and an apply-again button. The price line is chosen by priceMode, given at
 * construction. The button's state comes from each item's apply status. Clicks on an enabled
 * button go through ApplyAgainListener to the Handler given at construction, so the owning screen
 * reacts through that handler rather than through this adapter.
 */
package com.ixtelin.online.adapter;

import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.HistoryGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DateUtils;

import java.util.List;

public class HistoryGoodsAdapter extends BaseAdapter {

	private DisplayImageOptions imageOptions;
	private BaseActivity context;
	private List<HistoryGoods> goodsList;
	private int priceMode;
	/**
	 * Package-visible so ApplyAgainListener can obtain and send messages on it.
	 */
	Handler handler;

	public HistoryGoodsAdapter() {
		super();
	}

	/**
	 * @param priceMode 1.now price 2. lowest price
	 */
	public HistoryGoodsAdapter(BaseActivity context, List<HistoryGoods> goodsList, int priceMode, Handler handler) {
		super();
		this.context = context;
		this.goodsList = goodsList;
		this.priceMode = priceMode;
		this.handler = handler;
		imageOptions = ImageOptionsFactory.getOptions(R.drawable.icon_loading_default2);
	}

	public void setGoodsList(List<HistoryGoods> goodsList) {
		this.goodsList = goodsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	public HistoryGoods getGoodsAt(int pos) {
		return goodsList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getGoodsAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are goods ids; a null list or bad position throws here.
		return goodsList.get(position).getId();
	}

	public int getGoodsIdAt(int position) {
		// Returns 0 for a null list or a position at or past the end, instead of throwing.
		return goodsList != null && goodsList.size() > position ? getGoodsAt(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryHolder holder;
		if (convertView == null) {
			holder = new HistoryHolder();
			convertView = View.inflate(context, R.layout.view_history_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.buyCountView = (TextView) convertView.findViewById(R.id.tv_buy_count);
			holder.nowPriceView = (TextView) convertView.findViewById(R.id.goods_now_price);
			holder.oldPriceView = (TextView) convertView.findViewById(R.id.goods_old_price);
			holder.applyAgainView = (TextView) convertView.findViewById(R.id.tv_apply_again);
			convertView.setTag(holder);
		} else {
			holder = (HistoryHolder) convertView.getTag();
		}

		HistoryGoods goods = getGoodsAt(position);
		if (goods != null) {

			ImageLoader.getInstance().displayImage(context.getImageUrl(goods.getPic_path()), holder.image, imageOptions);
			holder.dateView.setText(DateUtils.formatDate(goods.getEnd_time()));
			// The count is placed between the two fixed labels, e.g. 12 gives "参与人数12人".
			holder.buyCountView.setText("参与人数" + goods.getTotal_users() + "人");
			holder.oldPriceView.setText("原价" + goods.getPrice());
			// Set on every bind, although the flag persists on recycled views.
			holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Mode 1 shows the discount price and mode 2 the minimum price; any other mode sets no
			// text, so a recycled row keeps whatever price line it had before.
			if (priceMode == 1) {
				holder.nowPriceView.setText("现价￥" + goods.getDiscount_price());
			}
			if (priceMode == 2) {
				holder.nowPriceView.setText("最低价￥" + goods.getMin_price());
			}

			// Only status 2 and 0 label the button; any other status shows it blank, disabled
			// and without a listener.
			holder.applyAgainView.setText("");
			holder.applyAgainView.setEnabled(false);
			holder.applyAgainView.setOnClickListener(null);
			if (goods.getApply_status() == 2) {
				holder.applyAgainView.setText("申请成功");
				holder.applyAgainView.setEnabled(false);
			}
			if (goods.getApply_status() == 0) {
				holder.applyAgainView.setText("再次申请");
				holder.applyAgainView.setEnabled(true);
				// A new listener per bind keeps the captured goods in step with the row now shown.
				holder.applyAgainView.setOnClickListener(new ApplyAgainListener(this, goods));
			}

		}
		return convertView;
	}

	public class HistoryHolder {
		ImageView image;
		TextView dateView;
		TextView nowPriceView;
		TextView buyCountView;
		TextView oldPriceView;
		TextView applyAgainView;
	}

}
