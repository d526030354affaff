package ZenteVan;

public class StringUtil2 {

  public static int compareIgnoreCase(String a, String b) {
    if (a == null) {
      return (b == null) ? 0 : -1;
    }
    if (b == null) {
      return 1;
    }
    return String.CASE_INSENSITIVE_ORDER.compare(a, b);
  }

  public static int compareStrings(String a, String b) {
    if (a == null) {
      return (b == null) ? 0 : -1;
    }
    if (b == null) {
      return 1;
    }
    return a.compareTo(b);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return (compareIgnoreCase(a, b) == 0);
  }

  public static boolean isEmpty(String value) {
    return (value == null || value.length() == 0);
  }

  public static boolean isSimpleType(TypeSpec type) {
    return (!type.isArray() && !type.isStruct());
  }

  public static boolean containsValue(String[] values, String target) {
    return containsValueMatching(values, target, true);
  }

  public static boolean containsValueMatching(String[] values, String target, boolean ignoreCase) {
    if (values == null || target == null) {
      return false;
    }
    for (String str : values) {
      boolean matches = (ignoreCase && equalsIgnoreCase(str, target)) || (!ignoreCase && str != null && str.equals(target));

      if (matches) {
        return true;
      }
    } 
    return false;
  }

  /** True when both are null or both hold the same text (case counts). */
  public static boolean equal(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
