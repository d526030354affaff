package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The string and number helper the whole driver calls: emptiness and defaults, null-safe
 * comparisons, conversions between text, numbers and booleans, splitting and joining,
 * URL/Base64/JSON encoding, and a few small system helpers the callers look for here.
 */
public class StringUtil {

  public static final String CHARSET = "UTF-8";
  public static final String DEFAULT_CHARSET = CHARSET;

  // ---------------------------------------------------------------- emptiness and defaults

  public static boolean isNullOrEmpty(String value) {
    return StringUtil2.isEmpty(value);
  }

  public static boolean isEmpty(String value) {
    return isNullOrEmpty(value);
  }

  public static boolean K(String value) {
    return isNullOrEmpty(value);
  }

  public static boolean isBlank(String value) {
    return value == null || value.trim().length() == 0;
  }

  public static boolean hasText(String value) {
    return !isBlank(value);
  }

  /** The value, or the default when the value is null or empty. */
  public static String orDefault(String value, String defaultValue) {
    return isNullOrEmpty(value) ? defaultValue : value;
  }

  public static String valueOrDefault(String value, String defaultValue) {
    return orDefault(value, defaultValue);
  }

  public static String defaultIfEmpty(String value, String defaultValue) {
    return orDefault(value, defaultValue);
  }

  public static String ifEmpty(String value, String defaultValue) {
    return orDefault(value, defaultValue);
  }

  public static String firstNonEmpty(String value, String defaultValue) {
    return orDefault(value, defaultValue);
  }

  public static String coalesce(String value, String defaultValue) {
    return orDefault(value, defaultValue);
  }

  public static String k(String value, String defaultValue) {
    return orDefault(value, defaultValue);
  }

  /** Throws when a required value is null or empty. */
  public static void requireValue(String value) throws SqlException {
    if (isNullOrEmpty(value)) {
      throw new SqlException("327683", "A required value is missing.");
    }
  }

