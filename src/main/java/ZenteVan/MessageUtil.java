package ZenteVan;

import java.util.Hashtable;

/**
 * Message catalog of the JDBC layer (connection, LOB and statement messages), with the
 * localized text of each message key.
 */
public class MessageUtil implements MessageCatalog {
  public static final MessageUtil bundle = new MessageUtil();
  private final Hashtable<String, String> messages = new Hashtable<String, String>();

  protected MessageUtil() {
    messages.put("Feature is not supported.", "この機能はサポートされていません。");
    messages.put("Invalid '{0}' parameter value: {1}.", "'{0}' パラメータの値が無効です: {1}。");
    messages.put("{0} out of range: The '{1}' must be between {2} and {3}.", "{0}が範囲外です: '{1}' は {2} から {3} の間である必要があります。");
    messages.put("{0} out of range: The '{1}' must be less than {2}.", "{0}が範囲外です: '{1}' は {2} 未満である必要があります。");
    messages.put("'{0}' is not a valid connection property.", "'{0}' は有効な接続プロパティではありません。");
  }

  @Override
  public String getMessage(final String language, final String key) {
    if (MessageFormatter.LOCALIZED_LANGUAGE.equals(language)) {
      final String value = messages.get(key);
      if (value != null) {
        return value;
      }
    }
    return key;
  }

  public static String format(final String key, final Object... parameters) {
    return MessageFormatter.format(bundle, key, parameters);
  }
}
