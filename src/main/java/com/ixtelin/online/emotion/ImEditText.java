/*
 * Text field that holds emoji as #[face/png/f_static_NNN.png]# marker text with image spans laid
 * over it. setEmojiText replaces any selection with an emoji span, and backspace deletes a whole
 * marker at once when the 29 characters before the cursor match the marker pattern, otherwise one
 * character. Cut, copy and paste from the text menu run their normal action and then show a short
 * toast.
 */
package com.ixtelin.online.emotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示Emoji表情的EditView
 *
 */
@SuppressLint("NewApi")
public class ImEditText extends EditText implements MenuItem.OnMenuItemClickListener{
	
	
	/**
	 * Kept for the cut, copy and paste toasts.
	 */
	private final Context context;
	
	 /*
     * Context menu stuff:
     */

    private static final int SELECT_TEXT_MODE_ID = android.R.id.selectTextMode;
    private static final int SELECT_ALL_ID = android.R.id.selectAll;
    private static final int CUT_ID = android.R.id.cut;
    private static final int COPY_ID = android.R.id.copy;
    private static final int PASTE_ID = android.R.id.paste;

	
	
	public ImEditText(Context context) {
		super(context);
		this.context=context;
	}

	public ImEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public ImEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Routes menu item clicks through the same handling as the text context menu.
		return onTextContextMenuItem(item.getItemId());
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		 // The default action runs first, so the toast follows an already completed cut, copy or
		 // paste.
		 boolean consumed = super.onTextContextMenuItem(id);
		switch(id){
		 case CUT_ID:
             onCut();
             break;
         case COPY_ID:
             onCopy();
             break;
         case PASTE_ID:
             onPaste();
             break;
		}		
		return consumed;
	}

	 public void onCut(){
	        Toast.makeText(context, "Cut!",Toast.LENGTH_SHORT).show();
	    }	
	    public void onCopy(){
	        Toast.makeText(context, "Copy!",Toast.LENGTH_SHORT).show();
	    }	
	    public void onPaste(){
	        Toast.makeText(context, "Paste!",Toast.LENGTH_SHORT).show();
	    }
	/**
	 * 将表情插入到EditText
	 * 
	 * @param emj
	 *            要插入的表情名称
	 */
	public void setEmojiText(CharSequence emj) {
		int selectionStart = Selection.getSelectionStart(this.getText());
		int selectionEnd = Selection.getSelectionEnd(this.getText());
		// Deleting a selection collapses the cursor to its start, so the insert below lands where
		// the selection began.
		if (selectionStart != selectionEnd) {
			this.getText().replace(selectionStart, selectionEnd, "");
		}
		int index = Selection.getSelectionEnd(this.getText());
		this.getText().insert(index, emj);
	}

	/**
	 * Deletes the selection, or the emoji or single character before the cursor.
	 */
	public void backspace() {
		if (getText().length() == 0) {
			return;
		}
		int selectionEnd = Selection.getSelectionEnd(this.getText());
		int selectionStart = Selection.getSelectionStart(this.getText());
		// A cursor at 0, or no cursor at all (-1 from Selection), has nothing before it to delete.
		if (selectionEnd <= 0) {
			return;
		}
		if (selectionEnd == selectionStart) {
			// Example: with text ending in a marker whose number is 012 and the cursor right after
			// it, all 29 marker characters go; after plain text, only one character goes.
			if (!isEmojiAt(selectionEnd)) {
				this.getText().delete(selectionEnd - 1, selectionEnd);
			} else {
				this.getText().delete(
						selectionEnd - "#[face/png/f_static_000.png]#".length(),
						selectionEnd);
			}
		} else {
			this.getText().delete(selectionStart, selectionEnd);
		}
	}

	/**
	 * Takes the text before index and tests whether its last 29 characters, the length of the
	 * marker template, form one marker with a three-digit number.
	 */
	private boolean isEmojiAt(int index) {
		String text=getText().toString();
		text = text.substring(0, index);
		if (text.length() < "#[face/png/f_static_000.png]#".length()) {
			return false;
		}
		String emoji = text.substring(
				text.length() - "#[face/png/f_static_000.png]#".length(),
				text.length());
		Pattern p = Pattern
				.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)");
		Matcher m = p.matcher(emoji);
		return m.matches();
	}

}
