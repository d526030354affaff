/*
 * Declares string lookup and update by key, a boolean lookup that takes a default, and access to a
 * TableMetadataSource.
 */
package ZenteVan;

public interface Settings
{
    String                  getValue                (String key);

    boolean                 getFlag                 (String key, boolean def);

    void                    setValue                (String key, String value);

    TableMetadataSource     getSettings             ();

}
