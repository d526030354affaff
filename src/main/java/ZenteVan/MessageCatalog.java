package ZenteVan;

/** A table of messages: the text for a message key in the given language (the key itself when none). */
public interface MessageCatalog
{
   String getMessage(String language, String key);
}
