package ZenteVan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The MySQL wire-protocol server of the remoting: listens on Host:Port (127.0.0.1:3306 unless set),
 * and serves each client in a ServerSession on a connection made by the "ConnectionFactory" value
 * (a Callable returning the driver's java.sql.Connection). "User" and "Password", when set, are
 * what clients must log in with. Events (connections, log lines) go to the listener.
 */
public class MysqlClientSession implements ClientSession2
{
    public static final String HOST = "Host";
    public static final String PORT = "Port";
    public static final String USER = "User";
    public static final String PASSWORD = "Password";
    public static final String CONNECTION_FACTORY = "ConnectionFactory";

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, SessionHandler> handlers = new HashMap<String, SessionHandler>();
    private final List<ServerSession> sessions = new ArrayList<ServerSession>();
    private ColumnWriter listener;
    private Logger3 logger;
    private int level = 1;
    private ServerSocket server;
    private Thread acceptor;
    private int lastConnectionId;

    public void setListener(final ColumnWriter listener)
    {
        this.listener = listener;
    }

    /** Sets the defaults: 127.0.0.1, port 3306, and a logger forwarding to logEvent. */
    public void initialize()
    {
        values.put(HOST, "127.0.0.1");
        values.put(PORT, 3306);
        logger = new Logger3()
        {
            public void log(int eventLevel, String category, String message, Object... args)
            {
                logEvent(eventLevel, category, args.length == 0 ? message : MessageFormatter.format(message, args), null);
            }
        };
    }

    public synchronized void open() throws Exception
    {
        if (server != null)
        {
            return;
        }
        if (!(values.get(CONNECTION_FACTORY) instanceof Callable))
        {
            throw new IllegalStateException("The remoting server needs a " + CONNECTION_FACTORY + " to open the driver's connections.");
        }
        final ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getByName(String.valueOf(values.get(HOST))), Integer.parseInt(String.valueOf(values.get(PORT)))));
        server = socket;
        values.put(PORT, socket.getLocalPort());
        logEvent(1, "server", "Listening on " + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort(), null);
        acceptor = new Thread(new Runnable()
        {
            public void run()
            {
                accept(socket);
            }
        }, "mysql-remoting-accept");
        acceptor.setDaemon(false);
        acceptor.start();
    }

    @SuppressWarnings("unchecked")
    private void accept(ServerSocket socket)
    {
        while (!socket.isClosed())
        {
            try
            {
                Socket client = socket.accept();
                final ServerSession session;
                synchronized (this)
                {
                    SessionHandler handler = handlers.isEmpty() ? new HandshakeHandler() : handlers.values().iterator().next();
                    session = new ServerSession(++lastConnectionId, client, (HandshakeHandler) handler,
                            (Callable<Connection>) values.get(CONNECTION_FACTORY), stringValue(USER), stringValue(PASSWORD), logger);
                    sessions.add(session);
                }
                if (listener != null)
                {
                    listener.appendString("Connected", session.getConnectionId(), String.valueOf(client.getRemoteSocketAddress()));
                }
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            session.run();
                        }
                        finally
                        {
                            synchronized (MysqlClientSession.this)
                            {
                                sessions.remove(session);
                            }
                            if (listener != null)
                            {
                                listener.appendString("Disconnected", session.getConnectionId(), session.getId());
                            }
                        }
                    }
                }, "mysql-remoting-" + session.getId());
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                if (!socket.isClosed())
                {
                    logEvent(1, "server", "Accepting a client failed: " + e, null);
                }
            }
        }
    }

    private String stringValue(String name)
    {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /** Stops listening and closes every client session. */
    public synchronized void close()
    {
        if (server != null)
        {
            try
            {
                server.close();
            }
            catch (IOException e)
            {
                logEvent(1, "server", "Closing the listener: " + e, null);
            }
            server = null;
        }
        for (ServerSession session : new ArrayList<ServerSession>(sessions))
        {
            session.close();
        }
        sessions.clear();
    }

    /** The port the server listens on (the one chosen by the system when Port was 0). */
    public int getPort()
    {
        return Integer.parseInt(String.valueOf(values.get(PORT)));
    }

    public void writeEntry(final String startElement, final String startTag, final String endTag) throws Exception
    {
        throw new UnsupportedOperationException("The MySQL remoting server writes no entries.");
    }

    public void writeAttribute(final String attributeName, final String attributeValue) throws Exception
    {
        setValue(attributeName, attributeValue);
    }

    public synchronized void setValue(final String name, final Object value) throws Exception
    {
        values.put(name, value);
    }

    public synchronized boolean hasKey(final String name)
    {
        return values.containsKey(name);
    }

    public synchronized void removeKey(final String name) throws Exception
    {
        values.remove(name);
    }

    public void writeNumber(final String number, final String count, final int start) throws Exception
    {
        throw new UnsupportedOperationException("The MySQL remoting server writes no numbers.");
    }

    public synchronized void setHandler(final String assemblyKey, final SessionHandler handler)
    {
        handlers.put(assemblyKey, handler);
    }

    public void logEvent(int eventLevel, String sourceName, String message, String helpUrl)
    {
        if (eventLevel > level)
        {
            return;
        }
        if (listener != null)
        {
            listener.appendText(sourceName, eventLevel, message);
        }
        else
        {
            System.err.println("[" + sourceName + "] " + message);
        }
    }

    public void seek(final int charIndex) throws Exception
    {
        throw new UnsupportedOperationException("The MySQL remoting server has no position to seek.");
    }

    public void setLevel(int eventLevel) throws Exception
    {
        this.level = eventLevel;
    }

    public void setState(final int state) throws Exception
    {
        throw new UnsupportedOperationException("The MySQL remoting server has no settable state.");
    }

    public void setMode(final int mode) throws Exception
    {
        throw new UnsupportedOperationException("The MySQL remoting server has no modes.");
    }

    /** Starts (true) or stops (false) the server. */
    public void setEnabled(boolean enabled) throws Exception
    {
        if (enabled)
        {
            open();
        }
        else
        {
            close();
        }
    }

    public void setOptions(final Logger3 options) throws Exception
    {
        this.logger = options;
    }

    public void writeComment(final String name, final String value) throws Exception
    {
        throw new UnsupportedOperationException("The MySQL remoting server writes no comments.");
    }

    /** Sets the server's values (Host, Port, User, Password) by kind. */
    public ConnectionPropertySetter getStatus()
    {
        return new ConnectionPropertySetter()
        {
            public void setIntProperty(String key, int val)
            {
                put(key, val);
            }

            public void setLongProperty(String key, int val)
            {
                put(key, val);
            }

            public void setShortProperty(String key, int val)
            {
                put(key, val);
            }

            public void setStringProperty(String key, String val)
            {
                put(key, val);
            }

            public void setDetailedProperty(String key, String str1, String str2, String str3, double detail, boolean flag)
            {
                put(key, str1);
            }

            private void put(String key, Object value)
            {
                synchronized (MysqlClientSession.this)
                {
                    values.put(key, value);
                }
            }
        };
    }
}
