package ZenteVan;

import java.math.BigDecimal;

/**
 * Converts a value to the text of another type: params are the type's name (int, long, decimal,
 * double, bool, date, datetime, time, string) and, for a boolean, the texts written for true and
 * for false (ConvertFunction gives "1" and "0").
 */
public class ConversionFormatter extends BaseFormatter
{
	public String evaluate(String value, String[] params) throws SqlException
	{
		if (params.length < 1)
			throw ErrorMessages2.formatWithType(StringUtil.nameOf(this), "The type to convert to is required.", new Object[0]);
		String type = params[0] == null ? "" : params[0].trim().toLowerCase();
		String text = value == null ? "" : value.trim();
		try
		{
			switch (type)
			{
			case "string":
			case "text":
			case "varchar":
				return value == null ? "" : value;
			case "int":
			case "integer":
			case "long":
			case "bigint":
			case "short":
			case "smallint":
			case "byte":
			case "tinyint":
				return new BigDecimal(text).toBigInteger().toString();
			case "decimal":
			case "numeric":
			case "number":
				return new BigDecimal(text).toPlainString();
			case "double":
			case "float":
			case "real":
				return String.valueOf(Double.parseDouble(text));
			case "bool":
			case "boolean":
			case "bit":
				if (!StringUtil.isBoolean(text))
					break;
				boolean flag = StringUtil.toBoolean(text, false);
				return flag ? (params.length > 1 ? params[1] : "true") : (params.length > 2 ? params[2] : "false");
			case "date":
				return DateTimeValue.parse(text).format("yyyy-MM-dd");
			case "time":
				return DateTimeValue.parse(text).format("HH:mm:ss");
			case "datetime":
			case "timestamp":
				return DateTimeValue.parse(text).format("yyyy-MM-dd HH:mm:ss");
			default:
				throw ErrorMessages2.formatWithType(StringUtil.nameOf(this), "Unknown type [{0}].", new Object[] { params[0] });
			}
		}
		catch (SqlException e)
		{
			throw e;
		}
		catch (Exception e)
		{
		}
		throw ErrorMessages2.formatWithType(StringUtil.nameOf(this), "The value [{0}] can not be converted to {1}.", new Object[] { value, params[0] });
	}
}
