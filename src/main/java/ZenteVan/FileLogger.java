package ZenteVan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The session's log file (Logfile): lines of the levels up to Verbosity and of the LogModules
 * categories. A file that would pass MaxLogFileSize is renamed with the date and time appended to
 * its name and a new one begins; past MaxLogFileCount files, the oldest renamed ones are deleted.
 */
class FileLogger extends LineLogger {
    private static final String STAMP = "yyyyMMdd_HHmmss_SSS";

    private final File file;
    private final long maxSize;
    private final int maxCount;
    private Writer out;

    FileLogger(File file, long maxSize, int maxCount) {
        super("file", "yyyy-MM-dd'T'HH:mm:ss.SSS", null);
        this.file = file.getAbsoluteFile();
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    /** The logger a session's settings ask for, or null when Logfile is empty. */
    static FileLogger create(ConnectionSettings2 props) {
        String path = props.get("Logfile");
        if (StringUtil.isNullOrEmpty(path))
            return null;
        FileLogger logger = new FileLogger(new File(path), toSize(props.get("MaxLogFileSize")), props.getInt("MaxLogFileCount", -1));
        logger.level = props.getVerbosity();
        logger.configure(StringUtil.ifEmpty(props.get("LogModules"), ""));
        return logger;
    }

    /** A size such as "100MB", "10 MB", "512KB" or a count of bytes; 0 (no limit) when empty or not a size. */
    static long toSize(String value) {
        String s = value == null ? "" : value.trim().toUpperCase();
        long unit = 1;
        if (s.endsWith("KB")) unit = 1024L;
        else if (s.endsWith("MB")) unit = 1024L * 1024;
        else if (s.endsWith("GB")) unit = 1024L * 1024 * 1024;
        s = s.replaceAll("[KMG]?B$", "").trim();
        try {
            return Long.parseLong(s) * unit;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void logLine(int order, String message, boolean encrypted) throws Exception {
        synchronized (FileLogger.class) {
            String line = message + System.lineSeparator();
            if (maxSize > 0 && file.length() > 0 && file.length() + line.getBytes(StandardCharsets.UTF_8).length > maxSize)
                rotate();
            onOpen();
            try {
                out.write(line);
            } finally {
                onClose();
            }
        }
    }

    // Renames the full file with the date and time appended, then deletes the oldest renamed files
    // past MaxLogFileCount (the file written counts as one).
    private void rotate() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        long time = System.currentTimeMillis();
        File target;
        do {
            target = new File(file.getParentFile(), base + "_" + new SimpleDateFormat(STAMP).format(new Date(time++)) + ext);
        } while (target.exists());
        if (!file.renameTo(target) || maxCount <= 0)
            return;
        Pattern rotated = Pattern.compile(Pattern.quote(base) + "_\\d{8}_\\d{6}_\\d{3}" + Pattern.quote(ext));
        List<String> names = new ArrayList<String>();
        String[] all = file.getParentFile().list();
        for (String n : all == null ? new String[0] : all)
            if (rotated.matcher(n).matches())
                names.add(n);
        Collections.sort(names);
        for (int i = 0; i < names.size() - (maxCount - 1); i++)
            new File(file.getParentFile(), names.get(i)).delete();
    }

    @Override
    protected void onOpen() throws Exception {
        out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
    }

    @Override
    protected void onClose() throws Exception {
        out.close();
        out = null;
    }
}
