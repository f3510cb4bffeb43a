/*
 * Converts messages received from the channel layer into local Message objects, choosing which
 * fields to copy by subtype. Images known only by an md5 are matched up in both directions through
 * two static LRU caches that every instance shares. toMessage parks an md5-only message in
 * md5MessageCache until the image details arrive. fromImageMessage copies those details onto the
 * parked messages, or onto stored rows with that md5, and keeps them in imageCache when nothing is
 * waiting, so a later md5 message is filled at once. GIF md5 names are first matched against a
 * table of stock GIF URLs that is built on first use.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.AudioMessage;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.ImageMessage;
import com.alibaba.mobileim.channel.message.Md5ImageMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.template.ChannelTemplateMessage;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.message.IGifMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.LRUMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 接收到消息后，直接构造成相应类型的消息对象
 */
public class MessageConverter {

	private static final String TAG = MessageConverter.class.getSimpleName();
	private String accountId;
	/**
	 * Keyed by md5; holds messages that arrived with only an md5 and still lack image details.
	 * Because it is static, every instance and account shares it.
	 */
	private static Map<String, List<Message>> md5MessageCache = new LRUMap<String, List<Message>>();
	/**
	 * Image details that arrived before any message used their md5; cacheMd5Message reads them to
	 * fill later arrivals.
	 */
	private static Map<String, Message> imageCache = new LRUMap<String, Message>();
	private String[] gifShortCuts=IGifMessage.GIF_SHORT_CUTS;
	private String[] gifPaths=IGifMessage.NEW_GIF_PATHS;
	private String gifBaseUrl="http://download.static.example/client/gif/";
	/**
	 * Built on the first call to getGifUrlByMd5; entry i belongs to gifPaths[i] and
	 * gifShortCuts[i].
	 */
	private String[] gifMd5Names;
	private Context context;

	public MessageConverter(Context context, String accountId) {
		this.context = context;
		this.accountId = accountId;
		WXType.WXEnvType env = IMChannel.getEnvType();
		// In the daily environment a different short-cut array is used, which changes both the
		// built URLs and their md5 names.
		if (env == WXType.WXEnvType.daily) {
			gifShortCuts= IGifMessage.GIF_SHORT_CUTS_DAILY;
		}
	}

