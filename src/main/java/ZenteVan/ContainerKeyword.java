package ZenteVan;

import java.util.Vector;

/**
 * Base of the script keywords: reads the element's attributes as template strings and, for a
 * keyword with a body, runs the child elements when its test passes (else its rsb:else
 * children). Errors in the body go to its rsb:catch children; rsb:finally children always run.
 */
public abstract class ContainerKeyword implements Executable
{
	protected final ElementDef element;
	protected final String name;
	protected final Vector children = new Vector();

	protected ContainerKeyword(ElementDef element, ElementDescriptor descriptor)
	{
		this.element = element;
		this.name = descriptor.resolveName(element);
	}

	/** Adds a child element whose handler was made (called by CommandFactory). */
	public void addChild(ElementDef child)
	{
		children.add(child);
	}

	public String getName()
	{
		return name;
	}

	/** The attribute as a template string, or null when it is not written. */
	protected TemplateString template(String attribute) throws FormatException
	{
		String value = element.getAttribute(attribute);
		return value == null ? null : new TemplateString(value, element);
	}

	/** The attribute as a template string; an error when it is not written. */
	protected TemplateString required(String attribute) throws ElementException
	{
		TemplateString value = template(attribute);
		if (value == null)
		{
			throw new ElementException(name, "The attribute '" + attribute + "' is required for " + name + ".", element);
		}
		return value;
	}

	/** The evaluated template, or null for none. */
	protected static String eval(TemplateString template, ExecutionContext5 context) throws SqlException
	{
		return template == null ? null : template.evaluate(context);
	}

	/**
	 * The item that holds (or is to hold) an attribute named in a script: "item.attr" names the
	 * item when it exists; else the nearest scope that has the attribute, else the current scope.
	 * Returns the item and the attribute name.
	 */
	protected static Object[] locate(ExecutionContext5 context, String itemName, String attribute) throws SqlException
	{
		if (itemName != null && itemName.length() > 0)
		{
			LogTarget item = context.getObject(itemName);
			if (item == null)
			{
				item = context.createObject(itemName);
			}
			return new Object[] { item, attribute };
		}
		int dot = attribute.indexOf('.');
		if (dot > 0)
		{
			LogTarget item = context.getObject(attribute.substring(0, dot));
			if (item != null)
			{
				return new Object[] { item, attribute.substring(dot + 1) };
			}
		}
		LogTarget scope = context.getScope();
		for (LogTarget s = scope; s != null; s = s.getParent())
		{
			if (s.hasValue(attribute))
			{
				return new Object[] { s, attribute };
			}
		}
		while (scope.getParent() != null && EnumKeyword.SCOPE.equals(scope.getName()))
		{
			scope = scope.getParent();
		}
		return new Object[] { scope, attribute };
	}

	/** The value of an attribute named in a script ("attr" or "item.attr"), or null. */
	protected static String readAttribute(ExecutionContext5 context, String attribute) throws SqlException
	{
		Object[] found = locate(context, null, attribute);
		return ((LogTarget) found[0]).getValue((String) found[1], true);
	}

	/** True when the body is to be run; false runs the else branches. */
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		return true;
	}

	@Override
	public void execute(ExecutionContext5 context) throws SqlException
	{
		context.setLine(element.line);
		context.enter(this);
		try
		{
			if (test(context))
			{
				runBody(context);
			}
			else
			{
				runElse(context);
			}
		}
		catch (SqlException e)
		{
			context.handleError(this, e);
			throw e;
		}
		finally
		{
			context.leave(this);
		}
	}

	/** True for the children that run only when their keyword calls them (else, catch, finally, case, default). */
	protected static boolean isBranch(Executable handler)
	{
		return handler instanceof ElseKeyword || handler instanceof ErrorElement || handler instanceof FinallyKeyword
			|| handler instanceof CaseKeyword || handler instanceof DefaultKeyword;
	}

	/** Runs the body (a keyword may run it otherwise, e.g. once per round of a loop). */
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		runChildren(context);
	}

	/** Runs the children in order, errors to the catch children, then the finally children. */
	protected void runChildren(ExecutionContext5 context) throws SqlException
	{
		try
		{
			for (int i = 0; i < children.size(); i++)
			{
				Executable handler = ((ElementDef) children.get(i)).handler;
				if (handler != null && !isBranch(handler))
				{
					handler.execute(context);
				}
			}
		}
		catch (SqlException e)
		{
			if (!handleError(context, e))
			{
				throw e;
			}
		}
		finally
		{
			for (int i = 0; i < children.size(); i++)
			{
				Executable handler = ((ElementDef) children.get(i)).handler;
				if (handler instanceof FinallyKeyword)
				{
					handler.execute(context);
				}
			}
		}
	}

	/**
	 * Gives an error to the catch children, in order, until one handles it.
	 * @return true when a catch handled it; break and continue are never handled
	 */
	protected boolean handleError(ExecutionContext5 context, SqlException error) throws SqlException
	{
		if (error instanceof BreakException || error instanceof ContinueOutsideLoopException)
		{
			return false;
		}
		for (int i = 0; i < children.size(); i++)
		{
			Executable handler = ((ElementDef) children.get(i)).handler;
			if (handler instanceof ErrorElement)
			{
				ErrorElement catcher = (ErrorElement) handler;
				catcher.setPendingException(error);
				try
				{
					catcher.execute(context);
					if (catcher.isHandled())
					{
						return true;
					}
				}
				finally
				{
					catcher.setPendingException(null);
				}
			}
		}
		return false;
	}

	/** Runs the else children. */
	protected void runElse(ExecutionContext5 context) throws SqlException
	{
		for (int i = 0; i < children.size(); i++)
		{
			Executable handler = ((ElementDef) children.get(i)).handler;
			if (handler instanceof ElseKeyword)
			{
				handler.execute(context);
			}
		}
	}

	/**
	 * Runs the body once per round of a loop; rsb:continue ends the round, rsb:break the loop.
	 * @return false when the loop is to stop
	 */
	protected boolean runRound(ExecutionContext5 context) throws SqlException
	{
		try
		{
			runChildren(context);
		}
		catch (ContinueOutsideLoopException e)
		{
			// next round
		}
		catch (BreakSignal e)
		{
			return false;
		}
		return true;
	}
}
