/*
 * Subinterface of Contract that declares no members of its own.
 */
package ZenteVan;

public interface ExtendedContract extends Contract {

}
