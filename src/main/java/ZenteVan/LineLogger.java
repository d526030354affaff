package ZenteVan;

import java.util.Vector;

/**
 * A log that writes whole lines to one destination: its kind, the template of its lines and the
 * listeners told of what it writes are given when it is made. Writers synchronize on lock; the
 * destination is opened and closed through onOpen and onClose.
 */
abstract class LineLogger {
    protected final Object lock = new Object();
    protected final String type;
    protected final String template;
    protected final Vector listeners;

    protected LineLogger(String type, String template, Vector listeners) {
        this.type = type;
        this.template = template;
        this.listeners = listeners;
    }

    /** Writes one line (order: its level; encrypted: the message is already masked). */
    protected abstract void logLine(int order, String message, boolean encrypted) throws Exception;

    /** Opens the destination. */
    protected abstract void onOpen() throws Exception;

    /** Closes the destination. */
    protected abstract void onClose() throws Exception;
}
