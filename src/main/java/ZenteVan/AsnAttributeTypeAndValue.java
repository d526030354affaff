/*
 * Holds one attribute as an OID plus a string value, read from and written to an ASN sequence.
 * readFrom records the element's tag, the decoded text quoted by quoteValue, and the raw bytes of
 * the value element. writeTo unquotes the text and writes it back under the same tag, choosing one
 * through selectTag when none was read. Equality compares tag, OID and the quoted value.
 */
package ZenteVan;

class AsnAttributeTypeAndValue {
    /**
     * Zero means no tag has been read yet; writeTo then picks one through selectTag.
     */
    private int tag = 0;
    public String oid = "";
    public String value = "";
    public byte[] rawBytes = null;

    public void readFrom(AsnReader reader) {
        reader.enterSequence();

        oid = reader.readOid();
        // The mark is set before the tag, so readMarked later returns the whole value element, tag
        // included, in rawBytes.
        reader.markPosition();

        tag = reader.readTag();
        switch (tag) {
            case 12:
                value = reader.readUtf8();
                break;
            case 19:
                value = reader.readText();
                break;
            case 22:
                value = reader.readIA5();
                break;
            case 30:
                value = reader.readBmp();
                break;
            case 20:
                value = reader.readT61();
                break;
            case 4:
                value = reader.readText();
                break;
            // Unlisted tags are decoded as text but keep their own tag, so writeTo later throws
            // for them.
            default:
                value = reader.readText();
        }

        rawBytes = reader.readMarked();
        // Quoting happens after rawBytes is captured, so rawBytes keeps the encoded form while
        // value holds the quoted text.
        value = quoteValue(value);

        reader.exitSequence();
    }

    public void writeTo(AsnBuilder writer) {
        if (tag == 0) {
            tag = selectTag(oid, value);
        }

        // Reverses quoteValue, so a value that was read and is written again goes out without the
        // added quotes.
        String temp = unquoteValue(value);
        writer.startSequence();
        // findKeyword swaps the stored OID for its keyword when one maps to it, and otherwise
        // passes the OID through.
        writer.writeOidText(findKeyword(oid));

        if (tag == 12) {
            writer.writeUtf8String(temp);
        } else if (tag == 19) {
            writer.writePrintableString(temp);
        } else if (tag == 4) {
            writer.writeOctetStringText(temp);
        } else if (tag == 22) {
            writer.writeIA5String(temp);
        } else if (tag == 20) {
            writer.writeT61String(temp);
        } else if (tag == 30) {
            writer.writeBmpString(temp);
        } else {
            throw new DriverException(445, "CAsnAttributeTypeAndValue: unsupported tag value '" + tag + "'");
        }

        writer.endSequence();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AsnAttributeTypeAndValue)) {
            return false;
        }

        if (this == other) {
            return true;
        }

        AsnAttributeTypeAndValue ava = (AsnAttributeTypeAndValue) other;

        if (tag != ava.tag || !oid.equals(ava.oid)) {
            return false;
        }

        return value.equals(ava.value) ? true : false;
    }

    public static int selectTag(String oid, String value) {
        if (oid.equals("1.2.840.113549.1.9.1")
                || oid.equals("0.9.2342.19200300.100.1.25")
                || oid.equals("0.9.2342.19200300.100.1.3")
                || oid.equals("1.2.840.113549.1.9.2")) {
            return 22;
        }

        // The four listed OIDs always get tag 22; any other value gets 19 when
        // AsnBuilder.isPrintable accepts it, else 12.
        return (AsnBuilder.isPrintable(value)) ? 19 : 12;
    }

    public static String quoteValue(String value) {
        String quoted = value;
        // A value is quoted only if it holds one of , + = # < > " or starts or ends with a space;
        // for example a,b becomes "a,b" and say "hi" becomes "say \"hi\"".
        if (!quoted.contains(",") && !quoted.contains("+") && !quoted.contains("=") && !quoted.contains("#") && !quoted.contains("<")
                && !quoted.contains(">") && !quoted.contains("\"") && !quoted.startsWith(" ") && !quoted.endsWith(" ")) {
            return quoted;
        }

        if (quoted.contains("\"")) {
            quoted = quoted.replace("\"", "\\\"");
        }

        return "\"" + quoted + "\"";
    }

    public static String unquoteValue(String value) {
        String unquoted = value;
        // Only a value that both starts and ends with a quote is unwrapped: the outer quotes are
        // dropped and each \" turns back into a plain quote.
        if (!unquoted.startsWith("\"") || !unquoted.endsWith("\"")) {
            return unquoted;
        }

        unquoted = ArrayUtils.substring(unquoted, 1, unquoted.length() - 1);
        if (unquoted.contains("\\\"")) {
            unquoted = unquoted.replace("\\\"", "\"");
        }

        return unquoted;
    }

    public static String findKeyword(String value) {
        // Reverse lookup over BlockCipher2.keywords: returns the first key whose mapped value
        // equals the input ignoring case, or the input itself when none does.
        for (RowIteratorSource it = SysUtil.mapKeyIterator(BlockCipher2.keywords); it.hasNext();) {
            String keyword = (String) it.next();

            if (ArrayUtils.equalsIgnoreCase(value, (String) SysUtil.mapGet(BlockCipher2.keywords, keyword))) {
                return keyword;
            }
        }

        return value;
    }
}
