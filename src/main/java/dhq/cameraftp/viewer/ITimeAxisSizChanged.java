/*
 * Declares one callback passing a vertical spacing and an item width for time-axis size changes.
 */
package dhq.cameraftp.viewer;

public interface ITimeAxisSizChanged {
	public void onTimeAxisSizedChnaged(int ver_space, int item_width);
}
