package ZenteVan;

/**
 * This class interfaces to a configuration file.
 * 
 */
public class ConfigAccessor implements Marker {

    private ConfigAccessorCore settings = null;

    private ConfigAccessorListener listener = null;

    /**
     * Constructor.
     */
    public ConfigAccessor() {
        this(null);
    }

    /**
     * Constructor, allows event handlers to be specified.
     * @param listener Event handler.
     */
    public ConfigAccessor(ConfigAccessorListener listener) {
        this(listener, null);
    }

    public ConfigAccessor(ConfigAccessorListener listener, Object owner) {
        this.listener = listener;
        // instantiate object
        try {
            // Without an owner, this object serves as its own owner.
            settings = new ConfigAccessorCore(this, owner == null ? this : owner);
            // initialize default values
            settings.initializing = true;
            // Defaults are applied with the initializing flag on: inactive, offset 0, timeout
            // 10000, buffer size 1024, empty key and data, no overwrite, mode 1.
            settings.setActive(false);
            settings.setOffset(0);
            settings.setTimeout(10000);
            settings.setBufferSize(1024);
            settings.setKey(new byte[0]);
            settings.setData(new byte[0]);
            settings.setOverwrite(false);
            settings.setMode(1);
        } catch (DriverException e2) {
        }
        // Cleared after the defaults, even when one of them threw.
        settings.initializing = false;
    }

    /**
     * Gets the value for a property.
     * @param propName Name of the property whose value is desired.
     * @return Value of the specified property.
     */
    public String getProperty(String propName) {
        try {
            return settings.getProperty(propName);
        }
        catch (DriverException e) {
            // Driver errors come out unchecked and wrapped.
            throw new RuntimeWrapper(e);
        }
    }

}
