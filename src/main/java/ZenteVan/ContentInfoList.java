/*
 * An ASN.1 collection of ContentInfo items. encode writes each item into a temporary writer, wraps
 * the result with tag 48 and appends its bytes to the target. Any item of another type throws
 * DriverException 222.
 */
package ZenteVan;

class ContentInfoList extends AsnCollection
{
    public ContentInfoList()
    {
        tag = 48;
    }

    @Override
    public void encode(AsnWriter asnwriter) throws DriverException
    {
        AsnWriter asnwriter1 = new AsnWriter();

        for(int i = 0; i < items.size(); i++)
            if(items.get(i) instanceof ContentInfo)
                ((ContentInfo)items.get(i)).writeTo(asnwriter1);
            else
                throw new DriverException(222, "Type validation error in ContentInfos.");

        asnwriter1.wrap(tag);
        asnwriter.write(asnwriter1.toByteArray());
    }

    @Override
    protected BlockCipher2 createEntry()
    {
        return new ContentInfo();
    }
}
