/*
 * Holds four range slots that start as FillState.Empty, plus keyed and indexed flags, column names
 * and a descriptor; reset sets only the ranges back to Empty.
 */
package ZenteVan;

class FilterState
{
	public FillState primaryRange = FillState.Empty;
	public FillState secondaryRange = FillState.Empty;
    public FillState tertiaryRange = FillState.Empty;
    public FillState quaternaryRange = FillState.Empty;
    
    public boolean keyed;
	public boolean indexed;
	public String[] columnNames;
	public NameSet descriptor;

	public void reset()
	{
		primaryRange = FillState.Empty;
		secondaryRange = FillState.Empty;
        tertiaryRange = FillState.Empty;
        quaternaryRange = FillState.Empty;
    }
}
