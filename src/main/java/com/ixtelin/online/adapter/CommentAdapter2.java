/*
 * Shows comments in a list, each row with the commenter's avatar, nickname, content text and
 * formatted creation time. Rows reuse a CommentViewHolder stored in the view tag after
 * comment_item is first inflated. setComments replaces the list and triggers a redraw, and a null
 * list shows no rows.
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
import com.ixtelin.online.data.Comment;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.emotion.ImTextView;
import com.ixtelin.online.util.DateUtils;

import java.util.List;

public class CommentAdapter2 extends BaseAdapter{
	private BaseActivity activity;
	private List<Comment> comments;
	private DisplayImageOptions options;

	public CommentAdapter2() {
	}

	public CommentAdapter2(BaseActivity activity,List<Comment> comments) {
		super();
		this.activity = activity;
		this.comments = comments;
		// Built once with the default headshot drawable and reused for every avatar request.
		options=ImageOptionsFactory.avatarOptions(R.drawable.ic_headshow_default);
	}
	
	public void setComments(List<Comment> comments){
		this.comments = comments;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}
	
	public Comment getComment(int position){
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return comments.get(position).getId();
	}
	
	/**
	 * Returns 0 rather than throwing when the list is null or the position is past its end, e.g.
	 * position 5 on a 5-item list gives 0.
	 */
	public int getCommentId(int position){
		if(comments!=null&&comments.size()>position){
			return getComment(position).getId();
		}else{
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new CommentViewHolder();
			convertView = View.inflate(activity, R.layout.comment_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.comment_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.comment_name);
			viewHolder.content = (ImTextView) convertView.findViewById(R.id.comment_des);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (CommentViewHolder) convertView.getTag();
		}
		
		Comment comment = getComment(position);
		
		// A null entry skips all binding, so the row keeps whatever its view last showed.
		if(comment!=null){
			// The headshot path is resolved to a full URL by the activity before loading.
			ImageLoader.getInstance().displayImage(activity.getImageUrl(comment.getHeadshow()), viewHolder.icon,options);	
			viewHolder.name.setText(comment.getNickname());
			viewHolder.content.setEmojiText(comment.getContent());
			viewHolder.time.setText(DateUtils.formatTime(comment.getCreatetime()));
		}
		return convertView;
	}
	
	public class CommentViewHolder{
		ImageView icon;
		TextView name;
		ImTextView content;
		TextView time;
	}

}
