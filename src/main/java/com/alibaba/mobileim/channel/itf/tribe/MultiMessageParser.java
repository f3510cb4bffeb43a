/*
 * Splits one tribe packet into MessageItems. Each msgContent entry is the JSON array text of a tag
 * and a value, and the tag picks the kind: "P" for a picture, "G" for a location, "Z" skipped, and
 * anything else plain text carrying the packet's security info. Every call clears the list first
 * and parse always returns 0. A JSON error ends the loop but keeps the items added so far.
 * getMessages exposes the same list that later calls clear and refill.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.mobileim.channel.itf.JsonPacket;

public class MultiMessageParser implements JsonPacket {
	private List<MessageItem> messages = new ArrayList<MessageItem>();
    @Override
    public int parse(String content) {
        messages.clear();
        try {
            JSONObject jb = new JSONObject(content);
            String fromId = jb.getString("fromId");
            int time = jb.getInt("msgSendTime");
            long tempUuid = jb.getLong("uuid");
            // tempUuid keeps the raw value, 0 included, because the geo branch uses it instead of
            // the running id.
            long uuid = tempUuid == 0 ? WXUtil.getUUID() : tempUuid;
            JSONArray msgContents = new JSONArray();
            try{
                // When msgContent is not an array, the single object is wrapped in a new array; if
                // it is not an object either, that lookup throws and parsing ends.
                msgContents = jb.getJSONArray("msgContent");
            }catch (Exception e){
                msgContents.put(jb.getJSONObject("msgContent"));
            }
            
            JSONObject securityInfo = jb.has("securityInfo") ? jb.getJSONObject("securityInfo") : null;
            
            for (int i = 0, count = msgContents.length(); i < count; i++) {
                MessageItem msg = new MessageItem();
                msg.setAuthorId(fromId);
                msg.setTime(time);
                // The id is taken before any skip, so skipped entries still use up ids: with uuid
                // 100 and a skipped second of three entries, the kept ones get 100 and 102.
                msg.setMsgId(uuid++);
                JSONArray msgContent = new JSONArray(msgContents.optString(i));
                // Entries whose array length is not exactly 2 are added bare, with only author,
                // time and id set.
                if(msgContent.length()==2){
                    final String tmpString = msgContent.optString(1).trim();
                    if(TextUtils.isEmpty(tmpString)){
                        continue;
                    }
                    if ("P".equals(msgContent.optString(0))) {
                        msg.setSubType(6);
                        msg.setContent(tmpString);
                        // An http value is a picture URL, so the item becomes subtype 1 with a
                        // cropped preview URL at the packer's preview size; otherwise it stays
                        // subtype 6.
                        if(!TextUtils.isEmpty(tmpString) && tmpString.startsWith("http")){
                            Rect imgSize = new ImageMsgPacker(IMChannel.getApplication()).getPreImageSize(new Rect());
                            String imgPre = WXUtil.cropImagePreUrl(tmpString, imgSize.width(), imgSize.height());
                            msg.setPreviewUrl(imgPre);//图片预览
                            msg.setSubType(1);
                        }
                        messages.add(msg);
                    } else if ("G".equals(msgContent.optString(0))) {
                        // A geo item's id is the packet's raw uuid, not the running one.
                        msg.setSubType(8);
                        msg.setMsgId(tempUuid);
                        WXUtil.convertGeoMsg(tmpString, msg);
                        messages.clear();   //清空messages, 直接返回Geo
                        messages.add(msg);
                        break;
                    } else if ("Z".equals(msgContent.optString(0))) {
                    	continue;
                    } else {
                    	if(securityInfo != null){
                    		applySecurityInfo(msg, securityInfo.toString());
                    	}
                        msg.setSubType(0);
                        msg.setContent(tmpString);
                        messages.add(msg);
                    }
                }else{
                    messages.add(msg);
                }
            }
        } catch (JSONException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Sets the security level if present and always sets the tips list, which may be empty; a
     * malformed string is logged and leaves msg unchanged.
     */
    private void applySecurityInfo(MessageItem msg, String jsonSecurityinfo) {
        if(TextUtils.isEmpty(jsonSecurityinfo)) {
			return;
		}
        try {
            JSONObject j = new JSONObject(jsonSecurityinfo);
            if(j == null) {
				return;
			}
            if(j.has("security")){
            	msg.setSecurity(j.optInt("security"));
            }
            List<String> tips = parseTips(j);
            msg.setSecurityTips(tips);
            
        } catch (JSONException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
    }
    
    /**
     * Collects each non-empty ntf_msg string from the tips array, passing over entries that are
     * not objects or lack the key; without a tips key the list is empty.
     */
    private List<String> parseTips(final JSONObject securityInfo) {
        final List<String> tipsList = new ArrayList<String>();
        if (securityInfo.has("tips")) {
            final JSONArray tips = securityInfo.optJSONArray("tips");
            for (int i = 0; i < tips.length(); i++) {
                final JSONObject tips0 = tips.optJSONObject(i);
                if (tips0 != null && tips0.has("ntf_msg")) {
                    final String nft_msg = tips0.optString("ntf_msg");
                    if (!WXUtil.isEmpty(nft_msg)) {
                        tipsList.add(nft_msg);
                    }
                }
            }
        }
        return tipsList;
    }

    public List<MessageItem> getMessages() {
        return messages;
    }

}
