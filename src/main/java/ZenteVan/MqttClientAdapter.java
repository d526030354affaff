/*
 * Sets up a protocol client for MQTT and relays each of its callbacks to a messaging component.
 * Errors reach the base client before the component. Data that arrives while closeStream runs is
 * dropped, and the flag is reset in finally, so data flows again even if closing throws.
 */
package ZenteVan;

class MqttClientAdapter extends ProtocolClient {
	private MessagingComponent listener = null;
	private boolean suppressData = false;

	public MqttClientAdapter(MessagingComponent component) {
		super(null, component.runtime);
		this.listener = component;
		// Runs at the end of construction, once the listener is stored.
		this.initSession();
	}

	@Override
	public void closeStream() {
		// data arriving while the stream is being closed is not forwarded
		this.suppressData = true;

		try {
			super.closeStream();
		} finally {
			this.suppressData = false;
		}

	}

	@Override
	public void onWarning(int code, String message) {
		this.listener.onWarning(code, message);
	}

	@Override
	public void onError(int code, String message) {
		// The base client handles the error before the component is told.
		super.onError(code, message);
		this.listener.onError(code, message);
	}

	@Override
	public void onInfo(int code, String message) {
		this.listener.onInfo(code, message);
	}

	@Override
	public void onComplete() {
		this.listener.onComplete();
	}

	@Override
	public void onText(String text) {
		this.listener.onText(text);
	}

	@Override
	protected void onData(int channel, byte[] data, boolean last, boolean flag) {
		if (!this.suppressData) {
			this.listener.onData(data, last);
		}

	}

	@Override
	public void onRecord(String name, int code, String value, String detail) {
		this.listener.onRecord(name, code, value, detail);
	}

	@Override
	public void onBatch(byte[] data, String name, String value, String detail, boolean[] flags) {
		this.listener.onBatch(data, name, value, detail, flags);
	}

	/**
	 * Sets the protocol, mode and secure flag for the session.
	 */
	private void initSession() {
		this.setProtocol("mqtt");
		this.setMode(2);
		this.setSecure(false);
	}
}
