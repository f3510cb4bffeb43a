/*
 * Shows a subject page: a header with an image and an HTML description above a list of its goods,
 * plus bottom counters for praises, shares and comments. onCreate reads the subject id and binds
 * views only when it is positive. Each onResume reloads the subject through a request tagged 4151,
 * and onHttpSuccess stores subject and goodsList, then redraws the header and the list. Praise and
 * share results arrive through onPraised and onShared, which bump the local counts instead of
 * reloading.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtelin.online.adapter.GuideGoodsAdapter;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.data.Subject;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.DrawableCenterTextView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.SubjectBean;

import java.util.List;

public class SubjectGoodsDetail extends ShareActivity implements
		View.OnClickListener {

	private PullToRefreshListView refreshList;
	private ImageView headImage;
	private DisplayImageOptions displayOptions;
	private GuideGoodsAdapter subjectGoodsAdapter;
	private DrawableCenterTextView upText, shareText, commentText;
	private LinearLayout bottomLayout;
	private WebView detailWebView;

	private int subjectId;
	private Subject subject;
	private List<GuideGoods> goodsList;

	private WebViewClient webViewClient = new SubjectWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subject_goods_detail);
		setupActionBarWithLeftIcon(getString(R.string.detail),
				R.drawable.icon_nav_back, R.drawable.icon_nav_share);

		onAddImage();
	}

	private void onAddImage() {
		// A missing id gives -1, so no views are bound.
		subjectId = getIntent().getIntExtra("id", -1);
		LogUtil.info("initData mSubjectId = " + subjectId);
		if (subjectId > 0) {
			loadUserInfo();
			initRegistry();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload runs on every resume, so returning from CommentsActivity shows fresh counts
		// from the server.
		loadSubject();
	}

	private void initRegistry() {
		displayOptions = ImageOptionsFactory.createOptions(R.drawable.none);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-to-refresh is disabled; the list only scrolls the header and the goods rows.
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);

		View subjectHead = LayoutInflater.from(this).inflate(
				R.layout.view_subject_des_head, null);
		ListView commentListView = refreshList.getRefreshableView();
		// The header is added before the adapter is set, which older ListView versions require.
		commentListView.addHeaderView(subjectHead);

		subjectGoodsAdapter = new GuideGoodsAdapter(this, goodsList);
		refreshList.setAdapter(subjectGoodsAdapter);

		headImage = (ImageView) subjectHead.findViewById(R.id.iv_one_yuan_pic);
		headImage.setOnClickListener(this);
		detailWebView = (WebView) subjectHead.findViewById(R.id.wv_goods_detail);
		WebSettings settings = detailWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true); // 启用JS的功能
		detailWebView.setWebViewClient(webViewClient);

		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		upText = (DrawableCenterTextView) findViewById(R.id.text_up);
		shareText = (DrawableCenterTextView) findViewById(R.id.text_share);
		commentText = (DrawableCenterTextView) findViewById(R.id.text_comment);

		// The bottom bar stays hidden until fillSubject has a subject to show.
		bottomLayout.setVisibility(View.GONE);

		upText.setOnClickListener(this);
		shareText.setOnClickListener(this);
		commentText.setOnClickListener(this);
	}

	private void fillSubject() {
		if (subject != null) {
			setTitle(subject.getName());
			bottomLayout.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(getImageUrl(subject.getPic_path_thumb()),
					headImage, displayOptions);

			// A blank description hides the web view instead of loading empty HTML.
			if (isBlank(subject.getContent())) {
				detailWebView.setVisibility(View.GONE);
			} else {
				detailWebView.setVisibility(View.VISIBLE);
				detailWebView.loadDataWithBaseURL("about:blank",
						subject.getContent(), "text/html", "utf-8", null);
			}

			// Counts are turned into strings by appending to "" so setText is not given a resource
			// id.
			upText.setText(subject.getPraises() + "");
			shareText.setText(subject.getShares() + "");
			commentText.setText(subject.getComments() + "");
		}
	}

	private void loadSubject() {

		showNonCancelableDialog(null);

		HttpUtilsHelp helpUtilsHelp = new HttpUtilsHelp(this);
		helpUtilsHelp.getSubjectDetails(subjectId, new ResponseCallback(
				4151));
	}

	@Override
	protected void onHttpSuccess(int httpFlag, Object flag, String json) {
		super.onHttpSuccess(httpFlag, flag, json);
		if (httpFlag == 4151) {
			dismissDialog();
			SubjectBean result = JSONUtils.fromJson(json, SubjectBean.class);
			if (result != null) {
				subject = result.getResult();
				goodsList = result.getResults();
				fillSubject();
				subjectGoodsAdapter.setGuideGoods(goodsList);
			}
		}
	}

	@Override
	protected void onHttpError(int httpFlag) {
		super.onHttpError(httpFlag);
	}

	@Override
	public void onNavigationAction(int type) {
		// Share (type 2) is ignored, base handler included, until the subject loads; after the
		// dialog opens with content type 1 the base handler still runs.
		if (type == 2) {
			if (subject == null) {
				return;
			}

			showShareDialog(1, subjectId);
		}
		super.onNavigationAction(type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_one_yuan_pic:
			// A tap before the subject has loaded is ignored.
			if (subject != null) {
				ImageShow.startWithUrls(this, 0, new String[]{subject.getPic_path_thumb()});
			}
			break;
		case R.id.text_up:
			if (subject != null) {
				// A user who has already praised only gets a toast; otherwise praise is called
				// with type 2 and the subject id.
				if (subject.isIs_praises()) {
					ToastUtils.showToast(this,
							getString(R.string.toast_had_up));
				} else {
					praise(2, subjectId);
				}
			}
			break;
		case R.id.text_share:
			onNavigationAction(2);
			break;
		case R.id.text_comment:
			Intent intent = new Intent(this, CommentsActivity.class);
			intent.putExtra("id", subjectId);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPraised(boolean result) {
		super.onPraised(result);
		// Counters change only on success, and by exactly one, matching the flag set so a second
		// praise is refused.
		if (result) {
			subject.setIs_praises(true);
			subject.setPraises(subject.getPraises() + 1);
			upText.setText(subject.getPraises() + "");
		}
	}

	@Override
	public void onShared(boolean result) {
		super.onShared(result);
		if (result) {
			subject.setShares(subject.getShares() + 1);
			shareText.setText(subject.getShares() + "");
		}
	}

}
