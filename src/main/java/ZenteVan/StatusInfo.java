package ZenteVan;

/** The warning count and server status flags an EOF packet carries. */
public class StatusInfo
{
    private final int warnings;
    private final int statusFlags;

    public StatusInfo(int warnings, int statusFlags)
    {
        this.warnings = warnings;
        this.statusFlags = statusFlags;
    }

    public int getWarnings()
    {
        return warnings;
    }

    public int getStatusFlags()
    {
        return statusFlags;
    }
}
