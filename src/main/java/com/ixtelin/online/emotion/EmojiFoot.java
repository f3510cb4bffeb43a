/*
 * Emoji picker panel built from the PNG files listed under the face/png asset folder. The
 * constructor first loads the file names, then builds one grid page per group of 20 faces, each
 * page ending with a delete cell, places the pages in a ViewPager and adds one dot per page whose
 * selection follows the current page. Taps on a cell go to FaceItemClickListener, which uses
 * buildEmojiSpan and the EmojiListener set by the owner.
 */
package com.ixtelin.online.emotion;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtelin.online.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EmojiFoot extends LinearLayout {

	private Context context;
	private LayoutInflater inflater;
	private ViewPager pager;
	private LinearLayout dotContainer;
	private List<View> pages = new ArrayList<View>();

	private ArrayList<String> faceNames;
	private int columns = 7;// 一行显示的个数
	private int rows = 3;// 显示行数
	/**
	 * Package-private so FaceItemClickListener can reach it; while it is null, taps on cells do
	 * nothing.
	 */
	EmojiListener emojiListener;

	private List<String> allFaces;
	private boolean faceLoaded = false;

	public EmojiFoot(Context context) {
		this(context, null);
	}

	public EmojiFoot(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmojiFoot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(getContext());
		// Has to run before initViews, because the page count and each page's contents are derived
		// from allFaces.
		loadFaceNames();
		initViews();
	}

	private void loadFaceNames() {
		try {
			allFaces = new ArrayList<String>();
			AssetManager manager = context.getAssets();
			// If listing fails, the exception is printed and allFaces stays empty.
			String[] names = manager.list("face/png");
			for (int i = 0; i < names.length; i++) {
				allFaces.add(names[i]);
			}
			// The delete icon is taken out of the face list so it is not paged as an emoji;
			// createPage appends it to every page instead.
			allFaces.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		View rootView = inflate(context, R.layout.chat_face_container, this);
		pager = (ViewPager) rootView.findViewById(R.id.face_viewpager);
		pager.setOnPageChangeListener(new PageChangeListener());
		dotContainer = (LinearLayout) rootView
				.findViewById(R.id.face_dots_container);
		initPages();
	}

	private void initPages() {
		for (int i = 0; i < getPagerCount(); i++) {
			pages.add(createPage(i));
			// Each dot gets fixed 14 by 14 pixel layout params with an 8 pixel gap to its right.
			LayoutParams params = new LayoutParams(14, 14);
			params.rightMargin = 8;
			dotContainer.addView(createDot(i), params);
		}
		FacePagerAdapter pagerAdapter = new FacePagerAdapter(pages);
		pager.setAdapter(pagerAdapter);
		// Marks the first dot as current, matching the pager's initial page.
		dotContainer.getChildAt(0).setSelected(true);
	}

	private ImageView createDot(int page) {
		View view = inflater.inflate(R.layout.chat_dot_image, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.face_dot);
		// The dot's id is its page index.
		imageView.setId(page);
		return imageView;
	}

	private View createPage(int page) {
		View view = inflater.inflate(R.layout.chat_face_gridview, null);
		GridView faceGrid = (GridView) view.findViewById(R.id.chart_face_gv);
		List<String> datas = new ArrayList<String>();
		// Takes faces from page*20 up to the smaller of (page+1)*20 and the list size; with 45
		// faces, page 2 gets indexes 40 to 44, and every page then gets the delete cell as its
		// last item, filling at most 21 cells in 7 columns.
		datas.addAll(allFaces.subList(page * (columns * rows - 1), (columns
				* rows - 1)
				* (page + 1) > allFaces.size() ? allFaces.size()
				: (columns * rows - 1) * (page + 1)));
		datas.add("emotion_del_normal.png");
		FaceGridAdapter faceGridAdapter = new FaceGridAdapter(datas,
				context);
		faceGrid.setAdapter(faceGridAdapter);
		faceGrid.setNumColumns(columns);
		faceGrid.setOnItemClickListener(new FaceItemClickListener(this));
		return faceGrid;
	}

	private int getPagerCount() {
		// Ceiling of the face count divided by 20 faces per page: 40 faces give 2 pages, 45 give
		// 3.
		int count = allFaces.size();
		return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
				: count / (columns * rows - 1) + 1;
	}

	/**
	 * Wraps the asset path in #[ and ]# and lays the decoded bitmap as an ImageSpan over that
	 * text, so the field shows the picture while holding the marker text that ImEditText and
	 * ImTextView match. If opening or decoding throws, the exception is printed and the builder is
	 * returned with whatever was appended.
	 */
	SpannableStringBuilder buildEmojiSpan(String name) {
		SpannableStringBuilder ss = new SpannableStringBuilder();
		try {
			String text = "#[" + name + "]#";
			ss.append(text);
			InputStream is = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			ImageSpan imgSpan = new ImageSpan(context, bitmap);
			ss.setSpan(imgSpan, ss.length() - text.length(), ss.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			// Clears every dot, then selects the one at the new page index, so exactly one stays
			// highlighted.
			for (int i = 0; i < dotContainer.getChildCount(); i++) {
				dotContainer.getChildAt(i).setSelected(false);
			}
			dotContainer.getChildAt(page).setSelected(true);
		}

	}

	/**
	 * insertEmoji receives the span built by buildEmojiSpan; deleteEmoji is sent when the delete
	 * cell is tapped.
	 */
	public interface EmojiListener {
		public void insertEmoji(CharSequence emj);

		public void deleteEmoji();
	}

	public void setEmojiLinstener(EmojiListener linstener) {
		this.emojiListener = linstener;
	}
}
