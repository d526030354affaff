package ZenteVan;

import java.util.Hashtable;
import java.util.List;

/** Information about the columns of an SQL table */
public class ColumnInfo implements NameResolver
{
  /** Data type */
  protected final int dataType;

  /** Catalog of table */
  protected final String catalog;

  /** Schema name */
  protected final String schemaName;

  /** Table Name */
  protected final String tableName;

  /** Name of the column */
  protected final String columnName;

  /**
   * Size of column.
   *
   * @see #getColumnSize
   */
  protected final int columnSize;

  /**
   * Applicable scale for a floating point value or number of
   * characters for an integer value
   */
  protected final int decimalDigits;

  /** Radix used for columnSize */
  protected final int radix;

  /** Flag to indicate whether a column accepts NULL values or not */
  protected final int nullable;

  /** Maximum size for a 1-byte char data type or 0 if not applicable */
  protected final int charOctetLength;

  /** Bitmap flag properties: caseSensitive (1), unsigned (2), currency (4),
   * multiValued (8), generated (16), autoIncrement (32) and readOnly (64).
   */
  protected final byte flags;

  /** Name of the column data type */
  protected final String typeName;

  /** column description */
  protected final String remarks;

  /** List of extra string properties for the column */
  protected final List<String> extraProperties;

  /**
   * Constructs a ColumnInfo providing only column name and column alias.
   *
   * @param colName the column name.
   * @param colAlias the column alias.
   */
  public ColumnInfo(String colName, String colAlias)
  {
    this(-1, "", "", "", "", colName, colAlias,
      java.sql.Types.VARCHAR, 2000, 0, 0, false, false, false,
      true, true, false, false, (String)null,(String)null, null);
  }

  /**
   * Constructs a ColumnInfo with column info populated.
   *
   * @param colName the column name.
   * @param maxLength the maximum length for the column.
   * @param radix radix to be used for 'size'.
   */
  public ColumnInfo(String colName, int maxLength, int radix)
  {
    this(-1, "", "", "", "", colName, null,
      maxLength, radix, 0, 0, false, false, false, true, true,
      false, false, (String)null,(String)null, null);
  }

  /**
   * Constructs a ColumnInfo with table info populated.
   *
   * @param dataType the data type.
   * @param tabName the table name.
   * @param tabAlias the table alias.
   * @param colName the column name.
   * @param colAlias the column alias.
   * @param maxLength the maximum length for the column.
   * @param radix radix to be used for 'size'.
   */
  public ColumnInfo(int dataType, String tabName, String tabAlias,
      String colName, String colAlias, int maxLength, int radix)
  {
    this(dataType, "", "", tabName, tabAlias, colName, colAlias, maxLength,
      radix, 0, 0, false, false, false, true, true, false, false,
      (String)null,(String)null, null);
  }

  /**
   * Constructs a ColumnInfo with table info populated.
   *
   * @param tabName the table name.
   * @param tabAlias the table alias.
   * @param colName the column name.
   * @param colAlias the column alias.
   * @param maxLength the maximum length for the column.
   * @param radix radix to be used for 'size'.
   */
  public ColumnInfo(String tabName, String tabAlias, String colName,
      String colAlias, int maxLength, int radix)
  {
    this(-1, "", "", tabName, tabAlias,
      colName, colAlias, maxLength, radix, 0, 0, false, false,
      false, true, true, false, false, (String)null,(String)null,
      null);
  }


  /**
   * Create a new ColumnInfo Object.
   *
   * @param dataType the data type.
   * @param columnInfo an existing ColumnInfo.
   */
  public ColumnInfo(int dataType, ColumnInfo columnInfo)
  {
    // Only dataType changes; aliases become null and the extra-property list is shared with the
    // source.
    this(dataType, columnInfo.catalog, columnInfo.schemaName,
        columnInfo.tableName, null, columnInfo.columnName, null,
        columnInfo.columnSize, columnInfo.decimalDigits,
        columnInfo.radix, columnInfo.nullable, columnInfo.charOctetLength,
        columnInfo.flags, columnInfo.typeName, columnInfo.remarks,
        columnInfo.extraProperties);
  }


