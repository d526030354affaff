/*
 * Keeps one shared table from English message keys to display text. It is used to format error
 * messages and to build SqlExceptions. getMessage returns the mapped text only for the localized
 * language and returns the key itself in every other case. The static helpers pass the shared
 * instance to MessageFormatter, ErrorInfo2.Builder and ExceptionFactory, so callers work through
 * that one catalog.
 */
package ZenteVan;

import java.util.Hashtable;

/**
 * Message catalog that maps message keys to their localized text.
 */
public class ErrorMessages2 implements MessageCatalog {
  /**
   * Created when the class is initialised; every static helper below formats through this
   * instance.
   */
  public static ErrorMessages2 instance = new ErrorMessages2();
  /**
   * The key is the message text as callers write it, and the value is the text returned for the
   * localized language. Hashtable accepts no null keys or values, so every entry must be non-null.
   */
  private Hashtable<String, String> messages = null;
  
  /**
   * Protected, so outside this package and its subclasses the shared instance is the way to reach
   * the catalog. Each new instance fills its own table.
   */
  protected ErrorMessages2() {
    messages = new Hashtable<String, String>();
    // Many entries map a key to itself, so their lookup result is the key whatever language is
    // asked for. A later put with an existing key would replace the earlier text.
    messages.put("The parameter is not a valid value.", "The parameter is not a valid value.");
    messages.put("Convert String to Date fail.", "Convert String to Date fail.");
    messages.put("{0}  For xpath = {1}.", "{0}  For xpath = {1}.");
    messages.put("Invalid path :{0}, {1}.", "Invalid path :{0}, {1}.");
    messages.put("Invalid expression syntax {0}.", "Invalid expression syntax {0}.");
    messages.put("The value {0} is not a numeric.", "The value {0} is not a numeric.");
    messages.put("The parameters can't be null.", "The parameters can't be null.");
    // Here the value keeps the key's placeholders but changes the wording between them, so the
    // localized result differs from the key.
    messages.put("You must set {0} to {1} parameters.", "You must set {0} - {1} parameters.");
    messages.put("It doesn't support to convert the '{0}' to '{1}'.", "It doesn't support to convert the '{0}' to '{1}'.");
    // From here on most values are Japanese. For those entries, a localized lookup returns text
    // that differs from the English key.
    messages.put("You must set one parameter.", "1つのパラメータを設定する必要があります。");
    messages.put("Two parameters are required.", "2つのパラメータを設定する必要があります。");
    messages.put("You must set three parameters.", "3つのパラメータを設定する必要があります。");
    messages.put("You must set four parameters.", "4つのパラメータを設定する必要があります。");
    messages.put("You must set five parameters.", "5つのパラメータを設定する必要があります。");
    messages.put("You must set seven parameters.", "7つのパラメータを設定する必要があります。");
    messages.put("Eight parameters are required.", "8つのパラメータを設定する必要があります。");
    messages.put("At least one parameter is required.", "少なくとも1つのパラメータを設定する必要があります。");
    messages.put("You must set at least two parameters.", "少なくとも2つのパラメータを設定する必要があります。");
    messages.put("You must set two parameters.", "最大で2つのパラメータを設定することができます。");
    messages.put("You can set at most three parameters.", "最大で3つのパラメータを設定することができます。");
    messages.put("You must provide a number to convert.", "変換する数値を設定する必要があります。");
    messages.put("You must specify a positive number for the length.", "長さの値に正数を設定する必要があります。");
    messages.put("You must provide a positive number for the decimal parameter.", "小数のパラメータの値に正数を設定する必要があります。");
    messages.put("You must specify an integer for the start position.", "開始位置の値に整数を指定する必要があります。");
    messages.put("You must specify an integer for the length.", "長さの値に整数を指定する必要があります。");
    messages.put("You must provide a positive number for the repeat count.", "繰り返して集計するために正数を設定する必要があります。");
    messages.put("The count value requires a positive number.", "集計する値に正数を設定する必要があります。");
    messages.put("You must provide a positive number for the characters to count.", "集計する文字の値に正数を設定する必要があります。");
    messages.put("Year is not a valid value.", "年の値が無効です。");
    messages.put("Month is not a valid value.", "月の値が無効です。");
    messages.put("Day is not a valid value.", "日付の値が無効です。");
    messages.put("The date part cannot be null.", "datepartの値をnullにすることはできません。");
    messages.put("Invalid date-time string.", "値は有効な日時文字列ではありません！");
    messages.put("TZoffset is not yet supported.", "TZoffsetはまだサポートされていません。");
    messages.put("No parameters are accepted.", "引数はありません。");
    messages.put("Invalid date-part string.", "datepartの文字列が無効です！");
    messages.put("The datefirst parameter must be an integer from 1 to 7.", "datefirstパラメータの値は、1～7間の整数値である必要があります。");
    messages.put("Hour is not a valid value.", "時間の値が無効です。");
    messages.put("Seconds is not a valid value.", "秒の値が無効です。");
    messages.put("Minutes is not a valid value.", "分の値が無効です。");
    messages.put("Fraction is not valid.", "小数部分の値が無効です。");
    messages.put("Precision parameter is not valid.", "有効桁数の値が無効です。");
    messages.put("Milliseconds are not a valid value.", "ミリ秒の値が無効です！");
    messages.put("The value for start_date is not a valid date.", "start_dateは有効な日付ではありません。");
    messages.put("The value for month_to_add must be an integer.", "month_to_addは整数値である必要があります。");
    messages.put("Value of hour does not fall into the valid range.", "Value of hour does not fall into the valid range.");
    messages.put("Value of minute does not fall into the valid range.", "Value of minute does not fall into the valid range.");
    messages.put("Value of seconds does not fall into the valid range.", "Value of seconds does not fall into the valid range.");
    messages.put("Value of precision does not fall into the valid range.", "Value of seconds does not fall into the valid range.");
    // The parameters passed with a key are the same whichever text getMessage picks, so a value
    // that uses {0} must keep the same placeholder as its key.
    messages.put("The value is not a valid datetime. Provided [{0}].", "値は有効な日時文字列ではありません。[{0}]が提供されています。");
    messages.put("Year is not yet supported.", "年はまだサポートされていません。");
    messages.put("Quarter is not yet supported.", "四半期はまだサポートされていません。");
    messages.put("Month is not yet supported.", "月はまだサポートされていません。");
    messages.put("Dayofyear is not yet supported.", "年間積算日はまだサポートされていません。");
    messages.put("Week is not yet supported.", "週はまだサポートされていません。");
    messages.put("Weekday is not yet supported.", "曜日はまだサポートされていません。");
    messages.put("Microsecond is not yet supported.", "マイクロ秒はまだサポートされていません。");
    messages.put("Nanosecond is not yet supported.", "ナノ秒はまだサポートされていません。");
    messages.put("Invalid date part string [{0}],", "datepartの文字列が無効です。[{0}]。");
    // From this entry to the end, most values repeat their key, so these messages read the same in
    // every language.
    messages.put("The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.", "The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.");
    messages.put("Wrong interval specified.", "Wrong interval specified.");
    messages.put("Invalid dataTypes for Function NEGATE.", "Invalid dataTypes for Function NEGATE.");
    messages.put("The format '{0}' in DATE_FORMAT function is not yet supported.", "The format '{0}' in DATE_FORMAT function is not yet supported.");
    messages.put("The parameter is not a numeric.", "The parameter is not a numeric.");
    messages.put("The URI is invalid '{0}'.", "The URI is invalid '{0}'.");
    messages.put("The value '{0}' can't be cast to LONG.", "The value '{0}' can't be cast to LONG.");
    messages.put("The value '{0}' can't be cast to INTEGER.", "The value '{0}' can't be cast to INTEGER.");
    messages.put("The value '{0}' can't be cast to SHORT", "The value '{0}' can't be cast to SHORT");
    messages.put("Wrong list of parameters in the aggregate function {0}", "Wrong list of parameters in the aggregate function {0}");
    messages.put("The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TODAYS function is not reliable.");
    messages.put("The parameter is not valid for function ROW_NUMBER.", "The parameter is not valid for function ROW_NUMBER.");
    messages.put("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.", "The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.");
    messages.put("The parameter '{0}' is not supported!", "The parameter '{0}' is not supported!");
    messages.put("The count ({0}) is greater than the max column size ({1}).", "The count ({0}) is greater than the max column size ({1}).");
    messages.put("Position is out of range for the expression.", "Position is out of range for the expression.");
    messages.put("Invalid match type character: '{0}'. Valid characters are 'c', 'i', 'm', 'n', 'x'.", "Invalid match type character: '{0}'. Valid characters are 'c', 'i', 'm', 'n', 'x'.");
  }
  
