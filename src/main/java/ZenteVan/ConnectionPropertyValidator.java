/*
 * Checks client-info property names against a set of known names and rejects an unknown one with
 * the exception JDBC defines for setClientInfo failures.
 */
package ZenteVan;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Validate the properties passed into setClientInfo
 */
public class ConnectionPropertyValidator {

    protected ConnectionPropertyValidator() { }

    
    protected void checkPropertyKnown(HashSet propertiesMap, String propertyName) throws SQLException {
        if(!propertiesMap.contains(propertyName)) {
            String failureReason = MessageFormatter.format(MessageUtil.bundle, "'{0}' is not a valid connection property.", new String[] {propertyName});
            Hashtable<String, ClientInfoStatus> failedPropertyMap = new Hashtable<String, ClientInfoStatus>();
            failedPropertyMap.put(propertyName, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
            // Uses SQLSTATE 08001 and a one-entry map that marks the property as
            // REASON_UNKNOWN_PROPERTY, so callers can read which property failed.
            throw new SQLClientInfoException(failureReason, "08001", failedPropertyMap);
        }
    }
    
}
