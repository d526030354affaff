package ZenteVan;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLNonTransientException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.List;

public class BigQueryExceptions {

	// ----------------------------------------------------------------------------

	private static SqlExceptionFactory handler = new SqlExceptionFactory2();

	/**
	 * Replaces the factory that builds the chained next exception. Null turns that chaining off.
	 */
	public static void setHandler(SqlExceptionFactory handler) {
		BigQueryExceptions.handler = handler;
	}

	// ------------------------------------------------------------

	/** Chains the given warnings to the existing warning */
	public static SQLWarning chainWarnings(SQLWarning w, List<WarningInfo> warnings) {
		// Find the existing last warning
		SQLWarning ow = w;
		// Walks to the tail so the new warnings go after any already chained. A null w leaves ow
		// null.
		while (ow != null) {
			SQLWarning next = ow.getNextWarning();
			if (next == null) {
				break;
			}
			ow = next;
		}
		// Add all warnings to the existing one (for loop for the order reason)
		if (warnings != null) {
			for (int i = 0; i < warnings.size(); i++) {
				WarningInfo sw = warnings.get(i);
				SQLWarning nw = new SQLWarning(sw.getReason(), sw.getSqlState(), sw.getVendorCode(), sw.getCause());
				if (ow != null) {
					ow.setNextWarning(nw);
				} else {
					// With no existing chain, the first new warning becomes the head that is
					// returned.
					w = nw;
				}
				ow = nw;
			}
		}
		return w;
	}

	/**
	 * The whole pattern, placeholders included, is lower-cased before it is applied.
	 */
	public static String toJdbcUrl(String url) throws SQLException {
		return StringUtil.applyPattern(url, ProviderRegistry.settings.getString(ConnectionSetting.JdbcDbUrlPattern, "${Server}:${Port}/${Database}").toLowerCase());
	}

	// ------------------------------------------------------------
	
	private static SQLException convertError(ErrorChainException e, ErrorInfo2 ei) {
		// Error types not listed in the switch give null, so the caller moves on to the next error
		// info.
		SQLException res = null;
		ErrorDetails ed = ExceptionFactory.getDetails(ei, e);
		if (ed != null) {
			switch (ed.type) {
				case 1: {
					res = new SQLClientInfoException(ed.message, ed.sqlState, ed.vendorCode, new HashMap<String, ClientInfoStatus>(), e); // failedProperties
					break;
				}
				case 2:
				case 7: {
					res = new SQLNonTransientException(ed.message, ed.sqlState, ed.vendorCode, e);
					break;
				}
				case 8: {
					res = new SQLDataException(ed.message, ed.sqlState, ed.vendorCode, e);
					break;
				}
				case 9:
				case 10: {
					res = new SQLException(ed.message, ed.sqlState, ed.vendorCode, e);
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Creates an SQL error from the given error as a parameter.
	 * Integrates the error code to the error.
	 * 
	 * @param ex the derived exception from which details will be extracted
	 * @return the database-specific exception
	 */
	public static SQLException toSQLException(Exception ex) {
		if (ex == null) {
			return null;
		}
		// Extract details from the exception and wrap it to the SQL
		String sqlMessage = null;
		int sqlCode = 0;
		
		// Extract the detail from the exception
		Throwable t = ex;
		SQLException next = null ;
		SQLException sql = null;
		ErrorChainException de = null;
		// Walks the cause chain. The first convertible ErrorChainException or carried SQLException
		// ends the search. An SqlException only sets the code used by the fallback.
		do {
			if (t instanceof ErrorChainException) {
				de = (ErrorChainException)t;
				sqlCode = de.getErrorCode();

				for (ErrorInfo2 ei: de.getErrors()) {
					sql = convertError(de, ei);
					if (sql != null) {
						break;
					}
				}
				if (sql != null) {
					break;
				}
			} else if (t instanceof SqlExceptionCarrier) {
				sql = ((SqlExceptionCarrier)t).getSQLException();
				break;
			} else if (t instanceof SqlException) {
				try {
					sqlCode = StringUtil.parseInt(((SqlException)t).getCode(), 0);
				} catch (NumberFormatException e) {
					// Should never happen (integer conversion from a string)
				}
			}
			
			t = t.getCause();
		} while (t != null);

		// The exception was not completed - it may be a not supported exception or whatever - use the default
		if (sql == null) {
			// The fallback uses the last code found in the chain. It keeps the next exception only
			// from a top-level SQLException.
			if (ex instanceof SQLException) {
				sqlMessage = ex.getMessage();
				if (((SQLException)ex).getNextException() != null) {
					next = ((SQLException)ex).getNextException();
				}
			} else {
				sqlMessage = ex.toString();
			}
			sql = newSQLException(sqlMessage, sqlCode);
		}
		
		// The handler result is chained only when an ErrorChainException was seen and no next
		// exception was already taken. de is the last one seen.
		if ((handler != null) && (de != null) && (next == null)) {
			next = handler.toSqlException(de);
		}
		
		// Set the next exception (if any)
		if (next != null) {
			sql.setNextException(next);
		}
		
		return sql;
	}

	////////////////////////////////////////////////////////////////////////////

	public static SQLException createException(String message) {
		return newSQLException(message, 0);
	}

	public static SQLException newSQLException(String message, int code) {
		// Every generic error carries SQL state HY000.
		return new SQLException(message, "HY000", code);
	}

	/**
	 * Unchecked cast. A wrong T shows up as a ClassCastException at the caller.
	 */
	public static <T> T unwrap(Object anObject) {
		if (anObject == null) {
			return null;
		}
		if (anObject instanceof ProxyWrapper) {
			return ((ProxyWrapper)anObject).getImpl();
		} else {
			return (T)anObject;
		}
	}

	public static boolean isWrapperFor(Object anObject, Class<?> iface) {
		if (anObject == null) {
			return false;
		}
		if (iface.isInstance(anObject)) {
			return true;
		}
		if (anObject instanceof ProxyWrapper) {
			return ((ProxyWrapper)anObject).isProxyFor(iface);
		}
		return false;
	}
}
