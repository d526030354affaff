package ZenteVan;

public class QueryStatistics implements Cloneable
{
	private long startNanos;
	private long endNanos;
	private long elapsedNanos;

	private ByteQueue parseTime = new ByteQueue();
	private ByteQueue planTime = new ByteQueue();
	private ByteQueue executeTime = new ByteQueue();
	private ByteQueue fetchTime = new ByteQueue();
	private ByteQueue messageSummary = new ByteQueue();
	private ByteQueue plan = new ByteQueue();

	private ByteQueue waitTime = new ByteQueue();
	private ByteQueue networkTime = new ByteQueue();
	private ByteQueue sqlText = new ByteQueue();
	private ByteQueue retryCount = new ByteQueue();
	private ByteQueue cacheHits = new ByteQueue();
	private ByteQueue totalTime = new ByteQueue();

	private int attempts;
	private long bytesProcessed;

	public QueryStatistics()
	{
		reset();
	}

	public void reset()
	{
		startNanos  = 0;
		endNanos    = 0;
		elapsedNanos = 0;

		attempts = 0;
		bytesProcessed = 0;

		parseTime.clear();
		planTime.clear();
		executeTime.clear();
		fetchTime.clear();
		messageSummary.clear();
		plan.clear();
		waitTime.clear();
		networkTime.clear();
		sqlText.clear();
		retryCount.clear();
		cacheHits.clear();
		totalTime.clear();
	}

	public String getMessageSummary()
	{
		return( messageSummary.getText() );
	}

	public String getPlan()
	{
		return( plan.getText());
	}

	public String getSqlText()
	{
		return( sqlText.getText() );
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		QueryStatistics copy = (QueryStatistics) super.clone();
		copy.parseTime = copyOf(parseTime);
		copy.planTime = copyOf(planTime);
		copy.executeTime = copyOf(executeTime);
		copy.fetchTime = copyOf(fetchTime);
		copy.messageSummary = copyOf(messageSummary);
		copy.plan = copyOf(plan);
		copy.waitTime = copyOf(waitTime);
		copy.networkTime = copyOf(networkTime);
		copy.sqlText = copyOf(sqlText);
		copy.retryCount = copyOf(retryCount);
		copy.cacheHits = copyOf(cacheHits);
		copy.totalTime = copyOf(totalTime);
		return( copy );
	}

	private static ByteQueue copyOf(ByteQueue queue)
	{
		ByteQueue copy = new ByteQueue();
		copy.append(queue.getBytes());
		return( copy );
	}
}