  /** The value, or the default only when the value is null. */
  public static String defaultIfNull(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  // ---------------------------------------------------------------- comparisons

  /** Null-safe comparison that ignores case; the many names below are the same test. */
  public static boolean equalsIgnoreCase(String a, String b) {
    return StringUtil2.equalsIgnoreCase(a, b);
  }

  public static boolean o(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equals(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean isEqual(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean areEqual(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean textEquals(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equalsText(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean sameText(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean matches(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean namesEqual(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean sameName(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean namesMatch(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equalsName(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean matchesName(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean matchesIgnoreCase(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  /** Null-safe exact (case-sensitive) comparison. */
  public static boolean isSame(String a, String b) {
    return StringUtil2.compareStrings(a, b) == 0;
  }

  public static boolean equalsNullSafe(String a, String b) {
    return isSame(a, b);
  }

  /**
   * Compares a from index aFrom with b from index bFrom, ignoring case: the offsets skip a
   * leading marker ('@', '?') on either name.
   */
  public static boolean matches(String a, int aFrom, String b, int bFrom) {
    if (a == null || b == null) {
      return a == b;
    }
    if (aFrom > a.length() || bFrom > b.length()) {
      return false;
    }
    return equalsIgnoreCase(a.substring(aFrom), b.substring(bFrom));
  }

  public static int compare(String a, String b, boolean ignoreCase) {
    return ignoreCase ? StringUtil2.compareIgnoreCase(a, b) : StringUtil2.compareStrings(a, b);
  }

  public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
    if (value == null || prefix == null) {
      return false;
    }
    return value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean f(String value, String prefix, boolean ignoreCase) {
    return startsWith(value, prefix, ignoreCase);
  }

  public static boolean matchesPrefix(String value, String prefix, boolean ignoreCase) {
    return startsWith(value, prefix, ignoreCase);
  }

  public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
    if (value == null || suffix == null) {
      return false;
    }
    return value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** Whether text holds part, ignoring case when asked. */
  public static boolean contains(String text, String part, boolean ignoreCase) {
    if (text == null || part == null) {
      return false;
    }
    if (!ignoreCase) {
      return text.contains(part);
    }
    return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
  }

  public static boolean contains(String text, String part) {
    return contains(text, part, false);
  }

  public static boolean containsText(String text, String part, boolean ignoreCase) {
    return contains(text, part, ignoreCase);
  }

  public static boolean containsText(String text, String part) {
    return contains(text, part, false);
  }

  public static boolean containsIgnoreCase(String text, String part) {
    return contains(text, part, true);
  }

  public static boolean containsIgnoreCase(String text, String part, boolean ignoreCase) {
    return contains(text, part, ignoreCase);
  }

  /** Whether text holds word as a whole word (not inside a longer identifier). */
  public static boolean containsWord(String text, String word, boolean ignoreCase) {
    if (text == null || isNullOrEmpty(word)) {
      return false;
    }
    String t = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
    String w = ignoreCase ? word.toLowerCase(Locale.ROOT) : word;
    int from = 0;
    int idx;
    while ((idx = t.indexOf(w, from)) != -1) {
      int end = idx + w.length();
      boolean startOk = idx == 0 || !Character.isLetterOrDigit(t.charAt(idx - 1));
      boolean endOk = end == t.length() || !Character.isLetterOrDigit(t.charAt(end));
      if (startOk && endOk) {
        return true;
      }
      from = idx + 1;
    }
    return false;
  }

  /** Whether values holds value (null-safe). */
  public static boolean contains(String[] values, String value, boolean ignoreCase) {
    return StringUtil2.containsValueMatching(values, value, ignoreCase);
  }

  public static boolean contains(String[] values, String value) {
    return StringUtil2.containsValue(values, value);
  }

  public static boolean containsIgnoreCase(String[] values, String value) {
    return contains(values, value, true);
  }

  public static boolean matchesAny(String[] values, String value, boolean ignoreCase) {
    return contains(values, value, ignoreCase);
  }

  /** The position of value in values ignoring case, or -1. */
  public static int indexOf(String[] values, String value) {
    if (values == null) {
      return -1;
    }
    for (int i = 0; i < values.length; i++) {
      if (equalsIgnoreCase(values[i], value)) {
        return i;
      }
    }
    return -1;
  }

  public static int indexOfName(String[] values, String value) {
    return indexOf(values, value);
  }

  // ---------------------------------------------------------------- case and trimming

  public static String toLowerCase(String value) {
    return value == null ? null : value.toLowerCase(Locale.ROOT);
  }

  public static String toLower(String value) {
    return toLowerCase(value);
  }

  public static String toUpper(String value) {
    return value == null ? null : value.toUpperCase(Locale.ROOT);
  }

  /** The key a name is stored and looked up under: names compare without case. */
  public static String normalize(String name) {
    return toLowerCase(name);
  }

  public static String normalizeName(String name) {
    return normalize(name);
  }

  public static String normalizeKey(String name) {
    return normalize(name);
  }

  /** Removes ch from both ends of value. */
  public static String trimChar(String value, char ch) {
    if (value == null) {
      return null;
    }
    int start = 0;
    int end = value.length();
    while (start < end && value.charAt(start) == ch) {
      start++;
    }
    while (end > start && value.charAt(end - 1) == ch) {
      end--;
    }
    return value.substring(start, end);
  }

  public static String trimLeft(String value) {
    if (value == null) {
      return null;
    }
    int start = 0;
    while (start < value.length() && Character.isWhitespace(value.charAt(start))) {
      start++;
    }
    return value.substring(start);
  }

  public static String trimRight(String value) {
    if (value == null) {
      return null;
    }
    int end = value.length();
    while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) {
      end--;
    }
    return value.substring(0, end);
  }

  /** The value with null made empty, trimmed when asked. */
  public static String clean(String value, boolean trim) {
    if (value == null) {
      return "";
    }
    return trim ? value.trim() : value;
  }

  /** Removes one pair of enclosing quotes ("", '', ``, []), and when unescape is set undoubles inner ones. */
  public static String unquote(String value, boolean unescape) {
    if (value == null || value.length() < 2) {
      return value;
    }
    char first = value.charAt(0);
    char last = value.charAt(value.length() - 1);
    char close;
    if (first == '"' || first == '\'' || first == '`') {
      close = first;
    } else if (first == '[') {
      close = ']';
    } else {
      return value;
    }
    if (last != close) {
      return value;
    }
    String inner = value.substring(1, value.length() - 1);
    if (unescape) {
      inner = inner.replace("" + close + close, "" + close);
    }
    return inner;
  }

  /** Keeps only the letters and digits of value. */
  public static String toAlphanumeric(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isLetterOrDigit(c)) {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String replaceAll(String value, String regex, String replacement) {
    return value == null ? null : value.replaceAll(regex, replacement);
  }

  // ---------------------------------------------------------------- split and join

  /**
   * Splits value at each separator. Every part is kept (empty ones too); trim trims each part and
   * removeEmpty then drops the empty ones. A null value gives null.
   */
  public static String[] split(String value, boolean trim, String separator, boolean removeEmpty) {
    if (value == null) {
      return null;
    }
    ArrayList<String> parts = new ArrayList<String>();
    if (isNullOrEmpty(separator)) {
      parts.add(value);
    } else {
      int start = 0;
      int idx;
      while ((idx = value.indexOf(separator, start)) != -1) {
        parts.add(value.substring(start, idx));
        start = idx + separator.length();
      }
      parts.add(value.substring(start));
    }
    ArrayList<String> result = new ArrayList<String>(parts.size());
    for (String part : parts) {
      if (trim) {
        part = part.trim();
      }
      if (removeEmpty && part.length() == 0) {
        continue;
      }
      result.add(part);
    }
    return result.toArray(new String[0]);
  }

  public static String[] split(String value, boolean trim, String separator) {
    return split(value, trim, separator, false);
  }

  public static String[] split(String value, boolean trim, char separator) {
    return split(value, trim, String.valueOf(separator), false);
  }

  /** A comma-separated list. */
  public static String[] split(String value, boolean trim) {
    return split(value, trim, ",", false);
  }

  public static String[] split(String value, String separator) {
    return split(value, false, separator, false);
  }

  public static String[] split(String value, char separator) {
    return split(value, false, String.valueOf(separator), false);
  }

  public static String[] splitRaw(String value, boolean trim, String separator, boolean removeEmpty) {
    return split(value, trim, separator, removeEmpty);
  }

  public static String[] splitAll(String value, char separator) {
    return split(value, separator);
  }

  public static String[] a(String value, char separator) {
    return split(value, separator);
  }

  public static String join(String separator, String[] parts) {
    if (parts == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        sb.append(separator);
      }
      sb.append(parts[i]);
    }
    return sb.toString();
  }

  /** Joins a (possibly empty) dotted name prefix and a name. */
  public static String joinPath(String prefix, String name) {
    if (isNullOrEmpty(prefix)) {
      return name;
    }
    if (isNullOrEmpty(name)) {
      return prefix;
    }
    return prefix + "." + name;
  }

  public static byte[] concat(byte[][] arrays) {
    int total = 0;
    for (byte[] a : arrays) {
      total += (a == null) ? 0 : a.length;
    }
    byte[] result = new byte[total];
    int pos = 0;
    for (byte[] a : arrays) {
      if (a != null) {
        System.arraycopy(a, 0, result, pos, a.length);
        pos += a.length;
      }
    }
    return result;
  }

  public static Enumeration keys(Map map) {
    return Collections.enumeration(new ArrayList(map.keySet()));
  }

  public static String[] keyArray(Map map) {
    String[] result = new String[map.size()];
    int i = 0;
    for (Object key : map.keySet()) {
      result[i++] = String.valueOf(key);
    }
    return result;
  }

  // ---------------------------------------------------------------- format

  /**
   * Replaces {0}, {1}... in pattern with the arguments (null as "null"). A placeholder with no
   * argument is kept as written when keepMissing is set, else dropped.
   */
  public static String format(String pattern, boolean keepMissing, Object... args) {
    if (pattern == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(pattern.length() + 16);
    int i = 0;
    int n = pattern.length();
    while (i < n) {
      char c = pattern.charAt(i);
      if (c == '{') {
        int close = pattern.indexOf('}', i + 1);
        if (close > i + 1) {
          String num = pattern.substring(i + 1, close);
          if (isInteger(num)) {
            int index = Integer.parseInt(num);
            if (args != null && index >= 0 && index < args.length) {
              sb.append(String.valueOf(args[index]));
            } else if (keepMissing) {
              sb.append(pattern, i, close + 1);
            }
            i = close + 1;
            continue;
          }
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  public static String format(String pattern, String[] args) {
    return format(pattern, true, (Object[]) args);
  }

  /** A code as text: decimal, or hexadecimal ("0x...") when hex is set. */
  public static String formatCode(int code, boolean hex) {
    return hex ? "0x" + Integer.toHexString(code).toUpperCase(Locale.ROOT) : Integer.toString(code);
  }

  /**
   * Fills ${Name} placeholders of pattern with the Name=Value pairs of a connection url
   * ("jdbc:x:Name=Value;..."); names compare without case, unknown ones become empty.
   */
  public static String applyPattern(String url, String pattern) {
    if (pattern == null) {
      return null;
    }
    java.util.TreeMap<String, String> values = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    for (String part : (url == null) ? new String[0] : split(url, true, ";", true)) {
      int eq = part.indexOf('=');
      if (eq <= 0) {
        continue;
      }
      String name = part.substring(0, eq).trim();
      int colon = name.lastIndexOf(':');
      if (colon != -1) {
        name = name.substring(colon + 1);
      }
      values.put(name, part.substring(eq + 1).trim());
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < pattern.length()) {
      int start = pattern.indexOf("${", i);
      int end = (start == -1) ? -1 : pattern.indexOf('}', start + 2);
      if (start == -1 || end == -1) {
        sb.append(pattern.substring(i));
        break;
      }
      sb.append(pattern, i, start);
      String value = values.get(pattern.substring(start + 2, end));
      sb.append(value == null ? "" : value);
      i = end + 1;
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------- booleans

  /** "true", "yes", "on", "1" are true; "false", "no", "off", "0" false; anything else the default. */
  public static boolean toBoolean(String value, boolean defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    String v = value.trim();
    if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1")) {
      return true;
    }
    if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0")) {
      return false;
    }
    return defaultValue;
  }

  public static boolean parseBoolean(String value, boolean defaultValue) {
    return toBoolean(value, defaultValue);
  }

  public static boolean parseBoolean(String value) {
    return toBoolean(value, false);
  }

  public static boolean c(String value, boolean defaultValue) {
    return toBoolean(value, defaultValue);
  }

  public static boolean booleanOrDefault(String value, boolean defaultValue) {
    return toBoolean(value, defaultValue);
  }

  public static boolean toBooleanOrDefault(String value, boolean defaultValue) {
    return toBoolean(value, defaultValue);
  }

  public static boolean parseFlag(String value, boolean defaultValue) {
    return toBoolean(value, defaultValue);
  }

  /** Whether value is one of the words toBoolean reads. */
  public static boolean isBoolean(String value) {
    return toBoolean(value, true) == toBoolean(value, false);
  }

  public static String fromBoolean(boolean value) {
    return value ? "true" : "false";
  }

  public static String booleanToString(boolean value) {
    return fromBoolean(value);
  }

  public static String toStr(boolean value) {
    return fromBoolean(value);
  }

  public static String toText(boolean value) {
    return fromBoolean(value);
  }

  public static Integer convertFlag(int flags) {
    return Integer.valueOf(flags);
  }

  // ---------------------------------------------------------------- numbers

  /** The integer in value (spaces ignored), or the default when there is none. */
  public static int toInt(String value, int defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static int parseInt(String value, int defaultValue) {
    return toInt(value, defaultValue);
  }

  public static int parseIntOr(String value, int defaultValue) {
    return toInt(value, defaultValue);
  }

  public static int parseIntOrDefault(String value, int defaultValue) {
    return toInt(value, defaultValue);
  }

  public static int toIntOrDefault(String value, int defaultValue) {
    return toInt(value, defaultValue);
  }

  public static long toLong(String value, long defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static long parseLong(String value, long defaultValue) {
    return toLong(value, defaultValue);
  }

  public static double toDouble(String value, double defaultValue) {
    if (!isNumeric(value)) {
      return defaultValue;
    }
    return Double.parseDouble(value.trim());
  }

  public static BigDecimal parseDecimal(String value, BigDecimal defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return new BigDecimal(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String formatDecimal(BigDecimal value) {
    return value == null ? null : value.toPlainString();
  }

  /** Whether value is a decimal number (sign, digits, point, exponent). */
  public static boolean isNumeric(String value) {
    if (isBlank(value)) {
      return false;
    }
    String v = value.trim();
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (!(Character.isDigit(c) || c == '.' || c == '-' || c == '+' || c == 'e' || c == 'E')) {
        return false;
      }
    }
    try {
      Double.parseDouble(v);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** Whether value is an optional sign followed by digits only. */
  public static boolean isInteger(String value) {
    if (isNullOrEmpty(value)) {
      return false;
    }
    int start = (value.charAt(0) == '-' || value.charAt(0) == '+') ? 1 : 0;
    if (start == value.length()) {
      return false;
    }
    for (int i = start; i < value.length(); i++) {
      if (!Character.isDigit(value.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static String fromInt(int value) {
    return Integer.toString(value);
  }

  public static String intToString(int value) {
    return fromInt(value);
  }

  public static String valueOf(int value) {
    return fromInt(value);
  }

  public static String fromLong(long value) {
    return Long.toString(value);
  }

  // ---------------------------------------------------------------- bytes and charsets

  public static byte[] toBytes(String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] getBytes(String value) {
    return toBytes(value);
  }

  public static byte[] toBytes(String value, String charset) {
    return value.getBytes(charsetOf(charset));
  }

  public static byte[] encode(String value, String charset) {
    return toBytes(value, charset);
  }

  public static String bytesToString(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static String decode(byte[] bytes, int offset, int length, String charset) {
    return new String(bytes, offset, length, charsetOf(charset));
  }

  public static String decode(byte[] bytes, int offset, int length) {
    return decode(bytes, offset, length, CHARSET);
  }

  private static Charset charsetOf(String charset) {
    return isNullOrEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
  }

  // ---------------------------------------------------------------- Base64

  public static String toBase64(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  public static String toBase64(String value) {
    return toBase64(toBytes(value));
  }

  public static byte[] fromBase64(String value) {
    return Base64.getMimeDecoder().decode(value);
  }

  /** Throws IllegalArgumentException when value is not Base-64 text. */
  public static void validateBase64(String value) {
    Base64.getDecoder().decode(value.trim());
  }

  public static String encode(byte[] bytes) {
    return toBase64(bytes);
  }

  public static String encode(String value) {
    return toBase64(value);
  }

  public static String encodeBytes(byte[] bytes) {
    return toBase64(bytes);
  }

  public static String encodeId(String value) {
    return toBase64(value);
  }

  public static String encodeDigest(byte[] digest) {
    return toBase64(digest);
  }

  public static String encodeStream(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
    return toBase64(out.toByteArray());
  }

  // ---------------------------------------------------------------- URL encoding

  /**
   * Percent-encodes value as UTF-8, keeping only the unreserved characters; with encodeSlash
   * false a '/' is kept as it is.
   */
  public static String urlEncode(String value, boolean encodeSlash) {
    if (value == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (byte b : toBytes(value)) {
      int c = b & 0xFF;
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
          || c == '-' || c == '_' || c == '.' || c == '~' || (c == '/' && !encodeSlash)) {
        sb.append((char) c);
      } else {
        sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
      }
    }
    return sb.toString();
  }

  public static String urlEncode(String value) {
    return urlEncode(value, true);
  }

  public static String encodePath(String value) {
    return urlEncode(value);
  }

  public static String encodePathSegment(String value) {
    return urlEncode(value);
  }

  public static String encodeSegment(String value) {
    return urlEncode(value);
  }

  public static String escapePath(String value) {
    return urlEncode(value);
  }

  public static String P(String value) {
    return urlEncode(value);
  }

  /** The REST path of a project ("projects/" is part of the base url). */
  public static String projectPath(String projectId) {
    return encodePath(projectId);
  }

  public static String decode(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLDecoder.decode(value.replace("+", "%2B"), CHARSET);
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }

  /** The host of a url, with its port when withPort is set. */
  public static String getHost(String url, boolean withPort) {
    if (url == null) {
      return null;
    }
    String rest = url;
    int scheme = rest.indexOf("://");
    if (scheme != -1) {
      rest = rest.substring(scheme + 3);
    }
    int end = rest.length();
    for (char c : new char[] {'/', '?', '#'}) {
      int idx = rest.indexOf(c);
      if (idx != -1 && idx < end) {
        end = idx;
      }
    }
    String host = rest.substring(0, end);
    int at = host.lastIndexOf('@');
    if (at != -1) {
      host = host.substring(at + 1);
    }
    if (!withPort) {
      int colon = host.lastIndexOf(':');
      if (colon != -1 && host.indexOf(']') < colon) {
        host = host.substring(0, colon);
      }
    }
    return host;
  }

  // ---------------------------------------------------------------- JSON and XML text

  /** Appends value to sb as a JSON string in double quotes, escaped when escape is set. */
  public static void appendQuoted(String value, boolean escape, StringBuilder sb) {
    sb.append('"');
    if (!escape) {
      sb.append(value);
    } else {
      for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        switch (c) {
          case '"': sb.append("\\\""); break;
          case '\\': sb.append("\\\\"); break;
          case '\b': sb.append("\\b"); break;
          case '\f': sb.append("\\f"); break;
          case '\n': sb.append("\\n"); break;
          case '\r': sb.append("\\r"); break;
          case '\t': sb.append("\\t"); break;
          default:
            if (c < 0x20) {
              sb.append(String.format("\\u%04x", (int) c));
            } else {
              sb.append(c);
            }
        }
      }
    }
    sb.append('"');
  }

  public static void appendJsonValue(String value, boolean escape, StringBuilder sb) {
    appendQuoted(value, escape, sb);
  }

  public static String jsonQuote(String value) {
    StringBuilder sb = new StringBuilder(value.length() + 2);
    appendQuoted(value, true, sb);
    return sb.toString();
  }

  /** The value as a JSON string: quoted and escaped, or only escaped when quote is false. */
  public static String escape(String value, boolean quote) {
    String quoted = jsonQuote(value);
    return quote ? quoted : quoted.substring(1, quoted.length() - 1);
  }

  /** Appends the JSON-unescaped value to out, dropping enclosing double quotes when stripQuotes is set. */
  public static void unescape(String value, boolean stripQuotes, StringBuilder out) {
    if (value == null) {
      return;
    }
    int start = 0;
    int end = value.length();
    if (stripQuotes && end >= 2 && value.charAt(0) == '"' && value.charAt(end - 1) == '"') {
      start++;
      end--;
    }
    for (int i = start; i < end; i++) {
      char c = value.charAt(i);
      if (c != '\\' || i + 1 >= end) {
        out.append(c);
        continue;
      }
      char e = value.charAt(++i);
      switch (e) {
        case 'b': out.append('\b'); break;
        case 'f': out.append('\f'); break;
        case 'n': out.append('\n'); break;
        case 'r': out.append('\r'); break;
        case 't': out.append('\t'); break;
        case 'u':
          if (i + 4 < end) {
            try {
              out.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
              i += 4;
              break;
            } catch (NumberFormatException ex) {
              // not an escape: keep the text
            }
          }
          out.append('\\').append(e);
          break;
        default: out.append(e);
      }
    }
  }

  public static String unescape(String value, boolean stripQuotes) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    unescape(value, stripQuotes, sb);
    return sb.toString();
  }

  public static String xmlEscape(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------- exceptions and objects

  /** The message of an error, or its class name when it has none. */
  public static String getMessage(Throwable t) {
    if (t == null) {
      return "";
    }
    String message = t.getMessage();
    return isNullOrEmpty(message) ? t.getClass().getName() : message;
  }

  public static String messageOf(Throwable t) {
    return getMessage(t);
  }

  public static String errorMessage(Throwable t) {
    return getMessage(t);
  }

  public static String getErrorMessage(Throwable t) {
    return getMessage(t);
  }

  public static String describe(Throwable t) {
    return getMessage(t);
  }

  /** The error with its stack trace. */
  public static String errorDetails(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /** The simple class name of an object, used as the source of its errors. */
  public static String getTypeName(Object o) {
    return o.getClass().getSimpleName();
  }

  public static String nameOf(Object o) {
    return getTypeName(o);
  }

  public static String className(Object o) {
    return getTypeName(o);
  }

  public static String asString(Object o) {
    return o == null ? null : o.toString();
  }

  // ---------------------------------------------------------------- ids

  public static String newGuid() {
    return UUID.randomUUID().toString();
  }

  public static String newId() {
    return newGuid();
  }

  public static String generateId() {
    return newGuid();
  }

  // ---------------------------------------------------------------- files and streams

  /** Reads until buffer is full or the stream ends; the count read, or -1 at the end. */
  public static int readFully(InputStream in, byte[] buffer) throws SqlException {
    int total = 0;
    try {
      while (total < buffer.length) {
        int read = in.read(buffer, total, buffer.length - total);
        if (read == -1) {
          break;
        }
        total += read;
      }
    } catch (IOException e) {
      throw new SqlException("", getMessage(e), e);
    }
    return (total == 0 && buffer.length > 0) ? -1 : total;
  }

  public static String readText(String path, String charset) throws SqlException {
    try {
      return new String(Files.readAllBytes(new File(path).toPath()), charsetOf(charset));
    } catch (IOException e) {
      throw new SqlException("", "Could not read the file '" + path + "': " + getMessage(e), e);
    }
  }

  public static String readFile(String path) throws SqlException {
    return readText(path, CHARSET);
  }

  public static boolean exists(File file) {
    return file != null && file.exists();
  }

  public static boolean isValidFile(File file) {
    return exists(file) && file.canRead();
  }

  /** Whether value names a file on disk (rather than holding the content itself). */
  public static boolean isFilePath(String value) {
    return !isNullOrEmpty(value) && new File(value).isFile();
  }

  /** A local path from a "file:" url; other text is returned as it is. */
  public static String fileUrlToPath(String value) {
    if (value == null || !value.regionMatches(true, 0, "file:", 0, 5)) {
      return value;
    }
    try {
      return new File(new URI(value)).getPath();
    } catch (Exception e) {
      String path = value.substring(5);
      while (path.startsWith("//")) {
        path = path.substring(1);
      }
      return decode(path);
    }
  }

  public static String toPath(String value) {
    return fileUrlToPath(value);
  }

  public static String toFilePath(String value) {
    return fileUrlToPath(value);
  }

  /** The extension of a file name with its dot, or "" when it has none. */
  public static String getExtension(String fileName) {
    if (fileName == null) {
      return "";
    }
    int dot = fileName.lastIndexOf('.');
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return (dot > slash) ? fileName.substring(dot) : "";
  }

  /** Inline PEM text as given in a connection string: escaped "\n" made real line breaks. */
  public static String normalizeInline(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("\\r\\n", "\n").replace("\\n", "\n").trim();
  }

  /** A url path with backslashes made slashes and repeated slashes collapsed. */
  public static String normalizePath(String path) {
    if (path == null) {
      return null;
    }
    String p = path.replace('\\', '/');
    int scheme = p.indexOf("://");
    String head = "";
    if (scheme != -1) {
      head = p.substring(0, scheme + 3);
      p = p.substring(scheme + 3);
    }
    while (p.contains("//")) {
      p = p.replace("//", "/");
    }
    return head + p;
  }

  /**
   * The certificate store type number of its name (the SSH/TLS components' numbering), or -1
   * when the name is not one.
   */
  public static int parseCertStoreType(String name) {
    if (name == null) {
      return -1;
    }
    String[] names = {"USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE",
        "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "P7BBLOB",
        "SSHPUBLIC_KEY_FILE", "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB", "JWKFILE", "JWKBLOB",
        "SECURITY_KEY", "BCFKSFILE", "BCFKSBLOB", "PKCS11"};
    String n = name.trim();
    if (n.equalsIgnoreCase("AUTO")) {
      return 99;
    }
    return indexOf(names, n);
  }

  // ---------------------------------------------------------------- threads and system

  public static void waitOn(Object lock, int millis) {
    SysUtil.waitFor(lock, millis);
  }

  public static void waitQuietly(Object lock, int millis) {
    waitOn(lock, millis);
  }

  public static long getThreadId() {
    return Thread.currentThread().getId();
  }

  /** The family of the running system: "Windows", "Mac" or "Unix". */
  public static String osName() {
    String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    if (name.startsWith("windows")) {
      return "Windows";
    }
    if (name.startsWith("mac") || name.contains("darwin")) {
      return "Mac";
    }
    return "Unix";
  }

  public static String getOsName() {
    return osName();
  }

  public static String getSystemProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  // ---------------------------------------------------------------- items (InsertedRow)

  /** All values of a name of an item (name, name#2, ...), in order; empty when not set. */
  public static String[] getValues(InsertedRow row, String name) {
    int count = row == null ? 0 : row.getValueCount(name);
    String[] values = new String[count];
    for (int i = 0; i < count; i++) {
      values[i] = row.getValueAt(name, i);
    }
    return values;
  }

  public static String[] getStringArray(InsertedRow row, String name) {
    return getValues(row, name);
  }

  public static String[] getMeta(InsertedRow row, String name) {
    return getValues(row, name);
  }

  public static String[] readList(InsertedRow row, String name) {
    return getValues(row, name);
  }

  /**
   * Copies the names and values of one item into another.
   * @param overwrite true to replace the values the target has, false to keep them
   */
  public static void copyProperties(InsertedRow source, InsertedRow target, boolean overwrite) throws SqlException {
    if (source == null || target == null) {
      return;
    }
    String[] names = source.getNames();
    for (int i = 0; i < names.length; i++) {
      if (!overwrite && target.getValueCount(names[i]) > 0) {
        continue;
      }
      int count = source.getValueCount(names[i]);
      for (int n = 0; n < count; n++) {
        target.setAt(names[i], source.getValueAt(names[i], n), n);
      }
    }
  }

  public static void copySettings(InsertedRow source, InsertedRow target, boolean overwrite) throws SqlException {
    copyProperties(source, target, overwrite);
  }

  public static void copyInto(InsertedRow source, InsertedRow target, boolean overwrite) throws SqlException {
    copyProperties(source, target, overwrite);
  }

  /** Copies into the target the names of the source that the target does not have. */
  public static void copyUnset(InsertedRow target, InsertedRow source) throws SqlException {
    copyProperties(source, target, false);
  }

  /** Reads the name/value pairs of one item into another (see copyProperties). */
  public static void parseProperties(InsertedRow source, InsertedRow target, boolean overwrite) throws SqlException {
    copyProperties(source, target, overwrite);
  }

  /**
   * Reads a configuration text of name=value pairs separated by ';' into an item.
   * @param overwrite true to replace the values the item has, false to keep them
   */
  public static void parseConfig(String text, InsertedRow target, boolean overwrite) throws SqlException {
    if (isNullOrEmpty(text) || target == null) {
      return;
    }
    Map<String, String> pairs = DriverInfo.parseConnectionString(text);
    for (Map.Entry<String, String> pair : pairs.entrySet()) {
      if (overwrite || target.getValueCount(pair.getKey()) == 0) {
        target.setValue(pair.getKey(), pair.getValue());
      }
    }
  }

  /**
   * The values of the names of an item that match a pattern such as "OAuthParam:*", keyed by the
   * name without the part before the '*'; null when none matches.
   */
  public static Hashtable getParamsByPrefix(InsertedRow row, String pattern) {
    String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : pattern;
    Hashtable params = null;
    String[] names = row.findKeys(pattern);
    for (int i = 0; i < names.length; i++) {
      String value = row.getValue(names[i]);
      if (value == null) {
        continue;
      }
      if (params == null) {
        params = new Hashtable();
      }
      params.put(names[i].length() >= prefix.length() ? names[i].substring(prefix.length()) : names[i], value);
    }
    return params;
  }

  /**
   * Sets on a request configuration the paths (in the error reply) of the error message and of the
   * error code, as the values of ErrorMessagePath and ErrorCodePath.
   */
  public static void parseErrorFields(InsertedRow config, String[] messagePaths, String[] codePaths) throws SqlException {
    for (int i = 0; messagePaths != null && i < messagePaths.length; i++) {
      config.setAt("ErrorMessagePath", messagePaths[i], i);
    }
    for (int i = 0; codePaths != null && i < codePaths.length; i++) {
      config.setAt("ErrorCodePath", codePaths[i], i);
    }
  }

  public static void configureErrorPaths(InsertedRow config, String[] messagePaths, String[] codePaths) throws SqlException {
    parseErrorFields(config, messagePaths, codePaths);
  }

  public static void registerErrorPaths(InsertedRow config, String[] messagePaths, String[] codePaths) throws SqlException {
    parseErrorFields(config, messagePaths, codePaths);
  }
}
