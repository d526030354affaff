package ZenteVan;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

/**
 * Base of the component engines (sessions): keeps the owner object whose monitor
 * guards the session's events, the event pumping switch, and the session that is
 * current on each thread (the last one created there).
 */
public class BaseSession
{
	private static final ThreadLocal<BaseSession> CURRENT = new ThreadLocal<BaseSession>();

	/** The object whose monitor guards this session's events */
	protected final Object owner;

	private boolean pumpEnabled = true;
	private boolean shutDown = false;

	public BaseSession(Object owner)
	{
		this.owner = (owner == null) ? this : owner;
		CURRENT.set(this);
	}

	/**
	 * The event pumping mode: 1 (dispatch events from the system queue) unless the
	 * class is first used on the event dispatch thread, then 0 (push a queue of our own).
	 */
	public static int detectMode()
	{
		return EventQueue.isDispatchThread() ? 0 : 1;
	}

	/** The session current on this thread; a new one when there is none. */
	public static BaseSession current()
	{
		BaseSession session = CURRENT.get();
		if (session == null || session.shutDown)
			session = new BaseSession(null);
		return session;
	}

	/** Creates an empty temporary file. */
	public File tempFile()
	{
		try
		{
			return File.createTempFile("tmp", ".tmp");
		}
		catch (IOException ex)
		{
			throw new As3Exception(304, "Failed to create a temporary file: " + ex.getMessage());
		}
	}

	public void setPumpEnabled(boolean enabled)
	{
		pumpEnabled = enabled;
	}

	/** Whether events wait in the system event queue (never when pumping is off). */
	public boolean hasPendingEvents()
	{
		if (!pumpEnabled || shutDown)
			return false;
		try
		{
			return Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() != null;
		}
		catch (Throwable x)
		{
			return false;
		}
	}

	/** Wakes the threads waiting on this session's owner for an event to be handled. */
	public void releaseEventLock()
	{
		synchronized (owner)
		{
			owner.notifyAll();
		}
	}

	/** An error in the session; subclasses pass it to their listener. */
	public void onError(int code, String message)
	{
	}

	/** Ends the session: no more pumping, waiting threads are released. */
	public void onShutdown(boolean cancelled)
	{
		shutDown = true;
		pumpEnabled = false;
		if (CURRENT.get() == this)
			CURRENT.remove();
		releaseEventLock();
	}
}
