/*
 * Pairs a name with an optional list of values, which are searched and listed through ListUtils.
 * Equality and hashing go by the name alone, ignoring case, and fromNames builds one choice with
 * no values for each name.
 */
package ZenteVan;

import java.util.List;

public final class NamedChoice implements NameResolver
{
    private final String name;

    private final List<String> values;

    public NamedChoice(String name, List<String> values)
    {
        this.name = name;
        this.values = values;
    }

    static public NamedChoice[] fromNames(String[] names)
    {
        if (null != names) {
            NamedChoice[] choices = new NamedChoice[names.length];
            for (int i = 0; i < names.length; ++ i) {
                choices[i] = new NamedChoice(names[i], null);
            }
            return choices;
        }

        return null;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String resolve(String name)
    {
        return ListUtils.find(values, name);
    }

    @Override
    public String[] getNames()
    {
        return ListUtils.<String>toArray(values);
    }

    public NamedChoice copy()
    {
        // The copy shares the same values list object.
        return new NamedChoice(name, values);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof NamedChoice) {
            NamedChoice that = (NamedChoice)o;
            return sameName(this.getName(), that.getName());
        }

        return false;
    }

    /**
     * Two null names count as equal, and a null name never equals a non-null one.
     */
    private boolean sameName(String one, String that)
    {
        if (null == one) {
            return null == that;
        }

        return one.equalsIgnoreCase(that);
    }

    @Override
    public int hashCode()
    {
        int h = 0;
        if (null != name) {
            for (int i = 0; i < name.length(); ++ i) {
                // Folding each char through upper and then lower case matches equalsIgnoreCase, so
                // names that differ only in case hash alike; for example, "Ab" and "aB" both give
                // 31 × 97 + 98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
            }
        }
        return h;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return copy();
    }
}
