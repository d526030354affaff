package ZenteVan;

/**
 * A stored procedure as a callable statement knows it: its parameters in ordinal order.
 */
public interface ProcedureDefinition {
  ParameterSet getParameters() throws Exception;
}
