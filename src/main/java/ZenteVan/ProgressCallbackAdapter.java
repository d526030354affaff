package ZenteVan;

class ProgressCallbackAdapter implements ProgressCallback
{
	ProgressSink callback;

	public ProgressCallbackAdapter(ProgressSink callback)
	{
		this.callback = callback;
	}

	@Override
	public void onProgress(byte[] handshake, String cipherSuite, long result, int frame)
	{
		if(callback != null)
			callback.onProgress(result, frame);
	}

	@Override
	public void onNames(String[] files, boolean[] filelike)
	{
	}

	@Override
	public void onColumn(String data, int typesOffset, int update, String str, boolean[] type)
	{
	}

	@Override
	public void onFlags(int offset, boolean[] dataset)
	{
	}

	@Override
	public void onCount(int destination)
	{
	}
}
