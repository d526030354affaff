package ZenteVan;

import java.util.ArrayList;

/**
 * The entries a file-system connection lists.
 */
class FileList extends ArrayList<RemoteFileTask>
{
	private static final long serialVersionUID = 1L;
}
