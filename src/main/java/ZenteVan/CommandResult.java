package ZenteVan;

import java.io.IOException;

/**
 * The answer of the remoting (MySQL wire protocol) server to one client command: it writes its
 * packets (OK, ERR, EOF, column definitions, rows) on the connection's channel.
 */
public interface CommandResult
{
    void write(PacketChannel channel) throws IOException;
}
