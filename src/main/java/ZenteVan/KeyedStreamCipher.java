package ZenteVan;

// Block cipher stream using 8-byte blocks and
// a 32-word key schedule
class KeyedStreamCipher extends CipherStreamBase
{
    /**
     * Thirty-two words filled once by the constructor and never changed afterwards.
     */
    private int[] keySchedule = new int[32];

    KeyedStreamCipher(byte[] key, byte[] iv, int offset, int count, int mode) 
    {
	    super(iv, 8, 8, offset, count, mode);
		
	    // The key is read from its first byte.
	    DesCipher.generateSubkeys(key, 0, keySchedule);

		this.initialized = true;
		this.keyed = true;
    }

    @Override
    protected void processBlock() throws Exception
	{
		 // Every block goes through the encrypt direction, whatever mode was passed to the base
		 // class.
		 DesCipher.encryptBlock(block, keySchedule);
	}
}
