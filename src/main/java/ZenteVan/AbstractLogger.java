/*
 * Filters messages by numeric level and component namespace, formats them, and passes the text to
 * a subclass's write. configure builds the categories map that isLoggable checks together with
 * level and isReady. log, logHexDump and logThrowable each start from appendHeader, stamp the
 * component through withComponent, and swallow exceptions raised while formatting or writing.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractLogger implements Logger2 {

  public AbstractLogger(String runtimeNamespace) {
    componentId = runtimeNamespace;
  }

  /**
   * Example: "-Net" alone has no includes and one exclude, so DEFAULT is assumed and every known
   * category except those matched by the prefix Net becomes loggable. If nothing is included or
   * excluded, the map ends up empty, which isLoggable treats as accepting every namespace.
   */
  public void configure(String configString) {
    String[] entries = StringUtil.split(configString, true, ';');

    ArrayList<String> namespaces = new ArrayList<String>();
    ArrayList<String> excludeNamespaces = new ArrayList<String>();

    boolean defaultSelected = false;

    for (int i = 0; i < entries.length; ++i) {
      String ns = entries[i].trim();

      // A leading minus marks an exclusion; a bare "-" is dropped.
      if (ns.startsWith("-")) {
        String excluded = ns.substring(1);
        if (excluded.length() > 0)
          excludeNamespaces.add(excluded); // remove
        continue;
      }
      if (ns.startsWith("+"))
        ns = ns.substring(1); // add

      // DEFAULT, in any letter case, selects every known category.
      if (StringUtil.equalsIgnoreCase(ns, "DEFAULT"))
        defaultSelected = true;
      else if (ns.length() > 0)
        namespaces.add(ns);
    }

    if (namespaces.size() == 0 && // if namespace is not specified but we have
                                  // negative marks, we will assume DEFAULT to all but the negative
                                  // marked
        excludeNamespaces.size() > 0)
      defaultSelected = true;

    // defaultCategories, when set and non-empty, replaces the full list from Messages.
    String[] ids = defaultCategories != null && defaultCategories.length > 0 ? defaultCategories : Messages.categoryNames();

    if (defaultSelected) {
      for (String id : ids)
        namespaces.add(id);
    } else {
      // Expand wildcards in namespaces
      ArrayList<String> expanded = new ArrayList<String>();
      // An include that matches no known category disappears here.
      for (String ns : namespaces) {
        String[] matches = matchCategories(ns, ids);
        for (String match : matches)
          expanded.add(match);
      }
      namespaces = expanded; // switch to expanded version
    }

    // expand excluded namespaces and remove them from the namespaces list
    ArrayList<String> expandedEx = new ArrayList<String>();
    for (String excludeNs : excludeNamespaces) {
      String[] matches = matchCategories(excludeNs, ids);
      for (String match : matches)
        expandedEx.add(match);
    }
    // now remove all excluded namespaces out of the namespaces list
    ArrayList<String> newNamespaces = new ArrayList<String>();
    // Exclusion compares case-insensitively and keeps the include order.
    for (String includedNs : namespaces) {
      boolean isExcluded = false;
      for (String excludeNs : expandedEx)
        if (StringUtil.equalsIgnoreCase(includedNs, excludeNs)) {
          isExcluded = true;
          break;
        }

      if (!isExcluded)
        newNamespaces.add(includedNs);
    }
    namespaces = newNamespaces;

    // A fresh map replaces any earlier configuration; normalized keys line up with component
    // namespace keys, and duplicate includes collapse to one entry.
    categories = new HashMap<String, String>();
    for (String ns : namespaces) {
      String keyNamespace = StringUtil.normalizeKey(ns);
      categories.put(keyNamespace, ns);
    }
  }

  // Expands a namespace against the known namespaces; a dotted name is taken
  // as it is
  private static String[] matchCategories(String namespace, String[] validNamespaces) {
    if (StringUtil.isNullOrEmpty(namespace))
      return new String[0];

    if (namespace.indexOf(".") != -1) {
      return new String[] {namespace}; // exact match expected
    } else {
      ArrayList<String> matches = new ArrayList<String>();
      for (String ns : validNamespaces) {
        // An undotted name acts as a prefix and can select several categories.
        if (StringUtil.matchesPrefix(ns, namespace, true)) {
          matches.add(ns);
        }
      }

      return matches.toArray(new String[0]);
    }
  }

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public boolean isLoggable(int level, LogComponent component) {
    // Lower numbers rank higher: a message passes only when its level does not exceed the
    // configured one.
    if (level > this.level)
      return false;

    if (!isReady())
      return false;

    if (component == null) // no component: only the level decides
      return true;

    boolean namespaceMatch = false;
    if (categories == null || categories.size() == 0)
      namespaceMatch = true;
    else
      namespaceMatch = categories.containsKey(component.getNamespaceKey());

    return namespaceMatch;
  }

  @Override
  public void log(int level, LogComponent component, String message, Object... argValues) {
    if (!isLoggable(level, component))
      return;

    // Failures while formatting or writing are dropped, so logging never throws to the caller.
    try {
      boolean hasComponent = component != null;
      boolean hasArgs = argValues != null && argValues.length > 0;

      StringBuilder sb = new StringBuilder();

      appendHeader(sb);

      if (hasComponent) {
        component = withComponent(component);
        component.appendTo(sb);
      }
      if (hasArgs) {
        // With no arguments the message is written verbatim, without formatting.
        sb.append(StringUtil.format(message, true, argValues));
      } else
        sb.append(message);

      write(level, sb.toString());
    } catch (Exception e) {

    }
  }

  @Override
  public void logHexDump(int level, LogComponent component, byte[] bytes, int offset, int end) {
    if (!isLoggable(level, component))
      return;

    try {
      int count = 1; // counts to 16 and resets

      StringBuilder sb = new StringBuilder();
      appendHeader(sb);
      sb.append("\r\n");
      boolean first = true;

      int pos = offset;

      // Chunks of at most 4096 bytes are logged separately: 5000 bytes give one chunk of 4096 (256
      // lines of 16) and one of 904.
      while (pos < end) {
        count = 1;

        while (pos < end && count <= 4096) {
          byte b = bytes[pos++];

          // Masking after the shift handles negative bytes: each nibble of -1 masks to 15, so it
          // prints as FF.
          sb.append(hexDigits[(b >> 4) & 0x0F]);
          sb.append(hexDigits[b & 0x0F]);
          sb.append(" ");

          if (count++ % 16 == 0) // newline every 16 bytes
            sb.append("\r\n");
        }

        // Going through log re-checks level and namespace and appends the hex text verbatim.
        log(level, component, sb.toString()); // log what we have

        sb.setLength(0); // reset buffer
        sb.append("\r\n");

        // Renaming happens once, so later chunks carry a single Continued marker.
        if (first && component != null) {
          component = component.withName(component.getName() + " (Continued)");
        }
        first = false;
      }
    } catch (Exception e) {
      // nothing
    }
  }

  @Override
  public void logThrowable(int level, LogComponent component, Throwable t) {
    if (level != 0 && // NOTE: sending an exception with level=0 will
                      // guarantee
        // logging even if the logger is filtered
        !isLoggable(level, component))
      return;

    if (t == null)
      return;

    // Chained errors report themselves through this logger.
    if (t instanceof ErrorChainException) {
      ((ErrorChainException) t).report(this, component);
    } else {
      try {
        String className = t.getClass().getName();
        StringBuilder sb = new StringBuilder();
        appendHeader(sb);
        if (component != null)
          withComponent(component).appendTo(sb);
        // Output is the message, the class name, then the deepest cause's details, separated by
        // CRLF.
        sb.append(StringUtil.errorMessage(t)).append("\r\n").append(className).append("\r\n")
            .append(rootCauseMessage(t));

        // Level 0 skipped isLoggable, so readiness is still checked here.
        if (isReady())
          write(level, sb.toString());
      } catch (Exception e) {
        // it happens
      }
    }
  }

  protected LogComponent withComponent(LogComponent component) {
    // NO_ID as the runtime id leaves components unchanged.
    if (component.getNamespace() == null && // if namespace was not set
        !componentId.equals("NO_ID")) // if the runtime id is set
    {
      component = component.withNamespace(componentId); // then use the runtime id as part
      // of the namespace
    }
    return component;
  }

  protected abstract void write(int level, String message);

  protected abstract boolean isReady();

  protected void appendHeader(StringBuilder sb) {
  }

  protected String rootCauseMessage(Throwable t) {
    // Walks getCause to the end so only the innermost cause is detailed.
    while (t.getCause() != null) {
      t = t.getCause();
    }
    return StringUtil.errorDetails(t);
  }

  private final String componentId;

  protected String[] defaultCategories;

  /**
   * Null or empty disables namespace filtering in isLoggable.
   */
  protected HashMap<String, String> categories;

  protected int level;

  protected static final char[] hexDigits =
      {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
}
