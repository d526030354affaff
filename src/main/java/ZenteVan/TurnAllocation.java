package ZenteVan;

import static ZenteVan.SystemConstants.EMPTY_BYTES;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class TurnAllocation extends StunClient {

	private StunMessage allocation = null;

	private int lifetime = 600;

	private long allocatedAt = 0;

	private boolean dontFragment = false;

	// need to reserve a even port.
	private boolean evenPort = false;

	private boolean evenPortReserveNext = false;

	// token to reserve a pair port.
	private String reservationToken = "";

	// if automatically refresh the allocation.
	private boolean autoRefresh = true;

	// if is refreshing allocate/permission/channel.
	private boolean refreshing = false;

	// if is realeasing allocate.
	private boolean releasing = false;

	// used to dump the received data when tracing.
	private ByteQueue receiveBuffer = new ByteQueue();

	private int allocationRetentionTime = 60; // 1 minute.

	private int peerRetentionTime = 60; // 1 minute.

	private int currentAction = 0;

	private int pendingLifetime = 0;

	private String pendingPeerAddress = "";

	private int pendingPort = 0;

	private String pendingResult = "";

	private byte[] pendingData = EMPTY_BYTES;

	// allows channel numbers up to 32767.
	private boolean dtlsSrtpCompatibility = false;

	private int allocateAddressFamily = 0;

	// is a object to the created permission.
	// when send/create channel binding, may need.
	private Vector permissions = new Vector(); // Permission[]

	// is used to store the created channel.
	private Hashtable channels = new Hashtable(); // String, Channel

	// the listener registered to the turn allocation to receive
	// data and change notification.
	private TurnListener listener = null;

	/**
	 * Constructs a new TURN allocation.
	 * 
	 * @param listener
	 * @param context
	 */
	public TurnAllocation(TurnListener listener,

			Object context) {
		super(listener, context);
		if (listener instanceof TurnListener) {
			this.listener = listener;
		}
	}

	@Override
	void checkAllocation(int pendingMilliSeconds) throws DriverException {
		super.checkAllocation(pendingMilliSeconds);

		if (currentAction != 0) {
			// still busy doing last command, return.
			return;
		}

		if (autoRefresh && !refreshing) {
			synchronized (lock) {
				// auto refresh the allocation.
				if (allocation != null && getRemainingLifetime() > 0) {
					if (getRemainingLifetime() <= allocationRetentionTime) {
						try {
							refreshing = true;
							trace("Refreshing allocation.", "REQUEST");
							refreshAllocation(getLifetime());
						} finally {
							refreshing = false;
						}
					}
				} else {
					doRelease();
				}
			}
			synchronized (lock) {
				try {
					refreshing = true;
					Vector done = new Vector();
					RowIteratorSource i = SysUtil.mapKeyIterator(channels);
					while (i.hasNext()) {
						Channel channel = (Channel) SysUtil.mapGet(channels, i.next());
						if (channel.getRemainingLifetime() <= 0) {
							removeChannel(channel);
							continue;
						}
						// auto refresh the channel.
						if (channel.isAutoRefresh() && channel.getRemainingLifetime() <= peerRetentionTime
								&& !done.contains(channel.getPeerHost())) {
							done.add(channel.getPeerHost());
							trace("Refreshing channel.", "REQUEST");
							bindChannel(channel.getPeerHost(), channel.getPeerPort());
						}
					}
					// auto refresh the permission.
					for (int i2 = permissions.size() - 1; i2 >= 0; i2--) {
						Permission permission = (Permission) permissions.elementAt(i2);
						if (permission != null) {
							if (permission.getRemainingLifetime() <= 0) {
								removePermission(permission);
							} else if (permission.isAutoRefresh() && permission.getRemainingLifetime() <= peerRetentionTime
									&& !done.contains(permission.getPeerHost())) {
								done.add(permission.getPeerHost());
								trace("Refreshing permission.", "REQUEST");
								createPermission(permission.getPeerHost());
							}
						}
					}
				} finally {
					refreshing = false;
				}
			}
		}

	}

	/**
	 * Allocates and authorizes a new allocation.
	 * @throws DriverException 
	 */

	public void allocate() throws DriverException {
		performAction(2);
	}

	/**
	 * Refreshes the current allocation.
	 *
	 * @param lifetime
	 *            The new lifetime in seconds.
	 * @throws DriverException 
	 */

	public void refreshAllocation(int lifetime) throws DriverException {
		pendingLifetime = lifetime;
		performAction(1);
	}

	/**
	 * This method binds channel with peer.
	 * 
	 * @param peerHost
	 * @param peerPort
	 * @return channel ID.
	 * @throws DriverException 
	 */

	public String bindChannel(String peerHost, int peerPort) throws DriverException
	{
		pendingPeerAddress = peerHost;
		pendingPort = peerPort;
		performAction(4);

		return pendingResult;
	}

	/**
	 * Adds permissions for one or more peer hosts separated by ';'.
	 * 
	 * @param peerHost
	 * @throws DriverException 
	 */

	public void createPermission(String peerHost) throws DriverException {
		pendingPeerAddress = peerHost;
		performAction(3);
	}

	/**
	 * Send data to channel.
	 * 
	 * @param channelId
	 * @param data
	 * @throws DriverException 
	 */

	public void sendChannelData(String channelId, byte data[])
			throws DriverException {
		pendingResult = channelId;
		pendingData = data;
		performAction(6);
	}

	/**
	 * Send data to a peer.
	 * 
	 * @param peerHost
	 * @param peerPort
	 * @param data
	 * @throws DriverException 
	 */

	public void sendToPeer(String peerHost, int peerPort, byte data[])
			throws DriverException {
		pendingPeerAddress = peerHost;
		pendingPort = peerPort;
		pendingData = data;
		performAction(5);
	}

	private void performAction(int action) throws DriverException {
		synchronized (lock) {
			if (currentAction != 0) {
				throw new DriverException(
						2000,
						"Busy performing current action.");
			}
			currentAction = action;
		}

		try {
			switch (action) {
			case 1: // refresh
				doRefresh(pendingLifetime);
				break;
			case 2: // allocate
				doAllocate();
				break;
			case 3: // create permission
				doCreatePermissions(pendingPeerAddress);
				break;
			case 4: // bind channel
				pendingResult = doBindChannel(pendingPeerAddress, pendingPort);
				break;
			case 5: // send to peer
				doSendToPeer(pendingPeerAddress, pendingPort, pendingData);
				break;
			case 6: // send channel data
				doSendChannelData(pendingResult, pendingData);
				break;
			default:
				break;
			}
		} finally {
			currentAction = 0;
		}
	}

	private void doAllocate() {
		if (!isActive()) {
			setActive(true);
		}

		if (allocation != null && getRemainingLifetime() > 0) {

		}

		// always request UDP.
		byte v[] = new byte[4];
		v[0] = 17; // UDP
		v[1] = 0; // RFFU
		v[2] = 0; // RFFU
		v[3] = 0; // RFFU

		synchronized (lock) {

			// create a request to request allocation.
			StunMessage request = new StunMessage();

			request.addAttribute(25, v);

			if (allocateAddressFamily == 1) {
				request.addAttribute(23, new byte[] {});
			} else if (allocateAddressFamily == 2) {
				request.addAttribute(32768, new byte[] {});
			}

			if (dontFragment) {
				request.addFlag(26);
			}

			// set the lifetime.
			request.addLifetime(lifetime);

			if (!ArrayUtils.isEmpty(reservationToken)) {
				byte[] r2 = ArrayUtils
						.toBytes(reservationToken);
				request.addAttribute(34, r2);
			} else {
				if (evenPort || evenPortReserveNext) {
					byte[] reserve = new byte[1];
					if (evenPortReserveNext) {
						// set the most significant bit to 1.
						reserve[0] = (byte) 0x80;
					}
					request.addAttribute(24, reserve);
				}
			}

			getRequestAttributes().clear();
			getRequestAttributes().addAll(request.getAttributes());

			beginRequest();
			try {
				sendRequest(3);

				readResponse();
			} catch (DriverException e) {
				if (e.getCode() == 401) {
					// try again for turn.
					sendRequest(3);

					readResponse();
				} else {
					throw e;
				}
			}

			allocation = new StunMessage();
			allocation.copyFrom(response);
			allocatedAt = System.currentTimeMillis() / 1000;

			lifetime = response.getLifetime();

			// at turn response maybe contains this attribute.
			StunAttribute token = allocation.getAttribute(34);
			if (token != null) {
				reservationToken = ArrayUtils.bytesToString(token.getValue());
			}
		}
	}

	private void doRefresh(int lifetime) {

		if (!isActive()) {
			setActive(true);
		}

		checkAllocationValid();

		if (lifetime == 0) {
			releasing = true;
		}

		synchronized (lock) {
			// create a request to refresh the allocation.
			StunMessage request = new StunMessage();

			request.addLifetime(lifetime);

			getRequestAttributes().clear();
			getRequestAttributes().addAll(request.getAttributes());

			sendRequest(4);
			readResponse();

			allocatedAt = System.currentTimeMillis() / 1000;
			this.lifetime = response.getLifetime();

			if (lifetime <= 0) {
				doRelease();
			}
		}
	}

	private void doSendToPeer(String peerHost, int peerPort, byte data[]) {
		if (!isActive()) {
			setActive(true);
		}

		checkAllocationValid();

		synchronized (lock) {
			// must check before use.
			if (autoRefresh && refreshing) {
				// process pending events while a refresh is in progress.
				doEvents();
			}
		}

		// must have permission to send data to the target peer.
		Permission permission = findPermission(peerHost);
		if (permission == null) {
			throw new DriverException(2502,
					"Cannot find permission for peer:" + peerHost);
		}

		if (permission.getRemainingLifetime() <= 0) {
			removePermission(permission);
			throw new DriverException(2503,
					"The permission has expired.");
		}

		synchronized (lock) {
			// create a send indication.
			StunMessage request = new StunMessage();
			request.addAddress(18, peerHost, peerPort);
			if (dontFragment) {
				request.addFlag(26);
			}
			request.addAttribute(19, data);

			getRequestAttributes().clear();
			getRequestAttributes().addAll(request.getAttributes());

			sendIndication(6);
		}
	}

	private void doCreatePermissions(String peerHost) {
		if (!isActive()) {
			setActive(true);
		}

		checkAllocationValid();

		String peerHosts[] = ArrayUtils.split(peerHost, ";", true);
		if (peerHosts == null || peerHosts.length <= 0) {
			throw new DriverException("PeerHost is invalid.");
		}

		synchronized (lock) {
			getRequestAttributes().clear();
			StunMessage request = new StunMessage();
			for (int i = 0; i < peerHosts.length; i++) {
				request.addAddress(18, peerHosts[i], 0, true);
			}

			getRequestAttributes().addAll(request.getAttributes());

			sendRequest(8);

			readResponse();

			for (int i = 0; i < peerHosts.length; i++) {
				String permissionPeer = peerHosts[i];
				Permission permission = findPermission(permissionPeer);
				if (permission == null) {
					permission = new Permission();
					permissions.add(permission);
				}
				permission.setAutoRefresh(autoRefresh);
				permission.setPeerHost(permissionPeer);
				permission.setStartTime(System.currentTimeMillis() / 1000);
			}
		}
	}

	private void doSendChannelData(String channelId, byte data[]) {
		if (!isActive()) {
			setActive(true);
		}

		checkAllocationValid();

		synchronized (lock) {
			// must check before use.
			if (autoRefresh && refreshing) {
				// process pending events while a refresh is in progress.
				doEvents();
			}
		}

		Channel channel = findChannel(channelId);
		if (channel == null) {
			throw new DriverException(2504,
					"No channel found for channel id:" + channelId);
		}

		if (channel.getRemainingLifetime() <= 0) {
			removeChannel(channel);
			throw new DriverException(2505,
					"The channel has expired, please request again.");
		}

		int pos = 0;
		int i = Integer.parseInt(channelId);

		byte channelData[] = new byte[data.length + 4];

		channelData[pos++] = (byte) ((i >> 8) & 0xFF);
		channelData[pos++] = (byte) (i & 0xFF);

		channelData[pos++] = (byte) ((data.length >> 8) & 0xFF);
		channelData[pos++] = (byte) (data.length & 0xFF);

		System.arraycopy(data, 0, channelData, pos, data.length);

		sendRaw(channelData);
	}

	private String doBindChannel(String peerHost, int peerPort) {

		if (!isActive()) {
			setActive(true);
		}

		checkAllocationValid();

		synchronized (lock) {
			// create a channel bind request.
			StunMessage request = new StunMessage();
			request.addAddress(18, peerHost, peerPort);
			int validRange[];

			Random rand = new Random();
			int randomNumber = 0;

			// check if exists the target peer.
			RowIteratorSource i = SysUtil.mapKeyIterator(channels);
			while (i.hasNext()) {
				Channel channel = (Channel) SysUtil.mapGet(channels, i.next());
				if (channel.getPeerHost().equals(peerHost) && channel.getPeerPort() == peerPort) {
					randomNumber = Integer.parseInt(channel.getId());
					break;
				}
			}

			int max = 20479;
			if (dtlsSrtpCompatibility) {
				max = 32767;
			}

			if (randomNumber == 0) {
				validRange = new int[] { 16384, max };
				do {
					randomNumber = 16384 + (rand.nextInt() & 0xffff)
							% (validRange[1] - validRange[0] + 1);
				} while (channels.containsKey(randomNumber + ""));
			}

			request.addChannelNumber(randomNumber);

			getRequestAttributes().clear();
			getRequestAttributes().addAll(request.getAttributes());

			sendRequest(9);

			readResponse();

			// store the channel info.
			Channel channel = new Channel();
			String channelId = randomNumber + "";
			channel.setId(channelId);
			channel.setPeerHost(peerHost);
			channel.setPeerPort(peerPort);
			channel.setAutoRefresh(autoRefresh);
			long now = System.currentTimeMillis() / 1000;

			channel.setStartTime(now);
			SysUtil.mapPut(channels, channelId, channel);

			// must create the permission again.
			Permission permission = findPermission(peerHost);
			if (permission == null) {
				permission = new Permission();
				permission.setAutoRefresh(autoRefresh);
				permission.setPeerHost(peerHost);
				permissions.add(permission);
			}

			permission.setStartTime(now + 300); // adds permission time 5 minutes.

			return channelId;
		}
	}

	private void doRelease() {
		notifyAllocationChange(0, "", "", -1);

		allocation = null;
		channels.clear();
		permissions.clear();
	}

	private void removePermission(Permission permission) {
		notifyAllocationChange(1, "", permission.getPeerHost(),
				-1);
		permissions.remove(permission);
	}

	private void removeChannel(Channel channel) {
		notifyAllocationChange(2, channel.getId(), channel
				.getPeerHost(), channel.getPeerPort());
		channels.remove(channel.getId());
	}

	private void readResponse() {
		while (!responseReceived && connected) {
			// wait for response.
			doEvents();
		}

		int type = response.getType();

		if (isSuccessResponse(type)) {
			return;
		}

		if (isErrorResponse(type)) {
			if (response.getErrorCode() == 437) {
				// need to create a new allocate.
				if (releasing) {
					trace(2,
							"Aloocation mismatch received when deleteing allocate.",
							"RESPONSE");
				} else {
					throw new DriverException(
							response.getErrorCode(),
							"Please try with a other LocalPort or wait 2 minutes until the server giving up the previous one.");
				}
			} else {
				throw new DriverException(response.getErrorCode(), response.getErrorReason());
			}
		} else {
			throw new DriverException(2011,
					"Unknown response type: " + type);
		}
	}

	/**
	 * Gets the remaining life of the current allocation.
	 *
	 * @return -1 for no allocation or the remaining life of the current allocation in seconds.
	 */

	public int getRemainingLifetime() {
		if (allocation == null) {
			return -1;
		}
		return (int) (allocatedAt + getLifetime() - System.currentTimeMillis() / 1000);
	}

	/**
	 * Gets the lifetime of the current allocation in seconds.
	 *
	 * @return the lifetime of the current allocation in seconds.
	 */

	public int getLifetime() {
		return lifetime;
	}

	/**
	 * Sets the requesting lifetime in seconds.
	 *
	 * @param lifetime the lifetime in seconds.
	 */

	public void setLifetime(int lifetime) {
		setRequestedLifetime(lifetime);
	}

	/**
	 * Sets the realm of this credential.
	 *
	 * @param realm the realm of this credential.
	 */

	public void setRealm(String realm) {
		setCredentialRealm(realm);
	}

	/**
	 * Gets the remote software name.
	 * 
	 * @return the remote software name, or an empty string without allocation.
	 */

	public String getRemoteSoftware() {
		if (allocation != null) {
			return allocation.getSoftware();
		} else {
			return "";
		}
	}

	/**
	 * <p>
	 * Sets whether to automatically refresh all the resources created.
	 * </p>
	 * 
	 * <p>
	 * If set, before the lifetime is out and when a channel, permission or
	 * allocation method is in calling, will automatically try to refresh the
	 * resource. Otherwise, if calls methods of this client after the lifetime,
	 * it will raise error.
	 * </p>
	 * 
	 * @param auto
	 *            if allow auto refresh, default is true.
	 * 
	 */

	public void setAutoRefresh(boolean auto) {
		this.autoRefresh = auto;
	}

	@Override
	protected String handleProperty(Attribute attribute) throws DriverException
	{
		if (attribute.nameIs("RemoteSoftware")) {
			if (attribute.isBare()) {
				return getRemoteSoftware();
			}
		} else if (attribute.nameIs("AllocationRetentionTime")) {
			if (attribute.isBare()) {
				return allocationRetentionTime + "";
			}
			allocationRetentionTime = attribute.getInt();
		} else if (attribute.nameIs("PeerRetentionTime")) {
			if (attribute.isBare()) {
				return peerRetentionTime + "";
			}
			peerRetentionTime = attribute.getInt();
		} else if (attribute.nameIs("AllocateAddressFamily")) {
			if (attribute.isBare()) {
				return allocateAddressFamily + "";
			}
			allocateAddressFamily = attribute.getInt();
		} else if (attribute.nameIs("DontFragment")) {
			if (attribute.isBare()) {
				return dontFragment + "";
			}
			dontFragment = attribute.getBoolean();
		} else if (attribute.nameIs("DTLSSRTPCompatibility")) {
			if (attribute.isBare()) {
				return dtlsSrtpCompatibility + "";
			}
			dtlsSrtpCompatibility = attribute.getBoolean();
		} else if (attribute.nameIs("EvenPort")) {
			if (attribute.isBare()) {
				return evenPort + "";
			}
			this.evenPort = attribute.getBoolean();
		} else if (attribute.nameIs("EvenPortReserveNext")) {
			if (attribute.isBare()) {
				return evenPortReserveNext + "";
			}
			this.evenPortReserveNext = attribute.getBoolean();
		} else if (attribute.nameIs("ReservationToken")) {
			if (attribute.isBare()) {
				return reservationToken + "";
			}
			reservationToken = attribute.getRawValue();
		} else {
			return super.handleProperty(attribute);
		}

		return "";
	}

	private void notifyPeerData(String peerHost, int peerPort, String channelId, byte[] data)
	{
		if (listener != null) {
			listener.dataReceived(peerHost, peerPort, channelId, data);
		}
	}

	private void notifyAllocationChange(int change, String channelId, String peerHost, int port)
	{
		if (listener != null) {
			listener.allocationChanged(change, channelId, peerHost, port);
		}
	}

	/**
	 * handle the data received from peer.
	 * 
	 */

	@Override
	protected void handleReceived(byte[] data) {
		if (getTraceLevel() >= 3) {
			receiveBuffer.clear();
			receiveBuffer.append(data);
			trace(3,
					receiveBuffer.dump(), "RECEIVED");
		}
		if (isChannelData(data)) {
			int channelId = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));

			String strChannelId = channelId + "";

			trace(1, "Received channel[" + strChannelId + "] data.", "RECEIVED");

			// get data len.
			int len = (((data[2] & 0xFF) << 8) | (data[3] & 0xFF));

			Channel channel = (Channel) SysUtil.mapGet(channels,
					strChannelId);

			if (channel != null) {
				byte[] b = ArrayUtils.copyBytes(data, 4, len);

				notifyPeerData(channel.getPeerHost(), channel.getPeerPort(), strChannelId, b);
			}
		} else {
			super.handleReceived(data);
		}
	}

	// to find the permission for a peer host.
	private Permission findPermission(String peerHost) {
		for (int i = 0; i < permissions.size(); i++) {
			Permission permission = (Permission) permissions.get(i);
			if (ArrayUtils.isEqual(permission.getPeerHost(), peerHost)) {
				return permission;
			}
		}

		return null;
	}

	private void checkAllocationValid() {
		if (allocation == null) {
			throw new DriverException(2500,
					"Please request an allocation first.");
		}

		// check if expired
		if (getRemainingLifetime() <= 0) {
			allocation = null;
			notifyAllocationChange(0, "", "", -1);
			throw new DriverException(2501,
					"The allocation has expired, please request an allocation again.");
		}
	}

	private Channel findChannel(String channelId) {
		return (Channel) SysUtil.mapGet(channels, channelId);
	}

	/**
	 * Trace messages during the protocol.
	 *
	 * @param level the level of this trace message.
	 * @param message the string message.
	 * @param opt a short describing of this message.
	 */

	@Override
	protected void trace(int level, String message,
			String opt) {
		if (getTraceLevel() >= level && listener != null) {
			listener.traceMessage(level, message, opt);
		}
	}

	@Override
	public void notifyIncoming(int bytes, byte[] metaInformation, boolean wrongChecksum, boolean[] errors) {
		if (listener != null) {
			listener.packetReceived(bytes, metaInformation, wrongChecksum, errors);
		}
	}

	@Override
	public void onPeerData(String peerHost, int peerPort, byte[] data) {
		notifyPeerData(peerHost, peerPort, "", data);
	}

	@Override
	public void notifyPeers(String[] peerHosts, String[] addressTypes,
			String[] transportTypes, long readTimes[], byte rawAddresses[]) {
		if (listener != null) {
			listener.peersReceived(peerHosts, addressTypes, transportTypes, readTimes,
					rawAddresses);
		}
	}

}
