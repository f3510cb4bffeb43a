/*
 * Chat input footer that combines a text field, a send button, an emoji panel and an image-picker
 * grid, and switches between them by mode. setMode maps each mode to a visibility for the emoji
 * panel and the image grid, plus a show or hide of the soft keyboard, all through
 * setPanelVisibility. Emoji taps arrive from EmojiFoot through the EmojiListener callbacks and are
 * applied to the ImEditText. Sends and add-image requests leave through the ChattingListener set
 * by the owner. The image list is supplied with setImageDatas and is shared with the grid's
 * adapter.
 */
package com.ixtelin.online.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtelin.online.R;
import com.ixtelin.online.adapter.PicturePathAdapter;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.MyGridView;

import java.util.ArrayList;

public class ChatFoot extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, EmojiFoot.EmojiListener {

	/**
	 * Modes accepted by setMode; any other value is stored but changes no panel.
	 */
	public static final int MODE_NONE = 1;
	public static final int MODE_FACE = 2;
	public static final int MODE_KEYBOARD = 3;
	public static final int MODE_IMAGE = 4;

	private View rootView;
	private ImageView faceButton, maskImage;
	EmojiFoot emojiFoot;
	private ImEditText inputEdit;
	private Button sendButton;
	private MyGridView imageGrid;
	private PicturePathAdapter imageAdapter;

	private LayoutInflater inflater;
	private InputMethodManager inputMethodManager;
	private Context context;

	/**
	 * Tracks which icon the face button shows; it changes only in the face-button branch of
	 * onClick, so a setMode call from anywhere else leaves it as it was.
	 */
	private boolean faceShown = false;
	private int mode = MODE_NONE;
	private ChattingListener chattingListener;
	/**
	 * Null until setImageDatas is called; the item-click limit check reads it.
	 */
	private ArrayList<String> imagePaths;

	public ChatFoot(Context context) {
		this(context, null);
	}

	public ChatFoot(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatFoot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(getContext());
		initViews();
		// Fetched after initViews because it is looked up through inputEdit, which initViews
		// assigns.
		inputMethodManager = (InputMethodManager) inputEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initViews() {
		// Inflating with this as root attaches the footer layout as children, so the later
		// findViewById calls search inside it.
		rootView = inflate(context, R.layout.chat_footer, this);
		emojiFoot = (EmojiFoot) rootView.findViewById(R.id.chat_face_container);
		emojiFoot.setEmojiLinstener(this);
		maskImage = (ImageView) rootView.findViewById(R.id.image_mask);
		faceButton = (ImageView) rootView.findViewById(R.id.image_face);
		imageGrid = (MyGridView) rootView.findViewById(R.id.gridview);

		// imagePaths is still null at this point, so the adapter is built with null until
		// setImageDatas hands it a list.
		imageAdapter = new PicturePathAdapter(context, imagePaths);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(this);

		inputEdit = (ImEditText) rootView.findViewById(R.id.input_sms);
		// Any touch on the text field hides the emoji panel first; the listener returns false, so
		// the field still handles the touch.
		inputEdit.setOnTouchListener(new EmojiHideTouchListener(this));
		sendButton = (Button) findViewById(R.id.send_sms);

		faceButton.setOnClickListener(this);
		maskImage.setOnClickListener(this);
		sendButton.setOnClickListener(this);

	}

	public void hideMask(){
		maskImage.setVisibility(GONE);
	}

	public void setSendText(String text) {
		sendButton.setText(text);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_mask:
			setMode(MODE_IMAGE);
			break;
		case R.id.image_face:
			// The face button toggles: the first press shows the emoji panel and hides the
			// keyboard, the second press swaps the icon back and brings the keyboard up.
			if (!faceShown) {
				faceShown = true;
				faceButton.setImageResource(R.drawable.icon_keyword);
				setMode(MODE_FACE);
			} else {
				faceShown = false;
				faceButton.setImageResource(R.drawable.ic_empty_nor);
				setMode(MODE_KEYBOARD);
			}

			break;
		case R.id.input_sms:
			if (emojiFoot.getVisibility() == VISIBLE) {
				emojiFoot.setVisibility(GONE);
			}
			break;
		case R.id.send_sms:
			if (chattingListener != null) {
				// Sends the raw text without clearing the field, so the listener has to call
				// setImEditText if it wants it emptied.
				chattingListener.onSend(inputEdit.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	public void setPanelVisibility(int faceVisibility, int imageVisibility,
			boolean showInput) {
		setInputState(showInput);// 显示输入法状态
		emojiFoot.setVisibility(faceVisibility);
		imageGrid.setVisibility(imageVisibility);
	}

	/**
	 * Example: MODE_IMAGE gives setPanelVisibility(GONE, VISIBLE, false), which hides the emojis,
	 * shows the image grid and dismisses the keyboard.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case MODE_FACE:
			setPanelVisibility(VISIBLE, GONE, false);
			break;
		case MODE_IMAGE:
			setPanelVisibility(GONE, VISIBLE, false);
			break;
		case MODE_KEYBOARD:
			setPanelVisibility(GONE, GONE, true);
			break;
		case MODE_NONE:
			setPanelVisibility(GONE, GONE, false);
			break;
		}
	}

	public void setInputState(boolean hasFocus) {
		if (hasFocus) {
			// toggleSoftInput flips the keyboard's current state rather than forcing it open;
			// focus is then requested so typed text goes to the input field.
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
		} else {
			// Hiding uses the field's window token, so it has effect only once the footer is
			// attached to a window.
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setOnChattingLinstener(ChattingListener linstener) {
		this.chattingListener = linstener;
	}

	public String getImEditText() {
		return inputEdit.getText().toString();
	}

	public void setImHintText(String text) {
		inputEdit.setHint(text);
	}

	/**
	 * Clearing the hint keeps it from showing if the text is later emptied.
	 */
	public void setImEditText(String text) {
		inputEdit.setText(text);
		setImHintText("");
	}

	/**
	 * The adapter gets the new list, and the imagePaths field is updated to the same list.
	 */
	public void setImageDatas(ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
		imageAdapter.setPaths(imagePaths);
	}

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only the last cell of the grid acts as the add-image tile; taps on other cells do
        // nothing.
        if (arg2 == imageAdapter.getCount() - 1) {
            // The nine-image limit reads the imagePaths field set by setImageDatas; while it is
            // null the toast is skipped and onAddImage is always called.
            if (imagePaths != null && imagePaths.size() >= 9) {
                ToastUtils.show(context, context.getString(R.string.toast_send_file_limit));
            } else if (chattingListener != null) {
                chattingListener.onAddImage();
            }
        }
    }

	/**
	 * Callbacks to the owner: onSend receives the current field text and onAddImage asks for
	 * another image to be picked.
	 */
	public interface ChattingListener {
		public void onSend(String txt);

		public void onAddImage();
	}

	@Override
	public void insertEmoji(CharSequence emj) {
		inputEdit.setEmojiText(emj);
	}

	@Override
	public void deleteEmoji() {
		inputEdit.backspace();
	}

}
