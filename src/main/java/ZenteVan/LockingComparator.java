package ZenteVan;

import java.util.Comparator;

/**
 * A comparator whose looser test (JobHandle.JobComparator: columns that the context finds to be the
 * same) can be switched off for a comparison and on again.
 */
interface LockingComparator extends Comparator<Object>
{
	/** Turns the looser test on. */
	void enable();

	/** Turns the looser test off. */
	void disable();
}
