package ZenteVan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 12 through the driver: a connection opened with Logfile/Verbosity logs its Kerberos failure (Auth, level 3). */
public class LoggingDriverTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String kerberosLog(String verbosity) throws Exception {
        File log = new File(dir.getRoot(), "v" + verbosity + ".log");
        ConnectionSettings2 settings = new ConnectionSettings2("ProjectId=p;AuthScheme=OAuth;OAuthAccessToken=t;KerberosSPN=bigquery.example.com;Logfile="
                + log.getPath() + ";Verbosity=" + verbosity);
        try {
            new GoogleBigQueryConnection(settings).run();
        } catch (Exception expected) {
            // no KDC: the failure is logged before it is thrown
        }
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void verbosityDecidesWhatTheLogfileGets() throws Exception {
        String text = kerberosLog("3");
        assertTrue(text, text.contains("[Auth] "));
        assertFalse(kerberosLog("2").contains("[Auth] "));
    }
}
