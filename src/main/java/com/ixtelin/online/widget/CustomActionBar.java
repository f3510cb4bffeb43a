/*
 * Builds a title bar in code: the constructor adds two horizontal action rows pinned to the left
 * and right edges and a single-line title centred on the whole bar, not between the rows. Callers
 * fetch a row with getLeftView or getRightView and pass it to addIconAction or addTextAction,
 * which both end in addAction; that wraps the Action in an ActionClickListener so a tap calls
 * performAction with the tapped view. The bar keeps no list of actions; each row holds them as
 * ordinary children, in the order they were added.
 */
package com.ixtelin.online.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelin.online.R;

/**
 * The screens' title bar: a row of actions on the left, a centred title (id actionbar_title) and a
 * row of actions on the right. Each action is a view that runs its Action when tapped.
 */
public class CustomActionBar extends RelativeLayout {

	/**
	 * What a bar button does; drawable is its background.
	 */
	public static abstract class Action {
		/**
		 * A drawable resource id that becomes the background of the action's view; it is fixed for
		 * the life of the action.
		 */
		private final int drawable;

		public Action(int drawable) {
			this.drawable = drawable;
		}

		public int getDrawable() {
			return drawable;
		}

		public abstract void performAction(View view);
	}

	private final LinearLayout leftView;
	private final LinearLayout rightView;
	private final TextView titleView;

	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One padding value, read from actionbar_paddingLeft, pads both sides of both rows.
		int padding = getResources().getDimensionPixelSize(R.dimen.actionbar_paddingLeft);

		leftView = new LinearLayout(context);
		leftView.setId(R.id.left_actions);
		leftView.setGravity(Gravity.CENTER_VERTICAL);
		leftView.setPadding(padding, 0, padding, 0);
		// WRAP_CONTENT width makes each row only as wide as its actions, and MATCH_PARENT height
		// with CENTER_VERTICAL centres them vertically in the bar.
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftView, leftParams);

		rightView = new LinearLayout(context);
		rightView.setId(R.id.right_actions);
		rightView.setGravity(Gravity.CENTER_VERTICAL);
		rightView.setPadding(padding, 0, padding, 0);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(rightView, rightParams);

		titleView = new TextView(context);
		titleView.setId(R.id.actionbar_title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The title is centred on the whole bar and added last, so a long title is not kept clear
		// of the rows.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);
	}

	public ViewGroup getLeftView() {
		return leftView;
	}

	public ViewGroup getRightView() {
		return rightView;
	}

	public TextView getTitle() {
		return titleView;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleBg(int resId) {
		titleView.setBackgroundResource(resId);
	}

	public void setBarViewBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * Adds an icon showing the action's drawable to parent. A tint other than -1 is a colour
	 * resource laid over the icon.
	 */
	public void addIconAction(ViewGroup parent, Action action, int tint) {
		ImageView view = new ImageView(getContext());
		view.setBackgroundResource(action.getDrawable());
		// The null check skips tinting when the resource gives no drawable. tint is read as a
		// colour resource id through getColor, not as a colour value, and SRC_IN keeps the
		// drawable's shape while painting it wholly in that colour.
		if (tint != -1 && view.getBackground() != null) {
			view.getBackground().setColorFilter(getResources().getColor(tint), PorterDuff.Mode.SRC_IN);
		}
		addAction(parent, view, action);
	}

	/**
	 * Same background rule as the icon action, with the text drawn on the button and no tint
	 * applied.
	 */
	public void addTextAction(ViewGroup parent, Action action, String text) {
		Button view = new Button(getContext());
		view.setBackgroundResource(action.getDrawable());
		view.setText(text);
		addAction(parent, view, action);
	}

	/**
	 * Each view gets its own listener and WRAP_CONTENT params and is appended after the row's
	 * existing children.
	 */
	private void addAction(ViewGroup parent, View view, Action action) {
		view.setOnClickListener(new ActionClickListener(action));
		parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Static, so the listener holds only its Action and no reference to the bar.
	 */
	private static class ActionClickListener implements View.OnClickListener {
		private final Action action;

		ActionClickListener(Action action) {
			this.action = action;
		}

		@Override
		public void onClick(View view) {
			action.performAction(view);
		}
	}
}
