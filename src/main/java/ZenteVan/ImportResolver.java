/*
 * Resolves class names against libraries imported into a session before deferring to a parent
 * connector. setAuthProperty records each library once and, when a class name is given, also
 * records an alias-to-import entry. openSession then tries alias-qualified imports, then every
 * recorded library, then the parent.
 */
package ZenteVan;

import java.util.Vector;

class ImportResolver implements SessionConnector
{
	private Vector libraries;
	private LibraryRegistry libraryRegistry;
	private SessionConnector parent;
	private Vector imports;

	/**
	 * One import; alias "" stands for an import registered without an alias.
	 */
	class ImportEntry
	{
		public LibraryRegistry library;
		public String importName;
		public String alias;

		public ImportEntry(String alias, String importName, LibraryRegistry library)
		{
			this.alias = alias;
			this.importName = importName;
			this.library = library;
		}
	}

	public ImportResolver(SessionConnector parent, LibraryRegistry libraryRegistry)
	{
		imports = new Vector();
		libraries = new Vector();
		this.parent = parent;
		this.libraryRegistry = libraryRegistry;
	}

	@Override
	public void setAuthProperty(String libraryName, String className, String alias) throws SqlException
	{
		LibraryRegistry sl = libraryRegistry.findLibrary(libraryName);
		
		if(sl == null)
			throw new SqlException("rsb:import", "Could not find the library '" + libraryName + "'.");
		
		if(!libraries.contains(sl))
			libraries.add(sl);
		
		if(alias == null)
			alias = "";
		
		if(!StringUtil.isBlank(className))
			imports.add(new ImportEntry(alias, className, sl));
	}

	private ClassEntry findInLibraries(String className, int flags) throws SqlException
	{
		for(int i = 0; i < libraries.size(); i++)
		{
			LibraryRegistry library = (LibraryRegistry)libraries.get(i);
			ClassEntry ci = library.findClass(className, flags);
			if(ci != null)
				return ci;
		}

		return null;
	}

	@Override
	public ClassEntry openSession(String className, int flags) throws SqlException
	{
		String alias = "";
		String fullClassName = className;
		ClassEntry sci = null;
		// Splits at the first dot only when that dot is past position 0. "x.Foo" gives alias "x"
		// and name "Foo", while "Foo" keeps alias "", which matches imports registered without an
		// alias.
		int pos = className.indexOf('.');
		if(pos > 0)
		{
			alias = className.substring(0, pos);
			fullClassName = className.substring(pos + 1);
		}
		
		if(alias != null)
			sci = resolveQualified(alias, fullClassName, flags);
		
		// The library and parent lookups use the original, unsplit name.
		if(sci == null)
			sci = findInLibraries(className, flags);
		
		if(sci == null)
			sci = parent.openSession(className, flags);

		return sci;
	}

	private ClassEntry resolveQualified(String alias, String className, int flags) throws SqlException
	{
		// Newest imports are tried first; with alias "x" imported as "lib.pkg", "x.Foo" looks up
		// "lib.pkg.Foo".
		for(int i = imports.size() - 1; i >= 0; i--)
		{
			ImportEntry ice = (ImportEntry)imports.get(i);
			if(ice.alias.equals(alias))
			{
				String tmpClassName = ice.importName + "." + className;
				ClassEntry result = ice.library.findClass(tmpClassName, flags);
				
				if(result != null)
					return result;
			}
		}

		return null;
	}
}
