/*
 * Shared comparator that orders Comparable values from largest to smallest.
 */
package util.order;

import java.util.Comparator;

final class ReverseOrderComparator implements Comparator<Comparable<Object>> {
	public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

	@Override
	public int compare(Comparable<Object> a, Comparable<Object> b) {
		// The arguments are swapped: compare(1, 2) returns 2.compareTo(1), which is positive, so 2
		// sorts before 1.
		return b.compareTo(a);
	}

	private ReverseOrderComparator() {}

	@Override
	public final Comparator<Comparable<Object>> reversed() {
		// Reversing again returns the shared natural-order instance.
		return NaturalOrderComparator.INSTANCE;
	}
}
