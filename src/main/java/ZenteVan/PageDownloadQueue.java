/*
 * Buffers downloaded row pages between producer threads and a consumer, with a cap on how many
 * pages may wait in the queue. A producer takes a ResultSink from acquire, fills it, and hands it
 * back through release or tryRelease, which append it to the pending queue. The consumer drains
 * that queue with nextPage and returns used sinks through recycle so acquire can reuse them.
 * queueLock guards the free list and pendingLock guards the pending queue, and initialize must run
 * before any of these calls. Nothing here calls notify, so every wait on pendingLock simply times
 * out after 20 ms and rechecks.
 */
package ZenteVan;

import java.util.HashMap;
import java.util.LinkedList;

public class PageDownloadQueue implements PageSource {
    private final Object queueLock = new Object();
    private final Object pendingLock = new Object();

    private LinkedList freeItems;
    private LinkedList queuedPages;
    private final int capacity;
    private String[] columnNames;
    private boolean finished = false;
    private HashMap<String, Integer> columnIndex;
    private final ConnectionSettings2 logger;
    private int groupCount;
    private int[] offsets = null;

    public PageDownloadQueue(int capacity, ConnectionSettings2 logger) {
        // A zero or negative capacity falls back to 500.
        this.capacity = (capacity > 0) ? capacity : 500;
        this.logger = logger;
    }

    public boolean isInitialized() {
        return queuedPages != null;
    }

    public void initialize(int totalColumns, String[] columnNames) throws SqlException {
        freeItems = new LinkedList();
        this.columnNames = columnNames;
        final int colCount = this.columnNames.length;
        columnIndex = new HashMap<String, Integer>();
        for (int i = 0; i < colCount; i++) {
            // Keys are lower-cased, and if two names are duplicates the later index wins.
            columnIndex.put(this.columnNames[i].toLowerCase(), Integer.valueOf(i));
        }

        if (colCount > 0) {
            // Integer division drops any leftover columns: 14 total columns over 4 names gives 3
            // groups with offsets 0, 4 and 8.
            groupCount = totalColumns / colCount;
            offsets = new int[groupCount];
            for (int i = 0; i < groupCount; i++) {
                offsets[i] = i * colCount;
            }
        } else {
            groupCount = 0;
        }

        // The pending queue is created last, so isInitialized only reports true once the index and
        // offsets are already set.
        queuedPages = new LinkedList();
    }

    public void setFinished() {
        finished = true;
    }

    public ResultSink acquire() throws SqlException {
        synchronized (queueLock) {
            if (freeItems.size() == 0) {
                return new RowPage(this, columnNames, columnIndex,
                        groupCount, offsets);
            } else {
                // A reused sink is closed before it is handed out again.
                ResultSink rs = (ResultSink) freeItems.poll();
                rs.close();
                return rs;
            }
        }
    }

    public void release(ResultSink rs) throws SqlException {
        throttle();
        synchronized (pendingLock) {
            enqueue(rs);
        }
    }

    /**
     * Returns false when the sink was enqueued and true when it was dropped. The timeout is
     * checked only after throttle has finished blocking, so with waitTimeout 100 and a 250 ms wait
     * the method returns true without enqueuing; a timeout of zero or less always enqueues.
     */
    public boolean tryRelease(ResultSink rs, int waitTimeout) {
        long start = System.currentTimeMillis();
        throttle();
        long duration = System.currentTimeMillis() - start;
        if (waitTimeout <= 0 || duration <= waitTimeout) {
            synchronized (pendingLock) {
                enqueue(rs);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Page nextPage(int waitTimeout) throws SqlException {
        final long startTick = System.currentTimeMillis();

        while (true) {
            Page sp = pollPage();
            // Pages still queued are returned before the finished flag ends the loop with null.
            if (sp != null || finished) {
                return sp;
            } else if (waitTimeout == 0) {
                return null;
            } else if (waitTimeout > 0 &&
                    (System.currentTimeMillis() - startTick) > waitTimeout) {
                return null;
            } else {
                synchronized (pendingLock) {
                    waitFor(pendingLock, 20);
                }
            }
        }
    }

    @Override
    public boolean hasPages() throws SqlException {
        synchronized (pendingLock) {
            // Before initialize there is no queue, so this reports no pages instead of failing.
            if (queuedPages == null) {
                return false;
            }
            return queuedPages.size() > 0;
        }
    }

    @Override
    public void recycle(ResultSink rs) throws SqlException {
        synchronized (queueLock) {
            freeItems.add(rs);
        }
    }

    @Override
    public void clear() throws SqlException {
        // The two locks are taken one after the other and never nested.
        synchronized (queueLock) {
            if (freeItems != null) {
                freeItems.clear();
            }
        }

        synchronized (pendingLock) {
            if (queuedPages != null) {
                queuedPages.clear();
            }
        }
    }

    private Page pollPage() {
        synchronized (pendingLock) {
            if (queuedPages.size() == 0) {
                return null;
            } else {
                // Pages come out in the order they were queued.
                return (Page) queuedPages.poll();
            }
        }
    }

    private void enqueue(ResultSink rs) {
        queuedPages.add(rs);
    }

    // Blocks while the queue holds capacity pages or more, logging suspend and resume.
    private void throttle() {
        final int maxLength = capacity;
        boolean needLog = false;
        final StringBuilder sb = new StringBuilder();

        while (true) {
            // The suspend message is logged once, on the first wait, and the resume message once,
            // when the queue drops below capacity.
            if (queuedPages.size() < maxLength) {
                if (needLog) {
                    sb.setLength(0);
                    sb.append("[Download resume] ")
                            .append(queuedPages.size()).append("/")
                            .append(maxLength).append("(pages)");
                    logger.getLogger().log(
                            5, Messages.COMPONENT_ID, sb.toString());
                }
                break;
            }

            synchronized (pendingLock) {
                waitFor(pendingLock, 20);
            }

            if (!needLog) {
                needLog = true;
                sb.setLength(0);
                sb.append("[Download suspend] ")
                        .append(queuedPages.size()).append("/")
                        .append(maxLength).append("(pages)");
                logger.getLogger().log(
                        5, Messages.COMPONENT_ID, sb.toString());
            }
        }
    }

    private void waitFor(Object o, int timeout) {
        try {
            // Callers must hold o's monitor, as nextPage and throttle do. An interrupt ends the
            // wait early and is handed to restoreInterrupt instead of being thrown.
            o.wait(timeout);
        } catch (InterruptedException ie) {
            ResourceScope.restoreInterrupt(ie);
        }
    }
}
