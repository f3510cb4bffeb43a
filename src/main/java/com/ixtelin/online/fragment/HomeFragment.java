/*
 * Shows the home screen as a tab strip over a pager of categories from the server, with an empty
 * layout as the fallback. Building the view binds the widgets, hides the empty layout and starts
 * the category request behind a non-cancelable dialog. A successful reply under request code 4132
 * is parsed, two local tabs are prepended and the list feeds the pager's adapter. An error or an
 * empty reply shows the empty layout instead, and tapping its tip retries the request.
 */
package com.ixtelin.online.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.R;
import com.ixtelin.online.SearchActivity;
import com.ixtelin.online.adapter.CategoryFragmentPagerAdapter;
import com.ixtelin.online.data.Category;
import com.ixtelin.online.widget.PagerSlidingTabStrip;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

public class HomeFragment extends BaseFragment2 implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private LinearLayout emptyLayout;
    private TextView emptyTipView;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected String getTagName() {
        return null;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
    }
    @Override
    protected void initArguments(Bundle data) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected View createView(LayoutInflater arg0, ViewGroup viewGroup,	Bundle data) {
        View view = arg0.inflate(R.layout.fragment_tab_home, null);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.vp_materials);

        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        emptyTipView = (TextView) view.findViewById(R.id.empty_tip_content);
        // The empty tip text doubles as a retry button, handled in onClick.
        emptyTipView.setOnClickListener(this);

        // Starts in the content state; the empty layout only appears after a failed or empty
        // reply.
        setEmptyVisible(View.GONE);

        loadCategories();

        return view;
    }

    /**
     * Switches between the two screen states, so the empty layout and the tab strip plus pager are
     * never visible together. Does nothing before createView has bound the empty layout.
     */
    private void setEmptyVisible(int visible) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visible);
            if (visible == View.VISIBLE) {
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadCategories() {
        // The dialog blocks input until onSuccess dismisses it for this request code.
        activity.showNonCancelableDialog(null);
        // 4132 tags this request so onSuccess and onRequestError can tell its reply apart.
        new HttpUtilsHelp(activity).getHomeCategory(new HttpCallback(4132));
    }

    @Override
    protected void onRequestError(int code) {
        super.onRequestError(code);
        switch (code) {
            case 4132:
                // A failed category request leaves the screen on the empty layout so the user can
                // retry.
                setEmptyVisible(View.VISIBLE);
                break;
        }
    }
    @Override
    protected void onSuccess(int code, Object reformedData, String result) {
        super.onSuccess(code, reformedData, result);
        switch (code) {
            case 4132:
                activity.dismissDialog();
                TypeToken<ResultListBean<Category>> typeToken = new TypeToken<ResultListBean<Category>>(){
                };
                ResultListBean<Category> resultListBean = JSONUtils.fromJson(result, typeToken);
                // A response that fails to parse gives no categories and shows the empty view.
                List<Category> categories = resultListBean != null ? resultListBean.getResults() : null;

                if(categories != null && categories.size()>0){
                    setEmptyVisible(View.GONE);

                    // Two local tabs go ahead of the server's categories: for a reply of [A, B, C]
                    // the pager gets [home (id 0), today_save (id -2), A, B, C], five pages.
                    Category category = new Category();
                    category.setName(getString(R.string.home));
                    category.setId(0);
                    categories.add(0,category);

                    Category todaysave = new Category();
                    todaysave.setName(getString(R.string.today_save));
                    todaysave.setId(-2);
                    categories.add(1, todaysave);

                    // The adapter is built from the extended list, so its page positions match the
                    // tab order above.
                    CategoryFragmentPagerAdapter adapter = new CategoryFragmentPagerAdapter(getFragmentManager(), categories, true);
                    viewPager.setAdapter(adapter);
                    // The strip is attached after the adapter is set so it can build its tabs from
                    // the adapter's pages.
                    tabStrip.setViewPager(viewPager);
                } else {
                    setEmptyVisible(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_right_2:
                startActivity(new Intent(activity,SearchActivity.class));
                break;
            // Retry: the request starts and the content state returns while the dialog covers it.
            case R.id.empty_tip_content:
                loadCategories();
                setEmptyVisible(View.GONE);
                break;

            default:
                break;
        }
    }
}
