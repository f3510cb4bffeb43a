/*
 * Shows a pull-to-refresh list of subjects loaded page by page from the server. The first page is
 * requested when the fragment becomes visible with no subjects; pulling from the top reloads from
 * page zero and pulling from the bottom asks for the page after the last loaded subject. onSuccess
 * replaces or extends the shared subjects list depending on pageId, then either feeds the adapter
 * or shows the empty layout. Tapping a row logs an event and opens that subject's goods detail;
 * the go-top button scrolls back to the first row.
 */
package com.ixtelin.online.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.stats.agent.EventAgent;
import com.ixtelin.online.R;
import com.ixtelin.online.SubjectGoodsDetail;
import com.ixtelin.online.adapter.SubjectAdapter;
import com.ixtelin.online.data.Subject;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.MyPullToRefreshListView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.HashMap;
import java.util.List;

public class SubjectFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MyPullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private SubjectAdapter adapter;
    /**
     * Loaded subjects in display order; null until the first reply, and replaced rather than
     * extended when pageId is 0.
     */
    List<Subject> subjects;
    /**
     * Paging cursor sent with each request: 0 for the first page, otherwise the id of the last
     * loaded subject. onSuccess reads its current value to decide between replacing and appending.
     */
    int pageId;
    private TextView goTopView;
    private TextView emptyTipView;

    public static SubjectFragment newInstance() {
        return new SubjectFragment();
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
        if (isVisibleToUser) {
            HashMap<String, String> param =new HashMap<String,String>();
            // Each time the tab becomes visible a view event is logged with TYPE_ID "-1".
            param.put("TYPE_ID","-1");
            EventAgent.onEvent(appContext,"EVENT_COUNT_HOME_TYPE",param);

            // Data is fetched only while nothing is loaded, so switching back to a filled tab does
            // not reload it.
            if (subjects == null || subjects.size() <= 0) {
                pageId = 0;
                loadSubjects(true);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        View view = inflater.inflate(R.layout.fragment_subject, null);
        initLoadingLayout(view);

        listView = (MyPullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);

        goTopView = (TextView) view.findViewById(R.id.text_go_top);
        goTopView.setVisibility(View.VISIBLE);
        listView.setGoTopView(goTopView);

        goTopView.setOnClickListener(this);

        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        emptyTipView = (TextView) view.findViewById(R.id.empty_tip_content);
        emptyTipView.setText(R.string.empty_search_tip);

        initRefresh();
        // subjects may still be null here; the adapter gets the list later through setSubjects.
        adapter = new SubjectAdapter(activity, subjects);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setEmptyVisible(View.GONE);

        return view;
    }

    private void setEmptyVisible(int visible) {
        emptyLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initRefresh() {
        listView.setPullLabel("");
        listView.setRefreshingLabel("");
        listView.setReleaseLabel("");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull from the end pages forward: with subjects ending in id 57, pageId becomes
                // 57 and the reply is appended; any other pull resets pageId to 0 and replaces the
                // list.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    LogUtil.info("initPullScrollView END??????");
                    if (subjects != null && subjects.size() > 0) {
                        pageId = subjects.get(subjects.size() - 1).getId();
                    } else {
                        pageId = 0;
                    }
                    // false skips the full loading layout, since the pull indicator already shows
                    // progress.
                    loadSubjects(false);
                } else {
                    LogUtil.info("initPullScrollView start??????");
                    pageId = 0;
                    loadSubjects(false);
                }
            }
        });
    }

    private void loadSubjects(boolean b) {
        if (b) {
            showLoadingLayout();
        }
        new HttpUtilsHelp(activity).getSubject(pageId, new HttpCallback(4137));
    }
    @Override
    protected void onRequestError(int code) {
        super.onRequestError(code);
        // Both progress indicators are stopped so a failed request does not leave the list stuck
        // refreshing.
        hideLoadingLayout();
        listView.onRefreshComplete();
    }

    @Override
    protected void onSuccess(int code, Object reformedData, String result) {
        super.onSuccess(code, reformedData, result);
        switch (code) {
            case 4137:
                hideLoadingLayout();
                listView.onRefreshComplete();
                TypeToken<ResultListBean<Subject>> typeToken = new TypeToken<ResultListBean<Subject>>(){};
                ResultListBean<Subject> resultListBean = JSONUtils.fromJson(result, typeToken);
                if (resultListBean != null) {
                    List<Subject> subjectList = resultListBean.getResults();
                    // A first-page reply replaces the list even when it is empty or null, which
                    // then shows the empty layout.
                    if (pageId == 0) {
                        subjects = subjectList;
                    } else {
                        if (subjectList != null && subjectList.size() > 0) {
                            if (subjects != null) {
                                subjects.addAll(subjectList);
                            } else {
                                subjects = subjectList;
                            }
                        } else {
                            // An empty next page ends paging: a toast says there is no more, and
                            // the early return leaves the list and empty state as they were.
                            if (subjects != null && subjects.size() > 0) {
                                ToastUtils.showToast(activity, activity.getString(R.string.toast_no_more_similar_goods));
                            }
                            return;
                        }
                    }
                }
                // Also reached when the reply cannot be parsed, in which case the screen reflects
                // whatever was loaded before.
                if (subjects != null && subjects.size() > 0) {
                    setEmptyVisible(View.GONE);
                    adapter.setSubjects(subjects);
                } else {
                    setEmptyVisible(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
        // Row positions run one ahead of the adapter's index: position 1 is subject 0.
        Subject subject = adapter.getSubject(index - 1);
        HashMap<String,String> param =new HashMap<String,String>();
        param.put("SUBJECT_ID",subject.getId()+"");
        param.put("SUBJECT_NAME",subject.getName());
        EventAgent.onEvent(appContext,"EVENT_COUNT_SUBJECT",param);

        Intent intent = new Intent(activity, SubjectGoodsDetail.class);
        intent.putExtra("id", adapter.getSubjectId(index - 1));
        startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_go_top:
                // Scrolls only when the adapter has rows.
                if(listView != null && adapter != null &&  adapter.getCount() > 0) {
                    ((ListView) listView.getRefreshableView()).setSelection(0);
                }
                break;
            default:
                break;
        }
    }
}
