/*
 * Holds one message as a set of optional sections together with sender, receiver, header and flag
 * values. parseSections joins the bytes of every added header, reads typed sections from that
 * stream and stores each one by its tag. getEncodedBytes serializes four of the sections into one
 * byte array and caches it, and readBytes hands it out in chunks from a running offset. reset
 * returns every field to its starting value, and editState blocks setLabel once it marks the
 * message as outgoing or incoming.
 */
package ZenteVan;

import java.util.Vector;

public class MailMessage extends BaseDelimiterSet {
    private String label;
    /**
     * Filled on the first getEncodedBytes call and not rebuilt afterward; only reset clears it, so
     * later section changes are not reflected until then.
     */
    private byte[] encodedBytes = null;
    /**
     * Number of encoded bytes already handed out by readBytes.
     */
    private int readOffset = 0;
    private jl owner = null;
    private cm senderInfo = null;
    private wl receiverInfo = null;
    private int flags = 0;
    private Vector headers = new Vector();
    private vl headerSection = null;
    private yl signatureSection = null;
    private yl encryptionSection = null;
    private HeaderSegment addressSection = null;
    private kl contentSection = null;
    private yl signedSection = null;
    private yl receiptSection = null;
    private boolean modified = false;
    private long timestamp = 0;
    private int encodingType = 0;
    private boolean enabled = true;
    /**
     * 0 allows editing, while 1 or 2 makes checkEditable throw error 605.
     */
    private int editState = 0;

    public MailMessage() {
        reset();
    }

    public cm getSenderInfo() {
        return this.senderInfo;
    }

    public wl getReceiverInfo() {
        return this.receiverInfo;
    }

    public void setOwner(jl value) {
        this.owner = value;
    }

    public void setSenderInfo(cm value) {
        this.senderInfo = value;
    }

    public void setReceiverInfo(wl value) {
        this.receiverInfo = value;
    }

    public void setFlags(int value) {
        this.flags = value;
    }

    public ul getHeader(int index) {
        return (ul) this.headers.get(index);
    }

    public void addHeader(ul value) {
        this.headers.add(value);
    }

    public int getHeaderCount() {
        return this.headers.size();
    }

    public void setModified(boolean value) {
        this.modified = value;
    }

