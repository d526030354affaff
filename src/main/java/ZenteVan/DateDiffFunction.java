/*
 * Evaluates a three-argument date difference. The first argument names a date part; the other two
 * are parsed as the start and end datetimes. The part name is mapped through a static alias table
 * to a code, and the code picks the unit passed to end.diff(start, unit). Only day, hour, minute,
 * second and millisecond give a result; every other known part, and any unknown name, raises an
 * error.
 */
package ZenteVan;

import java.util.Hashtable;

public class DateDiffFunction extends BaseFormatter implements FormatterFunction {
   /**
    * Maps each lowercase date-part name or abbreviation to a shared code, so several aliases give
    * one code (yy, yyyy and year all give 0). It is a raw Hashtable, so lookups must cast the
    * value to Integer. The static block below fills it once.
    */
   private static Hashtable datePartCodes = new Hashtable<>();

   @Override
   public String evaluate(String[] args) throws SqlException {
      // The argument count is checked before any parsing, so a call with two or four arguments
      // fails without touching the dates.
      if (args.length != 3) {
         throw ErrorMessages2.formatWithType(StringUtil.nameOf(this), "You must set three parameters.", new Object[0]);
      } else {
         DateTimeValue start;
         try {
            // Any parse failure is reported with the offending text instead of being propagated.
            // The start is parsed first, so when both dates are bad only args[1] is named.
            start = DateTimeValue.parse(args[1]);
         } catch (Exception e) {
            throw ErrorMessages2.formatWithType(StringUtil.nameOf(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{args[1]});
         }

         DateTimeValue end;
         try {
            end = DateTimeValue.parse(args[2]);
         } catch (Exception e) {
            throw ErrorMessages2.formatWithType(StringUtil.nameOf(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{args[2]});
         }

         // Lowercasing makes the lookup ignore case, so DAY matches day. A null part becomes the
         // empty string, which has no entry and so reaches the default error.
         String datePart = args[0] == null ? "" : args[0].toLowerCase();
         // -1 remains when the name is not in the table, and -1 matches no case.
         int code = -1;
         if (datePartCodes.containsKey(datePart)) {
            code = (Integer)datePartCodes.get(datePart);
         }

         switch(code) {
         case 0:
            throw ErrorMessages2.formatWithType("datediff", "Year is not yet supported.", new Object[0]);
         case 1:
            throw ErrorMessages2.formatWithType("datediff", "Quarter is not yet supported.", new Object[0]);
         case 2:
            throw ErrorMessages2.formatWithType("datediff", "Month is not yet supported.", new Object[0]);
         case 3:
            throw ErrorMessages2.formatWithType("datediff", "Dayofyear is not yet supported.", new Object[0]);
         case 4:
            // Table codes and diff units differ: day (code 4) uses unit 0, and hour, minute,
            // second and millisecond (codes 7 to 10) use units 1 to 4. For example, 'HH' is
            // lowercased, looks up 7 and calls end.diff(start, 1).
            return "" + end.diff(start, 0);
         case 5:
            throw ErrorMessages2.formatWithType("datediff", "Week is not yet supported.", new Object[0]);
         case 6:
            throw ErrorMessages2.formatWithType("datediff", "Weekday is not yet supported.", new Object[0]);
         case 7:
            return "" + end.diff(start, 1);
         case 8:
            return "" + end.diff(start, 2);
         case 9:
            return "" + end.diff(start, 3);
         case 10:
            return "" + end.diff(start, 4);
         case 11:
            throw ErrorMessages2.formatWithType("datediff", "Microsecond is not yet supported.", new Object[0]);
         case 12:
            throw ErrorMessages2.formatWithType("datediff", "Nanosecond is not yet supported.", new Object[0]);
         default:
            // The error echoes the lowercased name, not the text as passed.
            throw ErrorMessages2.formatWithType("DataException", "Invalid date part string [{0}].", new Object[]{datePart});
         }
      }
   }

   static {
      datePartCodes.put("year", 0);
      datePartCodes.put("yy", 0);
      datePartCodes.put("yyyy", 0);
      datePartCodes.put("quarter", 1);
      datePartCodes.put("qq", 1);
      datePartCodes.put("q", 1);
      datePartCodes.put("month", 2);
      datePartCodes.put("mm", 2);
      datePartCodes.put("m", 2);
      datePartCodes.put("dayofyear", 3);
      datePartCodes.put("dy", 3);
      datePartCodes.put("y", 3);
      datePartCodes.put("day", 4);
      datePartCodes.put("dd", 4);
      datePartCodes.put("d", 4);
      datePartCodes.put("week", 5);
      datePartCodes.put("wk", 5);
      datePartCodes.put("ww", 5);
      datePartCodes.put("weekday", 6);
      datePartCodes.put("dw", 6);
      datePartCodes.put("hour", 7);
      datePartCodes.put("hh", 7);
      datePartCodes.put("minute", 8);
      datePartCodes.put("mi", 8);
      datePartCodes.put("n", 8);
      datePartCodes.put("second", 9);
      datePartCodes.put("ss", 9);
      datePartCodes.put("s", 9);
      datePartCodes.put("millisecond", 10);
      datePartCodes.put("ms", 10);
      datePartCodes.put("microsecond", 11);
      datePartCodes.put("mcs", 11);
      datePartCodes.put("nanosecond", 12);
      datePartCodes.put("ns", 12);
   }
}
