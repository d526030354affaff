package ZenteVan;

/**
 * Block cipher working on 8-byte blocks with a 32-word key schedule.
 */

class BlockCipherEngine extends CipherStreamBase
{
   private int   [] subkeys = new int[32];


   /**
    * The key schedule is expanded once here, so the engine is keyed and ready on construction.
    * Blocks are 8 bytes.
    */
   BlockCipherEngine (
 	 byte    []  cipherKey,
      byte    []  initialVector,
      int         cipherMode,
      int         paddingMode,
      int         flags)
   {
      super(initialVector, 8, 8, cipherMode, paddingMode, flags);
      DesCipher.generateSubkeys(cipherKey, 0, subkeys);
      this.keyed = true;
      this.initialized = true;
   }

   @Override
   protected void processBlock () throws Exception
   {
      // modes 3 and 4 run the reverse direction
      if (this.forward)
         DesCipher.encryptBlock(this.block, this.subkeys);
      else
         DesCipher.decryptBlock(this.block, this.subkeys);
   }

}
