/*
 * Turns server-pushed chat JSON into lists of ChannelMessage. The batch entry points
 * (groupMessagesByUser, parseMessages and parseMessagesFromData) pick a sender id per item,
 * normalise ids through AccountUtils and hand each item to parseMessage. parseMessage filters by
 * the top byte of "type" and builds a template message, a raw-object message or a run of
 * MessageItems from [key, value] pairs. It then calls fillImageInfo or fillDefaultImageInfo to
 * turn text that is really a media link into image, gif or voice items with sizes and preview
 * URLs. The type filter and the three URL regexes are shared static state: setTypeFilter and
 * setUrlPatterns can replace them, and the change affects every later parse.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateParser;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.CloudPacketDecoder;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser is for parsing server pushed messages
 */
public class CloudMsgParser {
    
    /**
     * Full-string regexes that fillImageInfo tests with String.matches, to recognise bare image
     * links (this one), file-proxy image links and type=4 animated-image links; setUrlPatterns can
     * replace all three.
     */
    private static String imgUrlPattern = "^http://img[0-9][0-9]\\.((imgcdn\\.example)|(daily\\.imgcdn\\.example)).*";
    
    private static String ftsProxyUrlPattern = "^http://ftsproxy\\.chat\\.((shop\\.example)|(daily\\.shop\\.example)).*";
    
    private static String interfaceUrlPattern = "^http://interface\\.((im\\.shop\\.example)|(im\\.daily\\.shop\\.example)).*";
    
    /**
     * Default filter. accept returns true to make parseMessage drop the item, and here that holds
     * for every type whose top byte is non-zero: 0x02000005 is dropped while 0x00000005 passes.
     */
    private static MessageTypeFilter typeFilter = new MessageTypeFilter() {
        
        @Override
        public boolean accept(int type) {
            // Shifting by 24 and masking with 0xff keeps only the top byte, even for negative ints
            // where the shift copies the sign bit; -1 gives 0xFF. The extra 0xffff mask changes
            // nothing.
            int typeMajor = (type >> 24) & 0xff & 0xffff;
            // messages whose major type is non-zero are filtered out
            if (typeMajor != 0) {
                return true;
            }
            return false;
        }
    };
    
    /**
     * Replaces the filter for all later parses; passing null turns filtering off, since
     * parseMessage only consults a non-null filter.
     */
    public static void setTypeFilter(MessageTypeFilter filter) {
        typeFilter = filter;
    }

    /**
     * 图片url尾部追加尺寸
     */
    private static String appendThumbSize(String imgUrl, int width, int height) {
        // Empty or null input gives an empty string. A '?' is added only when absent, so the
        // parameters always follow a query start: "a/b.jpg" with 120 and 160 becomes
        // "a/b.jpg?&thumb_width=120&thumb_height=160", while "a/b.jpg?x=1" becomes
        // "a/b.jpg?x=1&thumb_width=120&thumb_height=160".
        if (TextUtils.isEmpty(imgUrl)){
            return "";
        }
        String thumbImgUrl = imgUrl;
        if (thumbImgUrl.indexOf('?') == -1) {
            thumbImgUrl += "?";
        }
        if (!TextUtils.isEmpty(thumbImgUrl)){
            thumbImgUrl += "&thumb_width=" + width + "&thumb_height=" + height;
        }
        return thumbImgUrl;
    }

