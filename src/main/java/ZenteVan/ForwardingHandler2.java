/*
 * Implements EventListener by passing each call on to an optional delegate listener, and silently
 * dropping the call when the delegate is null. It also builds its own EngineCore, bound to itself
 * and to a supplied instance or to itself, and answers getValue through that engine. The
 * constructors chain down to the three-argument form, which configures the engine while the
 * engine's initializing flag is set.
 */
package ZenteVan;

public class ForwardingHandler2 implements EventListener {

    private EngineCore engine = null;
    private EventListener delegate = null;

    public ForwardingHandler2() {
        this(null);
    }

    public ForwardingHandler2(EventListener delegate) {
        this(delegate, null);
    }

    public ForwardingHandler2(EventListener delegate, Object instance) {
        this.delegate = delegate;
        try {
            // The engine receives this handler as its first argument, and as its second the given
            // instance, or this handler when instance is null.
            engine = new EngineCore(this, instance != null ? instance : this);
            // Set before the setters below and cleared after the try block, so the configuration
            // calls run with the flag raised.
            engine.initializing = true;
            engine.setAllowNulls(false);
            engine.setCapacity(0);
            engine.setStrict(false);
            engine.setMode(0);
            engine.setReadOnly(false);
        } catch (As3Exception x) {
        }
        // Runs whether or not a setter threw, because the catch above swallows As3Exception and
        // falls through.
        engine.initializing = false;
    }


    /**
     * Reads key from the engine and rethrows its checked As3Exception as an unchecked
     * RuntimeWrapper.
     */
    public String getValue(String key){
        String ret= null;
        try {
            ret= engine.getString(key);
        } catch (As3Exception ex) {
            throw new RuntimeWrapper(ex);
        }
        return ret;
    }
    
    /**
     * Like every listener method here, this passes the arguments on unchanged, so arrays reach the
     * delegate as the same references; without a delegate the call has no effect.
     */
    @Override
    public void setBoolean(String key, boolean value) {
        if (null != delegate) {
            delegate.setBoolean(key, value);
        }
    }

    @Override
    public void setBooleans(String key, boolean[] value) {
        if (null != delegate) {
            delegate.setBooleans(key, value);
        }
    }

    @Override
    public void setStringAt(String path, int at, String value) {
        if (null != delegate) {
            delegate.setStringAt(path, at, value);
        }
    }

    @Override
    public void setBooleansAt(String path, int idx, boolean[] sub) {
        if (null != delegate) {
            delegate.setBooleansAt(path, idx, sub);
        }
    }

    @Override
    public void addStringAt(String path, int at, String child) {
        if (null != delegate) {
            delegate.addStringAt(path, at, child);
        }
    }

    @Override
    public void remove(String key) {
        if (null != delegate) {
            delegate.remove(key);
        }
    }

    @Override
    public void replaceStringAt(String path, int at, String value) {
        if (null != delegate) {
            delegate.replaceStringAt(path, at, value);
        }
    }

    @Override
    public void setQualifiedStringAt(String l1, int l1o, String l2, String l2p) {
        if (null != delegate) {
            delegate.setQualifiedStringAt(l1, l1o, l2, l2p);
        }
    }

    @Override
    public void setBlob(String key, byte[] value, String name, String type, String encoding, boolean[] flags) {
        if (null != delegate) {
            delegate.setBlob(key, value, name, type, encoding, flags);
        }
    }

    @Override
    public void setTable(String key, String name, String kind, int[] sizes, String[] names, String[] types, String[] values) {
        if (null != delegate) {
            delegate.setTable(key, name, kind, sizes, names, types, values);
        }
    }

    @Override
    public void setString(String path, String value) {
        if (null != delegate) {
            delegate.setString(path, value);
        }
    }

    @Override
    public void removeAll(String path) {
        if (null != delegate) {
            delegate.removeAll(path);
        }
    }


    @Override
    public void setBytesAt(String ownerPath, long offset, byte[] bytes) {
        if (null != delegate) {
            delegate.setBytesAt(ownerPath, offset, bytes);
        }
    }
}
