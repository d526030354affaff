package ZenteVan;

import java.sql.Connection;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import cdata.jdbc.googlebigquery.GoogleBigQueryDriver;

/**
 * The driver jar's start: shows the connection-string builder window over the property table;
 * its test connects through the driver (licence check included) and runs testConnection.
 */
public class ConnectionStringBuilder {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Google BigQuery JDBC Connection String Builder");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new ParamTableView(new ParamTableModel(ConnectionPropertyMetadata3.INSTANCE),
                    ConnectionStringBuilder::testConnection));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    static void testConnection(String url) throws Exception {
        try (Connection connection = new GoogleBigQueryDriver().connect(url, new Properties())) {
            ((GoogleBigQueryConnection) connection).testConnection();
        }
    }
}
