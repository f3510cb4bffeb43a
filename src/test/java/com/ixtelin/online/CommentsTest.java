/*
 * Robolectric tests of CommentsActivity, opened for one article through the "id" and "type"
 * extras. A guest sees the list and is sent to login on send. After signing in, an empty comment
 * is refused locally and a real one is posted. A reopened screen then finds the new comment at the
 * end of the list.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The comments on a shop's article, and posting one. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    private static CommentsActivity open() {
        // open returns only once the list has at least one comment, so the seeded article must
        // already have some.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("id", 1).putExtra("type", 3);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        return comments;
    }

    private static String title(CommentsActivity comments) {
        return ((TextView) comments.findViewById(R.id.actionbar_title)).getText().toString();
    }

    @Test
    public void listsTheCommentsAndPostsOneWhenSignedIn() throws Exception {
        CommentsActivity guest = open();
        ListView list = (ListView) guest.findViewById(R.id.gv_custommer_works);
        // The count from the guest's load is the base for the title after posting and for the new
        // comment's position.
        int count = list.getAdapter().getCount();
        assertEquals("评论(" + count + ")", title(guest));
        // getChildAt needs laid-out rows, which come later than the adapter's count.
        AppTestSupport.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("小优", ((TextView) list.getChildAt(0).findViewById(R.id.comment_name)).getText().toString());
        assertEquals("2015-06-01 10:00", ((TextView) list.getChildAt(0).findViewById(R.id.comment_time)).getText().toString());
        guest.findViewById(R.id.send_sms).performClick();
        // The assertion runs without idling, so login is started in the click handler with no
        // request.
        assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.signIn(1);
        // A new screen is opened after signing in instead of reusing the guest one.
        CommentsActivity comments = open();
        EditText input = (EditText) comments.findViewById(R.id.input_sms);
        comments.findViewById(R.id.send_sms).performClick();
        // Checked right after the click, so the empty input is refused before any request.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        input.setText("开张大吉");
        comments.findViewById(R.id.send_sms).performClick();
        // A posted comment raises the title's count by one, e.g. from 评论(5) to 评论(6), and clears
        // the input.
        AppTestSupport.idleUntil(() -> title(comments).equals("评论(" + (count + 1) + ")"));
        assertEquals("", input.getText().toString());

        // Without this wait the reopened screen's GET would come from the HTTP client's cache and
        // miss the new comment.
        AppTestSupport.waitOutHttpCache();
        CommentsActivity again = open();
        ListView reloaded = (ListView) again.findViewById(R.id.gv_custommer_works);
        // Index count is one past the old comments, so the new one must be appended last.
        assertEquals("开张大吉", ((com.ixtelin.online.data.Comment) reloaded.getAdapter().getItem(count)).getContent());
    }
}
