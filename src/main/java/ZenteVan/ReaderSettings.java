/*
 * Exposes numbered fields of a BaseFormat record as typed values: fields 1 and 2 as longs
 * defaulting to 0, field 3 as a boolean defaulting to false, and field 4 as a StringList;
 * hasOption tests field 2. Setters encode values into fields 0, 1, 3, 4 and 5.
 */
package ZenteVan;

class ReaderSettings extends BaseFormat {
    public long getPrimaryLong() {
        return toLong(getField(0x01), 0L);
    }

    public long getSecondaryLong() {
        return toLong(getField(0x02), 0L);
    }

    public boolean getFlag() {
        return asBoolean(getField(0x03), false);
    }

    public StringList getStringList() {
        StringList list = new StringList();
        list.load(getField(0x04));
        return list;
    }

    public boolean hasOption() {
        return hasField(0x02);
    }

    public void setEnabled(boolean value) {
        setField(encodeBoolean(value), 0x00);
    }

    public void setPrimaryLong(long value) {
        setField(encodeLong(value), 0x01);
    }

    public void setFlag(boolean value) {
        setField(encodeBoolean(value), 0x03);
    }

    public void setStringList(StringList value) {
        setField(value, 0x04);
    }

    public void setSecondaryFlag(boolean value) {
        setField(encodeBoolean(value), 0x05);
    }

    /**
     * Every new instance starts with a set descriptor and flags and with field 5 set to true.
     */
    public ReaderSettings() {
        setDescriptor(ulongValue(21L));
        setFlags(192);
        setSecondaryFlag(true);
    }
}
