package ZenteVan;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The run-time state of a script (RSB/API script) and of the operations it calls: its input and
 * output items, named items and scopes, the callback that receives pushed items, attributes
 * shared with the operations, the loop and element stacks, and the operations it may call.
 */
public class ExecutionContext5
{
	/** Options of the run. */
	public static class Options
	{
		/** Push a copy of an output item, so that the operation may go on filling the item. */
		public boolean copyOnPush = true;
	}

	/** What the script engine knows of the product it runs in (the _about item). */
	public static class AppInfo
	{
		public String serialNumber;
		public String appRoot;
		public String appBin;
	}

	/** The component the script runs for: its name is the log source. */
	public static class Component
	{
		public String name = "";
	}

	/** State shared by a context and its children. */
	public static class State
	{
		/** The operations being run, innermost last. */
		public final Stack frames = new Stack();
		/** Operation descriptions by name. */
		public final Hashtable operationsByName = new Hashtable();
	}

	/** The context attribute holding the import resolver (SessionConnector) that rsb:import adds to. */
	public static final String IMPORTS = "rsb:imports";

	public Options settings;
	public AppInfo info;
	public Component component;
	public State state;
	public Log log;

	/** The names of the scripts being run, innermost last. */
	public final Stack scopeStack = new Stack();

	private final Object owner;
	private final ExecutionContext5 parent;
	private Hashtable operations;

	private LogTarget currentRecord;
	private LogTarget storedRecord;
	private LogTarget emptyRecord;
	private PushCallback callback;

	private final Hashtable attributes = new Hashtable();
	private final Hashtable objects = new Hashtable();
	private final Stack scopes = new Stack();
	private final Stack elements = new Stack();
	private final Stack loops = new Stack();
	private int line;
	private String method = "GET";
	private OutputStream outputStream;
	private int variableCount = 0;

	private Executable errorElement;
	private int errorLine;

	/**
	 * A context to run a script in.
	 * @param owner the object the engine runs for (e.g. the connection), or null
	 * @param input the input item (_input), or null for an empty one
	 * @param callback receives the items the script pushes, or null to drop them
	 * @param operations the operations the script may call: class by key
	 *        RSSBUS.{LIB}OPS.{NAME} (upper case) for the operation name {lib}{Name}
	 */
	public ExecutionContext5(Object owner, LogTarget input, PushCallback callback, Hashtable operations)
	{
		this.owner = owner;
		this.parent = null;
		this.operations = operations == null ? new Hashtable() : operations;
		this.settings = new Options();
		this.info = new AppInfo();
		this.component = new Component();
		this.state = new State();
		this.log = new Log(null);
		init(input, callback, null);
	}

	private ExecutionContext5(ExecutionContext5 parent, Object owner)
	{
		this.owner = owner;
		this.parent = parent;
		this.operations = parent.operations;
		this.settings = parent.settings;
		this.info = parent.info;
		this.component = parent.component;
		this.state = parent.state;
		this.log = parent.log;
		this.method = parent.method;
		this.outputStream = parent.outputStream;
		this.scopeStack.addAll(parent.scopeStack);
	}

	private void init(LogTarget input, PushCallback callback, LogTarget output)
	{
		this.currentRecord = input != null ? input : new LogTarget("_input");
		this.storedRecord = output != null ? output : new LogTarget("_out1");
		this.emptyRecord = new LogTarget("_out2");
		this.callback = callback;
	}

	/**
	 * A context for an operation run from this one: it sees this context's attributes and
	 * operations and has its own items.
	 */
	public ExecutionContext5 createChild(Object owner, LogTarget input, PushCallback callback, LogTarget output)
	{
		ExecutionContext5 child = new ExecutionContext5(this, owner);
		child.init(input, callback, output);
		return child;
	}

	public Object getOwner()
	{
		return owner;
	}

	public ExecutionContext5 getParent()
	{
		return parent;
	}

	// ---------------------------------------------------------------- items

	/** The input item (_input). */
	public LogTarget getCurrentRecord()
	{
		return currentRecord;
	}

	/** The output item (_out1) an operation fills and pushes. */
	public LogTarget getStoredRecord()
	{
		return storedRecord;
	}

	/** Sets the output item (_out1): rsb:call makes each result the output item of its round. */
	public void setStoredRecord(LogTarget record)
	{
		this.storedRecord = record;
	}

	/** The second output item (_out2). */
	public LogTarget getEmptyRecord()
	{
		return emptyRecord;
	}

	/** Sets the input item. */
	public void setProperties(LogTarget properties)
	{
		this.currentRecord = properties;
	}

