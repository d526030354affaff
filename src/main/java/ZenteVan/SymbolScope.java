/*
 * Resolves column references against a chain of nested scopes, searching the innermost scope first
 * and then each parent in turn. Symbols are indexed under their lower-cased name and alias, and
 * several symbols may share a key. Because lookup also lower-cases the reference name, matching
 * ignores case. The separate symbols list is filled only through addSymbol, and lookup never reads
 * it.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;

class SymbolScope
{
    public final SymbolScope parent;
    /**
     * If a symbol's name equals its alias when case is ignored, the symbol is added twice under
     * the same key.
     */
    public final HashMap<String, ArrayList<AliasedColumn>> index;

    /**
     * The list of symbols added to this scope, kept apart from the index.
     */
    private ArrayList<AliasedColumn> symbols;

    SymbolScope(final SymbolScope parent)
    {
        this.parent = parent;
        this.index = new HashMap<String, ArrayList<AliasedColumn>>();
        this.symbols = new ArrayList<AliasedColumn>();
    }

    /**
     * A symbol whose name and alias are both empty is never indexed, so lookup can never find it.
     */
    public void indexSymbol(final AliasedColumn symbol)
    {
        if (!StringUtil.isNullOrEmpty(symbol.name))
        {
            addIndexed(symbol.name.toLowerCase(), symbol);
        }

        if (!StringUtil.isNullOrEmpty(symbol.alias))
        {
            addIndexed(symbol.alias.toLowerCase(), symbol);
        }
    }

    private void addIndexed(final String name, final AliasedColumn symbol)
    {
        if (!index.containsKey(name))
        {
            index.put(name, new ArrayList<AliasedColumn>());
        }

        index.get(name).add(symbol);
    }

    public void addSymbol(final AliasedColumn symbol)
    {
        symbols.add(symbol);
    }

    public ArrayList<AliasedColumn> getSymbols()
    {
        return symbols;
    }

    public AliasedColumn lookup(final Command2 command, final BaseExpression node, boolean exactMatch)
    {
        // The lower-casing here matches the keys that indexSymbol stores.
        final String name = node.getName().toLowerCase();
        ConnectionHandle2 prefix = node.getTable();

        // A qualified reference never matches by alias.
        if (prefix != null)
        {
            exactMatch = false;
        }

        // The first scope holding a match wins, so an inner symbol hides an outer one with the
        // same name.
        SymbolScope scope = this;

        while (true)
        {
            if (scope == null)
            {
                break;
            }

            final AliasedColumn symbol = scope.lookupLocal(command, prefix, name, exactMatch);

            if (symbol != null)
            {
                return symbol;
            }

            scope = scope.parent;
        }

        return null;
    }

    private AliasedColumn lookupLocal(
        final Command2 command, final ConnectionHandle2 prefix, final String name, final boolean tryAliases)
    {
        if (!index.containsKey(name))
        {
            return null;
        }

        ConnectionHandle2 derived;

        // A qualifier naming no table reference in the command fails this scope, and lookup moves
        // on to the parent scope.
        if (prefix != null)
        {
            derived = command.findTableReference(prefix.getName());
            if (derived == null)
            {
                return null;
            }
        }
        else
        {
            derived = null;
        }

        AliasedColumn candidate = null;
        for (final AliasedColumn symbol: index.get(name))
        {
            // When aliases are allowed, the first alias match in insertion order is returned at
            // once, even if an earlier symbol already matched by name.
            if (tryAliases && StringUtil.equalsIgnoreCase(name, symbol.alias))
            {
                return symbol;
            }

            // Keeps only the first name match and ignores later ones. For a qualified reference,
            // the symbol's table must also be the same object found for the qualifier. Example:
            // for id qualified by t, a symbol from table s is skipped and one from t is kept.
            if ((candidate == null && (derived == null || derived == symbol.table)) && StringUtil.equalsIgnoreCase(name, symbol.name))
            {
                candidate = symbol;
            }
        }

        return candidate;
    }
}
