/*
 * Lists the top bargain cutters as rows of rank, nickname, cut price and buy price, each price
 * prefixed with the yuan string resource. Rows reuse a CutTopTenViewHolder kept in the view tag
 * after view_bargain_top_ten_item is first inflated. There is no setter, so the list passed to the
 * constructor is the one shown.
 */
package com.ixtelin.online.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.UserCutTopTen;

import java.util.List;

public class CutTopTenAdapter extends BaseAdapter{

	private BaseActivity activity;
	private List<UserCutTopTen> topTen;
	public CutTopTenAdapter() {
	}

	public CutTopTenAdapter(BaseActivity activity,
			List<UserCutTopTen> persons) {
		super();
		this.activity = activity;
		this.topTen = persons;
	}

	@Override
	public int getCount() {
		return topTen.size();
	}

	@Override
	public Object getItem(int position) {
		return getCutTopTen(position);
	}
	
	public UserCutTopTen getCutTopTen(int position){
		return topTen.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CutTopTenViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new CutTopTenViewHolder();
			convertView = View.inflate(activity, R.layout.view_bargain_top_ten_item,null);
			viewHolder.range = (TextView) convertView.findViewById(R.id.tv_range);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			viewHolder.cutPrice = (TextView) convertView.findViewById(R.id.tv_cut_price);
			viewHolder.buyPrice = (TextView) convertView.findViewById(R.id.tv_buy_price);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CutTopTenViewHolder) convertView.getTag();
		}
		
		final UserCutTopTen person = getCutTopTen(position);
		if (person!= null) {
			// Rank is the 1-based position, so position 0 shows 1 and position 9 shows 10.
			viewHolder.range.setText((position+1)+"");
			// A null, empty or blank nickname falls back to the fixed name 路人甲.
			if(person.getNickname()!=null&&person.getNickname().trim().length()>0){
				viewHolder.nickName.setText(person.getNickname());
			}else{
				viewHolder.nickName.setText("路人甲");
			}
			// The yuan string is prepended by plain concatenation, so the price appears exactly as
			// its value converts to text.
			viewHolder.cutPrice.setText(activity.getString(R.string.yuan)+person.getCut_price());
			viewHolder.buyPrice.setText(activity.getString(R.string.yuan)+person.getGoods_price());
		}
		return convertView;
	}
	
	public class CutTopTenViewHolder{
		TextView nickName;
		TextView range;
		TextView cutPrice;
		TextView buyPrice;
	}

}
