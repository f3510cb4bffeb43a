/*
 * Shows a list of Comment entries inside a BaseActivity, one row per comment, each with an icon, a
 * rating bar, a numeric score and the comment text. Image options are built once in the
 * constructor. For each row they are passed, together with the picture URL resolved by the
 * activity, to d_2.a().a. getGoodsId and getGoodsType give callers the goods fields of a row and
 * fall back to 0.
 */
package com.ixtelin.online.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Comment;
import com.ixtelin.online.image.ImageOptionsFactory;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<Comment> comments;
	private BaseActivity activity;

	private c_2 imageOptions;

	public CommentAdapter() {
		super();
	}

	public CommentAdapter(BaseActivity activity, List<Comment> comments) {
		super();
		this.activity = activity;
		this.comments = comments;
		imageOptions = ImageOptionsFactory
				.createRoundedOptions(R.drawable.l_gray_round_normal_corner, 8);
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	public Comment getComment(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return comments.get(position).getId();
	}

	/**
	 * Returns 0 when the list is null or the position is beyond its end, so callers need no bounds
	 * check of their own.
	 */
	public int getGoodsId(int position) {
		return (comments != null && comments.size() > position) ? comments
				.get(position).getGoods_id() : 0;
	}
	public int getGoodsType(int position){
		return (comments != null && comments.size() > position) ? comments
				.get(position).getGoods_type() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// Child views are looked up only when a new row is inflated; recycled rows take them from
		// the holder stored in the tag.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = View.inflate(activity, R.layout.view_order_comment_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.comment_icon);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.room_ratingbar);
			holder.score = (TextView) convertView.findViewById(R.id.text_score);
			holder.content = (TextView) convertView
					.findViewById(R.id.text_comment);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		Comment comment = getComment(position);
		if (comment != null) {
			d_2.a().a(
					activity.getImageUrl(comment.getPic_path()),
					holder.icon, imageOptions);
			// The same level feeds both the rating bar and the score text, and the score is
			// doubled: a level of 4 shows as 8.0分 and a level of 3.5 as 7.0分.
			holder.ratingBar.setRating(comment.getLevel());
			holder.score
			.setText(new StringBuilder()
			.append(comment.getLevel() * 2.0F).append("分")
			.toString());
			holder.content.setText(comment.getContent());
		}
		return convertView;
	}

	public class CommentViewHolder {
		ImageView icon;
		RatingBar ratingBar;
		TextView score;
		TextView content;
	}
}