  /**
   * Construct a ColumnInfo whose table and column aliases are the table
   * and column names.
   *
   * @param dataType the data type.
   * @param catalog the catalog name of the qualified table name
   * @param schemaName the schema name of the qualified table name
   * @param tabName the table name, also used as table alias
   * @param colName the column name, also used as column alias
   * @param maxLength the maximum length for the column
   * @param radix radix to be used for 'size'
   * @param nullable indicate whether a column accepts NULL values or not
   * @param charOctetLength maximum size for a 1-byte char data type or 0 if
   * not applicable
   * @param typeName name of the column data type
   * @param remarks any comments pertaining to this column
   * @param extraProperties any additional properties for the column in a
   * hashtable.
   */
  public ColumnInfo(int dataType, String catalog, String schemaName,
    String tabName, String colName, int maxLength, int radix,
    int nullable, int charOctetLength, boolean caseSensitive,
    boolean unsigned, boolean currency, boolean multiValued,
    boolean generated, boolean autoIncrement, boolean readOnly,
    String typeName, String remarks, Hashtable extraProperties)
  {
    // Table and column names double as their aliases here.
    this(dataType, catalog, schemaName, tabName, tabName, colName, colName,
      maxLength, radix, nullable, charOctetLength, caseSensitive, unsigned,
      currency, multiValued, generated, autoIncrement, readOnly, typeName,
      remarks, extraProperties);
  }


  /**
   * Construct a ColumnInfo with no decimal digits.
   *
   * @param dataType the data type.
   * @param catalog the catalog name of the qualified table name
   * @param schemaName the schema name of the qualified table name
   * @param tabName the table name of the qualified table name
   * @param tableAlias alias for table name
   * @param colName the column name of the qualified name
   * @param colAlias the column alias
   * @param maxLength the maximum length for the column
   * @param radix radix to be used for 'size'
   * @param nullable indicate whether a column accepts NULL values or not
   * @param charOctetLength maximum size for a 1-byte char data type or 0 if
   * not applicable
   * @param typeName name of the column data type
   * @param remarks any comments pertaining to this column
   * @param extraProperties any additional properties for the column in a
   * hashtable.
   */
  public ColumnInfo(int dataType, String catalog, String schemaName,
    String tabName, String tableAlias, String colName, String colAlias,
    int maxLength, int radix, int nullable, int charOctetLength,
    boolean caseSensitive, boolean unsigned, boolean currency,
    boolean multiValued, boolean generated, boolean autoIncrement,
    boolean readOnly, String typeName, String remarks,
    Hashtable extraProperties)
  {
    // Passes 0 decimal digits.
    this(dataType, catalog, schemaName, tabName, tableAlias, colName,
      colAlias, maxLength, 0, radix, nullable, charOctetLength,
      caseSensitive, unsigned, currency, multiValued, generated,
      autoIncrement, readOnly, typeName, remarks, extraProperties);
  }


  /**
   * Construct a ColumnInfo from schema details.
   *
   * @param dataType identify the type of currency.
   * @param catalog the catalog name of the qualified table name
   * @param schemaName the schema name of the qualified table name
   * @param tabName the table name of the qualified table name
   * @param tableAlias alias for table name in query that
   * generated result set for the column
   * @param colName the column name of the qualified name
   * @param colAlias the column alias as in query that generated result set
   * for a given column
   * @param maxLength the maximum length for the column
   * @param decimalDigits the number of decimalDigits (fraction part)
   * @param radix radix to be used for 'size'
   * @param nullable indicate whether a column accepts NULL values or not
   * @param charOctetLength maximum size for a 1-byte char data type or 0 if 
   * not applicable
   * @param caseSensitive flag indicating whether the column is case
   * sensitive or not.
   * @param unsigned flag indicating whether the type is signed or unsigned
   * @param currency flag indicating whether the type is for storing money data
   * @param multiValued flag indicating whether the column is multi-valued.
   * @param generated flag indicating whether the column is a generated column
   * @param autoIncrement flag indicating whether the column is auto 
   * incrementing
   * @param readOnly flag indicating whether the column is read-only column or
   * not
   * @param typeName name of the column data type
   * @param remarks any comments pertaining to this column
   * @param extraProperties any additional properties for the column in a 
   * hashtable.
   */
  public ColumnInfo(int dataType, String catalog, String schemaName, 
    String tabName, String tableAlias, String colName, String colAlias, 
    int maxLength, int decimalDigits, int radix, int nullable, 
    int charOctetLength, boolean caseSensitive, boolean unsigned, 
    boolean currency, boolean multiValued, boolean generated, 
    boolean autoIncrement, boolean readOnly, String typeName, 
    String remarks, Hashtable extraProperties)
  {
    // The seven booleans are packed into the flags byte, and the hashtable is merged into a fresh
    // property list.
    this(dataType, catalog, schemaName, tabName, tableAlias, colName,
      colAlias, maxLength, decimalDigits, radix, nullable, charOctetLength,
      ListUtils.toFlags(caseSensitive, unsigned, currency, multiValued,
        generated, autoIncrement, readOnly), typeName, remarks,
      ListUtils.mergeProperties(null, extraProperties));
  }

