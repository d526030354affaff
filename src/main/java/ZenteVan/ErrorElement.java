package ZenteVan;

import java.util.Enumeration;

/**
 * A catch element defines what is done when a particular error occurs.
 * This class models that action. 
 */
public class ErrorElement implements Executable
{

	/**
	 * This element handles the child nodes
	 */
	static final ElementDescriptor errorNames = new ElementDescriptor(
		"catch", "rsb:catch", "api:catch", "arc:catch");

	/**
	 * The element's user-specified name (<i>not</i> the xml tag name)
	 */
	private String elementName = null;

	/**
	 * template for an error category, or null for no filtering
	 */
	private TemplateString codeFilter;

	/**
	 * Indicates whether this catch handles the exception
	 */
	private boolean handled = false;

	
	/**
	 * The cached result of evaluating codeFilter. It is evaluated again on each report when the
	 * filter is formatted.
	 */
	private String resolvedCode;

	/**
	 * Created on the first match and reused on later reports. finishError clears it after each
	 * use.
	 */
	private LogTarget errorObject;
	private String errorKey = null;

	/**
	 * Set through setPendingException. When it is null, execute does nothing beyond enter and
	 * leave.
	 */
	private SqlException pendingException;

	private ElementDef element;

	/* ------------------------------------------------------------------ */
	/**
	 * Parse the element.
	 * @param element
	 */
	/* ------------------------------------------------------------------ */
	public ErrorElement(ElementDef element) throws ElementException
	{
		this.element = element;
		elementName = errorNames.resolveName(element);
		handled = false;
		
		// Make sure a command can be created for the parent element.
		CommandFactory.createCommand(this.element.getParent());

		// Now verify that the given child is allowed, given the parent element
		if (!TryKeyword.descriptor.matches(this.element.getParent().getTagName()) &&
			!CallKeyword.descriptor.matches(this.element.getParent().getTagName()) &&
			!ScriptKeyword.descriptor.matches(this.element.getParent().getTagName()) &&
			!EnumKeyword.descriptor.matches(this.element.getParent().getTagName()))
		{
			// The parent tag must match the try, call, script or enum descriptor. Any other parent
			// makes the element invalid.
			throw new ElementException(getElementName(), getElementName() +" is not allowed as a child of " + this.element.getParent().getName() + "." , this.element );
		}

		// Now parse and make sure all of this elements attributes are valid
		int idx = 0;

		// Set the filter before parsing, just to make sure it doesn't get assigned as 'null'
		this.codeFilter = new TemplateString("*", this.element);

		// Only the code attribute is accepted, and any other attribute throws. If code appears
		// twice, the last value wins. Without it, the filter stays "*".
		for (Enumeration x = this.element.attributes.elements(); x.hasMoreElements(); )
		{
			XmlAttribute attr = (XmlAttribute) x.nextElement();
			String value = attr.getName();
			String span = attr.getValue();
			if (value.equals("code"))
			{
				// Treat the @code attribute as error code we want to catch
				this.codeFilter = new TemplateString(span, this.element);
				idx++;  
			}
			else 
			{
				throw new ElementException(getElementName(), "Unknown attribute " + value + ".", this.element );
			}
		}
	}


	/* ------------------------------------------------------------------ */
	/**
	 * Test whether the error described by this catch was handled.
	 * @return <strong>true</strong> if the error was handled.
	 */
	/* ------------------------------------------------------------------ */
	public boolean isHandled()
	{
		return this.handled;
	}


	/* ------------------------------------------------------------------ */
	/**
	 * Process the catched error.
	 * @param context execution context.
	 */
	/* ------------------------------------------------------------------ */
	@Override
	public void execute(ExecutionContext5 context) throws SqlException
	{
		// The line is set before enter, so errors raised here report this element's line.
		context.setLine( this.element.line );
		context.enter( this );

		try
		{
			// Returning here still runs context.leave through the finally block.
			if (this.pendingException == null)
			{
				return;
			}
			this.handled = reportError( this, this.pendingException, context );
			if (this.handled)
			{
				try
				{
					// Now execute the commands that are in this error element
					Enumeration commands = this.element.getChildren().elements();
					while(commands.hasMoreElements())
					{
						ElementDef ed = (ElementDef) commands.nextElement();
						// Execute the child command belonging to this element
						Executable childCommand = (Executable)ed.handler;
						// Children with no handler are skipped.
						if (childCommand != null)
						{
							childCommand.execute( context );
						}
					}
				}
				finally
				{
					// This runs even when a child throws. It pops the scope that reportError
					// pushed, so the push and the pop stay paired.
					finishError( this, context );
				}
			}
		}
		catch( SqlException e )
		{
			// The context is told of the error, and the error is then rethrown to the caller.
			context.handleError( this, e );
			throw e;
		}
		finally
		{
			context.leave( this );
		}
	}


