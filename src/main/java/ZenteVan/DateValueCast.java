/*
 * Formats java.sql.Date and DateTimeValue objects in the column's time zone, passes null through
 * and rejects other types with an SqlException.
 */
package ZenteVan;

import java.sql.Date;

/**
 * Casts a date value to text using the column's format, or yyyy-MM-dd if none is set.
 *
 */
class DateValueCast implements ValueCast {

  @Override
  public Object cast(Object objToBeCasted, ColumnInfo column)
      throws Exception {
    if (objToBeCasted == null) {
      return null;
    }
    DateTimeValue result = null;
    String format = "yyyy-MM-dd";
    // An empty format string counts as unset, so the default pattern is kept.
    if (!StringUtil.isNullOrEmpty(column.format))
      format = column.format;
    if (objToBeCasted instanceof Date) {
      // A SQL Date is wrapped in DateTimeValue first so both branches end in the same format call.
      result = new DateTimeValue((Date) objToBeCasted);
      return result.format(format, column.timeZone);
    }
    else if (objToBeCasted instanceof DateTimeValue) {
      return ((DateTimeValue) objToBeCasted).format(format, column.timeZone);
    }
    else {
      throw new SqlException("DateValueCast",
                             "The column type() is not the same as the object type(" +
                              objToBeCasted.getClass().getName() + ")");
    }
  }
}
