/*
 * Shows Subject entries as image rows for a BaseActivity. Each subject's thumbnail path is
 * resolved through getImageUrl and passed, with shared options, to d_2.a().a. Row views are reused
 * through a SubjectViewHolder kept in the view tag.
 */
package com.ixtelin.online.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Subject;
import com.ixtelin.online.image.ImageOptionsFactory;

import java.util.List;

public class SubjectAdapter extends BaseAdapter{
	private List<Subject> subjects;
	private BaseActivity context;
	private c_2 imageOptions;


	public SubjectAdapter() {
		super();
	}

	public SubjectAdapter(BaseActivity context, List<Subject> subjects) {
		super();
		this.context = context;
		this.subjects = subjects;
		// The options are built once and shared by every row.
		imageOptions =ImageOptionsFactory.createOptions(R.drawable.icon_loading_default2);
	}
	
	public void setSubjects(List<Subject> subjects){
		this.subjects=subjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getSubject(position);
	}

	public Subject getSubject(int position)
	{
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return subjects.get(position).getId();
	}
	/**
	 * Returns 0 when the list is null or holds no more than position items, so position 2 of a
	 * two-item list gives 0.
	 */
	public int getSubjectId(int position){
		return (subjects != null && subjects.size() > position) ? getSubject(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectViewHolder holder = null;
		// The layout is inflated and its views are looked up only for new rows; recycled rows
		// reuse the holder from the tag.
		if (convertView == null) {
			holder = new SubjectViewHolder();
			convertView = View.inflate(this.context,
					R.layout.view_subject_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.name = (TextView) convertView.findViewById(R.id.goods_name);
			convertView.setTag(holder);
		} else  {
			holder = (SubjectViewHolder) convertView.getTag();
		}

		Subject subject = getSubject(position);
		if (subject != null) {
				d_2.a().a(
				context.getImageUrl(subject.getPic_path_thumb()), holder.image, imageOptions);

		}
		return convertView;
	}
	
	public class SubjectViewHolder {
		ImageView image;
		TextView name;
	}
	
}
