/*
 * Checks how template messages become chat rows. FlexGridViewManager builds native views from a
 * flex layout description, and WebviewManager loads a URL or an HTML fragment into a WebView.
 * Messages are built by TemplateParser from the JSON the server sends, so each test covers parsing
 * and rendering together. Each manager's getView takes a position in the shared message list:
 * positions 0 and 1 go to the grid manager and 2 and 3 to the web manager. The second test sends
 * such a template from a peer through the real chat.
 */
package com.alibaba.mobileim.ui.template;

import static com.alibaba.mobileim.ui.UiTestSupport.await;
import static com.alibaba.mobileim.ui.UiTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.ImTestSupport.Peer;
import com.alibaba.mobileim.channel.message.template.TemplateParser;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.StyledLine;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.ui.UiTestSupport;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.calrefen.online.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateViewManagerTest {

	/** A template message from leo as the cloud parser reads it. */
	static TemplateMessage template(int tmpId, JSONObject tmp) throws Exception {
		TemplateMessage message = new TemplateMessage();
		message.setAuthorId("cnhhupanleo");
		// The parser wants tmp as a JSON string inside the outer object, so the layout is
		// serialised here; later changes to the view object therefore do not reach messages
		// already built.
		new TemplateParser(message).parse(new JSONObject().put("tmpid", tmpId).put("tmp", tmp.toString()).toString());
		return message;
	}

	static JSONObject item(String type, String content) throws Exception {
		// Each item spans the full 12 columns and one row, unless the caller overrides xSpan or
		// ySpan with put, as the image item does.
		return new JSONObject().put("type", type).put("xSpan", "12").put("ySpan", "1").put("content", content);
	}

	@Test
	public void flexGridAndWebTemplatesRender() throws Exception {
		ImTestSupport.startSdk();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The picture comes from the host named by the youme.image.url property, so the image view
		// has to fetch it.
		String picture = System.getProperty("youme.image.url") + "/honey.png";
		// The flex view stacks four children in a column: label, 4 x 4 image, dotted line and
		// button.
		JSONObject view = new JSONObject().put("type", "flex").put("xSpan", "12").put("ySpan", "FIT")
				.put("flexDirection", "column").put("children", new JSONArray()
						.put(item("lbl", "Honey week").put("color", "#FF5722").put("textSize", "l"))
						.put(item("img", picture).put("xSpan", "4").put("ySpan", "4").put("imageRender", "fill"))
						.put(item("line", null).put("xLocationEnd", "12").put("lineStyle", "dot"))
						.put(item("btn", "Buy").put("buttonStyle", "bb")
								.put("action", new JSONArray().put("http://shop.example/item.htm?id=1001"))));
		List<YWMessage> messages = new ArrayList<YWMessage>();
		messages.add(template(20014, new JSONObject().put("from", "Leo's Larder").put("view", view)));
		// put changes view in place, but message 0 was already parsed from its string form, so
		// only this message gets the unusable xSpan "wide".
		messages.add(template(20014, new JSONObject().put("view", view.put("xSpan", "wide"))));
		// Template 20001 carries a URL to load and 20002 an HTML fragment, and WebviewManager
		// renders both.
		messages.add(template(20001, new JSONObject().put("text", "http://page.example/honey").put("from", "Leo")));
		messages.add(template(20002, new JSONObject().put("text", "<b>Honey</b>")));
		ContactHeadLoadHelper heads = new ContactHeadLoadHelper(activity);
		FrameLayout parent = new FrameLayout(activity);

		FlexGridViewManager grid = new FlexGridViewManager(activity, messages, null);
		View row = grid.getView(0, null, parent, heads);
		ViewGroup box = (ViewGroup) ((ViewGroup) row.findViewById(R.id.content_layout)).getChildAt(0);
		assertEquals(4, box.getChildCount());
		assertEquals("Honey week", ((TextView) box.getChildAt(0)).getText().toString());
		// The label's size "l" comes out as 22 px under the test display.
		assertEquals(22f, ((TextView) box.getChildAt(0)).getTextSize(), 0.01f);
		WXNetworkImageView image = (WXNetworkImageView) box.getChildAt(1);
		// The image loads asynchronously, and a BitmapDrawable shows the fetch has finished.
		await(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// a horizontal line, two pixels high
		assertTrue(box.getChildAt(2) instanceof StyledLine);
		assertEquals(2, box.getChildAt(2).getLayoutParams().height);
		Button buy = (Button) box.getChildAt(3);
		assertEquals("Buy", buy.getText().toString());
		// Clicking opens an activity whose data is the first URL in the button's action array.
		buy.performClick();
		idle(100);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://shop.example/item.htm?id=1001", opened.getDataString());
		assertEquals("Leo's Larder", ((TextView) row.findViewById(R.id.left_from)).getText().toString());
		// a layout that can't be read leaves the row empty
		View broken = grid.getView(1, row, parent, heads);
		assertEquals(0, ((ViewGroup) broken.findViewById(R.id.content_layout)).getChildCount());

		WebviewManager pages = new WebviewManager(null, activity, messages, null, null, null);
		View page = pages.getView(2, null, parent, heads);
		assertEquals("http://page.example/honey", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The loading indicator is still visible right after the load starts, since no page finish
		// is simulated.
		assertEquals(View.VISIBLE, page.findViewById(R.id.plugin_msg_loading).getVisibility());
		assertEquals("Leo", ((TextView) page.findViewById(R.id.right_from)).getText().toString());
		View html = pages.getView(3, null, parent, heads);
		// HTML goes in through loadDataWithBaseURL, not loadUrl, so the markup shows up in that
		// call's data.
		assertTrue(shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<b>Honey</b>"));
	}

	@Test
	public void peersTemplateMessageShowsInTheChat() throws Exception {
		Peer leo = new Peer("leo", "leo-pw");
		// With no texts the chat opens empty, so the template is the only message.
		ChattingActivity chat = UiTestSupport.openChat("nina", leo, "leo");
		// Below, the type value 2 << 24 works out to 33554432, and tmp is nested as a string, the
		// same way template builds it; 4097 is the same call openChat uses to deliver text.
		JSONObject view = new JSONObject().put("type", "flex").put("xSpan", "12").put("ySpan", "FIT")
				.put("flexDirection", "column").put("children", new JSONArray().put(item("lbl", "Jam week")));
		// a template's type is major type 2, its msg an object
		leo.call(4097, new JSONObject().put("to", "cntaobaonina").put("type", 2 << 24).put("msg", new JSONObject()
				.put("tmpid", 20014).put("tmp", new JSONObject().put("from", "Leo's Larder").put("view", view).toString())));
		await(() -> UiTestSupport.row(chat, "Jam week") != null);
		TextView from = (TextView) UiTestSupport.row(chat, "Jam week").findViewById(R.id.left_from);
		assertEquals("Leo's Larder", from.getText().toString());
	}
}
