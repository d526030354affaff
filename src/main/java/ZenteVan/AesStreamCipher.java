/*
 * Block cipher over CipherStreamBase that expands its key once in the constructor and passes each
 * block to Cast5Cipher's static block routine.
 */
package ZenteVan;

class AesStreamCipher extends CipherStreamBase {

    private int[] roundKeys = new int[16];

    private byte[] keyBuffer = new byte[16];

    private int rounds = 16;

    AesStreamCipher(byte[] key, byte[] iv, int modeId, int direction, int paddingId) {
        super(iv, 8, 8, modeId, paddingId, 64);
        // The round count returned by the key expansion replaces the field's default of 16 and is
        // reused for every block.
        this.rounds = Cast5Cipher.expandKey(key, this.roundKeys, this.keyBuffer);
        this.keyed = true;
        this.initialized = true;
    }

    @Override
    protected void processBlock() throws Exception {
        Cast5Cipher.cipherBlock(this.block, this.roundKeys, this.keyBuffer, this.rounds);
    }
}
