/*
 * Forwards writeLog(int, String) to the wrapped object through a reflective binding that the
 * constructor makes at index 0.
 */
package ZenteVan;

public class WriteLogInvoker extends ReflectiveInvoker {

  public WriteLogInvoker(Object obj) throws Exception {
    super(obj, 1);
    bindMethod(0, "writeLog", new Class[] { intType, stringType });
  }

  public void writeLog(int logType, String message) throws Exception {
    invokeMethod(0, logType, message);
  }

}
