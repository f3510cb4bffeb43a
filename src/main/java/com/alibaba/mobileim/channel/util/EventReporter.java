/*
 * Hands an event id and two arguments unchanged to TBS.Ext.commitEvent.
 */
package com.alibaba.mobileim.channel.util;

import com.taobao.statistic.TBS;

public class EventReporter {

	public static void report(int eventId, String arg1, String arg2) {
		TBS.Ext.commitEvent(eventId, arg1, arg2);
	}
}
