/*
 * Contract for an animated number view. The configuring methods return the MagicTextView for
 * chaining, setOnEnd registers a completion callback, and start runs the animation.
 */
package live.alice.red.utils;

import live.alice.red.custom.widget.MagicTextView;

public interface IRiseNumber {
	MagicTextView withNumber(float number, boolean useCommas);
	MagicTextView withNumber(int start, int end, String unit);
	MagicTextView setDuration(long duration);
	void setOnEnd(MagicTextView.EndListener callback);
	void start();
}
