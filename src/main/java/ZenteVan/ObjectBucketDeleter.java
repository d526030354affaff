/*
 * Deletes one stored object with two HTTP calls to the same URL: a PATCH that turns off its
 * event-based hold, then a DELETE. The URL uses the private endpoint when the connection settings
 * name one, and the public object address otherwise. Both requests share the row filled from the
 * settings, the request options and the bearer token.
 */
package ZenteVan;

class ObjectBucketDeleter extends StorageOperation
{
	private ObjectDeleteParams params;

	public ObjectBucketDeleter(ObjectDeleteParams params, ConnectionSettings2 source)
	{
		super(source);
		this.params = params;
	}

	@Override
	public void run() throws Exception
	{
		InsertedRow c;

		// One row is filled from the connection settings and then handed to both requests.
		c = InsertedRowFactory.create();
		ConnectionStringParser.populate(c, source);

		StringBuilder sb = new StringBuilder();
		String encRef = CloudStorageUtil.encodeObjectPath(params.objectName, params.objectPrefix);

		// A null or empty PrivateEndpointNameCloudStorage property picks the public URL.
		if ( !StringUtil.isNullOrEmpty(source.getProperty("PrivateEndpointNameCloudStorage")) )
		{
			String x = source.getProperty("PrivateEndpointNameCloudStorage");

			sb.append(CloudStorageApi.privateEndpointObjectUrl(params.bucketName, encRef, x));
		}
		else
		{
			sb.append(CloudStorageApi.objectUrl(params.bucketName, encRef));
		}

		// First update the object, disabling any Event Based Holds
		UploadRequest patchRequest = new UploadRequest(c, source);

		patchRequest.setUrl(sb.toString());
		CloudStorageUtil.applyOptions(patchRequest, params.requestOptions);
		patchRequest.setAuthorization("Bearer " + params.accessToken);
		patchRequest.setContentType("application/json");

		RequestExecution patchExecution = new RequestExecution(patchRequest, true);
		patchExecution.setBody("{\"eventBasedHold\": false}");
		HttpTransport patchClient = new HttpTransport();

		try
		{
			patchClient.execute(patchExecution, "PATCH");
		}
		catch (CloudStorageException ie)
		{
			// Storage errors pass through as they are, and other failures become storage errors
			// built from the status code the transport recorded.
			throw ie;
		}
		catch (Exception e)
		{
			throw CloudStorageApi.toException(patchClient.getStatusCode(), e);
		}
		finally
		{
			// The execution is closed on success and on failure. A failed PATCH throws past this
			// point, so the DELETE is never sent.
			patchExecution.close();
		}

		// This is a new request with no content type, and no body is set on its execution.
		UploadRequest deleteRequest = new UploadRequest(c, source);

		deleteRequest.setUrl(sb.toString());
		CloudStorageUtil.applyOptions(deleteRequest, params.requestOptions);
		deleteRequest.setAuthorization("Bearer " + params.accessToken);

		RequestExecution deleteExecution = new RequestExecution(deleteRequest, true);
		HttpTransport deleteClient = new HttpTransport();

		try
		{
			deleteClient.execute(deleteExecution, "DELETE");
		}
		catch (CloudStorageException ie)
		{
			throw ie;
		}
		catch (Exception e)
		{
			throw CloudStorageApi.toException(deleteClient.getStatusCode(), e);
		}
		finally
		{
			deleteExecution.close();
		}
	}
}