    public boolean isModified() {
        return this.modified;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    /**
     * True when no owner is set, otherwise the owner's f() value; getDisplayName passes it to the
     * address section.
     */
    public boolean getOwnerSetting() {
        return this.owner == null ? true : this.owner.f();
    }

    public void copyFrom(MailMessage other) {
        // Sections that are null in other are left as they are here, not cleared. The signature,
        // encryption and receipt sections, cached bytes, read offset and edit state are not
        // touched.
        this.label = other.label;
        if (other.headerSection != null) {
            this.headerSection = new vl();
            this.headerSection.g(other.headerSection);
        }
        if (other.addressSection != null) {
            this.addressSection = new HeaderSegment();
            this.addressSection.g(other.addressSection);
        }
        if (other.contentSection != null) {
            this.contentSection = new kl();
            this.contentSection.g(other.contentSection);
        }
        if (other.signedSection != null) {
            this.signedSection = other.signedSection.ak();
        }
        this.enabled = other.enabled;
        this.owner = other.owner;
        this.senderInfo = other.senderInfo;
        this.receiverInfo = other.receiverInfo;
        this.flags = other.flags;
        // The header Vector itself is assigned, so both messages share it and a header added to
        // one shows up in the other.
        this.headers = other.headers;
        this.modified = other.modified;
        this.timestamp = other.timestamp;
        this.encodingType = other.encodingType;
        this.enabled = other.enabled;
    }

    public void reset() {
        this.headerSection = null;
        this.signatureSection = null;
        this.encryptionSection = null;
        this.addressSection = null;
        this.contentSection = null;
        this.signedSection = null;
        this.receiptSection = null;
        this.label = "";
        this.encodedBytes = null;
        this.readOffset = 0;
        this.owner = null;
        this.senderInfo = null;
        this.receiverInfo = null;
        this.flags = 0;
        this.headers = new Vector();
        this.modified = false;
        this.timestamp = 0;
        this.encodingType = 0;
        this.enabled = true;
        this.editState = 0;
    }

    private byte[] serialize() {
        gq stream = new gq();

        // Writes the header, address, content and signed sections in that order and skips null
        // ones; the signature, encryption and receipt sections are not written.
        if (this.headerSection != null) {
            stream.b(this.headerSection.a());
        }
        if (this.addressSection != null) {
            // Unless encodingType is 16, the role and type of the address section are cleared
            // before writing, which also changes what getAddress and getLabel return afterward.
            if (this.encodingType != 16) {
                this.addressSection.setRole((String) null);
                this.addressSection.setType((String) null);
            }
            stream.b(this.addressSection.a());
        }
        if (this.contentSection != null) {
            stream.b(this.contentSection.a());
        }
        if (this.signedSection != null) {
            stream.b(this.signedSection.a());
        }

        return stream.g();
    }

    public int getReadOffset() {
        return this.readOffset;
    }

    public byte[] getEncodedBytes() {
        if (this.encodedBytes == null)
            this.encodedBytes = serialize();
        return this.encodedBytes;
    }

    public long getEncodedLength() {
        return getEncodedBytes().length;
    }

    public long getRemainingBytes() {
        return getEncodedLength() - this.readOffset;
    }

    public int readBytes(byte[] buffer, int offset) {
        if (getRemainingBytes() <= 0)
            return -1;

        // offset acts as the maximum count to copy, and bytes are always placed from the start of
        // buffer. Example: with 10 encoded bytes, readOffset 6 and offset 8, it copies 4 bytes and
        // returns 4; the next call returns -1.
        int numBytes = (int) (getRemainingBytes() > offset ? offset : getRemainingBytes());

        // encodedBytes is filled at this point because getRemainingBytes calls getEncodedBytes.
        System.arraycopy(this.encodedBytes, this.readOffset, buffer, 0, numBytes);
        this.readOffset = this.readOffset + numBytes;
        return numBytes;
    }

    public void parseSections() {
        gq stream = new gq();

        for (int i = 0; i < getHeaderCount(); i++) {
            stream.b(getHeader(i).b());
        }

        stream.e();
        long errorVal;
        // Each pass reads one section and stores it by the number from tmp.y().L(). A later
        // section with the same number replaces the earlier one, and an unlisted number stops
        // parsing with error 601, keeping the sections already stored.
        while (stream.f() > 0) {
            yl tmp = new yl();
            tmp.a(stream);

            errorVal = tmp.y().L();

            if (errorVal == 112L) {
                this.headerSection = new vl();
                this.headerSection.g(tmp);
            } else if (errorVal == 113L) {
                this.signatureSection = tmp;
            } else if (errorVal == 114L) {
                this.encryptionSection = tmp;
            } else if (errorVal == 115L) {
                this.addressSection = new HeaderSegment();
                this.addressSection.g(tmp);
            } else if (errorVal == 116L) {
                this.contentSection = new kl();
                this.contentSection.g(tmp);
            } else if (errorVal == 119L || errorVal == 117L || errorVal == 118L) {
                this.signedSection = tmp;
                // Any of these three numbers stores the section as the signed section and sets
                // encodingType from its w() value.
                this.encodingType = mapEncodingType(tmp);
            } else if (errorVal == 120L) {
                this.receiptSection = tmp;
            } else {
                throw new As3Exception(601, "Malformed data.");
            }
        }
    }

    public String[] getDecodedFields() {
        if (contentSection == null)
            return new String[0];

        // Content entries come in name/value pairs, so the array has one slot per entry and the
        // loop steps by two. Example: 4 entries give name, value, name, value.
        String[] arr = new String[contentSection.v()];

        for (int i = 0; i < contentSection.v(); i += 2) {
            arr[i] = contentSection.c(i).ab();

            yl value = contentSection.c(i + 1);

            // The checks run in a fixed order and the first match decides the text. A null value
            // becomes the literal (null); anything unmatched falls back to ab(), and if that
            // throws an As3Exception, its message is stored instead.
            if (value.B()) {
                arr[i + 1] = "(null)";
            } else if (value.C()) {
                arr[i + 1] = "" + value.D();
            } else if (value.E()) {
                arr[i + 1] = "" + value.F();
            } else if (value.G()) {
                arr[i + 1] = "" + value.H();
            } else if (value.I()) {
                arr[i + 1] = "" + value.J();
            } else if (value.K()) {
                arr[i + 1] = "" + value.L();
            } else if (value.M()) {
                arr[i + 1] = "" + value.N();
            } else if (value.O()) {
                arr[i + 1] = "" + value.P();
            } else if (value.Q()) {
                arr[i + 1] = "" + value.R();
            } else if (value.S()) {
                arr[i + 1] = "" + value.T();
            } else if (value.ag()) {
                arr[i + 1] = "" + value.ah();
            } else {
                try {
                    arr[i + 1] = contentSection.c(i + 1).ab();
                } catch (As3Exception ex1) {
                    arr[i + 1] = ex1.getMessage();
                }
            }
        }
        return arr;
    }

    private void checkEditable() {
        if (this.editState == 1) {
            throw new As3Exception(605, "Outgoing messages cannot be edited.");
        }
        if (this.editState == 2)
            throw new As3Exception(605, "Incoming messages cannot be edited.");
    }

    /**
     * Several w() values share a result, for example 65, 66 and 86 all give 1; 160 and 176 give
     * 16, the value that keeps the address role and type in serialize, and any unlisted value
     * gives 19.
     */
    private int mapEncodingType(yl section) {
        switch (section.w()) {
            case 64:
                return 0;
            case 65:
            case 66:
            case 86:
                return 1;
            case 80:
                return 2;
            case 96:
                return 3;
            case 67:
            case 82:
            case 112:
                return 4;
            case 68:
            case 83:
            case 128:
                return 5;
            case 81:
                return 6;
            case 97:
                return 7;
            case 84:
            case 113:
                return 8;
            case 85:
            case 129:
                return 9;
            case 114:
                return 10;
            case 130:
                return 11;
            case 116:
            case 132:
            case 148:
                return 12;
            case 115:
                return 13;
            case 131:
                return 14;
            case 152:
                return 15;
            case 161:
            case 177:
                return 17;
            case 163:
            case 179:
                return 18;
            case 160:
            case 176:
                return 16;
        }
        return 19;
    }

    public String getLabel() {
        return this.addressSection == null ? "" : this.addressSection.getType();
    }

    public String getAddress() {
        return this.addressSection == null ? "" : this.addressSection.getRole();
    }

    public String getDisplayName() {
        return this.addressSection == null ? "" : this.addressSection.getValue(getOwnerSetting());
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setLabel(String value) {
        checkEditable();
        // Creates an address section on first use, so a label can be set on a message that has
        // none yet.
        if (this.addressSection == null) {
            this.addressSection = new HeaderSegment();
        }
        this.addressSection.setValue(value);
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setEditState(int value) {
        // 1 or 2 blocks setLabel through checkEditable, and any other value leaves editing
        // allowed.
        this.editState = value;
    }

    public int getEncodingType() {
        return this.encodingType;
    }

}
