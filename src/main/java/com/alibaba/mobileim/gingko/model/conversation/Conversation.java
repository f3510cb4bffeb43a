/*
 * Holds one chat conversation's state and maps it to and from a database row. The Cursor
 * constructor reads a row by column name, and toContentValues builds the values to write back
 * under the same names. Member IDs are stored as one string with each ID followed by a carriage
 * return. The local unread count lives in column extendInt1 and the top time in column top. The
 * draft text, extra data, session name and last message are kept in memory only, since neither
 * mapping touches them.
 */
package com.alibaba.mobileim.gingko.model.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.database.BaseModel;

public class Conversation extends BaseModel  {
    
    //从输入框获取到的草稿箱数据
    private String draftText;
    
    /**
     * 扩展字段
     */
    private String extraData;
    
    /**
     * 会话id
     */
    private String conversationId;
    
    /**
     * 会话内容
     */
    private String content;
    
	/**
	 * 会话中的所有成员ID
	 */
    private String[] userIds;
    
    /**
     * 最后一条消息的时间
     */
    private long messageTime;
    
    /**
     * 未读阅的消息数
     */
    private int unreadCount;
    
    /**
     * 某人在某会话最后阅读的时间
     */
    private long readTimestamp;

    /**
     * 本地保存的未读消息数
     */
    private int localUnreadCount;

    /**
     * 会话的置顶时间
     */
    private long topTime;
    
    private YWConversationType type;
    
    private String sessionName;
    private YWMessage lastMessage;
    
	/**
	 * Rejects a null or empty ID with IllegalArgumentException, so an object built this way starts
	 * with a usable conversationId; every other field keeps its Java default.
	 */
	public Conversation(String conversationId) {
		if (TextUtils.isEmpty(conversationId))
			throw new IllegalArgumentException("empty cvsId");
		this.conversationId = conversationId;
	}

	/**
	 * Expects a cursor already moved onto a row; each field is looked up by column name, not
	 * position.
	 */
	public Conversation(Cursor cursor) {
		if (cursor == null) {
			throw new IllegalArgumentException("cursor null");
		}
		// rowId is inherited from BaseModel and is set only here; toContentValues leaves it out.
		rowId = cursor.getInt(cursor
				.getColumnIndex("_id"));
		conversationId = cursor.getString(cursor
				.getColumnIndex("conversationId"));
		content = cursor.getString(cursor
				.getColumnIndex("content"));

		String idStr = cursor.getString(cursor
				.getColumnIndex("userIds"));
        if (!TextUtils.isEmpty(idStr)) {
            // split drops trailing empty strings, so the separator written after the last ID adds
            // no element: "a\rb\r" reads back as {"a","b"}. A string of just "\r" gives an empty
            // array, which leaves userIds null.
            String[] userIdArray = idStr.split("\r");
            if (userIdArray.length > 0)
                userIds = userIdArray;
        }
		messageTime = cursor.getLong(cursor
				.getColumnIndex("messageTime"));
        unreadCount = cursor.getInt(cursor
                .getColumnIndex("unReadCount"));
        readTimestamp = cursor.getLong(cursor.getColumnIndex("readTimestamp"));
        localUnreadCount = cursor.getInt(cursor.getColumnIndex("extendInt1"));
        topTime = cursor.getLong(cursor.getColumnIndex("top"));
        
        int typeValue = cursor.getInt(cursor.getColumnIndex("type"));
        // A stored value of 0 or below leaves type null, which matches toContentValues writing no
        // type column when type is null.
        if(typeValue > 0) {
        	type = YWConversationType.valueOf(typeValue);
        }
    }

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("conversationId", conversationId);
		values.put("content", content);
        // Each ID is followed by "\r", the last one included, so {"a","b"} is stored as "a\rb\r".
        // A null array puts no userIds key into the values at all.
        if (userIds != null) {
            String idStr = "";
            for (int i = 0; i < userIds.length; i++) {
                idStr += userIds[i];
                idStr += "\r";
            }
            values.put("userIds", idStr);
        }
		values.put("messageTime", messageTime);
        values.put("unReadCount", unreadCount);
        values.put("extendInt1", localUnreadCount);
        values.put("readTimestamp", readTimestamp);
        if(type != null) {
            values.put("type", type.getValue());
        }
        values.put("top", topTime);
		return values;
	}

    public String getConversationId() {
        return conversationId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public int getUnreadCount() {
        // A negative count is clamped to 0 and stored back, so the field itself is corrected on
        // the first read; every call also logs the count.
        if (unreadCount < 0)
            unreadCount = 0;
        WxLog.i("ConversationModel", "getUnreadCount count="+unreadCount);
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
    
    public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

	public void setType(YWConversationType type) {
		this.type = type;
	}

	public YWConversationType getType() {
		return type;
	}
	
	public boolean hasValidType() {
		// False both for a missing type and for the unknow value.
		return (type != null && type != YWConversationType.unknow);
	}
	
	public boolean isTop() {
		return topTime>0;
	}
	
	public long getTribeId() {
		// A tribe ID is the conversation ID with its first "tribe" removed and parsed as a long,
		// so "tribe12345" gives 12345. Any other type logs a warning and returns 0. Long.valueOf
		// throws NumberFormatException if the rest is not a number.
		if(type != YWConversationType.Tribe) {
			WxLog.w("ConversationModel", "conversation is not a tribe type="+type);
			return 0;
		}else {
			return Long.valueOf(conversationId.replaceFirst("tribe", ""));
		}
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getDraftText() {
		return draftText;
	}

	public void setDraftText(String draftText) {
		this.draftText = draftText;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public long getReadTimestamp() {
		return readTimestamp;
	}

	public void setReadTimestamp(long readTimestamp) {
		this.readTimestamp = readTimestamp;
	}

	public int getLocalUnreadCount() {
		WxLog.i("ConversationModel", "getLocalUnreadCount count="+localUnreadCount);
		return localUnreadCount;
	}

	public void setLocalUnreadCount(int localUnreadCount) {
		this.localUnreadCount = localUnreadCount;
	}

	public YWMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(YWMessage lastMessage) {
		this.lastMessage = lastMessage;
	}
}
