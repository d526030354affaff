package ZenteVan;

/**
 * The result a tracker (TrackerBase) makes for itself when it starts (ProgressTracker.createResult).
 */
public class TrackerResult
{
}
