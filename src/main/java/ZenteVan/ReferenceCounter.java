package ZenteVan;

import java.util.concurrent.atomic.AtomicInteger;

abstract class ReferenceCounter {
	/**
	 * Being atomic, concurrent increments and decrements are not lost.
	 */
	private AtomicInteger count = new AtomicInteger(0);

	public abstract Object create(String url, String auth, String ok, String ext) throws Exception;

	public abstract Object lookup(String url, String auth, String ok, String ext) throws Exception;

	/**
	 * Increase the reference count.
	 */
	public void increment() {
		count.incrementAndGet();
	}

	/**
	 * Decrease the reference count.
	 *
	 * @return the reference count
	 */
	public int decrement() {
		// Returns the count after the decrement. Nothing here stops it going below zero.
		return count.decrementAndGet();
	}
}
