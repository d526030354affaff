package ZenteVan;

/**
 * The target a TargetBinding waits for: its events pass only once the target is done.
 */
interface BindingTarget
{
  boolean isDone();
}
