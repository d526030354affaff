package ZenteVan;

/** A formatter of a whole script item (e.g. HtmlTableFormatter: the item as an HTML table), given its arguments. */
interface ItemFormatter
{
	public String execute(InsertedRow row, String[] args) throws SqlException;
}
