/*
 * Receives an instance's start, then each record's progress, identity, name and labels.
 */
package ZenteVan;

import java.util.Map;

public interface ProgressListener {
  void notifyStart(String instance) throws Exception;

  void notifyRecord(String instance, int progress, String identity, String name, Map<String, String> labels)
      throws Exception;
}
