package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnectionPoolDataSource;
import cdata.jdbc.googlebigquery.GoogleBigQueryDataSource;
import cdata.jdbc.googlebigquery.GoogleBigQueryDataSourceObjectFactory;
import cdata.jdbc.googlebigquery.GoogleBigQueryPooledConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;

import org.junit.Test;

/** Job 1's other starts: data sources through a JNDI Reference, and a pooled connection's events. */
public class DataSourceTest {
    private static final String URL = "jdbc:googlebigquery:ProjectId=proj;AuthScheme=OAuth;OAuthAccessToken=token";

    @Test
    public void aReferenceComesBackAsTheSameDataSourceAndReachesTheDriver() throws Exception {
        for (GoogleBigQueryDataSource source : new GoogleBigQueryDataSource[] { new GoogleBigQueryDataSource(URL),
                new GoogleBigQueryConnectionPoolDataSource(URL) }) {
            Object back = new GoogleBigQueryDataSourceObjectFactory().getObjectInstance(source.getReference(), null, null, null);
            assertEquals(source.getClass(), back.getClass());
            assertEquals(URL, ((GoogleBigQueryDataSource) back).getUrl());
            try (Connection refused = ((DataSource) back).getConnection()) {
                fail("connected without a licence");
            } catch (SQLException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("NOT LICENSED"));
            }
        }
    }

    @Test
    public void closingAHandleTellsThePoolOnceAndTheNextHandleWorks() throws Exception {
        GoogleBigQueryPooledConnection pooled = new GoogleBigQueryPooledConnection(
                new GoogleBigQueryConnection(new ConnectionSettings2(URL.substring("jdbc:googlebigquery:".length()))));
        final AtomicInteger closed = new AtomicInteger();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                closed.incrementAndGet();
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        Connection handle = pooled.getConnection();
        handle.close();
        handle.close();
        assertEquals(1, closed.get());
        assertTrue(handle.isClosed());
        try {
            handle.createStatement();
            fail("a closed handle was used");
        } catch (SQLException expected) {
        }
        assertTrue(!pooled.getConnection().isClosed());
        pooled.close();
    }

    @Test
    public void theConnectionStringRules() throws Exception {
        ConnectionSettings2 settings = new ConnectionSettings2(" projectid = p1 ;;DatasetId='a;b=''c''';PROJECTID=p2");
        assertEquals("p2", settings.get("ProjectId"));
        assertEquals("a;b='c'", settings.get("datasetid"));
        assertEquals("Streaming", settings.get("InsertMode"));
        try {
            new ConnectionSettings2("ProjectId='unclosed");
            fail("an unclosed quote was taken");
        } catch (SqlException expected) {
        }
    }
}
