package ZenteVan;

/**
 * The kind of entry (a column, row or cell) a tracker (TrackerBase) buffers; ProgressTracker
 * names it as its entry type.
 */
public class TrackerEntry
{
}
