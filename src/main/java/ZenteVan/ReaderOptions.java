package ZenteVan;

/**
 * The options a path reader (PathReaderBase) is made with; JsonPathReader takes them for its base.
 */
public class ReaderOptions
{
}
