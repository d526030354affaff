package ZenteVan;

import java.io.IOException;

/**
 * Gives a BitReader more bytes when it runs empty (see BitReaderInputStream).
 */
interface Refiller
{
	void refill() throws IOException;
}