	/** The item that unqualified attribute names refer to: the innermost scope, else the input. */
	public LogTarget getScope()
	{
		return scopes.isEmpty() ? currentRecord : (LogTarget) scopes.peek();
	}

	public void pushScope(LogTarget item)
	{
		scopes.push(item);
	}

	public LogTarget popScope()
	{
		return scopes.isEmpty() ? null : (LogTarget) scopes.pop();
	}

	/** A name for a new item that no item has yet: the prefix, or the prefix with a number. */
	public String newVariableName(String prefix)
	{
		String name = prefix;
		while (getObject(name) != null)
		{
			name = prefix + (++variableCount);
		}
		return name;
	}

	/** Makes a new empty item known by that name (replacing one of the same name). */
	public LogTarget createObject(String name)
	{
		LogTarget item = new LogTarget(name);
		objects.put(name.toLowerCase(), item);
		return item;
	}

	/** Makes an item known by its name. */
	public void putObject(String name, LogTarget item)
	{
		objects.put(name.toLowerCase(), item);
	}

	public void removeObject(String name)
	{
		objects.remove(name.toLowerCase());
	}

	/**
	 * The item of that name: _input, _out1, _out2, _log, a scope of that name, or a named item
	 * of this context or of the contexts it was made from; null when there is none.
	 */
	public LogTarget getObject(String name)
	{
		if (name == null)
		{
			return null;
		}
		String lower = name.toLowerCase();
		if (lower.equals("_input"))
		{
			return currentRecord;
		}
		if (lower.equals("_out1"))
		{
			return storedRecord;
		}
		if (lower.equals("_out2"))
		{
			return emptyRecord;
		}
		for (int i = scopes.size() - 1; i >= 0; i--)
		{
			LogTarget scope = (LogTarget) scopes.get(i);
			if (scope.getName() != null && scope.getName().equalsIgnoreCase(name))
			{
				return scope;
			}
		}
		LogTarget item = (LogTarget) objects.get(lower);
		if (item != null)
		{
			return item;
		}
		if (lower.equals(LogChannel.LOG_NAME))
		{
			item = new LogChannel(this);
			objects.put(lower, item);
			return item;
		}
		return parent == null ? null : parent.getObject(name);
	}

	/**
	 * The value of an attribute: of the named item, or (no item) of the innermost scope and the
	 * items it falls back on; null when not set.
	 */
	public String resolveValue(String itemName, String attribute) throws SqlException
	{
		if (itemName == null || itemName.length() == 0)
		{
			return getScope().getValue(attribute, true);
		}
		LogTarget item = getObject(itemName);
		if (item == null)
		{
			throw new SqlException("rsb:item", "The item '" + itemName + "' does not exist.");
		}
		return item.getValue(attribute, true);
	}

	// ---------------------------------------------------------------- output

	/** Receives the pushed items, or null. */
	public PushCallback getCallback()
	{
		return callback;
	}

	/** Pushes an item to the callback (a copy of it when copyOnPush is set). */
	public void push(LogTarget item) throws SqlException
	{
		if (callback == null)
		{
			return;
		}
		callback.push(this, settings.copyOnPush ? LogTarget.copy(item, true) : item);
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}

	// ---------------------------------------------------------------- attributes

	/** An object shared with the operations (e.g. "connection"), looked up in the parents too. */
	public Object getAttribute(String name)
	{
		Object value = attributes.get(name);
		if (value == null && parent != null)
		{
			return parent.getAttribute(name);
		}
		return value;
	}

	public Object readAttribute(String name) throws SqlException
	{
		return getAttribute(name);
	}

