/*
 * Subclassing TypeToken keeps the full generic type, a MsgBean of a LinkedHashMap of strings, at
 * runtime so ContactUsCallback can pass it to JSONUtils.fromJson.
 */
package com.ixtelin.online.util;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.service.util.MsgBean;

import java.util.LinkedHashMap;

class MsgBeanTypeToken extends TypeToken<MsgBean<LinkedHashMap<String, String>>>{
	final ContactUsCallback owner;

	MsgBeanTypeToken(ContactUsCallback owner) {
		this.owner = owner;
	}
}
