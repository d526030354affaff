package ZenteVan;

/**
 * Events a CodecEngine sends to the codec that owns it (the engine fires none at present).
 */
public interface Codec
{
}
