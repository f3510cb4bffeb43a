/*
 * Receives the response to the request started by DialogHelper.loadContactUs and first closes the
 * host's blocking progress dialog. It parses the body into a MsgBean holding an ordered string
 * map. When the code is "0" and the map is non-empty, it turns each entry into a labelled row of
 * the bottom dialog.
 */
package com.ixtelin.online.util;

import com.c.a.d.c_2;
import com.c.a.e.a.RequestCallBack;
import com.c.a.e.e;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

class ContactUsCallback extends RequestCallBack<String>{
	private final BaseActivity host;
	
	ContactUsCallback(BaseActivity host) {
		this.host = host;
	}
	
	@Override
	public void a(e<String> response) {
		host.dismissDialog();
		
		if(response != null){
			String body = response.a;
			
			LogUtil.info("showCallUs body = " + body);
			
			// MsgBeanTypeToken keeps the full generic type, so the map comes back as a
			// LinkedHashMap and the rows follow the key order of the body.
			MsgBean<LinkedHashMap<String, String>> msgBean = JSONUtils.fromJson(body, new MsgBeanTypeToken(this));
			if(msgBean != null && "0".equals(msgBean.getCode())){
				
				HashMap<String, String> result = msgBean.getResult();
				if(result !=null && result.size()>0){
					String[] titles = new String[result.size()];
					String[] values = new String[result.size()];
					
					LogUtil.info("showCallUs result = " + result);
					
					Set<String> keySet = result.keySet();
					int i=0;
					// The key only picks the label: a key starting with "qq" gets a QQ label and
					// any other key gets a phone label. values[i] keeps the bare value at the same
					// index as titles[i].
					for(String key : keySet){
						String value = result.get(key);
						if(key.startsWith("qq"))
							titles[i] = "qq："+value;
						else
							titles[i] = "联系电话："+value;
						
						values[i] = value;
						
						i++;
					}
					
					// Passing a null listener makes each row act on its own tag when tapped.
					DialogHelper.showBottomDialog(host, titles, values, null);
				}
			}
		}
	}

	@Override
	public void a(c_2 error, String msg) {
		// This overload only closes the progress dialog; nothing else is shown.
		host.dismissDialog();
	}
}
