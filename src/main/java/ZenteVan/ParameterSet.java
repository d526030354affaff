package ZenteVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parameters of a stored procedure, in their ordinal order.
 */
public class ParameterSet {
  private final List<ParameterDef> parameters;

  public ParameterSet() {
    this.parameters = new ArrayList<ParameterDef>();
  }

  public ParameterSet(ParameterDef[] parameters) {
    this.parameters = new ArrayList<ParameterDef>();
    if (parameters != null) {
      this.parameters.addAll(Arrays.asList(parameters));
    }
  }

  public int size() {
    return parameters.size();
  }

  public ParameterDef get(int index) {
    return parameters.get(index);
  }

  public ParameterDef getParameter(int index) {
    return parameters.get(index);
  }

  public void add(ParameterDef parameter) {
    parameters.add(parameter);
  }

  public boolean remove(ParameterDef parameter) {
    return parameters.remove(parameter);
  }

  /** A copy of the parameters: the set may be changed while the copy is walked. */
  public ParameterDef[] getParameters() {
    return parameters.toArray(new ParameterDef[parameters.size()]);
  }

  public List<ParameterDef> getParameterList() {
    return parameters;
  }
}
