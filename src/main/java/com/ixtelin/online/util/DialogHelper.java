/*
 * Builds the app's modal dialogs and bottom popups. Each show method creates a Dialog or
 * AlertDialogHelper, inflates a layout and fills its views. It then wires the buttons to small
 * listener classes that close the window and, where needed, report to a callback supplied by the
 * caller. Results come back only through OnConfirmListener, OnAddressSubmitListener or
 * OnResultListener, and no state is kept between calls. loadContactUs starts a network request
 * whose ContactUsCallback later calls showBottomDialog with the fetched entries.
 */
package com.ixtelin.online.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.widget.AlertDialogHelper;
import com.ixtelin.online.widget.GifView;
import com.ixtelin.service.util.HttpUtilsHelp;

public class DialogHelper {
	/**
	 * 确定对话框监听器
	 * @ClassName:  OnConfirmListener   
	 */
	public interface OnConfirmListener{
		/**
		 * Callers in this class invoke it only after their dialog has been dismissed, and they
		 * pass no data.
		 */
		void onConfirm();
	}
	
	/**
	 * 地址提交监听器
	 * @ClassName:  OnAddressSubmitListener   
	 */
	public interface OnAddressSubmitListener{
		/**
		 * Called only when all three fields are non-blank after trimming; the values themselves
		 * are passed untrimmed.
		 */
		void onSubmit(String name, String phoneNo, String addr);
	}
	
	/**
	 * 对话框结果监听器
	 * @ClassName:  OnResultListener   
	 */
	public interface OnResultListener{
		/**
		 * Every call site here passes true for result. resultStr is the raw text of an edit field
		 * or the title of a bottom-dialog row.
		 */
		void onResult(boolean result, String resultStr);
	}
	
	/**
	 * 删除订单确认对话框 
	 * @Title: showDeleteOrderDialog   
	 * @param context
	 * @param onConfirmListener
	 */
	public static void showDeleteOrderDialog(Context context, OnConfirmListener onConfirmListener){
		
		// Delegates to showConfirmDialog with the order-deletion message and the sure/cancel
		// button texts from resources.
		showConfirmDialog(context, context.getString(R.string.dialog_msg_del_order), 
				context.getString(R.string.sure), context.getString(R.string.cancel), onConfirmListener);
	}
	
	/**
	 * " @description:确认退出消息框" 
	 * @param context
	 * @param onConfirmListener
	 */
	public static void showExitDialog(Context context, OnConfirmListener onConfirmListener){
		// Uses the same two-button dialog as order deletion and differs only in the resource
		// strings.
		showConfirmDialog(context, context.getString(R.string.dialog_msg_exit), 
					context.getString(R.string.dialog_exit_confirm), context.getString(R.string.dialog_exit_cancle), onConfirmListener);
	}
	
	/**
	 * 显示两个按钮消息框
	 * @Title: showConfirmDialog   
	 */
	public static void showConfirmDialog(Context context, String message, String confirmText,
			String cancelText, final OnConfirmListener onConfirmListener){
		
        // requestWindowFeature must come before setContentView, or Android throws. The same order
        // is repeated in every Dialog built here.
        final Dialog dialog = new Dialog(context);  
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // ColorDrawable(0) is a fully transparent color, so only the inflated layout's own
        // background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));  
        dialog.setContentView(R.layout.view_exit_dialog);
        
        final TextView tevMessage = (TextView) dialog.findViewById(R.id.tv_dialog_msg_content);
        TextView tevCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tevConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);

        tevMessage.setText(message);
        
        // cancelText must be non-null. An empty string hides the cancel view and leaves a
        // one-button dialog.
        if(cancelText.length()<=0){
        	tevCancel.setVisibility(View.GONE);
        }else
        	tevCancel.setText(cancelText);
        
        tevConfirm.setText(confirmText);
        
        // Cancel closes the dialog without a callback; confirm closes it and then calls
        // onConfirmListener.
        tevCancel.setOnClickListener(new DialogDismissListener(dialog));
        tevConfirm.setOnClickListener(new ConfirmDismissListener(dialog, onConfirmListener));

