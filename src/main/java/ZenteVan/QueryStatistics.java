/*
 * Collects per-query statistics: three nanosecond timestamps, an attempt count, a processed-byte
 * count and twelve ByteQueue buffers for timings, plan, message summary and SQL text. The
 * constructor and reset put every field into the empty state, the getters return the text of three
 * buffers, and clone gives the copy its own buffer objects.
 */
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
		// The fields already start at zero with new queues; calling reset here keeps the starting
		// state identical to the one reset restores later.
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
		// super.clone copies the five numeric fields but leaves both objects pointing at the same
		// twelve queues, so each is replaced below; skipping one would let clone and original
		// share that buffer.
		QueryStatistics copy = (QueryStatistics) super.clone();
		copy.parseTime = parseTime.copy();
		copy.planTime = planTime.copy();
		copy.executeTime = executeTime.copy();
		copy.fetchTime = fetchTime.copy();
		copy.messageSummary = messageSummary.copy();
		copy.plan = plan.copy();
		copy.waitTime = waitTime.copy();
		copy.networkTime = networkTime.copy();
		copy.sqlText = sqlText.copy();
		copy.retryCount = retryCount.copy();
		copy.cacheHits = cacheHits.copy();
		copy.totalTime = totalTime.copy();
		return( copy );
	}
}
