package ZenteVan;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/**
 * An event that does nothing when dispatched: EventPump posts it to wake an empty event queue.
 */
class NoOpEvent extends AWTEvent implements ActiveEvent {

    NoOpEvent() {
        super(NoOpEvent.class, AWTEvent.RESERVED_ID_MAX + 1);
    }

    @Override
    public void dispatch() {
        // dispatching it is all it is for
    }
}
