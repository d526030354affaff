package ZenteVan;

/** Utilities relating to derived table */
public class DerivedTableUtil {
    /**
     * Check if the database represents a VALUES derived table
     *
     * @param database database to be checked
     *
     * @return true if it represents a VALUES derived table else false
     */
    public static boolean isValuesDerivedTable(final Database database) {
        // The database must be derived and its name must match, ignoring case.
        return database.isDerived() && StringUtil2
                .equalsIgnoreCase(database.getName(),
                  "VALUES_DERIVED_TABLE");
    }
}
