/*
 * Builds one tribe image MessageItem from a JSON packet. The sender, time and id come from the top
 * level and the file details from msgContent. Two fetch URLs are built against the tribe media
 * domain: one for the original image and one for a preview sized by the image packer. The
 * constructor fixes the packer, uid and tribe id used in every URL. After parse, getMessage
 * returns the item; parse always returns 0, and on a JSON, remote or encoding error the message
 * field keeps its previous value, which is null before any success.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import android.graphics.Rect;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.IImageMsgPacker;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.mobileim.channel.itf.JsonPacket;

public class ImageMessageParser implements JsonPacket {
	private MessageItem message;
	private IImageMsgPacker imagePacker;
	private String uid;
	private long tid;

	public ImageMessageParser(IImageMsgPacker imagePacker, String uid, long tid) {
		this.imagePacker = imagePacker;
		this.uid = uid;
		this.tid = tid;
	}

	@Override
	public int parse(String content) {
		try {
			JSONObject jb = new JSONObject(content);
			String fromId = jb.getString("fromId");
			int time = jb.getInt("msgSendTime");
			long uuid = jb.getLong("uuid");
			// A zero uuid is replaced by a locally generated id.
			uuid = uuid == 0 ? WXUtil.getUUID() : uuid;
			JSONObject msgContent = jb.getJSONObject("msgContent");
			String postfix = msgContent.getString("fileextend");
			// The file name joins the hash and the extension, e.g. hash "ab12" with ".png" gives
			// "ab12.png".
			String fileName = msgContent.getString("filehash") + postfix;
			int fileLen = msgContent.getInt("filelen");
			String ftsIp = msgContent.getString("ftsip");
			int ftsPort = msgContent.getInt("ftsport");
			String sSession = msgContent.getString("ssession");
			// The packer's original size is the fallback when msgContent carries no width or
			// height.
			Rect srcImageRect = imagePacker.getOriImageSize();
			StringBuilder src = new StringBuilder(128);
			final String urlPrefix = HttpChannel.getTribeMediaDomain() + "fetch?";

			String format = imagePacker.getDefaultImageFormat();
			String srcFormat = format;
			int width = srcImageRect.width();
			int height = srcImageRect.height();
			if (msgContent.has("width")) {
				width = msgContent.getInt("width");
			}
			if (msgContent.has("height")) {
				height = msgContent.getInt("height");
			}
			// An empty extension keeps the packer default format for both URLs, while an extension
			// such as ".jpg" sets both to "jpg".
			if (!TextUtils.isEmpty(postfix)) {
				if(".gif".equals(postfix)){
					// gif keeps its own format for the original image only; the preview uses the default format
					srcFormat = postfix.substring(1, postfix.length());
				}
				else{
					format = postfix.substring(1, postfix.length());
					srcFormat = format;
				}
			}
			// The rectangle is reset to (0, 0, width, height) before the packer derives the
			// preview size from it.
			srcImageRect.left = 0;
			srcImageRect.right = width;
			srcImageRect.top = 0;
			srcImageRect.bottom = height;
			Rect imgSize = imagePacker.getPreImageSize(srcImageRect);
			
			
			// The content URL asks for the full image (thumbnail=0) at its original width, height
			// and format; only uid is URL-encoded, and the other values go in as given.
			src.append(urlPrefix).
			append("uid=").append(URLEncoder.encode(uid, "UTF-8")).append("&tid=").append(tid).
			append("&ftsip=").append(ftsIp).append("&ftsport=").append(ftsPort).
			append("&ssession=").append(sSession).append("&filesize=").append(fileLen).
			append("&filename=").append(fileName).append("&thumbnail=0&width=")
			.append(width).append("&height=").append(height).append("&format=").append(srcFormat);
			StringBuilder sb = new StringBuilder();
			// The preview URL asks for thumbnail=2 and passes the packer's preview size both as
			// width/height and as thumb_width/thumb_height.
			sb.append(urlPrefix).append("uid=").append(URLEncoder.encode(uid, "UTF-8")).append("&tid=").append(tid).
			append("&ftsip=").append(ftsIp).append("&ftsport=").append(ftsPort).
			append("&ssession=").append(sSession).append("&filesize=").append(fileLen).
			append("&filename=").append(fileName).append("&thumbnail=2").append("&width=")
					.append(imgSize.width()).append("&height=").append(imgSize.height()).append("&format=")
					.append(format).append("&thumb_width=")
					.append(imgSize.width()).append("&thumb_height=").append(imgSize.height());
			message = new MessageItem();
			message.setAuthorId(fromId);
			message.setTime(time);
			message.setMsgId(uuid++);
			message.setFileSize(fileLen);
			message.setFileName(fileName);
			message.setSubType(7);
			// The stored width and height are the preview size, not the original size.
			message.setWidth(imgSize.width());
			message.setHeight(imgSize.height());
			message.setContent(src.toString());
			message.setPreviewUrl(sb.toString());
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return 0;
	}

	public MessageItem getMessage() {
		return message;
	}
}
