/*
 * Narrows ProgressCallback events to a ProgressSink: when a sink is set, onProgress passes on only
 * its result and frame values, and every other callback is ignored.
 */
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
	public void onReplace(String[] files, boolean[] filelike)
	{
	}

	@Override
	public void onError(String data, int typesOffset, int update, String str, boolean[] type)
	{
	}

	@Override
	public void onItemStart(int offset, boolean[] dataset)
	{
	}

	@Override
	public void onItemEnd(int destination)
	{
	}
}
