package ZenteVan;

/**
 * The encryptor or decryptor of an authenticated cipher: encryption appends the tag to the
 * last output; decryption takes the tag at the end of the input and fails if it does not verify.
 */
public interface AeadTransform extends BlockCipher
{
}
