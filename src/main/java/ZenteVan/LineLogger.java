package ZenteVan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A log that writes whole lines to one destination: its kind, the template of its lines (the
 * SimpleDateFormat pattern of the time each line begins with; empty: none) and the listeners told
 * of what it writes are given when it is made. Writers synchronize on lock; the destination is
 * opened and closed through onOpen and onClose.
 */
abstract class LineLogger extends AbstractLogger {
    protected final Object lock = new Object();
    protected final String type;
    protected final String template;
    protected final Vector listeners;

    protected LineLogger(String type, String template, Vector listeners) {
        super("NO_ID");
        this.type = type;
        this.template = template;
        this.listeners = listeners;
    }

    @Override
    protected void write(int level, String message) {
        try {
            logLine(level, message, false);
        } catch (Exception e) {
            LogScope.logException(e);
        }
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected void appendHeader(StringBuilder sb) {
        if (template != null && template.length() > 0)
            sb.append(new SimpleDateFormat(template).format(new Date())).append(' ');
    }

    /** Writes one line (order: its level; encrypted: the message is already masked). */
    protected abstract void logLine(int order, String message, boolean encrypted) throws Exception;

    /** Opens the destination. */
    protected abstract void onOpen() throws Exception;

    /** Closes the destination. */
    protected abstract void onClose() throws Exception;
}
