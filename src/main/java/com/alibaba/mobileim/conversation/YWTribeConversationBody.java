/*
 * Subclasses supply the tribe of a group conversation through getTribe.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public abstract class YWTribeConversationBody extends YWConversationBody {

	public abstract YWTribe getTribe();
}
