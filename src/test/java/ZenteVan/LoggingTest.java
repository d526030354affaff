package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logging and audit: the session's log file from Logfile/Verbosity/LogModules (the logger
 * ConnectionImpl sets when a connection opens), its rotation by MaxLogFileSize and
 * MaxLogFileCount, and AuditMode=start-jobs recording the jobs a query starts, up to AuditLimit.
 */
public class LoggingTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ConnectionSettings2 session(String... values) throws Exception {
        ConnectionSettings2 props = new ConnectionSettings2();
        props.put("Logfile", new File(dir.getRoot(), "driver.log").getPath());
        for (int i = 0; i < values.length; i += 2) {
            props.put(values[i], values[i + 1]);
        }
        props.setLogger(FileLogger.create(props));
        return props;
    }

    @Test
    public void logfileGetsTheLinesOfVerbosityAndLogModules() throws Exception {
        ConnectionSettings2 props = session("Verbosity", "2", "LogModules", "Auth;Retry");
        Logger2 log = props.getLogger();
        log.log(3, Messages.AUTH, "Successfully obtained Kerberos Token. KerberosSPN={0}", "spn");
        log.log(2, Messages.RETRY_ATTEMPT, "Retrying request {0}", 1);
        log.log(1, Messages.EXECUTION, "not a selected module");
        log.logThrowable(1, Messages.AUTH, new SqlException("auth", "bad token"));

        String text = new String(Files.readAllBytes(new File(dir.getRoot(), "driver.log").toPath()), StandardCharsets.UTF_8);
        assertFalse(text, text.contains("Kerberos"));
        assertTrue(text, text.contains("[Retry] Retrying request 1"));
        assertFalse(text, text.contains("not a selected module"));
        assertTrue(text, text.contains("[Auth] ") && text.contains("bad token"));
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[Retry\\].*"));

        assertEquals(null, FileLogger.create(new ConnectionSettings2("Verbosity=3")));
    }

    @Test
    public void rotationKeepsMaxLogFileCountFilesOfMaxLogFileSize() throws Exception {
        Logger2 log = session("Verbosity", "3", "MaxLogFileSize", "1 KB", "MaxLogFileCount", "3").getLogger();
        for (int i = 0; i < 100; i++) {
            log.log(1, Messages.EXECUTION, "line {0} of the log, long enough to fill a kilobyte soon", i);
        }
        String[] names = dir.getRoot().list();
        Arrays.sort(names);
        assertEquals(Arrays.toString(names), 3, names.length);
        assertEquals("driver.log", names[0]);
        assertTrue(names[1], names[1].matches("driver_\\d{8}_\\d{6}_\\d{3}\\.log"));
        assertTrue(names[2], names[2].matches("driver_\\d{8}_\\d{6}_\\d{3}\\.log"));
        for (String name : names) {
            assertTrue(name, new File(dir.getRoot(), name).length() <= 1024);
        }
        String last = new String(Files.readAllBytes(new File(dir.getRoot(), "driver.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(last, last.contains("line 99 "));
    }

    @Test
    public void auditModeStartJobsRecordsTheStartedJobs() throws Exception {
        BigQueryCommandsTest.start();
        try {
            TableStore store = new TableStore();
            for (int i = 0; i < 3; i++) {
                BigQueryCommandsTest.Context context = new BigQueryCommandsTest.Context(
                        "Query", "SELECT id FROM ds.people WHERE id = " + (i % 2 + 1), "useLegacySql", "false", "DatasetId", "ds");
                AuditLog audit = new AuditLog(store, "start-jobs", 2);
                audit.setQuery("query " + i);
                context.setAttribute("bigqueryaudit", audit);
                new QueryJob().execute(context);
            }
            ResultCursor rows = store.openTable(ConnectionHandle2.parse("AuditJobs#TEMP").build());
            assertEquals(2, rows.getRowCount());
            assertTrue(rows.next());
            assertEquals("query 1", rows.getValue(1));
            assertEquals("proj", rows.getValue(2));
            assertEquals("US", rows.getValue(3));
            assertFalse(String.valueOf(rows.getValue(4)).isEmpty());
            assertTrue(rows.next());
            assertEquals("query 2", rows.getValue(1));

            TableStore none = new TableStore();
            new AuditLog(none, "", 1000).recordJob("proj", "job", "US");
            assertFalse(none.tableExists(ConnectionHandle2.parse("AuditJobs#TEMP").build()));
        } finally {
            BigQueryCommandsTest.stop();
        }
    }
}
