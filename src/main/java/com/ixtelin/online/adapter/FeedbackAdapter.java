/*
 * Renders feedback as chat rows. Each row layout holds both a sender side and a receiver side, and
 * getView makes exactly one of them visible. Messages whose user id matches the activity's userId
 * go on the sender side. Other positive ids go on the receiver side with their headshot, and ids
 * of zero or less go there with the default headshot. setFeedbacks replaces the list and
 * invalidates the data set, and a null list shows no rows.
 */
package com.ixtelin.online.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Feedback;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.emotion.ImTextView;
import com.ixtelin.service.util.SystemInfo;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter{
	private BaseActivity activity;
	private List<Feedback> feedbacks;
	private DisplayImageOptions options;

	public FeedbackAdapter(BaseActivity activity,List<Feedback> feedbacks) {
		super();
		this.activity = activity;
		this.feedbacks = feedbacks;
		options=ImageOptionsFactory.avatarOptions(R.drawable.ic_headshow_default);
	}
	
	/**
	 * Invalidated rather than changed: observers are told the old data set is no longer valid, not
	 * just updated.
	 */
	public void setFeedbacks(List<Feedback> feedbacks) {
		this.feedbacks = feedbacks;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return feedbacks == null ? 0 : feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return feedbacks.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedbackViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new FeedbackViewHolder();
			convertView = View.inflate(activity, R.layout.suggest_item, null);
			viewHolder.senderLayout = (RelativeLayout) convertView.findViewById(R.id.suggest_sender_layout);
			viewHolder.senderIcon = (ImageView) convertView.findViewById(R.id.sender_icon);
			viewHolder.senderContent = (ImTextView) convertView.findViewById(R.id.sender_content);
			viewHolder.receiveLayout = (RelativeLayout) convertView.findViewById(R.id.suggest_receive_layout);
			viewHolder.receiveIcon=(ImageView) convertView.findViewById(R.id.receive_icon);
			viewHolder.receiveContent = (ImTextView) convertView.findViewById(R.id.receive_content);
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (FeedbackViewHolder) convertView.getTag();
		}
		Feedback feedback = feedbacks.get(position);
		
		if(feedback!=null){
			// A user id of zero or less is shown on the receiver side with the built-in default
			// headshot and no image request.
			if (feedback.getUser_id() > 0) {
				String iconUrl=feedback.getHeadshow();
				// Relative paths get the image base URL in front: avatar/1.jpg becomes
				// IMAGE_BASE_URL followed by avatar/1.jpg. A path starting with http is used as
				// is, and an empty or blank path is passed on unchanged.
				if(!TextUtils.isEmpty(iconUrl)&&iconUrl.trim().length()>0&&!iconUrl.startsWith("http")){
					iconUrl = SystemInfo.IMAGE_BASE_URL+iconUrl;
				}
				// Both layouts get a visibility in every branch because a recycled row may have
				// shown the other side.
				if (feedback.getUser_id() == activity.userId) {
					viewHolder.senderLayout.setVisibility(View.VISIBLE);
					viewHolder.receiveLayout.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(iconUrl, viewHolder.senderIcon,options);	
					viewHolder.senderContent.setEmojiText(feedback.getContent());
				} else {
					viewHolder.senderLayout.setVisibility(View.GONE);
					viewHolder.receiveLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(iconUrl, viewHolder.receiveIcon,options);	
					viewHolder.receiveContent.setEmojiText(feedback.getContent());
				}
			} else {
				viewHolder.senderLayout.setVisibility(View.GONE);
				viewHolder.receiveLayout.setVisibility(View.VISIBLE);
				viewHolder.receiveContent.setEmojiText(feedback.getContent());
				viewHolder.receiveIcon.setImageResource(R.drawable.ic_headshow_default);
			}
		}
		return convertView;
	}
	
	public class FeedbackViewHolder{
		RelativeLayout senderLayout,receiveLayout;
		ImageView senderIcon,receiveIcon;
		ImTextView senderContent,receiveContent;
	}
}
