/*
 * SQL exception subtype that adds no members of its own.
 */
package ZenteVan;

public class ResolverException extends SqlException{
}
