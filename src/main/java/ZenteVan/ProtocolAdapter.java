/*
 * Connects a ProtocolEngine to a ProtocolEvents listener. The constructor creates the engine with
 * this adapter as sink, and with the adapter as event source when none is given. It marks the
 * engine inactive while the initializing flag is set, and swallows DriverException. Config errors
 * are rethrown as RuntimeWrapper. Events are forwarded only when a listener exists.
 */
package ZenteVan;

public class ProtocolAdapter implements
		ProtocolEvents {
	private ProtocolEngine engine = null;

	private ProtocolEvents listener = null;

	public ProtocolAdapter() {
		this(null);
	}

	public ProtocolAdapter(ProtocolEvents listener) {
		this(listener, null);
	}

	public ProtocolAdapter(ProtocolEvents listener, Object eventSource) {
		this.listener = listener;
		try {
			engine = new ProtocolEngine(this, eventSource == null ? this : eventSource);
			engine.initializing = true;
			engine.setActive(false);
		} catch (DriverException de) {
		}
		// The flag is cleared even when setActive threw.
		engine.initializing = false;
	}

	public String transformString(String xml) {
		try {
			return engine.config(xml);
		} catch (DriverException e) {
			throw new RuntimeWrapper(e);
		}
	}

	@Override
	public void onError(int type, String text) {
		if (listener != null) {
			listener.onError(type, text);
		}
	}

	@Override
	public void onRecord(String source, String timestamp,
			String category, String[] values) {
		if (listener != null) {
			listener.onRecord(source, timestamp, category, values);
		}
	}

	@Override
	public void onNotice(String text) {
		if (listener != null) {
			listener.onNotice(text);
		}
	}
}