  /**
   * Construct a ColumnInfo.
   *
   * @param dataType the data type.
   * @param catalog the catalog name of the qualified table name
   * @param schemaName the schema name of the qualified table name
   * @param tabName the table name of the qualified table name
   * @param columnName the column name of the qualified name
   * @param columnSize the maximum length for the column
   * @param decimalDigits the number of decimalDigits (fraction part)
   * @param radix radix to be used for 'size'
   * @param nullable indicate whether a column accepts NULL values or not
   * @param charOctetLength maximum size for a 1-byte char data type or 0 if not applicable.
   * @param caseSensitive flag indicating whether the column is case
   * sensitive or not.
   * @param unsigned flag indicating whether the type is signed or unsigned
   * @param currency flag indicating whether the type is for storing money data
   * @param multiValued flag indicating whether the column is multi-valued
   * @param generated flag indicating whether the column is a generated column
   * @param autoIncrement flag indicating whether the column is auto
   * incrementing
   * @param readOnly flag indicating whether the column is read-only column or
   * not
   * @param typeName name of the column data type
   * @param remarks any comments pertaining to this column
   * @param extraProperties any additional properties for the column.
   */
  public ColumnInfo(int dataType, String catalog, String schemaName,
      String tabName, String columnName, int columnSize,
      int decimalDigits, int radix, int nullable,
      int charOctetLength, boolean caseSensitive, boolean unsigned,
      boolean currency, boolean multiValued, boolean generated,
      boolean autoIncrement, boolean readOnly, String typeName,
      String remarks, List<String> extraProperties)
  {
    // The list is stored as given, not copied.
    this(dataType, catalog, schemaName, tabName, null, columnName, null,
        columnSize, decimalDigits, radix, nullable, charOctetLength,
        ListUtils.toFlags(caseSensitive, unsigned, currency, multiValued,
          generated, autoIncrement, readOnly), typeName, remarks,
        extraProperties);
  }


  /**
   * Construct a ColumnInfo from a ColumnInfo.
   *
   * @param columnInfo from which to create the new ColumnInfo.
   * @param extraProperties any additional properties for the column in a hashtable.
   */
  public ColumnInfo(ColumnInfo columnInfo, Hashtable extraProperties)
  {
    // Old and new properties are merged; the result is passed on as this object's property list.
    this(columnInfo.dataType, columnInfo.catalog, columnInfo.schemaName,
        columnInfo.tableName, null, columnInfo.columnName, null,
        columnInfo.columnSize, columnInfo.decimalDigits, columnInfo.radix,
        columnInfo.nullable, columnInfo.charOctetLength, columnInfo.flags,
        columnInfo.typeName, columnInfo.remarks,
        ListUtils.mergeProperties(columnInfo.extraProperties, extraProperties));
  }


  /** Create a new ColumnInfo Object */
  protected ColumnInfo(int dataType, String catalog, String schemaName,
      String tableName, String tableAlias, String columnName,
      String columnAlias, int columnSize, int decimalDigits,
      int radix, int nullable, int charOctetLength, byte flags,
      String typeName, String remarks, List<String> extraProperties)
  {
    this.dataType = dataType;
    this.catalog = catalog;
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.columnName = columnName;
    this.columnSize = columnSize;

    if ((this.columnSize == java.sql.Types.BINARY
            || this.columnSize == java.sql.Types.VARBINARY)
        && decimalDigits == 0)
    {
      // column sizes -2 and -3 without decimal digits get 1
      this.decimalDigits = 1;
    }
    else
    {
      this.decimalDigits = decimalDigits;
    }

    this.radix = radix;
    this.nullable = nullable;
    this.charOctetLength = charOctetLength;
    this.flags = flags;
    this.typeName = typeName;
    this.remarks = remarks;
    // The reference is kept as given, so any ColumnInfo built from another shares its property
    // list.
    this.extraProperties = extraProperties;
  }


