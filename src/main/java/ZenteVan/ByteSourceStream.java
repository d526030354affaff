package ZenteVan;

import java.io.InputStream;

///  Byte source.
public abstract class ByteSourceStream extends InputStream 
{
}
