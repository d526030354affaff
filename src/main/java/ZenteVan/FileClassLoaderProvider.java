/*
 * Class provider that loads types through a class loader built from a file path, which is checked
 * at construction. It supplies no resources.
 */
package ZenteVan;

import java.io.File;
import java.io.IOException;

class FileClassLoaderProvider implements ClassProvider {

    private Log _log;
    private ClassLoader _loader;


    public FileClassLoaderProvider(String fileName, Log log) throws IOException {
        _log = log;

        // Null, empty and nonexistent paths all fail with the same IOException message.
        if (fileName == null || fileName.length() == 0)
            throw new IOException("File does not exist.");

        File f = new File(fileName);
        if (!f.exists())
            throw new IOException("File does not exist.");

        // The canonical path is used, so relative parts and links are resolved before the loader
        // is built.
        _loader = ClassLoaderFactory.forPath(f.getCanonicalPath());
    }


    /**
     * Always returns null, because this provider serves classes only.
     */
    @Override
    public ResourceEntry getResource(String resourceUri) throws SqlException {
        return null;
    }


    @Override
    public ClassEntry loadClass(String typeName, int typecode) throws SqlException {
        ClassEntry entry = new ClassEntry();

        // typecode is not used. A class that cannot be found yields null rather than an exception.
        try {
            entry.type = _loader.loadClass(typeName);

            if (entry.type != null)
                return entry;
        } catch (ClassNotFoundException e) {}

        return null;
    }
}
