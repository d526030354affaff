package ZenteVan;

import java.util.Hashtable;

public class ErrorMessages3 implements MessageCatalog {

  public static ErrorMessages3 instance = new ErrorMessages3();

  private Hashtable<String, String> messages = null;

  protected ErrorMessages3() {
    messages = new Hashtable<>();

    messages.put("The operation {0} has not been mapped.", "操作{0}がマッピングされていません。");

    messages.put("The operation '{0}' is not supported for Google BigQuery.", "操作'{0}'は、Google BigQueryでサポートされていません。");
    messages.put("Invalid data type '{0}' found in Google BigQuery response.", "Google BigQueryの応答に無効なデータ型'{0}'が存在します。");
    messages.put("Cannot insert records when QueryPassthrough is set to true.", "Cannot insert records when QueryPassthrough is set to true.");

    messages.put("Query did not complete synchronously because it took too long to execute, please set Destination Table and rerun the query.", "Query did not complete synchronously because it took too long to execute, please set Destination Table and rerun the query.");

    messages.put("Deleting the specified row is not supported.", "Deleting the specified row is not supported.");

    messages.put("It doesn't support operation '{0}' in Legacy SQL, please use Standard SQL.", "It doesn't support operation '{0}' in Legacy SQL, please use Standard SQL.");
  }

  @Override
  public String getMessage(String category, String message) {
    String str = message;

    if (category.equals(MessageFormatter.LOCALIZED_LANGUAGE)) {
      String translated = messages.get(message);

      if (!StringUtil.isEmpty(translated)) {
        str = translated;
      }
    } 

    return str;
  }

  
  public static String format(String message, Object... args) {
    return MessageFormatter.format(instance, message, args);
  }

  
  public static SqlException formatWithSource(String message, String category, Object... source) {
    return MessageFormatter.createException(instance, message, category, source);
  }

  
  public static SqlException newError(String message, Object... info) {
    String info2 = format(message, info);

    ErrorInfo2 errorInfo = new ErrorInfo2(info2);

    SqlException exception = ExceptionFactory.create(errorInfo);

    return exception;
  }

  public static SqlException newErrorWithCode(int code, String source, Object... message) {
    String info2 = format(source, message);

    ErrorInfo2 errorInfo = new ErrorInfo2(code, info2);

    SqlException exception = ExceptionFactory.create(errorInfo);

    return exception;
  }
	public static SqlException newErrorWithCodeAndSource(ErrorCategory category,int code,String source, Object... message) 
	{
		String contents = format(source,message);
		ErrorInfo2 info = new ErrorInfo2(category,code,contents);
		SqlException exception = ExceptionFactory.create(info);
		return exception;
	}
}
