package ZenteVan;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the builders that write an operation's output as XML: the elements to write, the
 * elements given before the builder had its output (pendingElements), and the properties
 * written after the elements. A builder made with a context is initialized at once.
 */
public abstract class BaseXmlBuilder
{
	/** The elements to write when the document is flushed. */
	protected Vector elements = new Vector();

	/** Elements given before the builder was initialized: added to elements then. */
	protected Vector pendingElements = new Vector();

	/** The properties given to the builder (name to value). */
	protected Hashtable properties = new Hashtable();

	/** The properties written after the elements (name to value). */
	protected Hashtable outputProperties = new Hashtable();

	/** The context of the operation the builder writes for. */
	protected ExecutionContext4 context;

	public BaseXmlBuilder() throws SqlException
	{
	}

	public BaseXmlBuilder(ExecutionContext4 context) throws SqlException
	{
		initialize(context);
	}

	/** Takes the context the builder writes for; the elements of an earlier document are dropped. */
	protected void prepare(ExecutionContext4 context) throws SqlException
	{
		this.context = context;
		elements.clear();
		outputProperties.clear();
	}

	public abstract void writeComment(String text);

	public abstract void initialize(ExecutionContext4 context) throws SqlException;

	public abstract void addElement(Object element);

	public abstract void flushDocument() throws SqlException;

	public abstract void writeCharacters(char[] buffer, int off, final int len) throws Exception;

	public abstract void finish() throws SqlException;
}
