/*
 * Declares an empty abstract base class with no fields or methods.
 */
package ZenteVan;

public abstract class AbstractValue {}
