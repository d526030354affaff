/*
 * Rebuilds data source objects from a JNDI Reference produced by
 * GoogleBigQueryDataSource.getReference. It reads the stored class name and URL, requires both to
 * be present and the URL to be non-empty, and returns a plain or pooled data source depending on
 * which known class name matches. Every other outcome raises an exception from BigQueryExceptions,
 * and the name, context and environment arguments are not used.
 */
package cdata.jdbc.googlebigquery;

import ZenteVan.BigQueryExceptions;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class GoogleBigQueryDataSourceObjectFactory implements ObjectFactory {
   /**
    * Exact class names compared with the stored reference; a subclass name matches neither and is
    * rejected.
    */
   public static final String DATA_SOURCE = GoogleBigQueryDataSource.class.getName();
   public static final String POOLED_DATA_SOURCE = GoogleBigQueryConnectionPoolDataSource.class.getName();

   @Override
   public Object getObjectInstance(Object refObject, Name name, Context context, Hashtable environment) throws Exception {

      final Reference reference = (Reference) refObject;

      // RETRIEVE CLASS NAME
      RefAddr classNameRefAddr = reference.get(GoogleBigQueryDataSource.REF_NAME_CLASS);

      if (null != classNameRefAddr && null != classNameRefAddr.getContent()) {
         // RETRIEVE URL
         RefAddr refAddr = reference.get(GoogleBigQueryDataSource.REF_NAME_URL);

         // An empty URL is rejected here as well as a missing one, so a data source is never
         // rebuilt without a URL.
         if (null != refAddr && null != refAddr.getContent() && ((String)refAddr.getContent()).length() != 0) {
            String className = (String) classNameRefAddr.getContent();
            if (DATA_SOURCE.equals(className)) {
               return new GoogleBigQueryDataSource((String) refAddr.getContent());
            } else if (POOLED_DATA_SOURCE.equals(className)) {
               return new GoogleBigQueryConnectionPoolDataSource((String) refAddr.getContent());
            } else
               throw BigQueryExceptions.createException("Invalid GoogleBigQueryDataSource Reference.");

         } else {
            throw BigQueryExceptions.createException("Invalid url connection string of DataSource Reference.");
         }
      } else {
         throw BigQueryExceptions.createException("Invalid class name of the DataSource Reference.");
      }
   }
}
