/*
 * Click handler for emoji grid cells that turns a tap into an insert or a delete through
 * EmojiFoot's listener.
 */
package com.ixtelin.online.emotion;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FaceItemClickListener implements AdapterView.OnItemClickListener {
	final EmojiFoot emojiFoot;

	FaceItemClickListener(EmojiFoot emojiFoot) {
		this.emojiFoot = emojiFoot;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Reads the asset path FaceGridAdapter put in the cell's second child; a cell of any
			// other shape throws, and the catch below turns that into a no-op.
			TextView textView = (TextView) ((LinearLayout) view).getChildAt(1);
			String text = textView.getText().toString();
			// Any path containing the delete icon's name sends deleteEmoji instead of inserting.
			if (!text.contains("emotion_del_normal")) {
				if (emojiFoot.emojiListener != null) {
					emojiFoot.emojiListener
							.insertEmoji(emojiFoot.buildEmojiSpan(text));
				}
			} else {
				if (emojiFoot.emojiListener != null) {
					emojiFoot.emojiListener.deleteEmoji();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
