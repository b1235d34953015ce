/*
 * Single-method hook that is given a SwipeMenu instance.
 */
package live.alice.red.common;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
