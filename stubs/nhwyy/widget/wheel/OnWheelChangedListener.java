/*
 * Replacement for the wheel picker library's change listener (nhwyy.widget.wheel), which no
 * registry serves: told when a wheel's current item changes.
 */
package nhwyy.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
