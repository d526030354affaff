/*
 * Builds a date-time from seven integer strings, year through milliseconds, and returns it
 * formatted with the yyyy-MM-dd HH:mm:ss.fff pattern.
 */
package ZenteVan;

public class TimestampFactory extends BaseFormatter implements FormatterFunction
{
	/**
	 * Format a timestamp.
	 */
	public String evaluate(String params[]) throws SqlException
	{
		int year;
		int month;
		int day;
		int hour;
		int minutes;
		int seconds;
		int miliseconds;

		// Any other count fails before parsing starts, so a missing milliseconds value is an error
		// and does not default to zero.
		if (params.length != 7)
			throw ExceptionHelper.create(StringUtil.getTypeName(this), "You must set seven parameters.",
				new Object[]{});

		try
		{
			year = Integer.parseInt(params[0]);
		}
		catch (Exception e)
		{
			throw ExceptionHelper.create(StringUtil.getTypeName(this), "Year is not a valid value.",
				new Object[]{});
		}

		try
		{
			// Each field is parsed separately so that the error names the bad one. For example,
			// 12.5 or an empty string for the month fails with the month message.
			month = Integer.parseInt(params[1]);
		}
		catch (Exception e)
		{
			throw ExceptionHelper.create(StringUtil.getTypeName(this), "Month is not a valid value.",
				new Object[]{});
		}

		try
		{
			day = Integer.parseInt(params[2]);
		}
		catch (Exception e)
		{
			throw ExceptionHelper.create(StringUtil.getTypeName(this), "Day is not a valid value.",
				new Object[]{});
		}

		try
		{
			hour = Integer.parseInt(params[3]);
		}
		catch (Exception e)
		{
			throw ExceptionHelper.create(StringUtil.getTypeName(this), "Hour is not a valid value.",
				new Object[]{});
		}

		try
		{
			minutes = Integer.parseInt(params[4]);
		}
		catch (Exception e)
		{
			throw ExceptionHelper.create(StringUtil.getTypeName(this), "Minutes is not a valid value.",
				new Object[]{});
		}

		try
		{
			seconds = Integer.parseInt(params[5]);
		}
		catch (Exception e)
		{
			throw ExceptionHelper.create(StringUtil.getTypeName(this), "Seconds is not a valid value.",
				new Object[]{});
		}

		try
		{
			miliseconds = Integer.parseInt(params[6]);
		}
		catch (Exception e)
		{
			throw ExceptionHelper.create(StringUtil.getTypeName(this),
				"Milliseconds are not a valid value.", new Object[]{});
		}

		// Only integer syntax is checked here, and ranges such as month 13 are left to
		// DateTimeValue.
		DateTimeValue oDate = new DateTimeValue(year, month, day, hour, minutes, seconds,
				miliseconds);

		return (oDate.format("yyyy-MM-dd HH:mm:ss.fff"));

	} // format


} // TimestampFactory
