/*
 * Wraps a kk sender object and relays its callbacks to an optional aqe listener. The constructor
 * creates the kk with this wrapper as its callback target, then writes a fixed set of defaults
 * while the sender is marked dirty, and clears the flag afterward. setConfig, setAttribute and
 * getConfig pass a HeaderField to the sender or read a setting back, and rethrow any As3Exception
 * as a RuntimeWrapper. Each yra callback checks for a null listener first, so a wrapper built
 * without a listener drops every event.
 */
package ZenteVan;

public class As2SenderWrapper
    implements yra
{
    /**
     * Created in the constructor and used by every configuration method; callbacks from it come
     * back into this wrapper's yra methods.
     */
    private kk sender = null;
    private aqe listener = null;

    public As2SenderWrapper()
    {
        this(null);
    }

    public As2SenderWrapper(aqe listener)
    {
        this(listener, null);
    }

    public As2SenderWrapper(aqe listener, Object owner)
    {
        this.listener = listener;

        try
        {
            // When owner is null the wrapper itself is passed as the owner, so the kk receives
            // this for both arguments.
            this.sender = new kk(this, owner == null ? this : owner);
            // dirty stays true while the defaults below are written and is set back to false after
            // the try block.
            this.sender.dirty = true;
            this.sender.setStrict(false);
            this.sender.c("");
            this.sender.d("");
            this.sender.j("");
            this.sender.a(0);
            this.sender.f("3DES");
            this.sender.q("");
            this.sender.g("");
            this.sender.k("");
            this.sender.l("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
            this.sender.m("");
            this.sender.n("");
            this.sender.r("");
            this.sender.o("sha-256");
            this.sender.I(0);
            this.sender.p("");
            this.sender.i(60);
            this.sender.aj("");
            this.sender.c(false);
            this.sender.b_(false);
            this.sender.ao("IPWorks EDI AS2Sender Component - www.nsoftware.com");
        }
        catch (As3Exception as)
        {
        }
        // Runs even when a default setter throws, because the catch block is empty; any setters
        // after the failing one are then not applied.
        this.sender.dirty = false;
    }

    public void setConfig(String settings)
    {
        try
        {
            // The whole settings string goes into a single HeaderField, whereas setAttribute
            // builds one from id, key, value and format.
            this.sender.a(new HeaderField(settings));
        }
        catch (As3Exception ex)
        {
            throw new RuntimeWrapper(ex);
        }
    }

    public void setAttribute(int id, String key, String value, String format)
    {
        try
        {
            this.sender.a(new HeaderField(id, key, value, format));
        }
        catch (As3Exception ex)
        {
            throw new RuntimeWrapper(ex);
        }
    }

    public String getConfig(String key)
    {
        try
        {
            // The value returned by the sender for the key is passed straight to the caller.
            return this.sender.configure(key);
        }
        catch (As3Exception ex)
        {
            throw new RuntimeWrapper(ex);
        }
    }

    @Override
    public void a(int code, String text)
    {
        if (this.listener != null)
            this.listener.a(code, text);
    }

    @Override
    public void b(int code, String text)
    {
        if (this.listener != null)
            this.listener.b(code, text);
    }

    @Override
    public void a(int code)
    {
        if (this.listener != null)
            this.listener.a(code);
    }

    @Override
    public void c(int code, String text)
    {
        if (this.listener != null)
            this.listener.c(code, text);
    }

    @Override
    public void a(String name, String value)
    {
        if (this.listener != null)
            this.listener.a(name, value);
    }

    @Override
    public void a(String name, byte[] data)
    {
        if (this.listener != null)
            this.listener.a(name, data);
    }

    @Override
    public void a(String first, String second, String third, byte[] data)
    {
        if (this.listener != null)
            this.listener.a(first, second, third, data);
    }

    @Override
    public void a(byte[] data, String first, String second, String third, boolean[] results)
    {
        if (this.listener != null)
            this.listener.a(data, first, second, third, results);
    }

    @Override
    public void b_(String status)
    {
        // Forwarded to the listener's single-argument a(String) method, not to a method named b_.
        if (this.listener != null)
            this.listener.a(status);
    }

    @Override
    public void b(int code)
    {
        if (this.listener != null)
            this.listener.b(code);
    }

    @Override
    public void a(int code, long position, int length, byte[] data)
    {
        if (this.listener != null)
            this.listener.a(code, position, length, data);
    }
}