        dialog.show();
    }
	
	/**
	 * 更新新版本消息框
	 * @Title: showUpdateVersionDialog   
	 * @param context
	 * @param message
	 * @param onConfirmListener
	 */
	public static void showUpdateVersionDialog(Context context, String message,
			final OnConfirmListener onConfirmListener){
		final Dialog dialog = new Dialog(context);  
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // This is the only dialog here that sets window animations, using the dialogWindowAnim
        // style.
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));  
        dialog.setContentView(R.layout.view_update_version_dialog);
        
        final TextView tevMessage = (TextView)dialog.findViewById(R.id.tv_dialog_msg_content);
	    TextView tevCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
	    final TextView tevFound = (TextView) dialog.findViewById(R.id.tv_confirm);
	
	    // The message goes through TextUtil.formatMessage before display, while the other dialogs
	    // show their text as given.
	    tevMessage.setText(TextUtil.formatMessage(message));

	    tevCancel.setOnClickListener(new UpdateDismissListener(dialog));
	    // Confirm dismisses first and then calls the callback, in the same order as
	    // ConfirmDismissListener.
	    tevFound.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onConfirmListener.onConfirm();
			}
	    	
	    });
	    
	    dialog.show();
	}
	
	/**
	 * 砍价成功对话框
	 * @Title: showCutSuccessDialog   
	 * @param context
	 * @param message
	 * @param confirmText
	 * @param cancelText
	 * @param onConfirmListener
	 */
	public static void showCutSuccessDialog(Context context, String message, String confirmText,
			String cancelText, final OnConfirmListener onConfirmListener){
		final Dialog dialog = new Dialog(context);  
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));  
        dialog.setContentView(R.layout.view_cut_suc_dialog);
        
        final TextView tevMessage = (TextView) dialog.findViewById(R.id.tv_dialog_msg_content);
        TextView tevCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        GifView gif_bargain_succed = (GifView)dialog.findViewById(R.id.gv_bargain_suc_anim);
        // GifView plays the success animation from a raw resource.
        gif_bargain_succed.setMovieResource(R.raw.mov_bargain_succed);

        tevMessage.setText(message);
        
        // The only wired control dismisses the dialog.
        tevCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
	}

	/**
	 * " @description:0元购物" 
	 * @param context
	 * @param confirmText
	 * @param cancelText
	 * @param onAddressSubmitListener
	 */
	public static void showFreeDialog(final Context context, String confirmText,
			String cancelText, final OnAddressSubmitListener onAddressSubmitListener){
		final Dialog dialog = new Dialog(context);  
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));  
        dialog.setContentView(R.layout.view_free_dialog);
        final EditText edtName = (EditText) dialog.findViewById(R.id.et_name);
        final EditText edtPhone = (EditText) dialog.findViewById(R.id.et_phone_no);
        final EditText edtAddr = (EditText) dialog.findViewById(R.id.et_addr);
        		
        TextView tevCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tevConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        
        // As in showConfirmDialog, an empty cancelText hides the cancel view and a null one is not
        // accepted.
        if(cancelText.length()<=0){
        	tevCancel.setVisibility(View.GONE);
        }else
        	tevCancel.setText(cancelText);
        
        tevConfirm.setText(confirmText);
        
        tevCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        tevConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = edtName.getText().toString();
				String phoneNo = edtPhone.getText().toString();
				String addr = edtAddr.getText().toString();
				// Fields are checked in the order name, phone, address. The first blank one shows
				// its own toast and returns, leaving the dialog open. Example: a name of only
				// spaces trims to empty, so the name toast appears and nothing is submitted.
				if(TextUtils.isEmpty(name.trim()) || name.trim().length()<=0){
					ToastUtils.show(context, context.getString(R.string.toast_print_consignee_name));
					return;
				}else if(TextUtils.isEmpty(phoneNo.trim()) || phoneNo.trim().length()<=0){
					ToastUtils.show(context, context.getString(R.string.toast_print_consignee_phone));
					return;
				}else if(TextUtils.isEmpty(addr.trim()) || addr.trim().length()<=0){
					ToastUtils.show(context, context.getString(R.string.toast_print_consignee_address));
					return;
				}
				
				// Dismissal happens only after all checks pass, so a failed check keeps the user's
				// input on screen.
				dialog.dismiss();
				
				//回调监听器
				onAddressSubmitListener.onSubmit(name, phoneNo, addr);
			}
		});

        dialog.show();
	}
	
	/**
	 * 积分兑换验证码输入弹框
	 * @Title: showCodeDialog   
	 * @param context
	 * @param onConfirmListener
	 */
	public static void showCodeDialog(Context context, final OnResultListener onConfirmListener){
		final Dialog dialog = new Dialog(context);  
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));  
        dialog.setContentView(R.layout.view_code_dialog);
        
        TextView tevCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tevConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        final EditText etvCode = (EditText) dialog.findViewById(R.id.et_conversion_code);

        tevCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        tevConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code text is passed raw, possibly empty, with result true; this dialog does
				// no validation.
				dialog.dismiss();
				onConfirmListener.onResult(true, etvCode.getText().toString());
			}
		});

        dialog.show();
	}
	
	/**
	 * 分享弹框
	 * @Title: showSharePopup   
	 * @param context
	 */
	public static AlertDialogHelper showSharePopup(Context context, View.OnClickListener onClickListener){
		
		AlertDialogHelper popup = new AlertDialogHelper(context);
		
		// Inflating with a null parent means the inflater does not apply the layout_ attributes of
		// the pop_share root.
		View popupView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
		
		popup.createDialogWithTheme(popupView, R.style.bg_transparent_dialog);
		// Listeners are attached after show(). The five share views all use the one caller
		// listener, so that listener must tell them apart by the clicked view's id.
		popup.show();
		
		popupView.findViewById(R.id.tv_share_sina).setOnClickListener(onClickListener);
		popupView.findViewById(R.id.tv_share_qq).setOnClickListener(onClickListener);
		popupView.findViewById(R.id.tv_share_wechat_friend).setOnClickListener(onClickListener);
		popupView.findViewById(R.id.tv_share_wechat_friend_circle).setOnClickListener(onClickListener);
		popupView.findViewById(R.id.tv_share_Qzon).setOnClickListener(onClickListener);
		popupView.findViewById(R.id.tv_share_dismiss).setOnClickListener(new ShareDismissListener(popup));
		
		// Returning the popup lets the caller dismiss it, since the caller's share listener is not
		// given the popup here.
		return popup;
	}
	
	public static void showContactUsDialog(final Context context){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.view_contact_us_dialog);
		// The content view is set before this, so the findViewById calls below find the shown
		// layout.
		dialog.show();
	
		dialog.findViewById(R.id.tv_dismiss_dialog).setOnClickListener(new ContactDismissListener(dialog));
		
		TextView tevPhoneOne = (TextView) dialog.findViewById(R.id.tv_contact_phone1);
		TextView tevQqOne = (TextView) dialog.findViewById(R.id.tv_contact_qq1);
		TextView tevPhoneTwo = (TextView) dialog.findViewById(R.id.tv_contact_phone2);
		TextView tevQqTwo = (TextView) dialog.findViewById(R.id.tv_contact_qq2);
		
		// The contact values are fixed in code. Each text view shows a label together with the
		// same value its listener acts on.
		tevPhoneOne.setText("客服热线1：13000000001");
		tevQqOne.setText("客服QQ1：100000001");
		tevPhoneTwo.setText("客服热线2：13000000002");
		tevQqTwo.setText("客服QQ2：100000002");
		
		// Type 1 dials the number with ACTION_CALL; type 2, like any value other than 1, opens a
		// QQ chat with the number as uin.
		tevPhoneOne.setOnClickListener(new ContactClickListener(context,1, "13000000001"));
		tevQqOne.setOnClickListener(new ContactClickListener(context, 2, "100000001"));
		tevPhoneTwo.setOnClickListener(new ContactClickListener(context, 1, "13000000002"));
		tevQqTwo.setOnClickListener(new ContactClickListener(context, 2, "100000002"));
	}
	
	/**
	 * 拨打电话 or 联系客服
	 * @ClassName:  ContactClickListener   
	 */
	private static class ContactClickListener implements View.OnClickListener{
		
		Context context;
		/**
		 * Only 1 selects a phone call; every other value selects the QQ chat branch.
		 */
		int type;
		String phone;
		public ContactClickListener(Context context, int type, String phone) {
			this.context = context;
			this.type = type;
			this.phone = phone;
		}

		@Override
		public void onClick(View v) {
			if(type==1){
				try {
					
					// ACTION_CALL starts the call directly; an ActivityNotFoundException falls
					// back to a toast.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
	            	context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtils.show(context, context.getString(R.string.toast_unstall_QQ));
				}
			}else{
				// Only the uin parameter of this chat URL varies between rows.
				String url = "mqqwpa://im/chat?chat_type=wpa&uin="+phone+"&version=1";
	            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
		
	};
	
	public static void loadContactUs(BaseActivity host){
		
		// Shows a progress dialog the user cannot cancel. ContactUsCallback dismisses it in both
		// of its overrides.
		host.showNonCancelableDialog(null);

		new HttpUtilsHelp(host).contactUs(new ContactUsCallback(host));
	}
	
	/**
	 * 显示电话或qq底部对话框
	 * @Title: showBottomDialog   
	 * @param context
	 * @param titles
	 * @param onClickListener
	 */
	public static void showBottomDialog(Context context, String[] titles,
			String[] values, OnResultListener onClickListener){
		// Built like showSharePopup: a themed AlertDialogHelper around an inflated layout, shown
		// before its rows are added.
		AlertDialogHelper popup = new AlertDialogHelper(context);
		
		View popupView = LayoutInflater.from(context).inflate(R.layout.pop_bottom_dialog, null);
		
		popup.createDialogWithTheme(popupView, R.style.bg_transparent_dialog);
		popup.show();
		
		LinearLayout llContainer = (LinearLayout) popupView.findViewById(R.id.layout);
		
		// Null or empty titles leave a popup with only the cancel view.
		if(titles!=null && titles.length>0){
			for(int i=0; i<titles.length; i++){
				View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_item, null);
				TextView tevTitle = (TextView) view.findViewById(R.id.tv_top);
				View devider = view.findViewById(R.id.divide);
				
				tevTitle.setText(titles[i]);
				
				// Tags come from values only when that array is non-empty. values[i] is read by
				// index, so a non-empty values array must be at least as long as titles.
				if(values!=null && values.length >0)
					tevTitle.setTag(values[i]);
				
				// Example: with 3 titles, dividers show under rows 0 and 1 and are hidden under
				// row 2.
				if(i<titles.length-1)
					devider.setVisibility(View.VISIBLE);
				else
					devider.setVisibility(View.GONE);
				
				// Each row gets its own listener that holds its TextView, so a tap reports that
				// row's title or acts on that row's tag.
				tevTitle.setOnClickListener(new BottomItemClickListener(popup, 
						tevTitle, onClickListener, values, context));
				
				llContainer.addView(view);
			}
		}
		
		// The cancel view closes the popup without calling onClickListener.
		popupView.findViewById(R.id.tv_cancel).setOnClickListener(new BottomCancelListener(popup));
	}
	
	/**
	 * 修改购物车数量弹框
	 * @Title: showCartCountDialog   
	 * @param context
	 * @param defaultNum
	 * @param onResultListener
	 */
	public static void showCartCountDialog(Context context, String defaultNum,
			final OnResultListener onResultListener){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.view_shopping_cart_count_modify_dialog);
		// The dialog is shown before its views are looked up and wired.
		dialog.show();
		
		TextView numberAdd = (TextView) dialog.findViewById(R.id.number_add);
		final EditText edtNum = (EditText) dialog.findViewById(R.id.number);
		TextView numberPlus = (TextView) dialog.findViewById(R.id.number_plus);
	
		// defaultNum is shown as given; the plus and minus listeners parse it on each tap and
		// treat blank text as 0.
		edtNum.setText(defaultNum);
		// Select-all on focus lets typing replace the whole current count.
		edtNum.setSelectAllOnFocus(true);
		
		//添加触发器
		numberAdd.setOnClickListener(new CountIncreaseListener(edtNum));
		
		// numberPlus gets the decreasing listener, which never takes the count below 1.
		numberPlus.setOnClickListener(new CountDecreaseListener(edtNum, context));
		
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new CartDismissListener(dialog));
		// Confirm reports the field text as it stands and then closes the dialog.
		dialog.findViewById(R.id.tv_confirm).setOnClickListener(new CartConfirmListener(onResultListener, edtNum, dialog));
	}
	
}
