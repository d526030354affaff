package ZenteVan;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

/**
 * Pumps pending AWT events for a session, either straight from the system
 * event queue or through a {@link PumpEventQueue} pushed on top of it.
 */
class EventPump {
    /** The event queue events are pumped from */
    public static EventQueue eventQueue = null;

    /** The event dispatch thread */
    public static Thread dispatchThread = null;

    /** The current operation mode */
    public static int mode = BaseSession.detectMode();

    /**
     * Sets up the event queue on the first call; later calls process
     * the pending events.
     */
    public static void pumpEvents(BaseSession session) {
	// See if we have an event queue to work with
	if (eventQueue == null) {
	    // The first call only sets up the queue and pumps nothing. Events are processed from the
	    // second call on.
	    EventQueue sysQ = null;
	    try {
		sysQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
	    } catch (Throwable x) {/* ignore */}

	    // If we found no system queue, disable this method
	    if (sysQ == null) {
		session.setPumpEnabled(false);
		return;
	    }

	    if (mode == 1) {
		// Use the system queue directly
		eventQueue = sysQ;
	    } else {
		if (EventQueue.isDispatchThread()) {
		    dispatchThread = Thread.currentThread();
		}

		// If none of these hold, eventQueue stays null, and the next call tries the setup again.
		if (session.hasPendingEvents() || dispatchThread != null
		    || EventQueue.isDispatchThread()) {
		    eventQueue = new PumpEventQueue();
		    sysQ.push(eventQueue);
		}
	    }
	    return;
	}

	// Process the events
	if (mode == 1) {
	    // In mode 1, each call dispatches at most one event. The event lock is released in the
	    // finally block even when dispatch throws, but only when an event was pending.
	    if (eventQueue.peekEvent() != null) {
		try {
		    // Dispatch a single event to its source
		    AWTEvent evt = eventQueue.getNextEvent();
		    Object src = evt.getSource();
		    if (src instanceof Component) {
			((Component)src).dispatchEvent(evt);
		    } else if (src instanceof MenuComponent) {
			((MenuComponent)src).dispatchEvent(evt);
		    }
		} catch (Throwable x) {
		    return;
		} finally {
		    session.releaseEventLock();
		}
		return;
	    }
	} else {
	    // Outside mode 1, events are processed only on the dispatch thread. All pending events are
	    // drained; if none are pending, a no-op event is posted instead.
	    if ((dispatchThread != null) || EventQueue.isDispatchThread()) {
		try {
		    if (eventQueue.peekEvent() != null) {
			/* Process all the events in the queue */
			while (eventQueue.peekEvent() != null) {
			    ((PumpEventQueue)eventQueue).dispatchEvent(eventQueue.getNextEvent());
			}
		    } else {
			/* Nothing pending: post a wake-up event */
			eventQueue.postEvent(wakeupEvent);
		    }
		} catch (Throwable x) { /* ignore */ }
	    }
	}
    }

    /** The no-op wake-up event */
    private static final AWTEvent wakeupEvent = new NoOpEvent();
}
