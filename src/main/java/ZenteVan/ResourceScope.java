package ZenteVan;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * A driver call in progress on the current thread (scopes nest and are closed in reverse
 * order), and the handling of interruptions met while cleaning up: the thread's interrupt
 * flag is set again so that callers up the stack still see it.
 */
public final class ResourceScope implements AutoCloseable {

	private static final ThreadLocal<ResourceScope> CURRENT = new ThreadLocal<ResourceScope>();

	private final ResourceScope outer;
	private boolean closed;

	private ResourceScope(ResourceScope outer) {
		this.outer = outer;
	}

	/** Opens a scope on the current thread, nested in the one already open. */
	public static ResourceScope open() {
		ResourceScope scope = new ResourceScope(CURRENT.get());
		CURRENT.set(scope);
		return scope;
	}

	/** Closes the scope; the enclosing one becomes current again. */
	@Override
	public void close() {
		if (closed)
			return;
		closed = true;
		if (CURRENT.get() == this) {
			if (outer == null)
				CURRENT.remove();
			else
				CURRENT.set(outer);
		}
	}

	/** Sets the thread's interrupt flag again after an InterruptedException was caught. */
	public static void restoreInterrupt(InterruptedException e) {
		Thread.currentThread().interrupt();
	}

	/** Keeps the interrupt of a failure about to be reported: the flag is set when the failure came from one. */
	public static void check(Throwable t) {
		if (isInterruption(t))
			Thread.currentThread().interrupt();
	}

	/** Drops a failure of a cleanup step; only an interruption in it is kept, on the thread's flag. */
	public static void ignore(Throwable t) {
		check(t);
	}

	private static boolean isInterruption(Throwable t) {
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
			if (c instanceof InterruptedException)
				return true;
			if (c instanceof InterruptedIOException && !(c instanceof SocketTimeoutException))
				return true;
		}
		return false;
	}
}
