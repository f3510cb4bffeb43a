/*
 * Text view that renders emoji markers written by the input field as images. buildEmojiText scans
 * the text for #[face/png/f_static_NNN.png]# markers, opens the asset named between the brackets
 * and covers each marker with an ImageSpan; both public setters show the result.
 */
package com.ixtelin.online.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImTextView extends TextView {

	private Context context;

	public ImTextView(Context context) {
		this(context, null);
	}

	public ImTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Applies the emoji spans first, then the caller's span over start to end, which have to lie
	 * within the text.
	 */
	public void setTextWithSpan(String text, Object span, int start, int end) {
		SpannableStringBuilder builder = buildEmojiText(text);
		builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		setText(builder);
	}

    public void setEmojiText(String text){
    	setText(buildEmojiText(text));
    }
    
	private SpannableStringBuilder buildEmojiText(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Pattern p = Pattern
				.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)");
		Matcher m = p.matcher(text);
		while (m.find()) {
			String emoji = m.group();
			// Strips the two-character #[ and ]# wrappers, leaving an asset path such as
			// face/png/f_static_003.png.
			String img = emoji.substring("#[".length(), emoji.length()
					- "]#".length());
			try {
				InputStream is = context.getAssets().open(img);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				ImageSpan imgSpan = new ImageSpan(context, bitmap);
				builder.setSpan(imgSpan, m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder;
	}

}
