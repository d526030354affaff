package ZenteVan;

/** The area an error record (ErrorInfo2) belongs to; ErrorInfo2.categoryForCode maps code groups onto it. */
public enum ErrorCategory
{
   RSB,
   CORE,
   DATA_SOURCE,
   TCP,
   TLS,
   OAUTH,
   HTTP,
   SQL,
   STMT,
   STORAGE,
   METADATA,
   BULK
}
