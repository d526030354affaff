package ZenteVan;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The connection phase of the remoting (MySQL wire protocol) server: sends the handshake v10 with a
 * scramble, reads the client's HandshakeResponse41, switches the client to mysql_native_password
 * when it asks for another plugin, and checks the user and password when the server has them
 * (answering ERR when they differ; the session answers OK once the driver's connection is open).
 */
public class HandshakeHandler implements SessionHandler
{
    public static final int CLIENT_LONG_PASSWORD = 0x1;
    public static final int CLIENT_FOUND_ROWS = 0x2;
    public static final int CLIENT_LONG_FLAG = 0x4;
    public static final int CLIENT_CONNECT_WITH_DB = 0x8;
    public static final int CLIENT_PROTOCOL_41 = 0x200;
    public static final int CLIENT_TRANSACTIONS = 0x2000;
    public static final int CLIENT_SECURE_CONNECTION = 0x8000;
    public static final int CLIENT_MULTI_RESULTS = 0x20000;
    public static final int CLIENT_PLUGIN_AUTH = 0x80000;
    public static final int CLIENT_PLUGIN_AUTH_LENENC_DATA = 0x200000;

    /** The capabilities this server offers. */
    public static final int SERVER_CAPABILITIES = CLIENT_LONG_PASSWORD | CLIENT_FOUND_ROWS | CLIENT_LONG_FLAG
            | CLIENT_CONNECT_WITH_DB | CLIENT_PROTOCOL_41 | CLIENT_TRANSACTIONS | CLIENT_SECURE_CONNECTION
            | CLIENT_MULTI_RESULTS | CLIENT_PLUGIN_AUTH | CLIENT_PLUGIN_AUTH_LENENC_DATA;

    public static final String NATIVE_PLUGIN = "mysql_native_password";

    /** utf8_general_ci */
    public static final int CHARSET_UTF8 = 33;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Runs the connection phase on the session's channel. On success the session knows the
     * client's user, capabilities and database; the session answers OK once it has opened the driver's connection.
     *
     * @return false when the client was refused (it has been answered ERR) or went away.
     */
    public boolean authenticate(ServerSession session) throws IOException
    {
        PacketChannel channel = session.getChannel();
        AuthState state = AuthState.Idle;
        byte[] scramble = newScramble();

        channel.resetSequence();
        PacketBuffer hello = new PacketBuffer();
        hello.writeByte(10);
        hello.writeNullTerminated(ServerSession.SERVER_VERSION);
        hello.writeInt(session.getConnectionId());
        hello.writeBytes(Arrays.copyOfRange(scramble, 0, 8));
        hello.writeByte(0);
        hello.writeShort(SERVER_CAPABILITIES & 0xffff);
        hello.writeByte(CHARSET_UTF8);
        hello.writeShort(OkResult.STATUS_AUTOCOMMIT);
        hello.writeShort(SERVER_CAPABILITIES >>> 16);
        hello.writeByte(scramble.length + 1);
        hello.writeZeros(10);
        hello.writeBytes(Arrays.copyOfRange(scramble, 8, scramble.length));
        hello.writeByte(0);
        hello.writeNullTerminated(NATIVE_PLUGIN);
        channel.writePacket(hello.getBytes());
        channel.flush();
        state = AuthState.SentScramble;

        byte[] body = channel.readPacket();
        if (body == null)
        {
            return false;
        }
        PacketBuffer response = new PacketBuffer(body);
        int capabilities = response.readInt();
        if ((capabilities & CLIENT_PROTOCOL_41) == 0)
        {
            return refuse(session, 1251, "08004", "The client must speak protocol 4.1.");
        }
        response.readInt();
        response.readByte();
        response.skip(23);
        String user = response.readNullTerminated();
        byte[] authData;
        if ((capabilities & CLIENT_PLUGIN_AUTH_LENENC_DATA) != 0)
        {
            authData = response.readLengthEncodedBytes();
        }
        else if ((capabilities & CLIENT_SECURE_CONNECTION) != 0)
        {
            authData = response.readBytes(response.readByte() & 0xff);
        }
        else
        {
            authData = response.readNullTerminated().getBytes("UTF-8");
        }
        String database = null;
        if ((capabilities & CLIENT_CONNECT_WITH_DB) != 0 && response.remaining() > 0)
        {
            database = response.readNullTerminated();
        }
        String plugin = NATIVE_PLUGIN;
        if ((capabilities & CLIENT_PLUGIN_AUTH) != 0 && response.remaining() > 0)
        {
            plugin = response.readNullTerminated();
        }

        if (!NATIVE_PLUGIN.equals(plugin))
        {
            // Auth switch request: ask for mysql_native_password with a new scramble.
            scramble = newScramble();
            PacketBuffer change = new PacketBuffer();
            change.writeByte(0xFE);
            change.writeNullTerminated(NATIVE_PLUGIN);
            change.writeBytes(scramble);
            change.writeByte(0);
            channel.writePacket(change.getBytes());
            channel.flush();
            state = AuthState.AuthSwitch;
            authData = channel.readPacket();
            if (authData == null)
            {
                return false;
            }
        }

        String expectedUser = session.getExpectedUser();
        String expectedPassword = session.getExpectedPassword();
        if (expectedUser != null && expectedUser.length() > 0 && !expectedUser.equals(user))
        {
            return refuse(session, 1045, "28000", "Access denied for user '" + user + "'.");
        }
        if (expectedPassword != null && expectedPassword.length() > 0
                && !MessageDigest.isEqual(nativePassword(expectedPassword, scramble), authData))
        {
            return refuse(session, 1045, "28000", "Access denied for user '" + user + "' (using password: " + (authData.length > 0 ? "YES" : "NO") + ").");
        }

        state = AuthState.Authenticated;
        session.setClient(user, capabilities, database == null || database.length() == 0 ? null : database);
        session.log(2, "Client " + user + " authenticated (" + state + ").");
        return true;
    }

    private static boolean refuse(ServerSession session, int code, String sqlState, String message) throws IOException
    {
        new ErrorResult(session, new ErrorInfo(code, sqlState, message)).write(session.getChannel());
        session.getChannel().flush();
        session.log(1, message);
        return false;
    }

    private static byte[] newScramble()
    {
        byte[] scramble = new byte[20];
        for (int i = 0; i < scramble.length; i++)
        {
            // printable, never NUL: clients read the scramble as a NUL-terminated string
            scramble[i] = (byte) (33 + RANDOM.nextInt(94));
        }
        return scramble;
    }

    /** mysql_native_password: SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))). */
    public static byte[] nativePassword(String password, byte[] scramble)
    {
        try
        {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] stage1 = sha1.digest(password.getBytes("UTF-8"));
            byte[] stage2 = sha1.digest(stage1);
            sha1.update(scramble);
            byte[] mix = sha1.digest(stage2);
            for (int i = 0; i < mix.length; i++)
            {
                mix[i] ^= stage1[i];
            }
            return mix;
        }
        catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
