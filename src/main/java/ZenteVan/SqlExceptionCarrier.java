package ZenteVan;

import java.sql.SQLException;

/** A throwable that carries the java.sql.SQLException to report for it. */
public interface SqlExceptionCarrier
{
   SQLException getSQLException();
}
