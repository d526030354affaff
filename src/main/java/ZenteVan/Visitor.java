package ZenteVan;

/** Visitor interface for syntax objects */
public interface Visitor {

  /**
   * Visits connection setting
   * @param setting the setting to visit
   * @return visit result
   */
  Object visit(ConnectionSetting setting);

  /** Clears states in visitor */
  void reset();
}
