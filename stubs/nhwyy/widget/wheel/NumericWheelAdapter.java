/*
 * Replacement for the wheel picker library's numeric adapter (nhwyy.widget.wheel), which no
 * registry serves: the whole numbers from min to max, both included.
 */
package nhwyy.widget.wheel;

public class NumericWheelAdapter {
	private final int min, max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? Integer.toString(min + index) : "";
	}
}
