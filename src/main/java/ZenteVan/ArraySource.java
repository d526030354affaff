package ZenteVan;

import java.util.List;

/**
 * An array value of a result column: the metadata of its elements and the elements themselves.
 */
public interface ArraySource {
  ColumnMetadata2 getMetadata() throws Exception;

  List getElements(String from) throws Exception;
}
