/*
 * Sink that passes written byte ranges to the processor's progress reporting, tagged with the
 * archive path and a running byte count. If the source object given to the constructor is a
 * progress callback, it becomes the receiver of those reports. Two extra string properties, the
 * write-to-progress flag and a file comment, are read or set through the named attribute handler,
 * and everything else goes to the base class.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.Arrays;

public class ProgressFileStream extends BaseProcessor implements StreamSink {
    private InputStream inputStream = null;
    private String fileComment = "";
    private String label = "";
    private byte[] buffer = DEFAULT_BUFFER;

    public ProgressFileStream(final Object source, final Object owner) {
        super(owner);
        // Any other source type leaves the progress callback as the base class set it.
        if (source instanceof ProgressCallback) {
            this.progressCallback = (ProgressCallback)source;
        }
    }

    @Override
    public void write(final byte[] data, final int offset, final int length) {
        // Copies just the written slice, so the report never sees bytes outside offset to offset
        // plus length.
        this.reportData(Arrays.copyOfRange(data, offset, offset + length), length, this.archivePath, this.processedBytes);
    }

    public void setLabel(final String value) throws DriverException {
        // While the state is 2 the label cannot change; raiseError reports the busy error with
        // code 125.
        if (this.state == 2) {
            this.raiseError(125, "Component is busy.");
        }
        this.label = this.resolveName(value);
    }

    @Override
    protected String handleProperty(final Attribute attribute) throws DriverException {
        if (attribute.nameIs("writetoprogressevent")) {
            // A bare attribute is a read and returns the current value as text; an attribute with
            // a value is a write and returns an empty string.
            if (attribute.isBare()) {
                return "" + this.getWriteToProgressEvent();
            }
            this.setWriteToProgressEvent(attribute.getBoolean());
            return "";
        }
        else {
            if (attribute.nameIs("FileComment")) {
                if (attribute.isBare()) {
                    return this.fileComment;
                }
                // Stored as given, with no further conversion.
                this.fileComment = attribute.getRawValue();
                return "";
            }
            else {
                return super.handleProperty(attribute);
            }
        }
    }

    @Override
    protected void onInit() {
    }
}
