package com.belbevik.camera.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items from a WheelAdapter. Dragging or flinging turns it; when it
 * stops it settles on the nearest item, which is the current item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int textSize;
	/** Pixels the items are moved down from their rest position. */
	private int scrollingOffset;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private int lastScrollY;
	private boolean justifying;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = (int) (18 * context.getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn after every item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Item text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	private String getText(int index) {
		String text = adapter.getItem(index);
		return label == null ? text : text + label;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int width = (int) paint.measureText("0") * (adapter == null ? 2 : adapter.getMaximumLength())
				+ (label == null ? 0 : (int) paint.measureText(label)) + textSize * 2;
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		paint.setTextSize(textSize);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int count = adapter.getItemsCount();
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = getText(index);
			float y = centerY + i * itemHeight + scrollingOffset + textSize / 3f;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, y, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/** Moves the items by delta pixels, changing the current item a row at a time. */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		int count = adapter.getItemsCount();
		if (!cyclic) {
			if (pos < 0) {
				rows = currentItem;
				pos = 0;
			} else if (pos >= count) {
				rows = currentItem - count + 1;
				pos = count - 1;
			}
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - rows * itemHeight;
		invalidate();
	}

	/** Settles on the nearest item. */
	private void justify() {
		int itemHeight = getItemHeight();
		int last = adapter.getItemsCount() - 1;
		int delta = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < last)) {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, -delta, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		doScroll(lastScrollY - y);
		lastScrollY = y;
		if (scroller.isFinished()) {
			if (justifying) {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			} else {
				justify();
			}
		} else {
			postInvalidateOnAnimation();
		}
	}
}
