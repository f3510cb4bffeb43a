/*
 * Shows a four-page swipe guide. onCreate measures the screen, inflates the pages into a ViewPager
 * and binds the indicator dots from the layout. The activity is its own page-change listener, so
 * onPageSelected drives the dot state through setCurrentDot and also recolours each page and
 * slides its three images in from the right. The colour and image arrays are indexed by page
 * position. saveAppVersion writes the installed version under the preference file and key that
 * IndexActivity reads when it decides whether to show the guide.
 */
package com.ixtelin.online;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.PreferenceWrapper;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements OnPageChangeListener{

	/**
	 * Built when the activity is constructed, before onCreate runs; it is attached to the pager
	 * only in initPages, after pageViews is filled.
	 */
	PagerAdapter adapter = new GuidePagerAdapter(this);
	ViewPager pager;
	List<View> pageViews;
	LinearLayout dotLayout;
	ImageView[] dots;
	/**
	 * Width in pixels from readScreenMetrics, used as the starting translationX so each image
	 * begins just past the right edge.
	 */
	int screenWidth;
	/**
	 * Each of these four arrays needs one entry per page in pageViews, because onPageSelected
	 * indexes them by page position.
	 */
	private static final int[] guideColors = {R.color.guide_yellow, R.color.guide_orange, 
			R.color.guide_orange_deep, R.color.guide_red};
	private static final int[] guideImages1 = {R.drawable.guide_free_1, R.drawable.guide_oneyuan_1, 
			R.drawable.guide_bargain_1, R.drawable.guide_save_1};
	private static final int[] guideImages2 = {R.drawable.guide_free_2, R.drawable.guide_oneyuan_2, 
			R.drawable.guide_bargain_2, R.drawable.guide_save_2};
	private static final int[] guideImages3 = {R.drawable.guide_free_3, R.drawable.guide_oneyuan_3, 
			R.drawable.guide_bargain_3, R.drawable.guide_save_3};
	/**
	 * Makes its image visible when its animator starts, because onPageSelected hides the images
	 * first; onAnimationEnd sets VISIBLE too, so the image ends up shown either way.
	 */
	public class GuideAnimationListener implements Animator.AnimatorListener{
		final private ImageView imageView;
		public GuideAnimationListener(ImageView imageView){
			super();
			this.imageView = imageView;
		}
		
		@Override
		public void onAnimationCancel(Animator arg0) {}

		@Override
		public void onAnimationEnd(Animator arg0) {
			imageView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationStart(Animator arg0) {
			imageView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		// Order matters: screenWidth must be set before initPages, because initPages calls
		// onPageSelected(0), which animates from screenWidth; initDots runs last and sets the
		// starting dot state.
		readScreenMetrics();
		initPages();
		initDots();
	}
	
	private void readScreenMetrics(){
		DisplayMetrics   dm = new DisplayMetrics();   
	    getWindowManager().getDefaultDisplay().getMetrics(dm);      
	    screenWidth = dm.widthPixels;
	    int screenHeight = dm.heightPixels;   
	    float density  = dm.density;   
	    int densityDPI = dm.densityDpi;
	    LogUtil.error("", "initView w = " + screenWidth + " h = " + screenHeight 
	    								+ " density = " + density + " densityDpi = " + densityDPI);

	}
	
	private void initDots(){
		// Takes the first pageViews.size() children of the dot layout as dots, so the layout must
		// hold at least four ImageView children.
		dots = new ImageView[pageViews.size()];
		dotLayout = (LinearLayout)findViewById(R.id.linerLayout);
		for(int i = 0; i < pageViews.size(); i++){
			dots[i] = (ImageView) dotLayout.getChildAt(i);
			dots[i].setEnabled(true);
		}
		// setCurrentDot ignores position 0 while currentPage still holds its default 0, so the
		// earlier onPageSelected(0) leaves the dots untouched; page 0 is marked here by disabling
		// its dot.
		currentPage = 0;
		dots[currentPage].setEnabled(false);
	}
	private void initPages(){
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// The first three pages share one layout and differ only in the colours and images that
		// onPageSelected sets; the fourth page uses its own layout.
		View view = inflater.inflate(R.layout.view_guide_page_1, null);
		pageViews.add(view);
		
		view = inflater.inflate(R.layout.view_guide_page_1, null);
		pageViews.add(view);
		
		view = inflater.inflate(R.layout.view_guide_page_1, null);
		pageViews.add(view);
		
		view = inflater.inflate(R.layout.view_guide_page_go, null);
		pageViews.add(view);
		
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// Called directly so the first page gets its colour and entry animation at startup.
		this.onPageSelected(0);
	}
	
	private int currentPage;
	private void setCurrentDot(int position){
		// Positions out of range and the page that is already current are ignored.
		if (position < 0 || position > pageViews.size() - 1 || currentPage == position) {
			return;
		}
		// On the last page the whole dot row is hidden, but currentPage still moves. For example,
		// going from page 2 to 3 hides the row, and going back to 2 shows it again, disables
		// dots[2] and enables dots[3].
		if(position == pageViews.size() - 1){
			dotLayout.setVisibility(View.GONE);
		}else{
			dotLayout.setVisibility(View.VISIBLE);
			dots[position].setEnabled(false);
			dots[currentPage].setEnabled(true);
		}
		currentPage = position;
	}
	
	/**
	 * Stores the installed version so that IndexActivity, comparing it on a later launch, skips
	 * the guide.
	 */
	final void saveAppVersion(){
		PreferenceWrapper prefs = new PreferenceWrapper(this, "preference_first_start_app");
		prefs.putString("preference_app_version", getVersionName());
	}
	
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String value = null;
		  try {
		   PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		   // Joins name and code with a dot: name 2.1 and code 7 give "2.1.7". The result is null
		   // if the package lookup fails.
		   value =  packInfo.versionName+"."+packInfo.versionCode;
		  } catch (NameNotFoundException e) {
		   e.printStackTrace();
		   value = null;
		  }
		  return value;
	}
	
	final void goToMain(){
		// finish takes the guide off the back stack, so Back from MainActivity does not return
		// here.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		System.out.println("onPageSelected pos = " + arg0);
		setCurrentDot(arg0);
		RelativeLayout normal_page = (RelativeLayout)pageViews.get(arg0).findViewById(R.id.layout_parent);
		ImageView imageView1 = (ImageView)pageViews.get(arg0).findViewById(R.id.guide_image_1);
		ImageView imageView2 = (ImageView)pageViews.get(arg0).findViewById(R.id.guide_image_2);
		ImageView imageView3 = (ImageView)pageViews.get(arg0).findViewById(R.id.guide_image_3);
		// Hidden first so that no image shows in place before its animator starts.
		imageView1.setVisibility(View.GONE);
		imageView2.setVisibility(View.GONE);
		imageView3.setVisibility(View.GONE);
		normal_page.setBackgroundColor(getResources().getColor(guideColors[arg0]));
		imageView1.setImageResource(guideImages1[arg0]);
		imageView2.setImageResource(guideImages2[arg0]);
		imageView3.setImageResource(guideImages3[arg0]);
		// Each image slides along X from screenWidth to 0; on a screen 1080 px wide it starts 1080
		// px to the right of its laid-out spot.
		ObjectAnimator text1Animator = ObjectAnimator.ofFloat(imageView1, "translationX", new float[]{screenWidth, 0});
		ObjectAnimator text2Animator = ObjectAnimator.ofFloat(imageView2, "translationX", new float[]{screenWidth, 0});
		ObjectAnimator text3Animator = ObjectAnimator.ofFloat(imageView3, "translationX", new float[]{screenWidth, 0});

		text1Animator.addListener(new GuideAnimationListener(imageView1));
		text2Animator.addListener(new GuideAnimationListener(imageView2));
		text3Animator.addListener(new GuideAnimationListener(imageView3));
		// Staggered starts: image 1 at 0 ms, image 2 at 200 ms and image 3 at 300 ms. With
		// setDuration(500) applied to every child, the last image settles at 800 ms.
		text2Animator.setStartDelay(200);
		text3Animator.setStartDelay(300);
		AnimatorSet set = new AnimatorSet();
		// The set's interpolator and duration override those of each child, so all three images
		// share the same strong acceleration.
		set.setInterpolator(new AccelerateInterpolator(3));
		set.playTogether(text1Animator, text2Animator, text3Animator);
		set.setDuration(500);
		set.start();
	}
	
}