	/**
	 * Copies the details in message onto every message waiting for md5. Waiting messages held in
	 * memory are taken out of the cache and returned. Otherwise stored rows whose content equals
	 * the md5 are loaded and filled. If neither exists, message goes into imageCache and the
	 * returned list is empty; it is never null.
	 */
	private List<Message> resolveMd5Messages(String md5,Message message) {
		List<Message> list = null;
		// The entry is removed rather than read, so a second detail notice for the same md5 goes
		// to the database path instead of refilling the same objects.
		list = md5MessageCache.remove(md5);
		if (list != null) {
			WxLog.d(TAG, "getMd5CacheMsg" + md5 + message.getMsgId());
			for (Message msg1 : list) {
				msg1.setSubType(message.getSubType());
				msg1.setContent(message.getContent());
				msg1.setPreviewUrl(message.getImagePreUrl());
				msg1.setPlayTime(message.getPlayTime());
				msg1.setFileSize(message.getFileSize());
				msg1.setHeight(message.getHeight());
				msg1.setWidth(message.getWidth());
			}
		} else {
			WxLog.d(TAG, "getMd5CacheMsg" + md5);
			list = new ArrayList<Message>();
			Cursor cursor = null;
			try{
			cursor = ContentProviderHelper.query(
					this.context,
					com.alibaba.mobileim.gingko.model.provider.ProviderContract.Messages.CONTENT_URI,
					accountId, null, "content=?", new String[] { md5 }, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Message msg1 = new Message(cursor);
					msg1.setContent(message.getContent());
					msg1.setPreviewUrl(message.getImagePreUrl());
					msg1.setPlayTime(message.getPlayTime());
					msg1.setFileSize(message.getFileSize());
					msg1.setSubType(message.getSubType());
					msg1.setHeight(message.getHeight());
					msg1.setWidth(message.getWidth());
					list.add(msg1);
				}
			}else{
				// No stored message uses this md5 yet, so the details are kept for cacheMd5Message
				// to apply when one arrives.
				imageCache.put(md5, message);
			}
			} finally {
				// Closing in finally releases the cursor even if building a Message from a row
				// throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * 单条图片消息对应多条message，以md5作为图片的唯一标识
	 * 
	 * 获得此md5在数据库中存储的上下文(MessageId,ConversationId),(MessageId,ConverstaionId)........
	 * ---> Message(MessageId,ConversationId) ---> Message(MessageId,ConversationId) ---> Message(MessageId,ConversationId) ...
	 */
	protected List<Message> fromImageMessage(Md5ImageMessage imagemessage) {
		// Only a carrier for the image details: it has no message or conversation id and is never
		// itself returned.
		Message message = new Message();
		message.setPreviewUrl(imagemessage.getImagePreUrl());
		message.setWidth(imagemessage.getWidth());
		message.setHeight(imagemessage.getHeight());
		message.setContent(imagemessage.getContent());
		message.setFileSize(imagemessage.getFileSize());
		if (WXUtil.isGif(imagemessage.getContent())) {
			// gif
			message.setSubType(4);
		} else {
			// 普通图片
			message.setSubType(1);
		}
		return resolveMd5Messages(imagemessage.getMd5(), message);
	}

	/**
	 * 若该md5的图片信息已缓存则直接填充，否则按md5缓存此消息
	 */
	private void cacheMd5Message(String md5, Message message) {
		Message caheMessage = imageCache.get(md5);
		if (caheMessage != null) {
			WxLog.d(TAG, "Type_MD5 imageCahce" + md5);
			message.setContent(caheMessage.getContent());
			message.setPreviewUrl(caheMessage.getImagePreUrl());
			message.setPlayTime(caheMessage.getPlayTime());
			message.setFileSize(caheMessage.getFileSize());
			message.setSubType(caheMessage.getSubType());
			message.setWidth(caheMessage.getWidth());
			message.setHeight(caheMessage.getHeight());
		} else {
			WxLog.d(TAG, "Type_MD5 md5Cahce" + md5);
			message.setContent(md5);
			List<Message> list = md5MessageCache.get(md5);
			if (list != null) {
				list.add(message);
			} else {
				list=new ArrayList<Message>();
				list.add(message);
				md5MessageCache.put(md5, list);
			}
		}
	}
	
	/**
	 * Every branch marks the result as sent through copyCommonFields, then adds fields for its
	 * subtype. The image, audio and template branches cast msg to the matching class, so a
	 * different class with that subtype throws ClassCastException.
	 */
	public Message toMessage(ChannelMessage msg,String authorDisplayName) {
		Message message = null;
		switch (msg.getSubType()) {
		case -3:
		case -1:
		case 0:
		case 7:
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			message.setBlob(msg.getBlob());
			break;
		case 1:
			// 图片
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			ImageMessage imgMsg = (ImageMessage) msg;
			message.setPreviewUrl(imgMsg.getImagePreUrl());
			message.setFileSize(imgMsg.getFileSize());
			message.setWidth(imgMsg.getWidth());
			message.setHeight(imgMsg.getHeight());
			// A subtype 1 message whose content is a gif is stored as subtype 4, so it is handled
			// the same way as a gif message.
			if(WXUtil.isGif(imgMsg.getContent())){
				message.setSubType(4);
			}
			break;
		case 2:
			// 语音
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			AudioMessage audioMessage = (AudioMessage) msg;
			message.setPlayTime(audioMessage.getPlayTime());
			message.setFileSize(audioMessage.getFileSize());
			break;
		case 4:
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			imgMsg = (ImageMessage) msg;
			message.setPreviewUrl(imgMsg.getImagePreUrl());
			message.setFileSize(imgMsg.getFileSize());
			message.setWidth(imgMsg.getWidth());
			message.setHeight(imgMsg.getHeight());
			break;
		case 6:
			// md5 图片
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			// Stock GIFs are matched by md5 name first. For example, content equal to
			// gifMd5Names[2] becomes subtype 4 with the URL from getGifUrl(2) and never enters the
			// md5 caches.
			if(message.getContent()!=null&&message.getContent().endsWith(".gif")){
				String url=this.getGifUrlByMd5(message.getContent());
				if(!TextUtils.isEmpty(url)){
					message.setSubType(4);
					message.setContent(url);
				}else{
					// Not a stock GIF: either filled at once from imageCache, or its content set
					// to the md5 and the message parked until details arrive.
					cacheMd5Message(message.getContent(), message);
				}
			}else{
				cacheMd5Message(message.getContent(), message);
			}
			// The preview URL is set after cacheMd5Message, so for an ImageMessage the sender's
			// preview replaces the cached one.
			if(msg instanceof ImageMessage){
				message.setPreviewUrl(((ImageMessage) msg).getImagePreUrl());
			}
			
			break;
		case 8:
			// 位置
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			if(msg instanceof MessageItem){
				message.setLatitude(((MessageItem) msg).getLatitude());
				message.setLongitude(((MessageItem) msg).getLongitude());
			}
			break;
		case 17:
		case 66:
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			break;
		case 65:
			// 模板消息
			message = new TemplateMessage();
			copyCommonFields(message, msg,authorDisplayName);
			ChannelTemplateMessage tempalteMsg=(ChannelTemplateMessage) msg;
			TemplateMessage tmpMessage=(TemplateMessage) message;
			tmpMessage.setTmpid(tempalteMsg.getTmpid());
			tmpMessage.setTmp(tempalteMsg.getTmp());
			tmpMessage.setTitle(tempalteMsg.getTitle());
			tmpMessage.setSummary(tempalteMsg.getSummary());
			tmpMessage.setIcon(tempalteMsg.getIcon());
			tmpMessage.setGroupid(tempalteMsg.getGroupid());
			tmpMessage.setGroupType(tempalteMsg.getGroupType());
			tmpMessage.setDegreeText(tempalteMsg.getDegreeText());
			tmpMessage.setDegreeType(tempalteMsg.getDegreeType());
			tmpMessage.setExpiretime(tempalteMsg.getExpiretime());
			tmpMessage.setAction(tempalteMsg.getAction());
			tmpMessage.setUsertrackArgs(tempalteMsg.getUsertrackArgs());
			tmpMessage.setData(tempalteMsg.getData());
			tmpMessage.setLayout(tempalteMsg.getLayout());
			break;
		default:
			message = new Message();
			copyCommonFields(message, msg,authorDisplayName);
			message.setBlob(msg.getBlob());
			break;
		}
		return message;
	}
	
	/**
	 * The author name comes from the caller, not from wxMessage; the subtype copied here may later
	 * be changed by toMessage.
	 */
	private void copyCommonFields(Message message, ChannelMessage wxMessage,
			String authorDisplayName) {
		message.setAuthorId(wxMessage.getAuthorId());
		message.setAuthorName(authorDisplayName);
		message.setContent(wxMessage.getContent());
		message.setMsgId(wxMessage.getMsgId());
		message.setTime(wxMessage.getTime());
		message.setHasSend(YWMessageType.SendState.sended);
		message.setSubType(wxMessage.getSubType());
		message.setFrom(wxMessage.getFrom());
		message.setSecurity(wxMessage.getSecurity());
		message.setSecurityTips(wxMessage.getSecurityTips());
	}
	
	/**
	 * Rebuilds the URL for one stock GIF index in the same form getGifUrlByMd5 hashes. It returns
	 * null when either array is missing or the index is negative.
	 */
	private String getGifUrl(int index){
		String gifUrl=null;
		if(gifPaths!=null&&gifShortCuts!=null&&index>=0&&index<=gifPaths.length){
			StringBuilder url=new StringBuilder(64);
			url.append(gifBaseUrl).append(gifPaths[index]).append("?").append("type=1&suffix=gif&width=80&height=80&fileId=").append(gifShortCuts[index]);
			gifUrl=url.toString();
		}
		return gifUrl;
	}
	
	/**
	 * Returns the stock GIF URL whose name matches md5, or null when nothing matches or the arrays
	 * are missing. Each name is the value WXUtil.getMD5Value gives for the full URL with ".gif"
	 * appended, and matching is exact string equality.
	 */
	private String getGifUrlByMd5(String md5){
		// The table is built once per instance. The loop reads gifShortCuts by the same index as
		// gifPaths, so it needs at least as many short-cut entries.
		if(gifMd5Names==null&&gifPaths!=null&&gifShortCuts!=null){
			gifMd5Names=new String[gifPaths.length];
			StringBuilder temp;
			int count=gifPaths.length;
			for(int i=0;i<count;i++){
				temp=new StringBuilder(64);
				temp.append(gifBaseUrl).append(gifPaths[i]).append("?").append("type=1&suffix=gif&width=80&height=80&fileId=").append(gifShortCuts[i]);
				gifMd5Names[i]=WXUtil.getMD5Value(temp.toString())+".gif";
			}
		}
 
		if(gifMd5Names!=null){
			int count=gifMd5Names.length;
			for(int i=0;i<count;i++){
				if(gifMd5Names[i].equals(md5)){
					return this.getGifUrl(i);
				}
			}
		}
		return null;
	}
}
