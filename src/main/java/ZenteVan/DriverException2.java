/*
 * Checked exception that carries an optional message and no other state.
 */
package ZenteVan;

public class DriverException2
  extends Exception
{
  public DriverException2() {}

  public DriverException2(String message) {
    super(message);
  }
}