	public void setAttribute(String name, Object value)
	{
		if (value == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, value);
		}
	}

	// ---------------------------------------------------------------- operations

	/** The key of an operation name in the operation map: googlebigqueryadoSysTables -> RSSBUS.GOOGLEBIGQUERYADOOPS.SYSTABLES. */
	public static String operationKey(String operation)
	{
		int split = 0;
		while (split < operation.length() && !Character.isUpperCase(operation.charAt(split)))
		{
			split++;
		}
		if (split == 0 || split == operation.length())
		{
			return operation.toUpperCase();
		}
		return ("RSSBUS." + operation.substring(0, split) + "OPS." + operation.substring(split)).toUpperCase();
	}

	/** A new instance of the named operation. */
	public Command findOperation(String operation) throws SqlException
	{
		Object type = operations.get(operationKey(operation));
		if (type == null)
		{
			type = operations.get(operation);
		}
		if (type == null && getAttribute(IMPORTS) != null)
		{
			ClassEntry entry = ((SessionConnector) getAttribute(IMPORTS)).openSession(operation, 0);
			type = entry == null ? null : entry.type;
		}
		if (type == null)
		{
			throw new SqlException("rsb:call", "The operation '" + operation + "' could not be found.");
		}
		try
		{
			return (Command) ((Class) type).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:call", "The operation '" + operation + "' could not be created: " + StringUtil.describe(e), e);
		}
	}

	/**
	 * Runs an operation by name.
	 * @param operation the operation name
	 * @param input its input item, or null for an empty one
	 * @param listener receives the items it pushes; null drops them
	 * @param out1 its output item, or null for a new one
	 * @param out2 its second output item, or null for a new one
	 */
	public void invoke(String operation, LogTarget input, PushCallback listener, LogTarget out1, LogTarget out2) throws SqlException
	{
		invokeCommand(findOperation(operation), input, listener, out1, out2);
	}

	/** Runs an operation; see invoke. */
	public void invokeCommand(Command command, LogTarget input, PushCallback listener, LogTarget out1, LogTarget out2) throws SqlException
	{
		if (listener == null)
		{
			listener = new PushCallback()
			{
				@Override
				public void push(ExecutionContext5 context, LogTarget item)
				{
					// the caller wants no output
				}
			};
		}
		ExecutionContext5 child = createChild(owner, input == null ? new LogTarget("_input") : input, listener, out1);
		if (out2 != null)
		{
			child.emptyRecord = out2;
		}
		state.frames.push(command);
		try
		{
			command.execute(new RssFeedWriter(child));
		}
		finally
		{
			state.frames.pop();
		}
	}

	/**
	 * Runs the operation of a lookup and returns the items it pushed.
	 * @param key the operation to run
	 * @param criteria its input item
	 * @param bound its output item
	 * @param empty its second output item
	 */
	public Vector fetch(RecordKey key, LogTarget criteria, LogTarget bound, LogTarget empty) throws SqlException
	{
		final Vector results = new Vector();
		PushCallback collector = new PushCallback()
		{
			@Override
			public void push(ExecutionContext5 context, LogTarget item)
			{
				results.add(LogTarget.copy(item, true));
			}
		};
		if (key.command != null)
		{
			invokeCommand(key.command, criteria, collector, bound, empty);
		}
		else
		{
			invoke(key.operation, criteria, collector, bound, empty);
		}
		return results;
	}

	// ---------------------------------------------------------------- running

	/** The HTTP-like method the script runs for (GET, POST, MERGE, DELETE): selects api:script blocks. */
	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method == null ? "GET" : method;
	}

	/** Runs a parsed script in this context. */
	public void run(ElementDef script) throws SqlException
	{
		if (script.handler == null)
		{
			throw new SqlException("rsb:parse", "The root element " + script.getTagName() + " is not a script keyword.");
		}
		scopeStack.push(script.path == null ? "" : script.path);
		try
		{
			script.handler.execute(this);
		}
		finally
		{
			scopeStack.pop();
		}
	}

	/** Parses and runs a script. */
	public void run(String script, String name) throws SqlException
	{
		run(ElementDef.parse(script, name));
	}

	/** Runs the children of an element that have handlers, in order. */
	public void executeChildren(ElementDef element) throws SqlException
	{
		Vector children = element.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			ElementDef child = (ElementDef) children.get(i);
			if (child.handler != null)
			{
				child.handler.execute(this);
			}
		}
	}

	public void setLine(int line)
	{
		this.line = line;
	}

	public int getLine()
	{
		return line;
	}

	/** Marks the element as running. */
	public void enter(Executable element)
	{
		elements.push(element);
	}

	/** Marks the element as done. */
	public void leave(Executable element)
	{
		if (!elements.isEmpty() && elements.peek() == element)
		{
			elements.pop();
		}
	}

	/** The innermost running element, or null. */
	public Executable getCurrentElement()
	{
		return elements.isEmpty() ? null : (Executable) elements.peek();
	}

	/** Records where an error was raised: the first element that reports it. */
	public void handleError(Executable element, SqlException error)
	{
		if (errorElement == null)
		{
			errorElement = element;
			errorLine = line;
		}
	}

	/** The line of the element that raised the last error, or 0. */
	public int getErrorLine()
	{
		return errorLine;
	}

	/** Starts a loop of count rounds (-1 when not known). */
	public int[] enterLoop(int count)
	{
		int[] loop = new int[] { 0, count };
		loops.push(loop);
		return loop;
	}

	public void exitLoop()
	{
		if (!loops.isEmpty())
		{
			loops.pop();
		}
	}

	/** The innermost loop: { round (1-based), count }, or null outside loops. */
	public int[] getLoop()
	{
		return loops.isEmpty() ? null : (int[]) loops.peek();
	}
}
