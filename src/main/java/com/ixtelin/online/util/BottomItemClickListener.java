/*
 * Handles a tap on one row of the bottom dialog built by showBottomDialog. It dismisses the popup
 * first. With an OnResultListener it hands back the row's visible title. With no listener it opens
 * a QQ chat or a phone call using the value stored in the row's tag.
 */
package com.ixtelin.online.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixtelin.online.R;
import com.ixtelin.online.util.DialogHelper.OnResultListener;
import com.ixtelin.online.widget.AlertDialogHelper;

class BottomItemClickListener implements View.OnClickListener{
	private final AlertDialogHelper popup;
	private final TextView tevTitle;
	private final OnResultListener onClickListener;
	private final String[] values;
	private final Context context;
	
	BottomItemClickListener(AlertDialogHelper popup, TextView tevTitle,
			OnResultListener onClickListener, String[] values,
			Context context) {
		this.popup = popup;
		this.tevTitle = tevTitle;
		this.onClickListener = onClickListener;
		this.values = values;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		// The result reported to the listener is the visible row text, not the tag value.
		String result = tevTitle.getText().toString();
		
		if(onClickListener!=null){
			onClickListener.onResult(true, result);
		}else{
			
			// showBottomDialog sets tags only from a non-empty values array, so a null array
			// leaves nothing to dial or chat with.
			if(values==null)
				return;
			
			// ContactUsCallback gives a title a "qq" prefix only when its key starts with "qq", so
			// this check picks the chat branch. The tag holds the bare value used in the URL.
			if(result.startsWith("qq")){
				String url = "mqqwpa://im/chat?chat_type=wpa&uin="+tevTitle.getTag()+"&version=1";
	            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}else{
				try {
					// ACTION_CALL places the call directly instead of opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tevTitle.getTag()));
	            	context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtils.show(context, context.getString(R.string.toast_unstall_QQ));
				}
			}
		}
	}
}
