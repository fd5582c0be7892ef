/*
 * Replacement for the wheel picker library's scroll listener (nhwyy.widget.wheel), which no
 * registry serves: told when a drag on a wheel starts and ends.
 */
package nhwyy.widget.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