  /**
   * Looks up the key only when urlType equals the localized-language constant. A missing or empty
   * value falls back to the key, and so does any other urlType. For example, a localized request
   * for "Year is not a valid value." returns its Japanese text, while any other language returns
   * the English key unchanged. urlType must not be null because equals is called on it, and a null
   * key makes Hashtable.get throw NullPointerException.
   */
  @Override
  public String getMessage(final String urlType, final String key) {
    if (urlType.equals(MessageFormatter.LOCALIZED_LANGUAGE)) {
      final String value = messages.get(key);
      
      if (!StringUtil.isNullOrEmpty(value)) {
        return value;
      }
    }
    
    return key;
  }
  
  /**
   * The shared catalog decides which text is used for the key, and the parameters are passed on
   * unchanged.
   */
  public static String format(final String key, final Object... parameters) {
    return MessageFormatter.format(instance, key, parameters);
  }
  
  /**
   * Returns the exception rather than throwing it. LeftFunction, for example, passes "Function"
   * with a message already formatted by format.
   */
  public static SqlException formatWithType(final String errorTypeString, final String message, final Object... args) {
    return MessageFormatter.createException(instance, errorTypeString, message, args);
  }
  
  /**
   * The template message is resolved through the shared catalog. Callers such as
   * createErrorWithCode then set the category and code before calling build.
   */
  public static ErrorInfo2.Builder newBuilder(final String key, final Object... parameters) {
    return new ErrorInfo2.Builder().setTemplateMessage(instance, key, parameters);
  }
  
  /**
   * Same as createErrorWithCode with code 0.
   */
  public static SqlException createError(final String key, final Object... parameters) {
    return createErrorWithCode(0, key, parameters);
  }
  
  /**
   * Always uses the SQL category and the given code, then turns the built ErrorInfo2 into an
   * exception through ExceptionFactory. The result is returned, not thrown, so callers write throw
   * createErrorWithCode(...).
   */
  public static SqlException createErrorWithCode(final int code, final String key, final Object... parameters) {
    return ExceptionFactory.create(newBuilder(key, parameters).setCategory(ErrorCategory.SQL).setCode(code).build());
  }
}
