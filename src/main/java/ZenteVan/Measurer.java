package ZenteVan;

/// Functional interface that maps a Marker3 to an int.
/// param <T> Type of Marker3.
public interface Measurer<T extends Marker3>
{
	/**
	 * Single abstract method, so a lambda or method reference can implement it.
	 */
	int measure(T receipt);
}
