/*
 * Builds a request from the context and the operation, then adds a user.name query parameter that
 * holds the builder's user. It then prepares a downloader with the resulting URL and the GET
 * method.
 */
package ZenteVan;

/**
 * Issues a GET request carrying the current user name.
**/
public class UserNameHandler implements Command
{
	private FileSystemApi.Operation factory;
	private boolean applyOverrides;
	private FileOperationRequest builder = new FileOperationRequest();

	public UserNameHandler(FileSystemApi.Operation factory)
	{
		this.factory = factory;
	}

	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		builder.configure(context, factory);

		// The parameter name and value arrays are matched by position.
		final String[] names = {"user.name"};
		final String[] values = {builder.getUser()};
		builder.addParams(names, values);
   
		if(applyOverrides == true)
			builder.setPath(null);

		// Send the request as a GET

		StreamingLoadDownloader download = new StreamingLoadDownloader(context);

		download.addParameter("", builder.buildUrl());
		download.setMethod("get");
	}

	@Override
	public String getName()
	{
		return "";
	}
}
