package ZenteVan;

/**
 * A statement handed as it is to a sink that takes it without running it (the dummy execution of
 * an ignored statement): the page's content is the statement's SQL text.
 */
public class ResultPage
{
	private final QuerySource statement;

	public ResultPage(QuerySource statement)
	{
		this.statement = statement;
	}

	/** The statement's SQL text. */
	public String getContent()
	{
		return statement.getText();
	}
}
