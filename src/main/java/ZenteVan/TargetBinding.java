/*
 * Wraps a DataSink as a ForwardingSink. isFiltered returns true only while a target is set and not
 * yet done.
 */
package ZenteVan;

class TargetBinding extends ForwardingSink implements ResultHandler
{
  private BindingTarget target;

  public TargetBinding(DataSink outputStream)
  {
    super(outputStream);
  }

  public void setTarget(BindingTarget value)
  {
    this.target = value;
  }

  @Override
  protected boolean isFiltered()
  {
    return this.target != null && !this.target.isDone();
  }
}
