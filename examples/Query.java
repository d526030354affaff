import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import ZenteVan.ConnectionSettings2;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Runs one SQL statement on a connection opened behind the licence check, from the settings the
 * driver parses out of the same connection string, and prints the rows (or the update count).
 */
public class Query {
    public static void main(String[] args) throws Exception {
        ConnectionSettings2 settings = new ConnectionSettings2(args[0]);
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(settings);
                Statement stmt = conn.createStatement()) {
            if (!stmt.execute(args[1])) {
                System.out.println(stmt.getUpdateCount() + " row(s) affected");
                return;
            }
            try (ResultSet rs = stmt.getResultSet()) {
                ResultSetMetaData meta = rs.getMetaData();
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    line.append(i > 1 ? "\t" : "").append(meta.getColumnLabel(i));
                }
                System.out.println(line);
                while (rs.next()) {
                    line.setLength(0);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        line.append(i > 1 ? "\t" : "").append(rs.getString(i));
                    }
                    System.out.println(line);
                }
            }
        }
    }
}
