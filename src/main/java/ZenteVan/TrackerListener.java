package ZenteVan;

/**
 * Receives the events of a tracker (TrackerBase): the flags of a block of entries and the
 * progress of a row. A tracker's source that is a TrackerListener gets them passed on
 * (ProgressTracker).
 */
public interface TrackerListener
{
	void updateFlags(int startIndex, int data, boolean[] genericValue);

	void updateProgress(int row, String column, String property, long value, String name, String id, String described);
}
