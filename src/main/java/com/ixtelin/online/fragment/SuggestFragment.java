/*
 * Shows the user's suggestion thread as a pull-to-refresh list with a chat-style input footer.
 * Building the view loads the first page behind a dialog; each pull loads the next page using
 * lastId as the cursor, and those entries are inserted above the ones already shown. Each page is
 * sorted by creation time before it reaches the adapter. Sending text posts a suggestion and, once
 * the reply parses, clears the input and reloads from the first page. Tapping the root layout
 * hides the soft keyboard.
 */
package com.ixtelin.online.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtelin.online.R;
import com.ixtelin.online.adapter.FeedbackAdapter;
import com.ixtelin.online.data.Feedback;
import com.ixtelin.online.emotion.ChatFoot;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;
import com.ixtelin.service.util.ResultListBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SuggestFragment extends BaseFragment2 implements View.OnClickListener, ChatFoot.ChattingListener {

    private PullToRefreshListView listView;
    private ChatFoot chatFoot;
    private FeedbackAdapter adapter;
    private List<Feedback> feedbacks;
    /**
     * Paging cursor: 0 means the first page; otherwise the id of the last entry in the previous
     * reply, taken in server order before sorting.
     */
    private int lastId;
    private String draftText;
    @Override
    protected String getTagName() {
        return null;
    }

    @Override
    protected void initArguments(Bundle data) {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_suggest, null);
        initViews(view);
        loadFeedbacks(true);
        return view;
    }

    private void initViews(View view) {
        chatFoot = ((ChatFoot) view.findViewById(R.id.nav_footer));
        chatFoot.hideMask();
        chatFoot.setOnChattingLinstener(this);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);

        view.findViewById(R.id.layout_root).setOnClickListener(this);

        adapter = new FeedbackAdapter(activity, feedbacks);
        listView.setAdapter(adapter);
        initRefresh();
    }

    private void initRefresh() {
        listView.setPullLabel("");
        listView.setRefreshingLabel("");
        listView.setReleaseLabel("");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.info("initPullScrollView END refreshView.getCurrentMode() = " + refreshView.getCurrentMode());
                // Both pull directions load the next page from lastId; the mode is only logged.
                loadFeedbacks(false);
            }
        });
    }

    private void loadFeedbacks(boolean b) {
        if (b) {
            activity.showNonCancelableDialog(null);
        }
        new HttpUtilsHelp(activity).getSuggestions(lastId, new HttpCallback(4130));
    }

    private void submitFeedback(String text) {
        // Sent with the host activity's userId; the reply arrives under request code 4129.
        new HttpUtilsHelp(activity).submitSuggestion(activity.userId, text, new HttpCallback(4129));
    }
    @Override
    protected void onSuccess(int code, Object reformedData, String result) {
        super.onSuccess(code, reformedData, result);
        // Stops the pull indicator for every request code, including a submit reply.
        listView.onRefreshComplete();
        switch (code) {
            case 4129:
                activity.dismissDialog();
                MsgBean<Feedback> msgBean = JSONUtils.fromJson(result, new TypeToken<MsgBean<Feedback>>(){});
                if(msgBean != null){
                    chatFoot.setImEditText("");
                    // Resetting lastId makes the reload a first-page load that replaces the list
                    // with the current thread.
                    lastId = 0;
                    loadFeedbacks(true);
                }
                break;
            case 4130:
                activity.dismissDialog();

                TypeToken<ResultListBean<Feedback>> typeToken = new TypeToken<ResultListBean<Feedback>>(){};
                ResultListBean<Feedback> resultListBean = JSONUtils.fromJson(result, typeToken);
                if(resultListBean != null){
                    List<Feedback> feedbackList = resultListBean.getResults();
                    if(feedbackList != null && feedbackList.size() >0){
                        // Trace: a first reply in server order [9, 8, 7] sets lastId to 7 and
                        // replaces the list. The next pull sends 7; its page is sorted and
                        // inserted at index 0, above the entries already shown.
                        if (lastId == 0) {
                            lastId = feedbackList.get(feedbackList.size() - 1).getId();
                            Collections.sort(feedbackList, new FeedbackTimeComparator());
                            feedbacks = feedbackList;
                        } else {
                            lastId = feedbackList.get(feedbackList.size() - 1).getId();
                            Collections.sort(feedbackList, new FeedbackTimeComparator());
                            if(feedbacks == null)
                                feedbacks = new ArrayList<Feedback>();
                            feedbacks.addAll(0, feedbackList);

                        }
                    }
                    // Runs even when the page is empty, leaving lastId unchanged so the next pull
                    // sends the same cursor.
                    adapter.setFeedbacks(feedbacks);
                }
                break;
        }
    }
    @Override
    protected void onRequestError(int code) {
        super.onRequestError(code);
    }

    @Override
    protected void onRequestFailure(int code, boolean showToast) {
        super.onRequestFailure(code, showToast);
        // Failed requests stop the pull indicator too, so the list does not stay in its refreshing
        // state.
        listView.onRefreshComplete();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_root:
                System.out.println("onclick????????????????");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when some view in the activity holds focus.
                if (imm != null && activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSend(String text) {
        // Null or empty text is not sent; a toast asks the user to write something.
        if (text != null && text.length() > 0) {
            submitFeedback(text);
        } else {
            ToastUtils.showToast(activity, activity.getString(R.string.say_something));
        }
    }

    @Override
    public void onAddImage() {
    }

    /**
     * Raw comparator ordering entries by ascending creation time; it casts both arguments to
     * Feedback, so it only fits lists of Feedback.
     */
    public class FeedbackTimeComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            Feedback feedback0 = (Feedback) arg0;
            Feedback feedback1 = (Feedback) arg1;
            return compareByTime(feedback0,feedback1);
        }

        public int compareByTime(Feedback feedback0, Feedback feedback1) {
            return  (feedback0.getCreatetime().compareTo(feedback1.getCreatetime()));
        }
    }

}
