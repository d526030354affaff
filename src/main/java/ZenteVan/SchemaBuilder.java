/*
 * Walks a parsed query tree and records two things for each command node: a NodeResult listing the
 * tables it reads with their columns, and a SymbolScope of the column symbols visible in it.
 * Scopes chain to their parents, but a subquery starts a fresh scope and then exports its output
 * columns to the outer one. Identifiers that are not simple get labels "_cdata_N", and the
 * original text is kept at index N of cdataNames.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;

public class SchemaBuilder {
  private CatalogProvider owner;

  private String defaultCatalog;
  private String defaultSchema;
  private boolean preserveNames;

  private boolean useMetadata = false;

  /**
   * Position N holds the original name for the label "_cdata_N"; table aliases and column names
   * draw from the same counter.
   */
  private ArrayList<String> cdataNames;

  /**
   * Both maps are filled during the walk and read back through getNodeInfo and getNodeResult,
   * which return null for a null or unvisited node.
   */
  private HashMap<Command2, SymbolScope> scopeByNode;
  private HashMap<Command2, NodeResult> resultByNode;

  public SchemaBuilder(CatalogProvider owner, String defaultCatalog,
      String defaultSchema, boolean preserveNames) {

    this.owner = owner;

    this.defaultCatalog = defaultCatalog;
    this.defaultSchema = defaultSchema;
    this.preserveNames = preserveNames;

    scopeByNode = new HashMap<Command2, SymbolScope>();
    resultByNode = new HashMap<Command2, NodeResult>();

    cdataNames = new ArrayList<String>();
  }

  public NodeResult getNodeResult(Command2 node) {
    if ((node != null) && resultByNode.containsKey(node)) {
      return resultByNode.get(node);
    }

    return null;
  }

  public SymbolScope getNodeInfo(Command2 node) {
    if ((node != null) && scopeByNode.containsKey(node)) {
      return scopeByNode.get(node);
    }

    return null;
  }

  public ArrayList<String> getCdataNames() {
    return cdataNames;
  }

  public void setUseMetadata(boolean useMetadata) {
    this.useMetadata = useMetadata;
  }

  /**
   * For a set operation, both branches are visited with results of their own that are not linked
   * to parent. The set node itself then records parent, or a new result, and gets no scope. A
   * select goes to addSelect. Any other node gets a result and a scope chained to the given
   * parents before its tables are added.
   */
  public void addNode(Command2 node, NodeResult parent, SymbolScope parentSymbols)
      throws Exception {
    if (node instanceof SchemaRefNode) {
      SchemaRefNode setOperation = (SchemaRefNode) node;
      NodeResult leftResult = new NodeResult(null);
      NodeResult rightResult = new NodeResult(null);

      addNode(setOperation.getLeft(), leftResult, parentSymbols);

      addNode(setOperation.getRight(), rightResult, parentSymbols);

      if (parent == null) {
        parent = new NodeResult(null);
      }

      resultByNode.put(node, parent);
    } else if (node instanceof SelectFilter) {
      addSelect((SelectFilter) node, parent, parentSymbols);
    } else {
      NodeResult result = new NodeResult(parent);
      SymbolScope symbols = new SymbolScope(parentSymbols);

      resultByNode.put(node, result);
      scopeByNode.put(node, symbols);

      addChildren(node, result, symbols);
    }
  }

  private void addSelect(SelectFilter select, NodeResult parent,
      SymbolScope parentSymbols)
      throws Exception {
    NodeResult result = new NodeResult(parent);
    SymbolScope symbols = new SymbolScope(parentSymbols);

    resultByNode.put(select, result);
    scopeByNode.put(select, symbols);

    // Tables are added first so that the lookups below can resolve column references against their
    // columns.
    addChildren(select, result, symbols);

    for (BaseExpression item : select.getColumns()) {
      AliasedColumn symbol;

      boolean addToIndex = false;

      // An expression that is not a plain column reference gets a new symbol carrying only its
      // alias, and that symbol is indexed so later lookups can find the alias.
      if (!(item instanceof ColumnRef)) {
        symbol = new AliasedColumn(null, null, item.getAlias(),
            (ColumnMetadata2) null);

        addToIndex = true;
      } else {

        // An unresolved reference leaves symbol null; it is still added to the scope but is
        // neither indexed nor labelled.
        symbol = symbols.lookup(select, item, false);

        if (item.hasAlias()
            && (symbol != null)) {
          symbol = symbol.withAlias(item.getAlias());
          addToIndex = true;
        }
      }

      if (addToIndex) {
        symbols.indexSymbol(symbol);
      }

      symbols.addSymbol(symbol);

      boolean hasAlias = item.hasAlias()
          || (item instanceof FunctionCall);

      String name = hasAlias ? item.getAlias() : item.getName();

      // Example: with preserveNames false and two names already collected, an aliased item "total
      // price" is not a simple identifier, so it gets label "_cdata_2" and cdataNames[2] becomes
      // "total price". A function call is judged by its alias even without an explicit one.
      if (!(preserveNames)
          && (symbol != null)
          && (symbol.label == null)
          && (hasAlias ? !(QueryTranslator.isSimpleIdentifier(name))
          : !(QueryTranslator.isPlainName(name)))) {
        symbol.label = ("_cdata_" + cdataNames.size());
        cdataNames.add(name);
      }
    }
  }

  private void addChildren(Command2 node, NodeResult result, SymbolScope symbols)
      throws Exception {
    ArrayList childNodes = new ArrayList();

    if (node instanceof SelectFilter) {
      for (ConnectionHandle2 source : ((SelectFilter) node).getSources()) {
        childNodes.add(source);
      }

    } else if (node.getTable() != null) {
      childNodes.add(node.getTable());
    }

    // Sources are handled as a stack, last one first; join targets and wrapped sources are pushed
    // back on and handled in later passes.
    while (childNodes.size() > 0) {
      ConnectionHandle2 childNode = (ConnectionHandle2) childNodes
          .get(childNodes.size() - 1);
      childNodes.remove(childNodes.size() - 1);

      if (childNode.hasJoin()) {
        childNodes.add(childNode.getJoin().getTarget());
      }

      if (childNode.isWrapped()) {
        childNodes.add(childNode.getWrapped());

      } else {
        TableReference tableResult = new TableReference(childNode);

        // With metadata on, the first catalog entry's stored original schema and table names are
        // copied onto the reference; a SqlException from the lookup leaves them unset.
        if (useMetadata) {
          String[] identifier = ConnectorCommand.splitTableName(childNode.getCatalog(),
              childNode
                  .getSchema(), childNode.getName(), false);

          try {
            if ((!(childNode.isWrapped())) && (!(childNode.isSubquery()))) {
              TableEntry[] entries = owner.getTableMetadata(identifier[0], identifier[1],
                  childNode.getName());

              if (entries.length > 0) {
                tableResult
                    .setDatasetId(entries[0].getProperty("other:originalSchemaName"));
                tableResult.setTableId(entries[0]
                    .getProperty("other:originalName"));
              }
            }
          } catch (SqlException e) {
          }
        }

        // A table alias that is not a simple identifier takes the next "_cdata_N" label as its
        // projectId.
        if (childNode.hasAlias() && !(QueryTranslator.isSimpleIdentifier(childNode.getAlias()))) {
          tableResult.projectId = ("_cdata_" + cdataNames.size());
          cdataNames.add(childNode.getAlias());
        }

        result.addTable(tableResult);

        // The subquery's tables are merged into this node's result, and the node is mapped to that
        // result again.
        if (childNode.isSubquery()) {
          NodeResult subResult = new NodeResult(null);

          addSubquery(childNode, subResult, symbols);

          if (result == null) {
            result = new NodeResult(null);
          }

          result.tables.putAll(subResult.tables);

          resultByNode.put(node, result);
        } else {
          String catalog = StringUtil.coalesce(childNode.getCatalog(),
              defaultCatalog);
          String schema = StringUtil.coalesce(childNode.getSchema(), defaultSchema);

          ColumnMetadata2[] columns = owner.getColumns(catalog, schema,
              childNode
                  .getName());

          ColumnList2 columnSet = new ColumnList2();

          for (ColumnMetadata2 column : columns) {
            // Each column is indexed as a symbol bound to this table, so lookups in this scope can
            // resolve it.
            symbols.indexSymbol(new AliasedColumn(childNode, column
                .getName(), null, column));

            columnSet.add(column);
          }

          // A table with no columns still gets one placeholder column, so its entry in tables is
          // never empty.
          if (columnSet.isEmpty()) {
            columnSet.add(new ColumnMetadata2(
                "ColumnInfoDataTypeNotSpecified",
                "ColumnInfoDataTypeNotSpecified"));
          }

          result.tables.put(StringUtil
              .normalizeName(childNode.getName()), columnSet);
        }
      }
    }
  }

  private void addSubquery(ConnectionHandle2 childNode, NodeResult parent,
      SymbolScope parentSymbols)
      throws Exception {
    // The subquery gets no parent scope, so it cannot see outer symbols.
    addNode(childNode.getSubquery(), parent, null);

    RootNode rootNode = childNode.getSubquery();

    // For a set operation the leftmost branch's select list defines the output columns; they are
    // re-bound to the subquery's table and indexed in the outer scope.
    while (rootNode instanceof SchemaRefNode) {
      rootNode = ((SchemaRefNode) rootNode).getLeft();
    }

    for (AliasedColumn column : scopeByNode.get(rootNode).getSymbols()) {
      parentSymbols.indexSymbol(column.withTable(childNode));
    }
  }
}