	/* ------------------------------------------------------------------ */
	/**
	 * Report a SqlException to a catch element.
	 * @param errorElement the catch element
	 * @param exception the exception to report
	 * @param context the current execution context
	 * @return true if the exception was a <error> and <catch> matched
	 * @throws SqlException failed to report the error
	 */
	/* ------------------------------------------------------------------ */
	public static boolean reportError( ErrorElement errorElement, SqlException exception, ExecutionContext5 context )
		throws SqlException
	{
		// A null exception is not matched, and the filter is not evaluated.
		if (exception == null)
		{
			return false;
		}

		// resolve the <catch @code> attributes
		if (errorElement.codeFilter.isFormatted() || errorElement.resolvedCode == null)
		{
			errorElement.resolvedCode = errorElement.codeFilter.evaluate( context );
		}

		// Do we handle the curren error in this catch block?
		if (!NameMapper.codeMatches( exception.getCode(), errorElement.resolvedCode))
		{
			return false;
		}

		// When there is no message, the stack trace is used instead. Both _description and
		// _message get the same text.
		String description = exception.getMessage();
		if (description == null)
		{
			description = NameMapper.getStackTrace(exception);
		}

		String stack_trace = NameMapper.getStackTrace( exception );

		// Each cause in the chain is appended with an "InnerException:" header, followed by its
		// own stack trace.
		Throwable exc = exception;
		while(exc.getCause() != null)
		{
			exc = exc.getCause();
			stack_trace += System.getProperty("line.separator");
			stack_trace += "InnerException: " + exc.getMessage() + System.getProperty("line.separator");
			stack_trace += NameMapper.getStackTrace( exc );
		}

		// The current scope is captured before the push and becomes the parent of the error
		// object, so lookups fall through to it.
		LogTarget errorObject_id = context.getScope();
		if (errorElement.errorObject == null || errorElement.errorKey == null)
		{
			errorElement.errorKey = context.newVariableName("_error");			
			errorElement.errorObject = context.createObject( errorElement.errorKey );
		}

		errorElement.errorObject.setValue("_description", description );
		errorElement.errorObject.setValue("_message", description );
		errorElement.errorObject.setValue("_code", exception.getCode());
		errorElement.errorObject.setValue("_details", exception.getDetails());
		errorElement.errorObject.setValue("_stacktrace", stack_trace);

		errorElement.errorObject.setParent( errorObject_id );
		// This pushed scope must be popped by finishError.
		context.pushScope(errorElement.errorObject);
		return true;
	}

	/* ------------------------------------------------------------------ */
	/**
	 * Finish handling the the catched error.
	 * @param errorElement the catch element
	 * @param context the current execution context
	 * @throws SqlException failed to finish handling the error
	 */
	/* ------------------------------------------------------------------ */
	public static void finishError( ErrorElement errorElement, ExecutionContext5 context )
		throws SqlException
	{
		// Now that we've executed everything again, remove the temporary
		// scoped Variables that we created.
		context.popScope();
		// The object is reused by the next report, so its name and values are cleared here after
		// the pop.
		errorElement.errorObject.setName( (String) null );
		errorElement.errorObject.clear();
	}

	/* ------------------------------------------------------------------ */
	/**
	 * Set the next exception to be handled.  <code>null</code> means no error.
	 * <p>
	 * @param next_handled_exception the next exception to report.
	 */
	/* ------------------------------------------------------------------ */
	public void setPendingException(SqlException next_handled_exception)
	{
		// handled is reset so that it only reflects the new exception once execute runs.
		this.handled = false;
		this.pendingException = next_handled_exception;
	}

	/* ------------------------------------------------------------------ */
	/**
	 * Get the user-specified name for this element.
	 * @return the user-specified element name
	 */
	/* ------------------------------------------------------------------ */
	public String getElementName()
	{
		return this.elementName;
	}


}
