package ZenteVan;

/**
 * Reads DURATION columns.
 */
public class ArrowTypeReader extends SizeTableBase
{
    public ArrowTypeReader(FlatTableView array)
        throws Exception
    {
        super(array);
    }

    /**
     * Creates the vector for this column.
     * 
     * @return
     * @throws Exception
     */
    @Override
    public BaseVector createVector() throws Exception
    {
        return new DurationVector(view);
    }

    /**
     * Returns the type code for the given metadata version.
     */
    @Override
    protected int getTypeCode(int m_type) throws Exception
    {
        // Metadata versions 3 and 4 map DURATION to type code 17. Versions 1 and 2 reject it as an
        // unsupported type, and any other version fails as an unsupported version.
        switch (m_type)
        {
            case 4:
            case 3:
                return 17;
            case 1:
            case 2:
                throw ExceptionFactory.create(new ErrorInfo2( "Unsupported type 'DURATION' for metadata version " + m_type + "."));
            default:
                throw unsupportedVersion(m_type);
        }
    }
}
