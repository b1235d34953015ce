/*
 * Sorts CompLevel objects in ascending order of their getSort() value, for use in raw-typed
 * sorting calls.
 */
package live.alice.red.utils;

import java.util.Comparator;

public class SortComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		CompLevel left = (CompLevel) lhs;
		CompLevel right = (CompLevel) rhs;
		
		return left.getSort() - right.getSort();

	}
}
