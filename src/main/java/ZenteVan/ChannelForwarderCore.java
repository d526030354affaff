package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

/**
 * Port forwarding: when Active, listens on LocalHost:LocalPort and forwards every connection
 * accepted to RemoteHost:RemotePort (over TLS when Secure), both ways, until either side closes.
 * Settings are read with getProperty("Name") and set with getProperty("Name=Value").
 */
class ChannelForwarderCore {

    /** Set while the owner applies its defaults: Active is then only recorded. */
    boolean initializing;

    private final ChannelForwarderEvents events;
    private boolean active;
    private boolean secure;
    private boolean keepAlive;
    private String localHost = "";
    private int localPort;
    private String remoteHost = "";
    private int remotePort;
    private ServerSocket server;
    private final List<Socket> open = new ArrayList<Socket>();
    private int connections;

    ChannelForwarderCore(ChannelForwarderEvents events, Object owner) throws DriverException {
        this.events = events;
    }

    public void setActive(boolean value) throws DriverException {
        if (initializing || value == active) {
            active = value;
            return;
        }
        if (value) {
            listen();
        } else {
            stop();
        }
        active = value;
    }

    public void setSecure(boolean value) throws DriverException {
        secure = value;
    }

    public void setKeepAlive(boolean value) throws DriverException {
        keepAlive = value;
    }

    /** The value of a setting, or with "Name=Value" sets it (and returns ""). */
    public String getProperty(String name) throws DriverException {
        String text = name == null ? "" : name.trim();
        int eq = text.indexOf('=');
        String key = (eq >= 0 ? text.substring(0, eq) : text).trim().toLowerCase(Locale.ROOT);
        String value = eq >= 0 ? text.substring(eq + 1).trim() : null;
        switch (key) {
        case "active":
            if (value != null) {
                setActive(Boolean.parseBoolean(value));
            }
            return String.valueOf(active);
        case "secure":
            if (value != null) {
                secure = Boolean.parseBoolean(value);
            }
            return String.valueOf(secure);
        case "keepalive":
            if (value != null) {
                keepAlive = Boolean.parseBoolean(value);
            }
            return String.valueOf(keepAlive);
        case "localhost":
            if (value != null) {
                localHost = value;
            }
            return localHost;
        case "localport":
            if (value != null) {
                localPort = toPort(value);
            }
            return String.valueOf(server != null ? server.getLocalPort() : localPort);
        case "remotehost":
            if (value != null) {
                remoteHost = value;
            }
            return remoteHost;
        case "remoteport":
            if (value != null) {
                remotePort = toPort(value);
            }
            return String.valueOf(remotePort);
        case "connectioncount":
            synchronized (open) {
                return String.valueOf(open.size() / 2);
            }
        default:
            throw new DriverException(201, "Unknown property: " + name);
        }
    }

    private static int toPort(String value) throws DriverException {
        try {
            int port = Integer.parseInt(value);
            if (port >= 0 && port <= 65535) {
                return port;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new DriverException(202, "Invalid port: " + value);
    }

    private void listen() throws DriverException {
        if (remoteHost.length() == 0 || remotePort <= 0) {
            throw new DriverException(203, "RemoteHost and RemotePort must be set before forwarding starts.");
        }
        try {
            server = new ServerSocket();
            server.bind(localHost.length() == 0 ? new InetSocketAddress(localPort)
                    : new InetSocketAddress(InetAddress.getByName(localHost), localPort));
        } catch (IOException e) {
            throw new DriverException(e, 204, "Cannot listen on " + localHost + ":" + localPort + ": " + e.getMessage());
        }
        final ServerSocket listening = server;
        events.onListening(localHost, String.valueOf(listening.getLocalPort()));
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    forward(listening.accept());
                } catch (IOException e) {
                    // the server socket was closed
                }
            }
        }, "ChannelForwarder");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void forward(Socket client) {
        String srcHost = client.getInetAddress().getHostAddress();
        String srcPort = String.valueOf(client.getPort());
        Socket remote;
        try {
            remote = secure ? SSLSocketFactory.getDefault().createSocket(remoteHost, remotePort)
                    : new Socket(remoteHost, remotePort);
            client.setKeepAlive(keepAlive);
            remote.setKeepAlive(keepAlive);
        } catch (IOException e) {
            events.onDisconnected(srcHost, srcPort, 1, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
            close(client);
            return;
        }
        int id;
        synchronized (open) {
            open.add(client);
            open.add(remote);
            id = ++connections;
        }
        events.onConnected(srcHost, srcPort, 0, "Connected");
        events.onConnectionInfo(id, remote.getLocalAddress().getHostAddress());
        events.onForwarded(srcHost, srcPort, remoteHost + ":" + remotePort);
        pump(client, remote, null);
        pump(remote, client, () -> events.onDisconnected(srcHost, srcPort, 0, "Disconnected"));
    }

    private void pump(Socket from, Socket to, Runnable done) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[16384];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // one side closed
            } finally {
                close(from);
                close(to);
                if (done != null) {
                    done.run();
                }
            }
        }, "ChannelForwarder-pump");
        t.setDaemon(true);
        t.start();
    }

    private void close(Socket s) {
        synchronized (open) {
            open.remove(s);
        }
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // closed anyway
        }
        server = null;
        List<Socket> sockets;
        synchronized (open) {
            sockets = new ArrayList<Socket>(open);
        }
        for (Socket s : sockets) {
            close(s);
        }
        events.onClosed(localHost);
    }
}
