/*
 * Drives the comments screen end to end under Robolectric and checks how faces are typed and
 * shown. It signs user 1 in, opens the comments screen for item 1 and waits for the list to load.
 * It then opens the face panel and taps faces after the first character of the input. Each face
 * must go in as one "#[face/png/...]#" token, and the panel's last cell must take out the last
 * token whole. Sending then has to add exactly one row, whose text shows the remaining token as a
 * single ImageSpan placed right after "好".
 */
package com.ixtelin.online.emotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelin.online.AppTestSupport;
import com.ixtelin.online.CommentsActivity;
import com.ixtelin.online.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emoji input of the comments screen: faces go in and out of the text whole, and show as pictures. */
@RunWith(RobolectricTestRunner.class)
public class EmojiInputTest {

    @Test
    public void facesInsertedDeletedWholeAndShownAsPicturesInTheComment() {
        // Runs before the activity is built, so the screen starts with the support in place and
        // user 1 signed in.
        AppTestSupport.start();
        AppTestSupport.signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("id", 1).putExtra("type", 3);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.gv_custommer_works);
        // Comments load asynchronously, so this waits for rows before taking count as the
        // baseline; the sent comment is then expected at index count.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        int count = list.getAdapter().getCount();

        View panel = comments.findViewById(R.id.chat_face_container);
        comments.findViewById(R.id.image_face).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Lets main-thread work pending after the panel opens run before the face grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView faces = (GridView) panel.findViewById(R.id.chart_face_gv);
        EditText input = (EditText) comments.findViewById(R.id.input_sms);
        input.setText("好");
        // Puts the cursor after "好", so the faces go in at position 1 and not at the start.
        input.setSelection(1);
        tap(faces, 0);
        tap(faces, 1);
        assertEquals("好#[face/png/f_static_000.png]##[face/png/f_static_001.png]#", input.getText().toString());
        // Tapping the grid's last cell removes "#[face/png/f_static_001.png]#" as one unit, not a
        // single character.
        tap(faces, faces.getCount() - 1);
        assertEquals("好#[face/png/f_static_000.png]#", input.getText().toString());

        comments.findViewById(R.id.send_sms).performClick();
        // Waits for exactly one new row; a stricter or looser count would make getView(count) read
        // the wrong row.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == count + 1);
        View row = list.getAdapter().getView(count, null, list);
        Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.comment_des)).getText();
        ImageSpan[] pictures = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        // The span starts at 1, just after "好", so the whole token is drawn as one picture.
        assertEquals(1, shown.getSpanStart(pictures[0]));
    }

    /**
     * Builds the cell's view through the adapter, because performItemClick needs a view, and
     * passes the position as both position and id.
     */
    private static void tap(GridView faces, int position) {
        faces.performItemClick(faces.getAdapter().getView(position, null, faces), position, position);
    }
}
