package ZenteVan;

/** Something rows are written to, that counts them. */
public interface OutputTarget
{
	int getRowCount();
}
