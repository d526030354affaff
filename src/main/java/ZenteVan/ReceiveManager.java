/*
 * Routes each incoming packet to one of three ack trackers, chosen by its packet space, and then
 * asks the session's sender to acknowledge that tracker's largest packet number. It also builds
 * ack frames per space and reports the earliest pending ack alarm.
 */
package ZenteVan;

class ReceiveManager
{
	private AckTracker[] buffers = new AckTracker[3];
	TransportSession session = null;
	
	public ReceiveManager(TransportSession session)
	{
		this.session = session;
		this.buffers[0] = new AckTracker(this);
		this.buffers[1] = new AckTracker(this);
		this.buffers[2] = new AckTracker(this);
		
	}
	
	public void enqueue(IncomingPacket data)
	{
		// Packets with a negative space are ignored and get no acknowledgment.
		if (data.getSpace() < 0)
		{
		    return;
		}
		this.buffers[data.getSpace()].onPacketReceived(data);
		this.session.getSender().sendAck(data.getSpace(), false, this.buffers[data.getSpace()].largestPacketNum);
	}
	
	public AckFrame takeBuffer(int space, boolean includeTime)
	{
		return this.buffers[space].generateAckFrame(includeTime);
	}
	
	public long earliestDeadline()
	{
		long first = this.buffers[0].ackAlarm;
		long second = this.buffers[1].ackAlarm;
		long third = this.buffers[2].ackAlarm;
		
		// Alarms of 0 or less count as unset. With alarms 0, 50 and 30 the result is 30, and with
		// no alarm set it is 0.
		long deadline = Long.MAX_VALUE;
		
		if(first > 0 && first < deadline)
			deadline = first;
		if(second > 0 && second < deadline)
			deadline = second;
		if(third > 0 && third < deadline)
			deadline = third;
		
		if(deadline == Long.MAX_VALUE)
			deadline = 0;
		return deadline;
	}
	
	public void restoreBuffer(int buffer, AckFrame data)
	{
	    this.buffers[buffer].onAckedPackets(data.ackedPackets);
	}
	
	public void log(String message)
	{
		this.session.log("[Receive Manager] " + message);
	}
}
