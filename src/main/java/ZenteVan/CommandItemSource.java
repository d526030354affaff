package ZenteVan;

import java.util.LinkedList;

/**
 * Runs an operation (Command) over an input item through the context it was resolved in
 * (ExecutionContext4.enterWithMode, which gives the operation a child context whose pushed items
 * come here) and hands the items out to the reader as they come (InsertRequest).
 */
public class CommandItemSource implements InsertRequest
{
	private final ExecutionContext4 context;
	private final Command command;
	private final InsertedRow input;

	private int batchSize;
	private int threadCount;
	private int timeout;
	private int retryCount;

	private final LinkedList<InsertedRow> rows = new LinkedList<InsertedRow>();
	private final Object lock = new Object();
	private boolean started;
	private boolean finished;
	private boolean closed;
	private SqlException error;
	private long startTime;
	private int pushed;

	public CommandItemSource(ExecutionContext4 context, Command command, InsertedRow input)
	{
		this.context = context;
		this.command = command;
		this.input = input;
	}

	public void setBatchSize(int size)
	{
		this.batchSize = size;
	}

	public void setThreadCount(int count)
	{
		this.threadCount = count;
	}

	public void setTimeout(int seconds)
	{
		this.timeout = seconds;
	}

	public void setRetryCount(int count)
	{
		this.retryCount = count;
	}

	public boolean waitForRow(long ms) throws SqlException
	{
		start();
		long deadline = System.currentTimeMillis() + ms;
		synchronized (lock)
		{
			while (rows.isEmpty() && !finished && !closed)
			{
				long now = System.currentTimeMillis();
				if (timeout > 0 && now - startTime >= timeout * 1000L)
				{
					fail(new SqlException("rsb:timeout", "The operation timed out after " + timeout + " seconds."));
					break;
				}
				long wait = deadline - now;
				if (timeout > 0)
				{
					wait = Math.min(wait, startTime + timeout * 1000L - now);
				}
				if (wait <= 0)
				{
					return false;
				}
				try
				{
					lock.wait(wait);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return false;
				}
			}
			if (!rows.isEmpty())
			{
				return true;
			}
			if (error != null)
			{
				SqlException e = error;
				error = null;
				throw e;
			}
			return false;
		}
	}

	public InsertedRow nextRow() throws SqlException
	{
		while (true)
		{
			if (waitForRow(100))
			{
				synchronized (lock)
				{
					InsertedRow row = rows.removeFirst();
					lock.notifyAll();
					return row;
				}
			}
			if (isDone())
			{
				return null;
			}
		}
	}

	public boolean isDone()
	{
		synchronized (lock)
		{
			return closed || (finished && rows.isEmpty() && error == null);
		}
	}

	public void close()
	{
		synchronized (lock)
		{
			closed = true;
			rows.clear();
			lock.notifyAll();
		}
	}

	private void start()
	{
		synchronized (lock)
		{
			if (started)
			{
				return;
			}
			started = true;
			startTime = System.currentTimeMillis();
		}
		if (threadCount <= 0)
		{
			run();
			return;
		}
		Thread worker = ThreadSupport.factory.create(new Runnable()
		{
			public void run()
			{
				CommandItemSource.this.run();
			}
		});
		worker.setDaemon(true);
		worker.start();
	}

	// Runs the operation, again after a failure while it has pushed nothing and retries are left.
	private void run()
	{
		ElementVisitor collector = new ElementVisitor()
		{
			public void visit(InsertedRow row) throws SqlException
			{
				add(row);
			}
		};
		for (int attempt = 0; ; attempt++)
		{
			try
			{
				context.enterWithMode(command, input, collector);
				synchronized (lock)
				{
					finished = true;
					lock.notifyAll();
				}
				return;
			}
			catch (Throwable e)
			{
				synchronized (lock)
				{
					if (closed || finished)
					{
						return;
					}
					if (pushed > 0 || attempt >= retryCount)
					{
						fail(e instanceof SqlException ? (SqlException) e
							: new SqlException("rsb:call", StringUtil.getMessage(e), e));
						return;
					}
				}
			}
		}
	}

	private void add(InsertedRow row) throws SqlException
	{
		synchronized (lock)
		{
			// in a worker, wait while the reader has batchSize items unread
			while (threadCount > 0 && batchSize > 0 && rows.size() >= batchSize && !closed && !finished)
			{
				try
				{
					lock.wait(100);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
			if (closed || finished)
			{
				throw new SqlException("rsb:call", "The operation was stopped: its output is no longer read.");
			}
			rows.add(row);
			pushed++;
			lock.notifyAll();
		}
	}

	// Ends the run with an error, reported once to the reader after the items it pushed.
	private void fail(SqlException e)
	{
		error = e;
		finished = true;
		lock.notifyAll();
	}
}
