package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.util.AccountUtils;

/**
 * Maps conversation ids to the main account id of the account they belong to.
 */
public class ConversationIds {
    private static boolean useMainAccountId = true;

    /**
     * @param conversationId
     * @return main account id of conversationId
     */
    public static String toMainAccountId(String conversationId) {
        return useMainAccountId ? AccountUtils.getMainAccouintId(conversationId) : conversationId;
    }


}
