/*
 * Orders Comparable values by their own compareTo through one shared instance.
 */
package util.order;

import java.util.Comparator;

final class NaturalOrderComparator implements Comparator<Comparable<Object>> {
	public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

	@Override
	public int compare(Comparable<Object> a, Comparable<Object> b) {
		return a.compareTo(b);
	}

	private NaturalOrderComparator() {}

	@Override
	public final Comparator<Comparable<Object>> reversed() {
		// reversed() returns the shared ReverseOrderComparator instead of wrapping this
		// comparator.
		return ReverseOrderComparator.INSTANCE;
	}
}
