package ZenteVan;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Classes found in its own jar are loaded here before the parent is asked, reversing the usual
 * parent-first order for those names. All other names are delegated.
 */
class JarClassLoader extends URLClassLoader {

    /**
     * A set of entry names in the JAR file.
     */
    private Set entryNames;


    /**
     * Creates a new jar class loader for the specified jar file.
     *
     * @param  jarPath  the path to the jar file
     * @param  parent   the parent class loader for delegation
     * @throws IOException  if an I/O error has occurred
     */
    public JarClassLoader(String jarPath, ClassLoader parent) throws IOException {
        super(new URL[] { new File(jarPath).toURL() }, parent);
        indexJar(jarPath);
    }

    /**
     * Indexes the entries in the jar file for the classes and resources
     * loadable by this class loader.
     *
     * @param  jarPath  the path to the jar file
     * @throws IOException  if an I/O error has occurred
     */
    private void indexJar(String jarPath) throws IOException {
        // A synchronized set because loadClass may run on several threads. It is filled only here,
        // once, from the jar's file entries.
        entryNames = Collections.synchronizedSet(new HashSet());
        JarFile jar = new JarFile(jarPath);
        try {
            for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = (JarEntry) e.nextElement();
                // Directories are skipped because only file entries are looked up.
                if (!entry.isDirectory()) {
                    entryNames.add(entry.getName());
                }
            }
        }
        finally {
            jar.close();
        }
    }


    /**
     * Returns the entry path within the jar file for the given
     * class name.
     *
     * @param  className  the binary name
     * @return  the path to the jar entry
     * @throws NullPointerException if {@code className} is null
     */
    private String toResourcePath(String className) {
        // For example, a.b.C becomes a/b/C.class. Nested class names keep their '$', which matches
        // their jar entry names.
        return className.replace('.', '/') + ".class";
    }


    /**
     * Loads the class with the specified binary name. The default implementation
     * first checks the jar index for a resource corresponding to {@code name}.
     * If a corresponding resource is indexed, a call to the
     * {@link #findLoadedClass(String)} method is used to see if a class already
     * loaded with that name is known. If so that {@code Class} object is returned.
     * Otherwise, the {@link #findClass(String)} method is called. Otherwise,
     * control is delegated to the {@link ClassLoader#loadClass(String, boolean)}
     * method.
     * @param name  the binary name of the class
     * @param resolve  if {@code true} then resolve the class
     * @return  the resulting class
     * @throws ClassNotFoundException  if the class could not be found
     * @throws NullPointerException  if {@code name} is null
     */
    @Override
    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        String path = toResourcePath(name);
        if (!entryNames.contains(path)) {
            // Names not indexed in the jar take the standard parent-first lookup.
            return super.loadClass(name, resolve);
        }

        // First, check if the class has already been loaded
        Class c = findLoadedClass(name);
        // Reusing an already defined class avoids defining the same name twice, which would throw
        // LinkageError.
        if (c == null) {
            c = findClass(name);
        }
        if (c != null && resolve) {
            resolveClass(c);
        }
        return c;
    }
}