    /**
     * 解析查询参数
     * @return HashMap<String, String>
     */
    public final static Map<String, String> parseQueryParams(String urlWithReqParams) {
        // Always returns a non-null map, which is empty when the input is empty or has no '?'.
        // Everything after the first '?' is split on '&'. Only pieces containing '=' are used, and
        // a later duplicate of a key overwrites the earlier one.
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(urlWithReqParams)) {
            int index = urlWithReqParams.indexOf('?');
            if (index >= 0) {
                String paramsStr = urlWithReqParams.substring(index + 1);
                StringTokenizer st = new StringTokenizer(paramsStr, "&");
                while (st.hasMoreTokens()) {
                   String tempStr = st.nextToken();
                   if (tempStr.contains("=")) {
                       // StringTokenizer drops empty tokens, so "k=" and "=v" yield a single token
                       // and the second nextToken throws NoSuchElementException, which skips the
                       // pair; "a=b=c" stores a→b and ignores c.
                       StringTokenizer tempSt = new StringTokenizer(tempStr, "=");
                       try {
                           // Both halves are URL-decoded as UTF-8, so "%41+b" becomes "A b". A
                           // malformed escape such as "%zz" raises IllegalArgumentException, and
                           // only that pair is lost.
                           params.put(URLDecoder.decode(tempSt.nextToken(), "UTF-8"), URLDecoder.decode(tempSt.nextToken(), "UTF-8"));
                       } catch (NoSuchElementException e) {
                           WxLog.e("WxException",  e.getMessage(), e);
                       } catch (UnsupportedEncodingException e) {
                           WxLog.e("WxException",  e.getMessage(), e);
                       } catch (IllegalArgumentException e) {
                           WxLog.e("WxException",  e.getMessage(), e);
                       }
                   }
                }
           }
        }
        return params;
    }

    /**
     * Groups every item of resultData's "msgs" array by its normalised sender. A null resultData
     * or a missing "msgs" yields an empty map. A JSONException in any item, including one thrown
     * by parseMessage, stops the loop but keeps the groups built so far.
     */
    public static Map<String, List<ChannelMessage>> groupMessagesByUser(JSONObject resultData, String uid) {
        Map<String, List<ChannelMessage>> result = new HashMap<String, List<ChannelMessage>>();
        if (resultData != null) {
            try {
                JSONArray msgs = resultData.getJSONArray("msgs");
                for (int i = 0; i < msgs.length(); i++) {
                    String from = null;
                    JSONObject item = msgs.getJSONObject(i);
                    if (item.has("fromid")) {
                        from = item.getString("fromid");
                    }
                    
                    // A "uid" field takes precedence over "fromid". Items with neither are skipped
                    // rather than attributed to uid.
                    if (item.has("uid")) {
                        from = item.getString("uid");
                    }
                    
                    if (!TextUtils.isEmpty(from)) {
                        // The id is converted before it serves both as the map key and as the
                        // sender given to parseMessage, so the map is keyed by converted ids.
                        if(AccountUtils.isCnTaobaoUserId(from))
                            from = AccountUtils.tbIdToHupanId(from);
						
                        List<ChannelMessage> msgList = CloudMsgParser.parseMessage(item, uid, from);
                        List<ChannelMessage> oldMsgList = result.get(from);
                        if (oldMsgList != null) {
                            oldMsgList.addAll(msgList);
                        } else {
                            result.put(from, msgList);
                        }
                    }
                }
            } catch (JSONException e) {
                WxLog.e("WxException",  e.getMessage(), e);
            }
        }
        return result;
    }
    
    /**
     * Flattens resultData's "msgs" into one list in array order. Unlike groupMessagesByUser,
     * sender carries over between iterations: an item without "fromid" or "uid" reuses the
     * previous item's sender, and the first such item uses from. If that is empty too, the item is
     * skipped.
     */
    static List<ChannelMessage> parseMessages(JSONObject resultData, String uid, String from) {
        List<ChannelMessage> msgList = new ArrayList<ChannelMessage>();
        if (resultData != null) {
            try {
                JSONArray msgs = resultData.getJSONArray("msgs");
                String sender = from;
                String receiver = uid;
                for (int i = 0; i < msgs.length(); i++) {
                    JSONObject item = msgs.getJSONObject(i);
                    if (item.has("fromid")) {
                        sender = item.getString("fromid");
                    }
                    
                    if (item.has("uid")) {
                        sender = item.getString("uid");
                    }
                    
                    if (!TextUtils.isEmpty(sender)) {
                        // The converted id goes into msgSender, so sender keeps its raw form for
                        // the next item. receiver is converted in place, and the result is kept
                        // for later items.
                        String msgSender = AccountUtils.isCnTaobaoUserId(sender) ? AccountUtils.tbIdToHupanId(sender) : sender;
                        if(AccountUtils.isCnTaobaoUserId(receiver))
                            receiver = AccountUtils.tbIdToHupanId(receiver);
                        msgList.addAll(CloudMsgParser.parseMessage(item, receiver, msgSender));
                    }
                }
            } catch (JSONException e) {
                WxLog.e("WxException",  e.getMessage(), e);
            }
        }
        return msgList;
    }
    
    /**
     * Returns zero or more messages for one item, and throws JSONException when "uuid" is missing
     * or a field has the wrong type. Each MessageItem gets uuid plus the list size at the moment
     * it is created, so uuid 1000 with a text entry then an image entry gives ids 1000 and 1001.
     */
    public static List<ChannelMessage> parseMessage(JSONObject item, String uid, String from) throws JSONException {
        List<ChannelMessage> list = new ArrayList<ChannelMessage>();
        final long seqId = item.getLong("uuid");
        // For a group item whose groupId passes the AccountUtils check, uid is replaced by the
        // converted group id. The direction-0 rule and the @ check below then compare with the
        // group id.
        if (item.has("groupId")) {
            String gId = item.getString("groupId");
            if(AccountUtils.isCnTaobaoUserId(gId))
                uid = AccountUtils.tbIdToHupanId(gId);
        }
        String sender = from;
        // An explicit "from" wins. Otherwise direction 0 makes uid the sender, and any other
        // direction keeps the caller's from.
        if (item.has("from")) {
            sender = item.getString("from");
            if(AccountUtils.isCnTaobaoUserId(sender))
                sender = AccountUtils.tbIdToHupanId(sender);
        } else if (item.has("direction")) {
            if (item.getInt("direction") == 0) { // 0=自己向外发出的
                sender = uid;
            }
        }
        long time = 0;
        if (item.has("time")) {
            time = item.getLong("time");
        }
        
        // msgType stays -1 when "type" is absent, which sends the item down the ordinary [key,
        // value] path below.
        int msgType = -1;
        if (item.has("type")) {
            int type = item.getInt("type");
            // The filter sees the full type value before the top byte is examined, so the template
            // and raw-object branches below are reached only for types the filter lets through.
            if (typeFilter != null && typeFilter.accept(type)) {
                return list;
            }
            // 0x02000000 gives 2 (template) and 0x04000000 gives 4 (raw object). Any other
            // non-zero top byte returns an empty list.
            msgType = (type >> 24) & 0xff & 0xffff;
            if (msgType == 2) { // this is a template message
                JSONObject jTemplate = item.optJSONObject("msg");
                // 图文混排消息
                TemplateMsg templateMessage = new TemplateMsg(seqId);
                templateMessage.setTime(time);
                templateMessage.setAuthorId(sender);
                templateMessage.setContent(jTemplate.toString());
                templateMessage.setSubType(65);
                final TemplateParser tParser = new TemplateParser(templateMessage, new ImageMsgPacker(IMChannel.getContext()));
                // A parse result of 0 keeps the template with its data cleared; any other result
                // drops it. This branch therefore returns either one TemplateMsg or an empty list.
                if (tParser.parse(jTemplate.toString()) == 0) {
                    templateMessage.setData((byte[])null);
                } else {
                    templateMessage = null;
                }
                if (templateMessage != null) {
                    list.add(templateMessage);
                }
                return list;
            } else if (msgType != 0) { // skip such a message
                return list;
            }
        }
        if (!item.has("msg")) {
            return list;
        }
        
        // The presence of "from" alone chooses subtype 66 rather than 17 for a type-4 item.
        final boolean isSelfMsg = item.has("from");
        final boolean isWxA = (msgType == 0x4);
        String array = null;
        JSONArray jArray = null;
        if (isWxA) {
            // Type-4 items carry "msg" as a JSON object whose text is stored whole. Every other
            // item must carry a JSON array, and getJSONArray throws if it does not.
            array = item.getJSONObject("msg").toString();
            msgType = isSelfMsg ? 66 : 17;
        } else {
            jArray = item.getJSONArray("msg");
            if(jArray.length() <= 0){
                return list;
            }
        }

        if(isWxA){
            // The list is still empty here, so the id is exactly uuid.
            final MessageItem message = isWxA ? new MessageItem() : null;
            message.setSubType(msgType);
            message.setMsgId(seqId+list.size());
            message.setTime(time);
            message.setContent(array.toString());
            message.setAuthorId(sender);
            list.add(message);
            return list;
        }

        // each entry is a [key, value] pair: T text, P image, G geo, A @ flag, Z extra attributes
        int flag = 0;
        MessageItem message = null;
        // message always points at the last MessageItem created or extended, so consecutive text
        // entries and a following "Z" entry act on it.
        for (int j = 0; j < jArray.length(); j++) {
            JSONArray item1 = jArray.getJSONArray(j);
            if (item1.length() != 2) {
                continue;
            }
            
            String key = item1.getString(0);
            if ("T".equals(key) || "P".equals(key) || "G".equals(key)) {
                String content = item1.getString(1).trim();
                if(TextUtils.isEmpty(content))
                    continue;
                // 0: text, 1: image, 8: geo
                int subType = 0;
                if ("P".equals(key)) {
                    subType = 1;
                } else if ("G".equals(key)) {
                    subType = 8;
                }

                // Text merges into the previous message only while that message is still plain
                // text. Once fillImageInfo has turned it into image, gif or voice, the next text
                // entry starts a new message. Merged text is reclassified as a whole.
                if (subType == 0 && message != null && message.getSubType() == subType) {
                    message.setContent(message.getContent() + content);
                    fillImageInfo(message);
                } else {
                    message = new MessageItem();
                    message.setSubType(subType);
                    message.setMsgId(seqId+list.size());
                    message.setTime(time);
                    message.setContent(content);
                    message.setAuthorId(sender);
                    // A geo entry discards everything collected so far and ends parsing, so its
                    // message alone is returned, with id uuid, and later entries are ignored.
                    if (subType == 8) {
                        list.clear();
                        message.setMsgId(seqId);
                        WXUtil.convertGeoMsg(content, message);
                        list.add(message);
                        return list;
                    } else if (subType == 0) {
                        // Text may still be a media link, so it is classified by its query string
                        // and URL. "P" content gets the default image sizes instead.
                        fillImageInfo(message);
                    }else if (subType == 1) {
                    	
                        fillDefaultImageInfo(message);
                    }
                    list.add(message);
                }
                
                // An "A" entry with value "0" from someone other than uid arms flag. The next text
                // entry whose message has security 0 then gets one warning item after it, with its
                // own id, and flag is cleared. Security 1 stops text later merged into the same
                // message from adding a second warning. "A" must come before the text for this to
                // happen, and image entries leave flag armed.
                if (flag != 0 && message.getSecurity() == 0 && subType == 0) {
                    MessageItem message2 = new MessageItem(seqId+list.size());
                    message2.setTime(time);
                    message2.setAuthorId(sender);
                    message2.setSubType(-3);
                    // Fixed notice that the safety of the link is unknown.
                    message2.setContent("对方消息中包含的链接安全性未知，请谨慎访问");
                    list.add(message2);
                    flag = 0;
                    message.setSecurity(1);
                }
            } else if ("A".equals(key)) { // this is a @ content, but now if this is sent by oneself, we will not deal with this now
                // This compares with uid, which may have been replaced by the group id above.
                if (!TextUtils.equals(uid, sender)) {
                    String content = item1.getString(1).trim();
                    if (content.equalsIgnoreCase("0"))
                        flag = 1;
                }
            }else if ("Z".equals(key)) { //附加属性
            	String content = item1.getString(1).trim();
            	
            	if(!TextUtils.isEmpty(content)){
        			//解码
        			try {
        				
        				// The decoded payload must be JSON. Only its "imgSize" object with integer
        				// "w" and "h" is used, and it overwrites the size of the most recent
        				// message, so a "Z" before any text or image has no effect. Any decode or
        				// parse failure is logged, and only this entry is skipped.
        				String retStr = new String(CloudPacketDecoder.decode(content, 0));
        				
        				//获取到json数据，获取属性，设置到对应的字段上
        				JSONObject contentJson = new JSONObject(retStr);
        				
        				if(contentJson.has("imgSize")){
        					
        					JSONObject sizeJson = contentJson.getJSONObject("imgSize");
        					
        					int w = sizeJson.getInt("w");
        					int h = sizeJson.getInt("h");
        					
        					if(null != message){
        						 message.setWidth(w);
                                 message.setHeight(h);
        					}
        				}
        			} catch (Exception e) {
        				WxLog.e("WxException",  e.getMessage(), e);
        			}
        		}
            }
        }

        return list;
    }

    /**
     * 根据 url 的查询参数 type 以及 url 的格式判断消息类型：
     * type=1 图片，type=4 动态表情，type=2 语音，
     * 符合 imgUrlPattern 或 ftsProxyUrlPattern 的当作图片消息，其他的都当作普通文本消息
     * <p>
     * 标识是图片消息的话，需要设置图片的尺寸和预览图的地址
     */
    private static void fillImageInfo(MessageItem message) {
        // Branches are tried in order: type=1, then type=4 on an interface URL, type=2, the image
        // pattern, then the file-proxy pattern. type=4 on any other URL falls through to the
        // pattern checks. Patterns are tested on the URL before whitespace is stripped, and any
        // text containing '?' has its query string read.
        String url = message.getContent();
        Map<String, String> imageEntity = parseQueryParams(message.getContent());
        String imgType = imageEntity.get("type");
        String mediaSize = null;
        String suffix = null;
        String width = null;
        String height = null;

        // 处理图片链接消息
        if (imgType != null && imgType.equals("1")) {
            message.setSubType(1);
            mediaSize = imageEntity.get("mediaSize");
            suffix = imageEntity.get("suffix");
            width = imageEntity.get("width");
            height = imageEntity.get("height");
            url = url.replaceAll("\\s", "");
            message.setContent(url);
            ImageMsgPacker ipck = new ImageMsgPacker(IMChannel.getContext());
            Rect preSize = ipck.getOriImageSize();
            int previewWidth = preSize.width();
            int previewHeight = preSize.height();
            // isDigitsOnly accepts "" and over-long digit strings such as "99999999999", so
            // parseInt can still throw; the catch then leaves the packer's default size. Valid
            // sizes are scaled by getPreImageSize before being stored.
            if (width != null && TextUtils.isDigitsOnly(width) && height != null && TextUtils.isDigitsOnly(height)) {
                try {
                    preSize.set(0, 0, Integer.parseInt(width), Integer.parseInt(height));
                    preSize = ipck.getPreImageSize(preSize);
                    previewWidth = preSize.width();
                    previewHeight = preSize.height();
                } catch (NumberFormatException e) {
                    WxLog.e("WxException",  e.getMessage(), e);
                }
            }
            message.setHeight(previewHeight);
            message.setWidth(previewWidth);

            if (mediaSize != null && TextUtils.isDigitsOnly(mediaSize)) {
                try {
                    message.setFileSize(Integer.parseInt(mediaSize));
                } catch (NumberFormatException e) {
                }
            }
            if (suffix != null && suffix.equals("gif")) {
                message.setSubType(4); // gif
            }
            // The preview URL swaps "downloadPriFile" for "getThumbnail". The preview size is
            // added only when the URL has no thumb_width already.
            String thumb_url = url.replace("downloadPriFile", "getThumbnail");
            if (imageEntity.get("thumb_width") == null) {
                thumb_url = appendThumbSize(thumb_url, previewWidth, previewHeight);
            }
            message.setPreviewUrl(thumb_url);
        }
        else if(imgType != null && imgType.equals("4") && !TextUtils.isEmpty(url) && url.matches(interfaceUrlPattern)){
    		message.setSubType(4);
    		
    		mediaSize = imageEntity.get("mediaSize");
    		width = imageEntity.get("width");
    		height = imageEntity.get("height");
    		url = url.replaceAll("\\s", "");
    		message.setContent(url);
    		ImageMsgPacker ipck = new ImageMsgPacker(IMChannel.getContext());
    		Rect preSize = ipck.getOriImageSize();
    		int previewWidth = preSize.width();
    		int previewHeight = preSize.height();
    		if(width != null && TextUtils.isDigitsOnly(width) && height != null && TextUtils.isDigitsOnly(height)){
    			try {
    				previewWidth = Integer.parseInt(width);
    				previewHeight = Integer.parseInt(height);
    			} catch (NumberFormatException e) {
    				WxLog.e("WxException",  e.getMessage(), e);
    			}
    		}
    		message.setHeight(previewHeight);
    		message.setWidth(previewWidth);
    		
    		if(mediaSize != null && TextUtils.isDigitsOnly(mediaSize)){
    			try {
    				message.setFileSize(Integer.parseInt(mediaSize));
    			} catch (NumberFormatException e) {
    			}
    		}
    		
    		// Scaling happens after the size is stored, so here the message keeps the raw query
    		// width and height and only the thumb parameters use the scaled values. In the type=1
    		// branch both use the scaled size.
    		preSize.set(0, 0, previewWidth, previewHeight);
    		preSize = ipck.getPreImageSize(preSize);
    		previewWidth = preSize.width();
    		previewHeight = preSize.height();
    		
    		String thumb_url = url;
    		thumb_url = appendThumbSize(thumb_url, previewWidth, previewHeight);
    		message.setPreviewUrl(thumb_url);
    	}
        
        else if (imgType != null && imgType.equals("2")) { //语音
            message.setSubType(2);
            mediaSize = imageEntity.get("mediaSize");
            // For voice, only the file size and the playing time are read, from "mediaSize" and
            // "duration". Non-numeric values are silently ignored, and no width, height or preview
            // URL is set.
            if (!TextUtils.isEmpty(mediaSize)) {
                try {
                    message.setFileSize(Integer.parseInt(mediaSize));
                } catch (NumberFormatException e) {
                }
            }
            url = url.replaceAll("\\s", "");
            message.setContent(url);

            String duration = imageEntity.get("duration");
            if (!TextUtils.isEmpty(duration)) {
                try {
                	message.setPlayTime(Integer.parseInt(duration));
                } catch (NumberFormatException e) {//int 格式异常
                }
            }
        } else if (!TextUtils.isEmpty(url) && url.matches(imgUrlPattern)) {
            // Bare image links carry no size parameters, so the packer's default size is used both
            // for the stored size and for the thumb parameters.
            message.setSubType(1);
            url = url.replaceAll("\\s", "");
            message.setContent(url);
            ImageMsgPacker ipck = new ImageMsgPacker(IMChannel.getContext());
            Rect preSize = ipck.getOriImageSize();
            int previewWidth = preSize.width();
            int previewHeight = preSize.height();
            message.setHeight(previewHeight);
            message.setWidth(previewWidth);

            url = appendThumbSize(url, previewWidth, previewHeight);
            message.setPreviewUrl(url);
        } else if (!TextUtils.isEmpty(url) && url.matches(ftsProxyUrlPattern)) {
            // If either width or height is missing, both come from thumb_width and thumb_height
            // instead. These values are used without scaling.
            width = imageEntity.get("width");
            height = imageEntity.get("height");
            if (width == null || height == null) {
                width = imageEntity.get("thumb_width");
                height = imageEntity.get("thumb_height");
            }
            ImageMsgPacker ipck = new ImageMsgPacker(IMChannel.getContext());
            Rect preSize = ipck.getOriImageSize();
            int previewWidth = preSize.width();
            int previewHeight = preSize.height();
            // Both values share one try, so a valid width is kept when height then fails to parse;
            // a missing value keeps the default.
            try {
                if (width != null) {
                    previewWidth = Integer.valueOf(width);
                }
                if (height != null) {
                    previewHeight = Integer.valueOf(height);
                }
            } catch (NumberFormatException e) {
                WxLog.e("WxException",  e.getMessage(), e);
            }

            suffix = imageEntity.get("suffix");
            // Here gif is matched ignoring case, while the type=1 branch requires a lower-case
            // "gif".
            if (!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("gif")) {
            	message.setSubType(4);
            } else {
                message.setSubType(1);
            }

            url = url.replaceAll("\\s", "");
            message.setContent(url);
            message.setHeight(previewHeight);
            message.setWidth(previewWidth);
            url = appendThumbSize(url, previewWidth, previewHeight);
            message.setPreviewUrl(url);
        } else {
            message.setSubType(0);
            message.setContent(url);
        }
    }

    /**
     * 使用默认大小的图片处理
     */
    private static void fillDefaultImageInfo(MessageItem message){
    	// Used for "P" entries, whose message already has subtype 1. A link containing "imgcdn"
    	// and ending in "gif" becomes subtype 4 with the packer's gif defaults; otherwise the
    	// general defaults apply. The preview is the URL with "_WxH.jpg" appended, so "a.gif" with
    	// a 200 by 150 gif default gives "a.gif_200x150.jpg".
    	String url = message.getContent();
    	//动态表情处理
    	if(url != null && url.contains("imgcdn") && url.endsWith("gif")){
    		message.setSubType(4); //gif
    	}
    	if(message.getSubType() == 4) {
    		//动态表情
    		ImageMsgPacker ipck = new ImageMsgPacker(IMChannel.getContext());
    		int defaultWidth = ipck.getDefaultGifWidth();
    		int defaultHeight = ipck.getDefaultGifHeight();
    		message.setPreviewUrl(url + "_" + defaultWidth + "x" + defaultHeight + ".jpg");
    		message.setHeight(defaultHeight);
    		message.setWidth(defaultWidth);
    	}else{
    		
    		ImageMsgPacker ipck = new ImageMsgPacker(IMChannel.getContext());
    		int defaultWidth = ipck.getDefaultWidth();
    		int defaultHeight = ipck.getDefaultHeight();
    		message.setPreviewUrl(url + "_" + defaultWidth + "x" + defaultHeight + ".jpg");
    		message.setHeight(defaultHeight);
    		message.setWidth(defaultWidth);
    	}
    }
	/**
	 * Unlike parseMessages, the sender comes once from data's own "fromid" or "uid" (falling back
	 * to from) and applies to every item. Items come from "data", else "msgs", else there are
	 * none. Any exception, not only JSONException, stops the loop and returns what was parsed so
	 * far.
	 */
	static List<ChannelMessage> parseMessagesFromData(JSONObject data, String uid, String from) {
		List<ChannelMessage> msgList = new ArrayList<ChannelMessage>();
        if (data != null) {
            try {
            	String sender = from;
            	if (data.has("fromid")) {
                    sender = data.getString("fromid");
                }
                if (data.has("uid")) {
                	sender = data.getString("uid");
                }
                
            	JSONArray msgs = new JSONArray();
            	if (data.has("data")) {
            		msgs = data.getJSONArray("data");
                } else if (data.has("msgs")) {
                    msgs = data.getJSONArray("msgs");
                }
                String receiver = uid;
                for (int i = 0; i < msgs.length(); i++) {
                    JSONObject item = msgs.getJSONObject(i);

                    if (!TextUtils.isEmpty(sender)) {
                    	String msgSender = AccountUtils.isCnTaobaoUserId(sender) ? AccountUtils.tbIdToHupanId(sender) : sender;
                    	if(AccountUtils.isCnTaobaoUserId(receiver))
                            receiver = AccountUtils.tbIdToHupanId(receiver);
                    	msgList.addAll(CloudMsgParser.parseMessage(item, receiver, msgSender));
                    }
                }
            } catch (Exception e) {
            	WxLog.e("WxException",  e.getMessage(), e);
            }
        }
        return msgList;
	}
	
	/**
	 * Hook that parseMessage consults with an item's full "type" value; returning true drops the
	 * item, so parseMessage returns an empty list for it.
	 */
	public static interface MessageTypeFilter {
        
        public boolean accept(int type); 
    }
	
	/**
	 * 允许外部设置 url 匹配规则，为空的参数不修改
	 */
	public static void setUrlPatterns(String imgUrlPat, String ftsUrlPat, String interfaceUrlPat){
		// Each non-empty argument replaces the shared static pattern for every later fillImageInfo
		// call. A pattern must match the whole URL, because String.matches is used.
		if (!TextUtils.isEmpty(imgUrlPat)) {
			imgUrlPattern = imgUrlPat;
		}
		if(!TextUtils.isEmpty(ftsUrlPat)){
			ftsProxyUrlPattern = ftsUrlPat;
		}
		if(!TextUtils.isEmpty(interfaceUrlPat)){
			interfaceUrlPattern = interfaceUrlPat;
		}
	}
}
