package ZenteVan;

import java.io.IOException;

/**
 * Called by a BlockStream while a seek waits for data; throws once the wait has lasted too long.
 */
interface TimeoutHandler
{
	void checkTimeout() throws IOException;
}
