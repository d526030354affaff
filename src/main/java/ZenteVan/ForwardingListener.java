/*
 * Wraps a ParserEngine and relays its callbacks to an optional ParserListener. The constructor
 * creates the engine with this object as its event sink. With initializing set, it turns
 * validation, strict mode and tree building off, then clears the flag. decode passes text to the
 * engine's convert and rethrows a DriverException as an unchecked RuntimeWrapper. Each on…
 * callback forwards its arguments unchanged to the matching listener method and does nothing when
 * no listener is set.
 */
package ZenteVan;

public class ForwardingListener implements ParserEvents
{
    private ParserEngine delegate = null;
    /**
     * May be null; each callback checks it before forwarding.
     */
    private ParserListener listener = null;

    public ForwardingListener()
    {
        this(null);
    }

    public ForwardingListener(ParserListener theListener)
    {
        this(theListener, null);
    }

    public ForwardingListener(ParserListener theListener, Object source)
    {
        listener = theListener;

        try
        {
        	// The engine reports events to this object; when source is null this object is also
        	// the source.
        	delegate = new ParserEngine(this, (source == null ? (Object) this : source));
	    	// Raised while the settings below are applied and cleared after the try.
	    	delegate.initializing = true;
	    	delegate.setValidate(false);
	    	delegate.setStrict(false);
	    	delegate.setBuildTree(false);
        }
        catch (DriverException ex) {}

        delegate.initializing = false;
    }

	public String decode(String data)
	{
		try
		{
			// The checked DriverException is rethrown unchecked, so decode declares no exceptions.
			return delegate.convert(data);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

    @Override
    public void onEndElement(String s1, String s2, int o, String s3)
    {
        // Without a listener the event is dropped silently; every callback below follows this
        // pattern.
        if (listener != null)
        {
            listener.endElement(s1, s2, o, s3);
        }
    }

    @Override
    public void onSpecialSection(String s1, String s2, String s3)
    {
        if (listener != null)
        {
            listener.specialSection(s1, s2, s3);
        }
    }

    @Override
    public void onEndDocument()
    {
        if (listener != null)
        {
            listener.endDocument();
        }
    }

    @Override
    public void onStartElement(String s1, String s2, int o, String s3)
    {
        if (listener != null)
        {
            listener.startElement(s1, s2, o, s3);
        }
    }

    @Override
    public void onError(int errorcode, String msg)
    {
        if (listener != null)
        {
            listener.error(errorcode, msg);
        }
    }

    @Override
    public void onPrefixMapping(String s1, String s2)
    {
        if (listener != null)
        {
            listener.prefixMapping(s1, s2);
        }
    }

    @Override
    public void onEntity(String s1, String s2, String s3, String s4)
    {
        if (listener != null)
        {
            listener.entity(s1, s2, s3, s4);
        }
    }

    @Override
    public void onInstruction(String s1, String s2, String s3)
    {
        if (listener != null)
        {
            listener.instruction(s1, s2, s3);
        }
    }

    @Override
    public void onComment(String s1, String s2, String s3)
    {
        if (listener != null)
        {
            listener.comment(s1, s2, s3);
        }
    }

    @Override
    public void onText(String value)
    {
        if (listener != null)
        {
            listener.text(value);
        }
    }

    @Override
    public void onDeclaration(String s1, String s2, String dsn, String s3)
    {
        if (listener != null)
        {
            listener.declaration(s1, s2, dsn, s3);
        }
    }

    @Override
    public void onAttribute(int i1, String s1, int i2, String s2, String s3, String dsn, String s4, int i3)
    {
        if (listener != null)
        {
            listener.attribute(i1, s1, i2, s2, s3, dsn, s4, i3);
        }
    }
}
