/*
 * Orders elements by their FreqDist count, highest first; FreqDist wraps it in reverseOrder for
 * ascending ranks.
 */
package utilities;

import java.util.Comparator;

class TComparatorReversed<T> implements Comparator<T> {
	
	public final FreqDist<T> fd;
	
	public TComparatorReversed(FreqDist<T> fd) {
		this.fd = fd;
	}

	@Override
	public int compare(T t1, T t2) {

		int i1 = fd.getCount(t1);

		int i2 = fd.getCount(t2);

		return i1>i2? -1 : (i1 == i2 ? 0 : 1);

	}

}
