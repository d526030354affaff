package ZenteVan;

import java.io.IOException;

/**
 * Makes the class loaders of script libraries: one per jar file, that loads the jar's own
 * classes first and the driver's classes (such as the operation interfaces) from the driver.
 */
public class ClassLoaderFactory
{
	/** A class loader for the jar file at the path. */
	public static ClassLoader forPath(String path) throws IOException
	{
		return new JarClassLoader(path, ClassLoaderFactory.class.getClassLoader());
	}
}
