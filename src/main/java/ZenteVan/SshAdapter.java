/*
 * Wraps an SshCommandClient and relays its events. The adapter registers itself with the client
 * and forwards each AdapterListener callback to an optional listener, dropping the event when none
 * is set. Constructors chain down to the three-argument form, which uses this adapter as the
 * client's callback object unless another is passed. resolvePath is the only client operation
 * exposed, and it rethrows DriverException unchecked as RuntimeWrapper.
 */
package ZenteVan;

public class SshAdapter implements AdapterListener {

	private SshCommandClient session = null;
	/**
	 * Optional receiver of forwarded events; null means each event is dropped.
	 */
	private AdapterListener listener = null;

	public SshAdapter() {
		this(null);
	}

	public SshAdapter(AdapterListener listener) {
		this(listener, null);
	}

	public SshAdapter(AdapterListener listener, Object callback) {
		this.listener = listener;

		// Setup runs with initializing set to true and ends by clearing it. It leaves the client
		// inactive, with mode 0 and empty command and arguments.
		try {
			session = new SshCommandClient(this, ((callback == null) ? this : callback));
			session.initializing = true;
			session.setActive(false);
			session.setMode(0);
			session.setCommand("");
			session.setArguments("");
		} catch (DriverException e) {
		}

		session.initializing = false;
	}

	public String resolvePath(String path) {
		try {
			return (session.resolvePath(path));
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	@Override
	public void onItemUpdated(String name, String delta, int offset, String bytes) {
		// Each handler below follows this pattern: a null check, then the same arguments passed
		// through unchanged.
		if (listener != null)
			listener.onItemUpdated(name, delta, offset, bytes);
	}

	@Override
	public void onItemRemoved(String name, String delta, String bytes) {
		if (listener != null)
			listener.onItemRemoved(name, delta, bytes);
	}

	@Override
	public void onCompleted() {
		if (listener != null)
			listener.onCompleted();
	}

	@Override
	public void onItemAdded(String name, String delta, int depth, String bytes) {
		if (listener != null)
			listener.onItemAdded(name, delta, depth, bytes);
	}

	@Override
	public void onError(int depth, String bytes) {
		if (listener != null)
			listener.onError(depth, bytes);
	}

	@Override
	public void onPropertyChanged(String name, String delta) {
		if (listener != null)
			listener.onPropertyChanged(name, delta);
	}

	@Override
	public void onRecordUpdated(String name, String delta, String timestamp, String bytes) {
		if (listener != null)
			listener.onRecordUpdated(name, delta, timestamp, bytes);
	}

	@Override
	public void onItemRenamed(String name, String delta, String bytes) {
		if (listener != null)
			listener.onItemRenamed(name, delta, bytes);
	}

	@Override
	public void onItemCreated(String name, String delta, String bytes) {
		if (listener != null)
			listener.onItemCreated(name, delta, bytes);
	}

	@Override
	public void onMessage(String name) {
		if (listener != null)
			listener.onMessage(name);
	}

	@Override
	public void onRecordAdded(String name, String delta, String timestamp, String bytes) {
		if (listener != null)
			listener.onRecordAdded(name, delta, timestamp, bytes);
	}

	@Override
	public void onEntryReceived(int depth, String name, int sourceNode, String delta, String timestamp, String isLong, String parentKey,
			int bytes) {
		if (listener != null)
			listener.onEntryReceived(depth, name, sourceNode, delta, timestamp, isLong, parentKey, bytes);
	}

}
