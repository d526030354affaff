package ZenteVan;

/**
 * Base type of the contract markers (ExtendedContract).
 */
public interface Contract {
}
