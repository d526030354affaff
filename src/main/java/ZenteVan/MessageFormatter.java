package ZenteVan;

import java.util.Locale;

/**
 * Formats messages: {0}, {1}... filled with the arguments, and the text of a catalog's
 * message key in the user's language.
 */
public final class MessageFormatter
{
   /** The language the catalogs hold translations for (Japanese); other languages get the keys. */
   public static final String LOCALIZED_LANGUAGE = "ja";

   private MessageFormatter()
   {
   }

   public static String format(String pattern, Object... args)
   {
      return StringUtil.format(pattern, true, args);
   }

   /** The catalog's text for the key in the user's language, with the arguments filled in. */
   public static String format(MessageCatalog catalog, String key, Object... args)
   {
      return format(catalog.getMessage(Locale.getDefault().getLanguage(), key), args);
   }

   /** An error raised by source (a function or part name), with the catalog's text for the key. */
   public static SqlException createException(MessageCatalog catalog, String source, String key, Object... args)
   {
      return new SqlException(source, format(catalog, key, args));
   }
}
