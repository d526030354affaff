/*
 * Lists four table constraint kinds: unique, primary key, foreign key, check.
 */
package ZenteVan;

public enum ConstraintType {
    UNIQUE,
    PRIMARY_KEY,
    FOREIGN_KEY,
    CHECK;
}