  /**
   * Copy and modify an existing ColumnInfo.
   *
   * @param oldInfo ColumnInfo whose extra properties are kept
   * @param dataType identify the type of currency.
   * @param catalog the catalog name of the qualified table name
   * @param schemaName the schema name of the qualified table name
   * @param tabName the table name of the qualified table name
   * @param tableAlias alias for table name in query that
   *      generated result set for the column
   * @param colName the column name of the qualified name
   * @param colAlias the column alias as in query that generated result set
   *            for a given column
   * @param maxLength the maximum length for the column
   * @param decimalDigits the number of decimal digits (fraction part)
   * @param radix radix to be used for 'size'
   * @param nullable indicate whether a column accepts NULL values or not
   * @param charOctetLength maximum size for a 1-byte char data type or 
   * 0 if not applicable
   * @param caseSensitive flag indicating whether the column is case sensitive 
   * or not.
   * @param unsigned flag indicating whether the type is signed or unsigned
   * @param currency flag indicating whether the type is for storing money data
   * @param multiValued flag indicating whether the column is multi-valued
   * @param generated flag indicating whether the column is a generated column
   * @param autoIncrement flag indicating whether the column is auto 
   * incrementing
   * @param readOnly flag indicating whether the column is read-only column 
   * or not
   * @param typeName name of the column data type
   * @param remarks any comments pertaining to this column
   */
  public static ColumnInfo withValues(ColumnInfo oldInfo, int dataType,
      String catalog, String schemaName, String tabName,
      String tableAlias, String colName, String colAlias, int maxLength,
      int decimalDigits, int radix, int nullable, int charOctetLength,
      boolean caseSensitive, boolean unsigned, boolean currency, 
      boolean multiValued, boolean generated, boolean autoIncrement,
      boolean readOnly, String typeName, String remarks)
  {
    return new ColumnInfo(dataType, catalog, schemaName, tabName, 
      tableAlias, colName, colAlias, maxLength, decimalDigits, radix,
      nullable, charOctetLength, ListUtils.toFlags(caseSensitive, unsigned, 
        currency, multiValued, generated, autoIncrement, readOnly),
      typeName, remarks, oldInfo.extraProperties);
  }


  /**
   * Copy and modify an existing ColumnInfo.
   *
   * @param oldInfo ColumnInfo to be copied or modified
   * @param extraProperties additional properties for the column in a 
   * hashtable
   */
  public static ColumnInfo withProperties(ColumnInfo oldInfo, 
    Hashtable extraProperties)
  {
    return new ColumnInfo(oldInfo.dataType, oldInfo.catalog,
      oldInfo.schemaName, oldInfo.tableName, null, oldInfo.columnName,
      null, oldInfo.columnSize, oldInfo.decimalDigits, oldInfo.radix,
      oldInfo.nullable, oldInfo.charOctetLength, oldInfo.flags,
      oldInfo.typeName, oldInfo.remarks,
      ListUtils.mergeProperties(oldInfo.extraProperties, extraProperties));
  }


  /**
   * Copies a ColumnInfo; with 0 an unchanged copy is returned, if bit 1 is
   * set the catalog, schema, table and column names are upper cased,
   * otherwise they are left null.
   *
   * @param oldInfo ColumnInfo to be copied/modified
   * @param caseSensitive case option
   */
  public static ColumnInfo withFlags(ColumnInfo oldInfo, int caseSensitive)
  {
    // Null in gives null out.
    if (oldInfo == null)
    {
      return null;
    }

    if (caseSensitive == 0) // setting of 0 means original
    {
      return oldInfo.copy();
    }
    // need to recreate ColumnInfo
    String catalog = null, schemaName = null, tableName = null, 
      columnName = null;

    // Only bit 1 is tested. A nonzero value without bit 1 leaves catalog, schema, table and column
    // names null.
    if ((caseSensitive & 1) > 0)
    {
      catalog = oldInfo.getCatalog();
      schemaName = oldInfo.getSchemaName();
      tableName = oldInfo.getTableName();
      columnName = oldInfo.getColumnName();

      if (catalog != null)
      {
        // toUpperCase without a locale uses the JVM default locale.
        catalog = catalog.toUpperCase();
      }
      if (schemaName != null)
      {
        schemaName = schemaName.toUpperCase();
      }
      if (tableName != null)
      {
        tableName = tableName.toUpperCase();
      }
      if (columnName != null)
      {
        columnName = columnName.toUpperCase();
      }
    }
    // Everything other than the four names is carried over, and the property list is shared.
    return new ColumnInfo(oldInfo.dataType, catalog, schemaName,
      tableName, null, columnName, null, oldInfo.columnSize, 
      oldInfo.decimalDigits, oldInfo.radix, oldInfo.nullable, 
      oldInfo.charOctetLength, oldInfo.flags, oldInfo.typeName, 
      oldInfo.remarks, oldInfo.extraProperties);
  }


