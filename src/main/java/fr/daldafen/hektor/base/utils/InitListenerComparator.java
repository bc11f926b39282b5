package fr.daldafen.hektor.base.utils;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A total order over init listeners of any class: each listener gets a number the first time it
 * is compared, so the order never changes and only the same listener compares as 0. The right-hand
 * listener is numbered first; as the set compares the listener being added (left) with the ones it
 * holds (right), the order is that of registration. Listeners are held weakly, so a discarded
 * fragment is not kept alive.
 */
public class InitListenerComparator implements Comparator<InitListener> {

	private final Map<InitListener, Long> numbers = new WeakHashMap<InitListener, Long>();

	private long next = 0;

	@Override
	public int compare(InitListener lhs, InitListener rhs) {
		int result = 0;
		if (lhs != rhs) {
			long right = getNumber(rhs);
			result = Long.compare(getNumber(lhs), right);
		}
		return result;
	}

	private synchronized long getNumber(InitListener listener) {
		Long number = numbers.get(listener);
		if (number == null) {
			number = next++;
			numbers.put(listener, number);
		}
		return number;
	}
}
