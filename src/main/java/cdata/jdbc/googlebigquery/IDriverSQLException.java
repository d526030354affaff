package cdata.jdbc.googlebigquery;

/** Marks the java.sql.SQLExceptions the driver makes from its own error chains. */
public interface IDriverSQLException
{
}
