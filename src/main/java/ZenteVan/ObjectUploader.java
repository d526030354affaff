/*
 * Upload component built on TransferComponent with a fixed third argument of 1. It creates fresh
 * UploadRequest and UploadResponse objects and keeps three Vector collections that are recreated
 * if nulled. A first constructor argument implementing UploadListener becomes the listener, and
 * progress and transfer callbacks are forwarded to it; without one they are dropped. Config
 * lookups reject a fixed set of names before deferring to the base class.
 */
package ZenteVan;

import java.util.Vector;

public class ObjectUploader extends TransferComponent<TransferItem, UploadRequest, UploadResponse> {

	private Vector items = new Vector();
	private Vector parts = new Vector();
	private Vector uploads = new Vector();
	private UploadListener listener = null;

	public ObjectUploader(final Object e, final Object flag) {
		super(e, flag, 1);

		if (e instanceof UploadListener) {
			listener = (UploadListener) e;
		}
	}

	@Override
	protected UploadRequest createRequest() {
		return (new UploadRequest());
	}

	@Override
	protected UploadResponse createResponse() {
		return (new UploadResponse());
	}

	@Override
	protected Vector getItems() {
		// Recreates the vector if the field was set to null, so this getter never returns null.
		if (items == null) {
			items = new Vector();
		}

		return (items);
	}

	@Override
	protected Vector getParts() {
		if (parts == null) {
			parts = new Vector();
		}

		return (parts);
	}

	@Override
	protected Vector getUploads() {
		if (uploads == null) {
			uploads = new Vector();
		}

		return (uploads);
	}

	@Override
	protected String resolveConfig(final Attribute defaultValue) throws DriverException {
		// These six property names throw DriverException 202 as unknown instead of reaching the
		// base lookup.
		if (defaultValue.nameIs("EnableTransferAcceleration") || defaultValue.nameIs("UseTransferAcceleration")
				|| defaultValue.nameIs("StorageClass") || defaultValue.nameIs("ProductToken") || defaultValue.nameIs("UserToken")
				|| defaultValue.nameIs("UseServerSideEncryption")) {
			throw (new DriverException(202, ("Unknown config property name \"" + defaultValue.getName() + "\".")));
		}

		return (super.resolveConfig(defaultValue));
	}

	@Override
	public void onPartProgress(final int code, final int flag, final boolean[] data) {
		if (listener != null)
			listener.onPartProgress(code, flag, data);
	}

	@Override
	public void onObjectTransfer(int code, String key, String file, long size, String status, String label, String result) {
		if (listener != null)
			listener.onObjectTransfer(code, key, file, size, status, label, result);
	}

}
