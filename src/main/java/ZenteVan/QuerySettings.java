package ZenteVan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters a statement runs with, in order: a parameter added takes the next position
 * (1-based) when it has none yet.
 */
public class QuerySettings implements Iterable<Parameter>
{
	private final List<Parameter> parameters;

	public QuerySettings()
	{
		this.parameters = new ArrayList<Parameter>();
	}

	public QuerySettings(int capacity)
	{
		this.parameters = new ArrayList<Parameter>(capacity);
	}

	public void add(Parameter parameter)
	{
		parameters.add(parameter);
		if (parameter != null && parameter.getPosition() == 0)
			parameter.setPosition(parameters.size());
	}

	public Parameter get(int index)
	{
		return parameters.get(index);
	}

	public int size()
	{
		return parameters.size();
	}

	public void clear()
	{
		parameters.clear();
	}

	@Override
	public Iterator<Parameter> iterator()
	{
		return parameters.iterator();
	}

	/** Puts a parameter in the place of the one at index (0-based). */
	public void set(int index, Parameter parameter)
	{
		parameters.set(index, parameter);
	}
}
