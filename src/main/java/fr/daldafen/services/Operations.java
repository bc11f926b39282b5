/*
 * Identifies an operation by an int id; equality and hashing use only that id. New ids come from a
 * shared static counter starting at Integer.MIN_VALUE, while fromId wraps an existing id, so
 * fromId(x) equals any operation whose id() is x.
 */
package fr.daldafen.services;

import java.util.concurrent.atomic.AtomicInteger;

public class Operations {
	protected static AtomicInteger sequence = new AtomicInteger(
			Integer.MIN_VALUE);

	protected int id;

	protected Operations() {
		// getAndIncrement is atomic, so instances built concurrently still get distinct ids.
		id = sequence.getAndIncrement();
	}

	protected Operations(int id) {
		this.id = id;
	}

	protected static Operations getNextInstance() {
		return new Operations();
	}

	public static Operations fromId(int id) {
		return new Operations(id);
	}

	public int id() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof Operations) {
			Operations otherOperation = (Operations) o;

			if (id == otherOperation.id) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		Integer idInteger = id;
		return idInteger.hashCode();
	}
}
