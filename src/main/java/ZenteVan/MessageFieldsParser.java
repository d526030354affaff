package ZenteVan;

import java.util.Vector;

class MessageFieldsParser
{
    /** The parsed fields */
    public Vector<FieldDef> fields = null;

    /** The parsed options */
    public Vector<OptionDef> options = null;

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
                fields = new Vector<FieldDef>();
                while (r.hasMoreElements())
                {
                    FieldDef fd = new FieldDef();
                    fd.parse(r);
                    fields.add(fd);
                }
                r.endElement();
            }

            // Check for options
            if (r.hasMoreElements() && (r.peekTag() == 0xA1))
            {
                r.beginElement(0xA1);
                options = new Vector<OptionDef>();
                while (r.hasMoreElements())
                {
                    OptionDef od = new OptionDef();
                    od.parse(r);
                    options.add(od);
                }
                r.endElement();
            }
        }
        r.endElement();
    }
}
