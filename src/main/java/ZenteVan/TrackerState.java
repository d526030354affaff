/*
 * Holds six transform stacks and a minimum and maximum value, and reset marks both values unset
 * with -1.
 */
package ZenteVan;

public class TrackerState implements Cloneable {

  private TransformStack setA = new TransformStack();
  private TransformStack setB = new TransformStack();
  private TransformStack setC = new TransformStack();
  private TransformStack setD = new TransformStack();
  private TransformStack setE = new TransformStack();
  private TransformStack setF = new TransformStack();

  private long minValue;

  private long maxValue;

  public TrackerState() {
    reset();
  }

  public void reset() {
    minValue = -1;
    maxValue = -1;
    setA.clear();
    setB.clear();
    setC.clear();
    setD.clear();
    setE.clear();
    setF.clear();
  }
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so a clone shares the same stack objects as the
    // original.
    return super.clone();
  }
}