  /** Data type */
  public int getDataType()
  {
    return dataType;
  }


  /** Catalog name */
  public String getCatalog()
  {
    return catalog;
  }


  /** Schema name */
  public String getSchemaName()
  {
    return schemaName;
  }


  /** Table Name */
  public String getTableName()
  {
    return tableName;
  }

  /** Default value; always null */
  public String getDefaultValue()
  {
    return null;
  }


  /** The name of the column */
  public String getColumnName()
  {
    return columnName;
  }


  /** Sort Sequence; always null */
  public String getCollation()
  {
    return null;
  }


  /** Size of the column */
  public int getColumnSize()
  {
    return columnSize;
  }


  /** The decimal digits of the column */
  public int getDecimalDigits()
  {
    return decimalDigits;
  }


  /** Used with size to express numeric precision */
  public int getRadix()
  {
    return radix;
  }


  /** Whether the column accepts NULL values or not */
  public int getNullable()
  {
    return nullable;
  }
       

  /** Maximum octets */
  public int getCharOctetLength()
  {
    return charOctetLength;
  }

  /** The system data type */
  public String getSystemDataType()
  {
    // Null when there are no extra properties; otherwise looks up "SystemDataType".
    return extraProperties != null ?
        resolve("SystemDataType") : null;
  }


  /** If the column is auto incrementing or not */
  public boolean isAutoIncrement()
  {
    // Bit layout: 1 caseSensitive, 2 unsigned, 4 currency, 8 multiValued, 0x10 generated, 0x20
    // autoIncrement, 0x40 readOnly.
    return (flags & 0x20) != 0;
  }


  /** If it's ReadOnly */
  public boolean isReadOnly()
  {
    return (flags & 0x40) != 0;
  }


  /** Whether the type is case sensitive or not */
  public boolean isCaseSensitive()
  {
    return (flags & 1) != 0;
  }


  /** Whether the type is signed or unsigned */
  public boolean isUnsigned()
  {
    return (flags & 2) != 0;
  }


  /** Whether the type is for storing money data */
  public boolean isCurrency()
  {
    return (flags & 4) != 0;
  }


  /** Whether the column is multi-valued */
  public boolean isMultiValued()
  {
    return (flags & 8) != 0;
  }


  /** Whether the column is generated or not */
  public boolean isGenerated()
  {
    return (flags & 0x10) != 0;
  }


  /** Name of column's data type */
  public String getComment()
  {
    return typeName;
  }


  /** Any comments pertaining to this column */
  public String getDescription()
  {
    return remarks;
  }


  /** Get a Copy of this ColumnInfo */
  public ColumnInfo copy()
  {
    // Aliases are not carried over, and the extra-property list is shared rather than copied.
    return new ColumnInfo(dataType, catalog, schemaName, tableName, null,
      columnName, null, columnSize, decimalDigits, radix, nullable,
      charOctetLength, flags, typeName, remarks, extraProperties);
  }


  /**
   * Returns the live list; changes to it are seen by this object and by every copy that shares it.
   */
  List<String> getPropertyList()
  {
    return this.extraProperties;
  }

  /** 
   * Return the named ColumnInfo Property.
   *
   * @param name of property to be returrned
   */
  @Override
  public String resolve(String name)
  {
    return ListUtils.getProperty(extraProperties, name);
  }

  /** Get array of property names that are available in this ColumnInfo */
  @Override
  public String[] getNames()
  {
    return ListUtils.getPropertyNames(this.extraProperties);
  }

  /*
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Builds a new object through copy() instead of super.clone(), so it never throws, and a
    // subclass comes back as a plain ColumnInfo.
    return copy();
  }

  /** Display format of the column's values as text (null: the type's default) */
  protected String format;

  /** Time zone the column's date values are shown in (null: their own) */
  protected java.util.TimeZone timeZone;
}
