package ZenteVan;

/** Codec of one field of a structure, any element, kept whole in bytes. */
class FieldCodec extends BlockCipher2
{
}
