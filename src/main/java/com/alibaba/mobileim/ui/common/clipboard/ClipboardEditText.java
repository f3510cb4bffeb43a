package com.alibaba.mobileim.ui.common.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The reply bar's text box: a paste is first offered to its paste listener, which may take a
 * copied picture path as a picture to send.
 */
public class ClipboardEditText extends EditText {
	private AbstractPasteListener pasteListener;

	public ClipboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPasteListener(AbstractPasteListener listener) {
		pasteListener = listener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Only paste is intercepted, and only when a listener is set; all else goes to EditText.
		if (id == android.R.id.paste && pasteListener != null) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// An empty clipboard falls through to the usual paste.
			if (clip != null && clip.getItemCount() > 0) {
				// Only the first item is offered; coerceToText also turns a uri or intent item
				// into text.
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				// True means the listener took it, so the text box is left as it is.
				if (pasteListener.onPaste(getContext(), text.toString())) {
					return true;
				}
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
