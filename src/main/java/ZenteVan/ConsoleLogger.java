/*
 * Writes each non-null log message as its own line on standard output. Opening and closing need no
 * work.
 */
package ZenteVan;

import java.util.Vector;

class ConsoleLogger extends LineLogger {
    public ConsoleLogger(String type, String template, Vector listener) {
        super(type, template, listener);
    }

    @Override
    protected void logLine(int order, String message, boolean encrypted)
            throws Exception {
        // Holding the shared lock keeps lines from concurrent callers from interleaving.
        synchronized (this.lock) {
            if ((message != null) && (System.out != null)) {
                System.out.println(message);
            }
        }
    }

    @Override
    protected void onOpen() throws Exception {
    }

    @Override
    protected void onClose() throws Exception {
    }
}
