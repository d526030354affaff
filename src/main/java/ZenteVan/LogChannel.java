/*
 * Treats the info, error and warning levels as readable and writable values. setValue records the
 * latest message for a level and writes it to the context's log under the component's name.
 * getValue returns the last recorded message, and getKeys lists the three level names.
 */
package ZenteVan;

import java.util.Vector;

class LogChannel extends LogBase {

    public static String LOG_NAME = "_log";

    Log log = null;

    ExecutionContext5 context = null;

    String infoMessage = "";

    String errorMessage = "";

    String warningMessage = "";

    public LogChannel(ExecutionContext5 context) {
        name = LOG_NAME;
        this.context = context;
    }

    @Override
    public LogTarget withPattern(String fileName, boolean append) {
        // Ignores both arguments and returns this same channel.
        return this;
    }

    @Override
    public String getValue(String level, boolean doAll) {

        // Level names match regardless of case, and any other name returns null.
        if (level.toLowerCase().equals("info"))
            return infoMessage;
        else if (level.toLowerCase().equals("error"))
            return errorMessage;
        else if (level.toLowerCase().equals("warning"))
            return warningMessage;
        else
            return null;

    }

    @Override
    public void setValue(String level, String message) {

        // The log is fetched from the context on the first write and kept; while the context has
        // none, the message is dropped and not recorded either.
        if (log == null) {
            log = context.log;
        }

        if (log == null)
            return;


        if (level.toLowerCase().equals("info")) {
            infoMessage = message;
            log.write(context.component.name, "info", message);

        }
        else if (level.toLowerCase().equals("error")) {
            errorMessage = message;
            log.write(context.component.name, "error", message);
        }
        else if (level.toLowerCase().equals("warning")) {
            warningMessage = message;
            log.write(context.component.name, "warning", message);
        }
    }

    @Override
    public java.util.Vector getKeys(String name, boolean doAll) {
        Vector levels = new Vector();
        levels.add("error");
        levels.add("info");
        levels.add("warning");
        return levels;
    }
}
