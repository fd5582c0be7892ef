/*
 * Replacement for the wheel picker view of the wheel library (nhwyy.widget.wheel), which no
 * registry serves: a View that shows its adapter's current item between its neighbours and
 * steps one item per row height dragged, wrapping round when cyclic.
 */
package nhwyy.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private NumericWheelAdapter adapter;
	private int current;
	private boolean cyclic;
	private Interpolator interpolator;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// a shorter range keeps the current item inside it
		current = Math.max(0, Math.min(current, adapter.getItemsCount() - 1));
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/**
	 * This stub only stores the interpolator and never uses it, since dragging here jumps one item
	 * per row height without any animated scroll; in the wheel library, the interpolator shapes
	 * the animated scrolling of the wheel.
	 */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != current) {
			int old = current;
			current = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, current);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float rowHeight() {
		return paint.getTextSize() * 1.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize((int) (paint.getTextSize() * 3), widthMeasureSpec),
				resolveSize((int) (rowHeight() * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		float x = getWidth() / 2f, y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		for (int d = -1; d <= 1; d++) {
			int i = current + d;
			if (cyclic) {
				i = (i % count + count) % count;
			}
			paint.setColor(d == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(i), x, y + d * rowHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// dragging down by one row shows the item before
			int steps = (int) ((lastY - event.getY()) / rowHeight());
			if (steps != 0) {
				lastY -= steps * rowHeight();
				setCurrentItem(current + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
