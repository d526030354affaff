package ZenteVan;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQL functions an application registers with the driver
 * (GoogleBigQueryConnection.registerFunction), found by name when a query calls them.
 */
public interface FunctionRegistry {
  /** The registered functions, by upper-case name. */
  Map<String, FunctionDef> REGISTERED = new ConcurrentHashMap<String, FunctionDef>();

  static void register(FunctionDef definition) throws Exception {
    if (definition == null || definition.getName() == null || definition.getName().trim().length() == 0) {
      throw new IllegalArgumentException("The function definition must have a name.");
    }
    REGISTERED.put(definition.getName().trim().toUpperCase(Locale.ROOT), definition);
  }

  /** The registered function of that name (ignoring case), or null. */
  static FunctionDef find(String name) {
    return name == null ? null : REGISTERED.get(name.trim().toUpperCase(Locale.ROOT));
  }
}
