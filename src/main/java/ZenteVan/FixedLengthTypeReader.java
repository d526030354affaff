/*
 * Size table over a FlatTableView that creates BlobReader vectors and maps type codes 1 to 4 to
 * fixed integers.
 */
package ZenteVan;

public class FixedLengthTypeReader extends SizeTableBase
{
    public FixedLengthTypeReader(FlatTableView view) throws Exception
    {
        super(view);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public BaseVector createVector() throws Exception
    {
        return new BlobReader(view);
    }
    
    /**
     * Gets the length for a data type.
     */
    @Override
    protected int getTypeCode(int type) throws Exception
    {
        // Types 3 and 4 share the value 22; any other type, including 0, throws the exception
        // built by unsupportedType.
        switch(type)
        {
          case 1:
              return 17;
          case 2:
              return 21;
          case 3:
              return 22;
          case 4:
              return 22;
          default:
              throw unsupportedType(type);
        }
    }
}
