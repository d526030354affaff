/*
 * Bridges a BoxApiSettings object to an optional ComponentEvents listener. The constructor creates
 * the settings object with this instance as its callback target and writes default values into it.
 * parseText, addEntry and getAttribute delegate to that object and rethrow its checked
 * DriverException as an unchecked RuntimeWrapper. Every event callback is passed on to the
 * listener only when one was supplied.
 */
package ZenteVan;

public class CallbackForwarder implements ComponentEvents
{
	private BoxApiSettings parser;
	private ComponentEvents listener;
	
	public CallbackForwarder() {
		this(null);
	}
	
	public CallbackForwarder(final ComponentEvents transferListener) {
		this(transferListener, null);
	}
	
	/**
	 * The second argument goes to BoxApiSettings when it is non-null; otherwise this instance is
	 * passed in its place. dirty is set to true while the defaults are written and set back to
	 * false afterwards. A DriverException raised while writing the defaults is swallowed, and
	 * dirty is still reset.
	 */
	public CallbackForwarder(final ComponentEvents transferListener, final Object o) {
		this.parser = null;
		this.listener = null;
		this.listener = transferListener;
		try {
			(this.parser = new BoxApiSettings(this, (o == null) ? this : o)).dirty = true;
			this.parser.setStrict(false);
			this.parser.setName("");
			this.parser.setPort(0);
			this.parser.setPath("");
			this.parser.setEnabled(false);
			this.parser.setMode(0);
			this.parser.setTimeout(60);
		}
		catch (DriverException ex) {}
		this.parser.dirty = false;
	}
	
	public void parseText(final String s) {
		try {
			this.parser.addField(new HeaderField(s));
		}
		catch (DriverException innerException) {
			throw new RuntimeWrapper(innerException);
		}
	}
	
	/**
	 * Builds a HeaderField from a number and three strings and adds it the same way parseText
	 * does; a failure surfaces as a RuntimeWrapper.
	 */
	public void addEntry(final int n, final String s, final String s2, final String s3) {
		try {
			this.parser.addField(new HeaderField(n, s, s2, s3));
		}
		catch (DriverException innerException) {
			throw new RuntimeWrapper(innerException);
		}
	}
	
	public String getAttribute(final String s) {
		try {
			return this.parser.configure(s);
		}
		catch (DriverException innerException) {
			throw new RuntimeWrapper(innerException);
		}
	}
	
	/**
	 * With no listener, this event and all those below are dropped silently. A forwarder built
	 * with the no-argument constructor therefore ignores all callbacks.
	 */
	@Override
	public void onStart(final int n) {
		if (this.listener != null) {
			this.listener.onStart(n);
		}
	}
	
	@Override
	public void onStatus(final int n, final String s) {
		if (this.listener != null) {
			this.listener.onStatus(n, s);
		}
	}
	
	@Override
	public void onConfirm(final int n, final int n2, final boolean[] array) {
		if (this.listener != null) {
			this.listener.onConfirm(n, n2, array);
		}
	}
	
	@Override
	public void onHeader(final String s, final String s2) {
		if (this.listener != null) {
			this.listener.onHeader(s, s2);
		}
	}
	
	@Override
	public void onLog(final int n, final String s, final String s2) {
		if (this.listener != null) {
			this.listener.onLog(n, s, s2);
		}
	}
	
	@Override
	public void onProgress(final int n, final long n2, final long n3, final int n4) {
		if (this.listener != null) {
			this.listener.onProgress(n, n2, n3, n4);
		}
	}
	
	@Override
	public void onCertificate(final byte[] array, final String s, final String s2, final String s3, final boolean[] array2) {
		if (this.listener != null) {
			this.listener.onCertificate(array, s, s2, s3, array2);
		}
	}
	
	@Override
	public void onText(final String b) {
		if (this.listener != null) {
			this.listener.onText(b);
		}
	}
	
	@Override
	public void onEnd(final int b) {
		if (this.listener != null) {
			this.listener.onEnd(b);
		}
	}
	
	@Override
	public void onTransfer(final int n, final long n2, final int n3, final byte[] b) {
		if (this.listener != null) {
			this.listener.onTransfer(n, n2, n3, b);
		}
	}
}
