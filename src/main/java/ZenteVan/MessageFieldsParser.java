/*
 * Opens an outer element with len, then reads an optional 0xA0 element whose children become
 * fields, then an optional 0xA1 element whose children become options. Each list stays null when
 * its element is absent. Options are only looked for after any fields part, because the tags are
 * peeked in that order.
 */
package ZenteVan;

import java.util.Vector;

class MessageFieldsParser
{
    /** The parsed fields */
    public Vector<AsnElement> fields = null;

    /** The parsed options */
    public Vector<AsnElement> options = null;

    /** Parses the fields and options from the reader */
    public void parseFrom(AsnReader r, int len)
    {
        r.beginElement(len);
        if (r.hasMoreElements())
        {
            // Check for fields
            if (r.peekTag() == 0xA0)
            {
                r.beginElement(0xA0);
                fields = new Vector<AsnElement>();
                while (r.hasMoreElements())
                {
                    AsnElement fd = new AsnElement();
                    fd.readFrom(r);
                    fields.add(fd);
                }
                r.endElement();
            }

            // Check for options
            if (r.hasMoreElements() && (r.peekTag() == 0xA1))
            {
                r.beginElement(0xA1);
                options = new Vector<AsnElement>();
                while (r.hasMoreElements())
                {
                    AsnElement od = new AsnElement();
                    od.readFrom(r);
                    options.add(od);
                }
                r.endElement();
            }
        }
        // Closes the outer element even when it had no children.
        r.endElement();
    }
}
