/*
 * Sink for log events: a code with a description, or a group name with one to three text values,
 * raw bytes, or named boolean flags.
 */
package ZenteVan;

public interface EventWriter {

  public void logCode(int code, String description);

  public void logPair(String groupName, String text);

  public void logQuad(String groupName, String id, String text, String text2);

  public void logBinary(String groupName, String id, String text, byte[] buffer);

  public void logFlags(String title, String[] flagNames, String type, boolean[] flagValues);

}
