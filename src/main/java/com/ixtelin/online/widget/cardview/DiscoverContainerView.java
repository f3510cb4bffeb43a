package com.ixtelin.online.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelin.online.R;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.service.util.SystemInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A stack of shop cards (layout card_item) taken from a queue. The top card follows a horizontal
 * drag; dragged far enough it flies off, its shop goes to the back of the queue and the next shop
 * joins the bottom of the stack, so the cards cycle. A tap on a card's picture or on its
 * subscribe text is reported to the ContainerInterface.
 */
public class DiscoverContainerView extends FrameLayout {

	public interface ContainerInterface {
		void onSubscribeClick(Subscribe subscribe);
	}

	/**
	 * The most cards on screen at once; fewer are dealt when the queue runs out.
	 */
	private static final int STACK_SIZE = 3;

	ContainerInterface subscribeListener;

	private ConcurrentLinkedQueue<Subscribe> dataList;
	/**
	 * Positions wrap by this count, so a repeated shop gets its original index. 0 leaves positions
	 * counting on without wrapping.
	 */
	private int mRealSize;
	/**
	 * Cards dealt since display. With mRealSize 4, the sixth card dealt (dealt 5) gets position 1.
	 */
	private int dealt;
	private final int touchSlop;
	private final float stackOffset;
	private float downX;
	private float downY;
	private boolean dragging;
	private boolean flying;

	public DiscoverContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 8 dp in pixels, the step between stacked cards.
		stackOffset = 8 * context.getResources().getDisplayMetrics().density;
	}

	public void setContainerInterface(ContainerInterface listener) {
		subscribeListener = listener;
	}

	/**
	 * How many different shops the queue holds before it was padded with repeats.
	 */
	public void setmRealSize(int realSize) {
		mRealSize = realSize;
	}

	public void setDataList(ConcurrentLinkedQueue<Subscribe> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Deals a fresh stack from the queue.
	 */
	public void display(Context context) {
		removeAllViews();
		dealt = 0;
		for (int i = 0; i < STACK_SIZE; i++) {
			dealCard();
		}
		arrangeStack();
	}

	private void dealCard() {
		// A null or empty queue deals nothing, which leaves the stack shorter.
		Subscribe subscribe = dataList == null ? null : dataList.poll();
		if (subscribe == null) {
			return;
		}
		View card = LayoutInflater.from(getContext()).inflate(R.layout.card_item, this, false);
		// Clickable so a touch on the top card never reaches the cards under it.
		card.setClickable(true);
		ImageView image = (ImageView) card.findViewById(R.id.sliding_card_content_view);
		TextView name = (TextView) card.findViewById(R.id.name);
		TextView subscribeText = (TextView) card.findViewById(R.id.text_subscribe);
		name.setText(subscribe.getName());
		ImageLoader.getInstance().displayImage(imageUrl(subscribe.getBg_pic_path()), image);
		image.setOnClickListener(new SubscribeTapListener(this, subscribe));
		subscribeText.setOnClickListener(new SubscribeClickListener(this, subscribe));
		// release reads this tag back to requeue the shop, so it must stay a PageItem.
		card.setTag(new PageItem(card, subscribe, mRealSize > 0 ? dealt % mRealSize : dealt));
		dealt++;
		// Index 0 is drawn first, so a new card goes under the others and the last child is the
		// top card.
		addView(card, 0);
	}

	private static String imageUrl(String path) {
		// Urls starting with "http" (https included) are used as they are, and null passes
		// through.
		if (path != null && !path.startsWith("http")) {
			return SystemInfo.IMAGE_BASE_URL + path.trim();
		}
		return path;
	}

	/**
	 * Lower cards sit a little smaller and lower, so the stack shows its depth.
	 */
	private void arrangeStack() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View card = getChildAt(i);
			// The top card has depth 0. With three cards the bottom one is scaled to 0.9 and moved
			// 16 dp down.
			int depth = count - 1 - i;
			card.setScaleX(1f - 0.05f * depth);
			card.setScaleY(1f - 0.05f * depth);
			card.setTranslationY(stackOffset * depth);
		}
	}

	private View topCard() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfSideways(ev);
			break;
		}
		// Intercepts only once a sideways drag has started, so plain taps still reach a card's
		// picture and subscribe text.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View top = topCard();
		// While a card flies off, the gesture is refused, so the next card cannot be dragged
		// before the stack is rearranged.
		if (top == null || flying) {
			return false;
		}
		switch (ev.getActionMasked()) {
		// Returning true for the down event keeps the rest of the gesture coming here.
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfSideways(ev);
			if (dragging) {
				float dx = ev.getX() - downX;
				top.setTranslationX(dx);
				// Rotates up to 15 degrees when dragged a full width.
				top.setRotation(dx / getWidth() * 15f);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				release(top);
			}
			return true;
		}
		return false;
	}

	private void startDragIfSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Needs more than the touch slop and more sideways than vertical movement, so vertical
		// scrolls stay with the parent.
		if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			dragging = true;
			if (getParent() != null) {
				// Keeps ancestors from taking over the gesture once the card is being dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/**
	 * Past a quarter of the width the card flies off that side; otherwise it springs back.
	 */
	private void release(final View top) {
		float dx = top.getTranslationX();
		// With a width of 1080 px, a drag under 270 px springs back.
		if (Math.abs(dx) < getWidth() / 4f) {
			top.animate().translationX(0).rotation(0).setDuration(200).setInterpolator(new EaseOutQuintInterpolator());
			return;
		}
		// Blocks touches until the end action has dealt the next card.
		flying = true;
		// 1.5 widths takes the card fully off screen even with its rotation.
		top.animate().translationX(Math.signum(dx) * getWidth() * 1.5f).setDuration(300)
				.setInterpolator(new EaseOutQuintInterpolator()).withEndAction(new Runnable() {

					@Override
					public void run() {
						removeView(top);
						// Offered before dealCard, so when the queue is otherwise empty the same
						// shop comes straight back at the bottom.
						dataList.offer(((PageItem) top.getTag()).subscribe);
						dealCard();
						arrangeStack();
						// Cleared last, after the new stack is arranged.
						flying = false;
					}
				});
	}
}
