package ZenteVan;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * The event queue EventPump pushes on top of the system queue: it lets the pump dispatch the
 * events it takes from the queue itself.
 */
class PumpEventQueue extends EventQueue {

    @Override
    public void dispatchEvent(AWTEvent event) {
        super.dispatchEvent(event);
    }
}
