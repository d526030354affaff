/*
 * Wraps a FileComponent: the constructor creates it with this object as event target and applies
 * defaults. The setters, getSetting and reset forward to the component and rethrow a
 * DriverException as a RuntimeWrapper. onWindowUpdate passes events to the optional listener.
 */
package ZenteVan;

public class FileWrapper implements WindowListener {
    private FileComponent component = null;

    private FileEventSink listener = null;

    public FileWrapper() {
        this(null);
    }

    public FileWrapper(FileEventSink listener) {
        this(listener, null);
    }

    public FileWrapper(FileEventSink listener, Object caller) {
        this.listener = listener;

        try {
            // When caller is null, the wrapper itself is passed as the caller.
            this.component = new FileComponent(this, caller != null ? caller : this);
            // dirty is true while the defaults are applied and false afterwards, whether or not a
            // setter threw; a DriverException skips any defaults still to be applied.
            this.component.dirty = true;

            this.component.setStrict(false);
            this.component.setDirectory("");
            this.component.setFileName("");
            this.component.setTag("");
            this.component.setOption(0);
            this.component.setPermissions("0755");
            this.component.setFlag(false);
            this.component.setMode(1);

        } catch (DriverException e) {
        }

        this.component.dirty = false;
    }

    public void setData(byte[] fileData) {
        try {
            // The array is cloned, so later changes the caller makes to its own array do not reach
            // the component; null is passed through as null.
            this.component.setData(fileData != null ? (byte[]) fileData.clone() : null);
        } catch (DriverException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public byte[] getData() {
        // No copy is made in this method; the caller gets whatever the component returns.
        return this.component.getData();
    }

    public void setFileName(String fileName) {
        try {
            this.component.setFileName(fileName);
        } catch (DriverException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setOption(int recordFormat) {
        try {
            this.component.setOption(recordFormat);
        } catch (DriverException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setFlag(boolean encoding) {
        try {
            this.component.setFlag(encoding);
        } catch (DriverException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public String getSetting(String name) {
        try {
            return this.component.configure(name);
        } catch (DriverException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void reset() {
        try {
            this.component.reset();
        } catch (DriverException e) {
            throw new RuntimeWrapper(e);
        }
    }

    @Override
    public void onWindowUpdate(int offset) {
        // The event is dropped when no listener was given.
        if (listener != null) {
            listener.onWindowUpdate(offset);
        }
    }
}
