package ZenteVan;

public class BigQueryTypeInfo implements ConfigListener, TypeInfoProvider
{
 private TableMetadataSource context;
 private String driverName;
 private Boolean supportsNative;

 @Override
 public void onConfig(TableMetadataSource context)
 {
  this.context = context;
 }

 @Override
 public ColumnSpec[] getTypeInfos()
 {
  if(StringUtil.matches("odbc", driverName))
   return null;
  
  ColumnSpec[] types = new ColumnSpec[]
  {
     new ColumnSpec("tinyint",     -6,       3,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "tinyint",    0, 0, null, 10),
     new ColumnSpec("smallint",     5,       5,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "smallint",   0, 0, null, 10),
     new ColumnSpec("int",          4,      10,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "int",        0, 0, null, 10),
     new ColumnSpec("bigint",      -5,      19,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "bigint",     0, 0, null, 10),
     new ColumnSpec("float",        6,       7,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "float",      null, null, null, 2),
     new ColumnSpec("double",       8,      15,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "double",     null, null, null, 10),
     new ColumnSpec("numeric",      2,      38,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "numeric",    0, 38, null, 10),
     new ColumnSpec("decimal",      3,      38,  null, null,   null,     1, Boolean.FALSE, 2,      Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "decimal",    0, 38, null, 10),
     new ColumnSpec("bit",         16,       1,  null, null,   null,     1, Boolean.FALSE, 2,      null,          Boolean.FALSE, null,          "bit",        0, 0, null, null),
     new ColumnSpec("date",        91,      10,  "'",  "'",    null,     1, Boolean.FALSE, 3,      null,          Boolean.FALSE, null,          "date",    null, 0, 1, null),
     new ColumnSpec("datetime",    93,      27,  "'",  "'",    null,     1, Boolean.FALSE, 3,      null,          Boolean.FALSE, null,          "datetime",   0, 7, 3, null),
     new ColumnSpec("time",        92,      16,  "'",  "'",    null,     1, Boolean.FALSE, 3,      null,          Boolean.FALSE, null,          "time",       0, 7, 0, null),
     new ColumnSpec("varchar",     12,    2000,  "'",  "'",    null,     1, Boolean.FALSE, 3,      null,          Boolean.FALSE, null,          "varchar",    null, null, null, null),
     new ColumnSpec("char",         1,    2000,  "'",  "'",    null,     1, Boolean.FALSE, 3,      null,          Boolean.FALSE, null,          "char",       null, null, null, null),
     new ColumnSpec("binary",      -2,    2000,  null, null,   null,     1, Boolean.FALSE, 2,      null,          Boolean.FALSE, null,          "binary",     null, null, null, null),
     new ColumnSpec("uuid",     66647,    2000,  null, null,   null,     1, Boolean.FALSE, 2,      null,          Boolean.FALSE, null,          "binary",     null, null, null, null)
  };
  return types;
 }

 @Override
 public String getSystemTypeName(ColumnMetadata2 column)
 {
  if(!supportsNativeDataType())
   return(null);
  
  // return native datatype if available
  String name = column.getProperty("SystemDataType");
  if(name != null)
   return(name);

  // if there is no native datatype then match against standard types
  ColumnSpec[] types = getTypeInfos();
  if(types != null)
  {
   // match standard types against column size
   for(int i=0; i<types.length; i++)
   {
    if(column.getColumnSize() == types[i].precision)
     return(types[i].name);
   }
  }
     
  return(null);
 }

 @Override
 public boolean isSupported(ColumnMetadata2 column, int flags)
 {
  return(false);
 }

 @Override
 public Object convertValue(Object value, ColumnMetadata2 column, int flags)
 {
  return(null);
 }
 
 /**
  * Returns true if the backend supports native data types.
  *
  */ 
 protected boolean supportsNativeDataType()
 {
   if(supportsNative == null)
   {
     try
     {
      supportsNative = StringUtil.toBoolean(context.quoteIdentifier("SupportNativeDataType"), false);
     }
     catch(Exception e)
     {
       supportsNative = false;
     }
   }

   return(supportsNative);
 }

}
