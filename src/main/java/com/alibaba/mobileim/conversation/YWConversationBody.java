package com.alibaba.mobileim.conversation;

/**
 * What a conversation is with: a contact (YWP2PConversationBody) or a tribe
 * (YWTribeConversationBody).
 */
public class YWConversationBody {
}
