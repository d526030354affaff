/*
 * Final fields hold a name, an alias and a list of value strings, and NameResolver lookups are
 * answered from that list through ListUtils. copy, clone and withNameAndAlias build new tuples
 * that share the same list instance, so a change to the list shows in all of them.
 */
package ZenteVan;

import java.util.List;

public final class Tuple implements NameResolver {

	public final String name;
	public final String alias;
	public final List<String> values;

	public Tuple(final String name, final String alias, final List<String> values) {
		this.name = name;
		this.alias = alias;
		this.values = values;
	}

	public static Tuple withNameAndAlias(Tuple feed, String name, String alias) {
		return new Tuple(name, alias, feed.values);
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return (alias);
	}

	@Override
	public String resolve(String qualifiedName) {
		return ListUtils.lookup(values, qualifiedName);
	}

	@Override
	public String[] getNames() {
		return ListUtils.toArray(values);
	}

	public Tuple copy() {
		return new Tuple(this.name, this.alias, this.values);
	}

	/**
	 * Returns a copy of this object
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
