package ZenteVan;

class AesStreamCipher extends CipherStreamBase {

    private int[] roundKeys = new int[16];

    private byte[] keyBuffer = new byte[16];

    private int rounds = 16;

    AesStreamCipher(byte[] key, byte[] iv, int modeId, int direction, int paddingId) {
        super(iv, 8, 8, modeId, direction, paddingId);
        this.rounds = Cast5Cipher.expandKey(key, this.roundKeys, this.keyBuffer);
        this.hasKey = true;
        this.hasIv = true;
    }

    @Override
    protected void transformBlock() throws Exception {
        Cast5Cipher.cipherBlock(this.block, this.roundKeys, this.keyBuffer, this.rounds);
    }
}
