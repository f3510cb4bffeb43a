/*
 * Shows the comment list for one target and lets the signed-in user post a new comment from the
 * chat footer. The target id and kind come from the launching intent. Loading sends request 4165,
 * and posting sends request 4168 while keeping a local copy of the new comment in pendingComment.
 * Both replies arrive in onHttpSuccess, which fills or appends to the comments list, refreshes the
 * adapter, toggles the empty view and rewrites the count in the title.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.CommentAdapter2;
import com.ixtelin.online.data.Comment;
import com.ixtelin.online.emotion.ChatFoot;
import com.ixtelin.online.util.DateUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends BaseActivity implements ChatFoot.ChattingListener {

    /**
     * Kind of target the comments belong to, sent with both the load and the add requests; 2 is
     * used when the intent carries no "type" extra.
     */
    private int type = 2;

    private ChatFoot chatFoot;

    private int commentId;

    private ListView listView;
    private CommentAdapter2 adapter;
    private List<Comment> comments;
    private LinearLayout emptyLayout;
    /**
     * Built locally in onSend and appended to the list only when reply 4168 succeeds, so the
     * screen updates without reloading.
     */
    private Comment pendingComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // The title starts at a count of 0 and is rewritten by updateCommentCount once comments
        // arrive.
        setTitleWithLeftIcon(String.format(getResources().getString(R.string.comment_counts), 0), R.drawable.icon_nav_back);

        initRegistry();
    }

    private void initRegistry() {
        Intent intent = getIntent();

        commentId = intent.getIntExtra("id", -1);
        // A missing or non-positive "id" extra (default -1) closes the screen, since every request
        // is keyed by it.
        if (commentId <= 0) {
            finish();
        }

        type = intent.getIntExtra("type", 2);

        loadUserInfo();
        loadComments();

        initViews();
    }

    private void initViews() {
        chatFoot = (ChatFoot) findViewById(R.id.nav_footer);
        chatFoot.hideMask();
        chatFoot.setSendText(getString(R.string.comments));
        chatFoot.setOnChattingLinstener(this);

        listView = (ListView) findViewById(R.id.gv_custommer_works);
        adapter = new CommentAdapter2(this, comments);
        listView.setAdapter(adapter);

        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        setEmptyVisible(View.GONE);
    }

    /**
     * Shows exactly one of the empty layout and the list: VISIBLE hides the list, and any other
     * value (GONE or INVISIBLE) shows the list.
     */
    private void setEmptyVisible(int visibility) {
        emptyLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void loadComments() {
        showNonCancelableDialog(null);
        new HttpUtilsHelp(this).getComments(type, 0, commentId, new ResponseCallback(4165));
    }

    private void updateCommentCount(int counts) {
        setTitle(String.format(getResources().getString(R.string.comment_counts), counts));
    }

    @Override
    protected void onHttpSuccess(int receiveId, Object userData, String response) {
        super.onHttpSuccess(receiveId, userData, response);

        switch (receiveId) {
            case 4165:
                dismissDialog();

                // A null bean leaves the list and views as they were. A null or empty result sets
                // the title count to 0 and shows the empty layout.
                CommentsToken token = new CommentsToken(this);
                ResultListBean<Comment> bean = JSONUtils.fromJson(response, token);
                if (bean != null) {
                    comments = bean.getResults();
                    updateCommentCount(comments == null ? 0 : comments.size());
                    if (comments != null && comments.size() > 0) {
                        setEmptyVisible(View.GONE);
                        adapter.setComments(comments);
                    } else {
                        setEmptyVisible(View.VISIBLE);
                    }
                }
                break;
            case 4168:
                dismissDialog();

                // The list may still be null if the load returned nothing, so it is created before
                // appending. For example, with 3 loaded comments the title shows 4 after a
                // successful post.
                if (comments == null) {
                    comments = new ArrayList<Comment>();
                }
                setEmptyVisible(View.GONE);
                comments.add(pendingComment);
                updateCommentCount(comments.size());
                adapter.setComments(comments);
                // The input is cleared only on success, so the typed text stays for another try if
                // the post fails.
                chatFoot.setImEditText("");
                break;
        }
    }

    @Override
    public void onAddImage() {

    }

    @Override
    public void onSend(String text) {
        // Posting needs a signed-in user; otherwise the login screen opens and nothing is sent.
        if (user == null) {
            startLogin();
        } else {
            if (isBlank(text)) {
                ToastUtils.show(this, this.getString(R.string.toast_input_comment_text));
            } else {
                showNonCancelableDialog(getString(R.string.comment_ing));
                new HttpUtilsHelp(this).addComment(commentId, userId, type, text, 0.0F, new ResponseCallback(4168));

                pendingComment = new Comment();
                // The display name falls back to the phone when the nickname is blank, and the
                // time is the device's current time rather than a server value.
                pendingComment.setNickname(!isBlank(user.getNickname()) ? user.getNickname() : user.getPhone());
                pendingComment.setHeadshow(user.getHeadshow());
                pendingComment.setContent(text);
                pendingComment.setCreatetime(DateUtils.formatTime(DateUtils.DEFAULT_FORMAT));
            }
        }
    }
}
