/*
 * Lists bargain helpers as a ranked board. The first three rows show the rank icons icon_top_ten_1
 * to 3 instead of a number, and later rows show their 1-based rank. Each row also shows a
 * nickname, the cut amount with a smaller 元 suffix, and a progress bar. Every bar is scaled to the
 * price of the row at position 0, so each bar shows its amount relative to the first entry. Rows
 * are recycled through a BargainPersonViewHolder kept in the view tag.
 */
package com.ixtelin.online.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.BargainPersion;

import java.util.List;

public class BargainPersonAdapter extends BaseAdapter{

	private BaseActivity activity;
	private List<BargainPersion> persons;
	
	public BargainPersonAdapter() {
	}

	public BargainPersonAdapter(BaseActivity activity,
			List<BargainPersion> persons) {
		super();
		this.activity = activity;
		this.persons = persons;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return getPerson(position);
	}
	
	public BargainPersion getPerson(int position){
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BargainPersonViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new BargainPersonViewHolder();
			convertView = View.inflate(activity, R.layout.view_top_ten_item,null);
			viewHolder.range = (TextView) convertView.findViewById(R.id.tv_range);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			viewHolder.cutPrice = (TextView) convertView.findViewById(R.id.tv_cut_price);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_cut_range);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (BargainPersonViewHolder) convertView.getTag();
		}
		
		final BargainPersion person = getPerson(position);
		// Max is the first entry's price times 100, cast to int so that two decimal places
		// survive; a first price of 8.5 gives a max of 850.
		viewHolder.progressBar.setMax((int)(getPerson(0).getPrice()*100));
		if (person!= null) {
			if(position==0){
				// Only row 0 switches the bar to the golden drawable.
				viewHolder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.top_ten_golden_seekbar));
				viewHolder.range.setBackgroundResource(R.drawable.icon_top_ten_1);
				// Text is cleared so the icon alone marks the top three rows, and so a recycled
				// row's number does not show through.
				viewHolder.range.setText("");
			}else if(position==1){
				viewHolder.range.setBackgroundResource(R.drawable.icon_top_ten_2);
				viewHolder.range.setText("");
			}else if(position==2){
				viewHolder.range.setBackgroundResource(R.drawable.icon_top_ten_3);
				viewHolder.range.setText("");
			}else{
				// From the fourth row on, the background is cleared to the none drawable and the
				// rank is position plus one, e.g. position 3 shows 4.
				viewHolder.range.setBackgroundResource(R.drawable.none);
				viewHolder.range.setText((position+1)+"");
			}
			// A null, empty or whitespace-only nickname falls back to the fixed name 路人甲.
			if(person.getNickname()!=null&&person.getNickname().trim().length()>0){
				viewHolder.nickName.setText(person.getNickname());
			}else{
				viewHolder.nickName.setText("路人甲");
			}
			String cutPrice=person.getPrice()+"";
			SpannableString ss = new SpannableString(cutPrice+"元");
			// The span covers only the trailing 元 and sizes it at 24 pixels; for a price of 12.5
			// the text is 12.5元 and the span runs from index 4 to 5.
			ss.setSpan(new AbsoluteSizeSpan(24), cutPrice.length(), cutPrice.length()+"元".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.cutPrice.setText(ss, BufferType.SPANNABLE);
			// Progress uses the same times-100 scale as the max, so a price of 4.25 gives 425
			// against a max of 850.
			viewHolder.progressBar.setProgress((int)(person.getPrice()*100));
		}
		return convertView;
	}
	
	public class BargainPersonViewHolder{
		TextView nickName;
		TextView range;
		TextView cutPrice;
		ProgressBar progressBar;
	}

}
