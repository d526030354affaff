/*
 * Implements SMALLDATETIMEFROMPARTS: it converts five arguments to year, month, day, hour and
 * minute, range-checks each one, and builds a DateTimeValue with seconds set to 0. A part that
 * fails conversion raises the same message as one that is out of range.
 */
package ZenteVan;

import java.sql.Types;

public class SmallDateTimeFromPartsFunction extends AbstractFunction {
	public SmallDateTimeFromPartsFunction() {
		// The minimum and maximum argument counts are both 5, so exactly five parts are required.
		// The result type is TIMESTAMP.
		super("SMALLDATETIMEFROMPARTS", Types.TIMESTAMP, 5, 5);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] parms) throws Exception {
		checkArguments(parms);

		int year;
		// Any conversion exception is replaced by a function error, so the cause of the failure is
		// not passed on.
		try {
			year = converter.toInt(parms[0], 0);
		} catch (Exception ex) {
			throw SqlErrors.create("Function", SqlErrors.translate("Year is not a valid value."), new Object[0]);
		}
		
		int month;
		try {
			month = converter.toInt(parms[1], 0);
		} catch (Exception ex) {
			throw SqlErrors.create("Function", SqlErrors.translate("Month is not a valid value."), new Object[0]);
		}
		
		int day;
		try {
			day = converter.toInt(parms[2], 0);
		} catch (Exception ex) {
			throw SqlErrors.create("Function", SqlErrors.translate("Day is not a valid value."), new Object[0]);
		}
		
		int hour;
		try {
			hour = converter.toInt(parms[3], 0);
		} catch (Exception ex) {
			throw SqlErrors.create("Function", SqlErrors.translate("Hour is not a valid value."), new Object[0]);
		}
		
		int minute;
		try {
			minute = converter.toInt(parms[4], 0);
		} catch (Exception ex) {
			throw SqlErrors.create("Function", SqlErrors.translate("Minutes is not a valid value."), new Object[0]);
		}
		
		// Day is only checked against 1 to 31, not against the month. For example, month 2 with
		// day 31 passes these checks.
		if(year < 0)
			throw SqlErrors.create("Function", SqlErrors.translate("Year is not a valid value."), new Object[0]);
		if(month < 1 || month > 12)
			throw SqlErrors.create("Function", SqlErrors.translate("Month is not a valid value."), new Object[0]);
		if(day < 1 || day > 31)
			throw SqlErrors.create("Function", SqlErrors.translate("Day is not a valid value."), new Object[0]);
		if(hour < 0 || hour > 23)
			throw SqlErrors.create("Function", SqlErrors.translate("Hour is not a valid value."), new Object[0]);
		if(minute < 0 || minute > 59)
			throw SqlErrors.create("Function", SqlErrors.translate("Minutes is not a valid value."), new Object[0]);
		return new DateTimeValue(year, month, day, hour, minute, 0);
	}
}
