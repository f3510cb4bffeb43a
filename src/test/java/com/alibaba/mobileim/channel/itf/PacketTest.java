/*
 * Feeds hand-written JSON to the channel's tribe, message and notify parsers. It checks the fields
 * they expose and the JSON that some packets write back. Packet parsers return 0 on input they
 * accept and -1 on input they refuse, and the notify parsers return null instead. HEAD supplies
 * the sender, send time and uuid that every message body shares.
 */
package com.alibaba.mobileim.channel.itf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.itf.notify.BizNotifyParser;
import com.alibaba.mobileim.channel.itf.notify.NotifyInfoParser;
import com.alibaba.mobileim.channel.itf.tribe.ImageMessageParser;
import com.alibaba.mobileim.channel.itf.tribe.MemberListPacket;
import com.alibaba.mobileim.channel.itf.tribe.MessageListParser;
import com.alibaba.mobileim.channel.itf.tribe.MessageSyncResult;
import com.alibaba.mobileim.channel.itf.tribe.MultiMessageParser;
import com.alibaba.mobileim.channel.itf.tribe.TribeInfoPacket;
import com.alibaba.mobileim.channel.itf.tribe.TribeJoinResult;
import com.alibaba.mobileim.channel.itf.tribe.TribeListPacket;
import com.alibaba.mobileim.channel.itf.tribe.TribeMessagePacket;
import com.alibaba.mobileim.channel.itf.tribe.VoiceMessageParser;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.share.ShareMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketTest {
	/**
	 * HEAD has no braces and ends with a comma, so each message body is built as "{" + HEAD + a
	 * msgContent member + "}".
	 */
	private static final String HEAD = "\"fromId\":\"cnhhupanbob\",\"msgSendTime\":100,\"uuid\":7,";

	@Test
	public void tribePacketsAreReadFromTheServersJson() throws Exception {
		IMChannel.setContext(RuntimeEnvironment.getApplication());
		TribeListPacket list = new TribeListPacket();
		// parse returns 0 on accepted input, and the one tribe comes back with tid 1001.
		assertEquals(0, list.parse("{\"lastModified\":3,\"tribes\":[{\"tid\":1001,\"name\":\"n\",\"icon\":\"i\",\"recvFlag\":1,\"sign\":\"s\"}]}"));
		assertEquals(1001, list.getTribes().get(0).getTid());
		MemberListPacket members = new MemberListPacket();
		assertEquals(0, members.fromJson("{\"lastModified\":4,\"members\":[{\"uid\":\"cnhhupanbob\",\"nick\":\"Bob\",\"role\":\"host\"}]}"));
		assertEquals("host", members.getMembers().get(0).getRole());
		// The member list writes lastModified back out with the value 4 it read.
		assertEquals(4, new JSONObject(members.toJson()).getInt("lastModified"));
		TribeJoinResult join = new TribeJoinResult();
		assertEquals(0, join.parse("{\"tid\":1001,\"name\":\"n\",\"recommender\":\"r\",\"validatecode\":\"v\",\"manager\":\"m\",\"ackId\":\"a1\"}"));
		assertEquals("a1", join.getAckId());
		MessageSyncResult sync = new MessageSyncResult();
		// isOffline is 1 in the JSON and is read as true; a messages array holding one empty
		// object is still accepted.
		assertEquals(0, sync.parse("{\"tid\":1001,\"isOffline\":1,\"messages\":[{}]}"));
		assertTrue(sync.isOffline());

		MultiMessageParser multi = new MultiMessageParser();
		// msgContent holds two items, a text "T" and then a picture "P"; securityInfo, with level
		// 2 and one tip, is expected on the text item.
		multi.parse("{" + HEAD + "\"msgContent\":[[\"T\",\"hi\"],[\"P\",\"http://127.0.0.1/a.jpg\"]],"
				+ "\"securityInfo\":{\"security\":2,\"tips\":[{\"ntf_msg\":\"careful\"}]}}");
		MessageItem text = multi.getMessages().get(0);
		assertEquals(2, text.getSecurity());
		assertEquals("careful", text.getSecurityTips().get(0));
		// With uuid 7 in HEAD, the second item's id is expected to be 8, and the picture item's
		// subType is expected to be 1.
		assertEquals(8, multi.getMessages().get(1).getMsgId());
		assertEquals(1, multi.getMessages().get(1).getSubType());
		VoiceMessageParser voice = new VoiceMessageParser();
		voice.parse("{" + HEAD + "\"msgContent\":{\"url\":\"http://127.0.0.1/v.amr\",\"duration\":3,\"fileSize\":900}}");
		assertEquals(3, voice.getMessages().get(0).getPlayTime());
		// The image parser is given a packer, the receiving account and the tribe id 1001 as well
		// as the JSON.
		ImageMessageParser image = new ImageMessageParser(new ImageMsgPacker(RuntimeEnvironment.getApplication()), "cnhhupanalice", 1001);
		image.parse("{" + HEAD + "\"msgContent\":{\"fileextend\":\".png\",\"filehash\":\"abc\",\"filelen\":10,\"ftsip\":\"127.0.0.1\","
				+ "\"ftsport\":80,\"ssession\":\"s\",\"width\":800,\"height\":400}}");
		// The md5 is expected to be filehash followed by fileextend: "abc" + ".png".
		assertEquals("abc.png", image.getMessage().getMd5());
		// The JSON gives width 800 and height 400, so the test checks that the 2:1 ratio survives,
		// not the raw values.
		assertEquals(2 * image.getMessage().getHeight(), image.getMessage().getWidth());
		MessageListParser share = new MessageListParser();
		// The JSON is nested as strings twice: msgContent.content is a JSON string whose own
		// content is another JSON string holding the title. Each level doubles the escaping, so
		// the title "Kettle" sits three string layers deep.
		share.fromJson("{" + HEAD + "\"msgContent\":{\"content\":\"{\\\"type\\\":55,\\\"content\\\":\\\"{\\\\\\\"title\\\\\\\":\\\\\\\"Kettle\\\\\\\"}\\\"}\"}}");
		assertEquals("Kettle", ((ShareMsg) share.getMessageItems().get(0)).getTitle());

		TribeMessagePacket out = new TribeMessagePacket();
		out.setMsgType(4);
		out.setMsgContent("x");
		// The packet is expected to write msgType 1 even though 4 was set.
		assertEquals(1, new JSONObject(out.toJson()).getInt("msgType"));
	}

	@Test
	public void tribeInfoKeepsMemberCountAndLastModifiedApart() throws Exception {
		TribeInfoPacket info = new TribeInfoPacket();
		// memberCount 9 and lastModified 3 differ, so if the two fields were read into each other
		// the assertions would fail.
		assertEquals(0, info.fromJson("{\"tid\":1001,\"name\":\"n\",\"icon\":\"i\",\"bulletin\":\"b\",\"status\":1,\"memberCount\":9,\"lastModified\":3}"));
		assertEquals(9, info.getTribe().getMemberCount());
		// The lastModified the packet writes must equal the one its tribe holds.
		assertEquals(info.getTribe().getLastModified(), new JSONObject(info.toJson()).getInt("lastModified"));
	}

	@Test
	public void notifyPacketsBecomePlugins() {
		// BIZ carries the template id, title, bizType and action, and TMP carries the layout; both
		// are needed for a plugin.
		NotifyPlugin biz = BizNotifyParser.parsePluginFromJson("{\"BIZ\":{\"tmpId\":3,\"title\":\"Sale\",\"bizType\":\"promo\","
				+ "\"action\":[1,2]},\"TMP\":{\"layout\":\"big\"}}");
		assertEquals("Sale", biz.getTitle());
		// The action array is expected back as a JSON object of its own, holding only the action
		// member.
		assertEquals("{\"action\":[1,2]}", biz.getClickParam());
		assertTrue(biz.getDetailurl().contains("\"bizType\":\"promo\""));
		// biz is a JSON string holding JSON; summary becomes the message body and the numeric flag
		// 3 becomes the string "3".
		NotifyPlugin info = NotifyInfoParser.parseNotifyPlugin("{\"biz\":\"{\\\"summary\\\":\\\"2 new\\\",\\\"flag\\\":3}\"}");
		assertEquals("2 new", info.getMsgbody());
		assertEquals("3", info.getSyncFlag());
	}

	@Test
	public void brokenPacketsAreRefused() {
		// A member list without lastModified is refused with -1.
		assertEquals(-1, new MemberListPacket().fromJson("{\"members\":[]}"));
		assertEquals(-1, new TribeJoinResult().parse("not json"));
		// A BIZ object without tmpId yields no plugin; likewise a biz string without a summary.
		assertNull(BizNotifyParser.parsePluginFromJson("{\"BIZ\":{\"title\":\"no template id\"}}"));
		assertNull(NotifyInfoParser.parseNotifyPlugin("{\"biz\":\"{\\\"type\\\":\\\"x\\\"}\"}"));
	}
}
