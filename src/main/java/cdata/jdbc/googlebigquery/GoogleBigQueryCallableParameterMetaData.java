/*
 * Supplies parameter metadata for callable statements by passing the parameter set straight to
 * ParameterMetaDataImpl, adding no behaviour of its own.
 */
package cdata.jdbc.googlebigquery;

import ZenteVan.ParameterMetaDataImpl;
import ZenteVan.ParameterSet;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class GoogleBigQueryCallableParameterMetaData extends ParameterMetaDataImpl implements ParameterMetaData {
   public GoogleBigQueryCallableParameterMetaData(ParameterSet parameters) throws SQLException {
      super(parameters);
   }
}
