/*
 * Decrypts data with AES, DES or 3DES, using the algorithm chosen in init from the shared
 * algorithm setting, and works in two ways. decrypt reads an IV of the configured length from a
 * stream and lets the cipher run from input to output. update and finish instead accumulate
 * pieces, take the first ivLength bytes as the IV and pass later bytes to the cipher block by
 * block. Decrypted bytes go to the listener's fireData when a listener was given, and otherwise
 * into an output buffer read by getOutput. init must be called first, because it creates the
 * cipher and sets ivLength.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Decryptor extends CryptoComponent {
   private BaseSettings listener;
   private DesCipher desCipher;
   private AesCipher aesCipher;
   private TripleDesCipher tripleDesCipher;
   private int ivLength;
   private ByteBuffer2 inputBuffer = new ByteBuffer2();
   private ByteBuffer2 pendingBuffer = new ByteBuffer2();
   private int state;
   private ByteQueue decryptedText = new ByteQueue();
   private ByteOutputBuffer outputBuffer = new ByteOutputBuffer();

   public Decryptor() {
      super(null, new Object());
   }

   /**
    * Resets the streaming state and creates only the cipher for the selected algorithm; the other
    * cipher fields keep whatever they held. Any algorithm that is neither AES nor exactly DES
    * falls into the 3DES branch. The key bytes come from the inputBuffer parameter, not from the
    * field of the same name.
    */
   public void init(BaseSettings listener, ByteBuffer2 inputBuffer, String algorithm) {
      this.listener = listener;
      this.outputBuffer.clear();
      if (listener != null) {
         this.setLogger(listener.getLogger());
      }

      algorithmSetting.setValue(algorithm);
      this.pendingBuffer.clear();
      this.decryptedText.clear();
      this.logInfo("Starting to decrypt data.");
      this.logInfo(this.format("Algorithm: {0}.", algorithm));
      this.state = 0;
      int aesKeyLength;
      // The AES key length defaults to 128. Containing AES192 raises it to 192 and containing
      // AES256 raises it to 256; AES256 is checked last, so it wins.
      if (this.isAesAlgorithm()) {
         this.aesCipher = new AesCipher(null, new Object());
         aesKeyLength = 128;
         if (this.containsText(algorithmSetting.getValue(), "AES192")) {
            aesKeyLength = 192;
         }

         if (this.containsText(algorithmSetting.getValue(), "AES256")) {
            aesKeyLength = 256;
         }

         this.aesCipher.setMode(4);
         this.aesCipher.setKeyLength(aesKeyLength);
         this.aesCipher.setKey(inputBuffer.getBytes());
         this.ivLength = 16;
         // GCM mode uses a 12-byte IV and a 128-bit tag, in place of the 16-byte IV used
         // otherwise.
         if (this.isGcmMode()) {
            this.ivLength = 12;
            this.aesCipher.setAead(true);
            this.aesCipher.setTagLength(128);
            this.aesCipher.setChainingMode(6);
         }
      } else if (this.sameText(algorithmSetting.getValue(), "DES")) {
         // The FIPS checks are repeated at every later use of DES or 3DES, not only here.
         if (CryptoConfig.useFips) {
            throw new DriverException("DES is not supported in FIPS compliant mode.");
         }

         this.desCipher = new DesCipher(null, new Object());
         this.desCipher.setMode(4);
         this.desCipher.setKey(inputBuffer.getBytes());
         this.ivLength = 8;
      } else {
         if (!FipsPolicy.isTripleDesAllowed()) {
            throw new DriverException("3DES is not supported in FIPS compliant mode.");
         }

         this.tripleDesCipher = new TripleDesCipher(null, new Object());
         this.tripleDesCipher.setMode(4);
         this.tripleDesCipher.setKey(inputBuffer.getBytes());
         this.ivLength = 8;
      }

   }

   /**
    * Runs each piece through a FileComponent with direction 1 and appends the output to
    * inputBuffer. Everything buffered is then processed at once, without marking it as the final
    * block.
    */
   @Override
   public void update(String encrypted) {
      FileComponent ev = new FileComponent(null, this.lock);
      ev.setInput(ArrayUtils.toBytes(encrypted));
      ev.setDirection(1);
      ev.run();
      this.inputBuffer.append(ev.getOutput());
      this.processBuffer(false);
   }

   /**
    * A single read call must return the whole IV, otherwise DriverException is thrown. The chosen
    * cipher then streams the rest of input to output.
    */
   public void decrypt(InputStream input, OutputStream output) throws IOException {
      byte[] iv = new byte[this.ivLength];
      if (input.read(iv) != iv.length) {
         throw new DriverException("Cannot read IV");
      } else {
         if (this.isAesAlgorithm()) {
            this.aesCipher.setIv(iv);
            this.aesCipher.setInput(input);
            this.aesCipher.setOutput(output);
            this.aesCipher.run();
         } else if (this.sameText(algorithmSetting.getValue(), "DES")) {
            if (CryptoConfig.useFips) {
               throw new DriverException("DES is not supported in FIPS compliant mode.");
            }

            this.desCipher.setIv(iv);
            this.desCipher.setInput(input);
            this.desCipher.setOutput(output);
            this.desCipher.run();
         } else {
            if (!FipsPolicy.isTripleDesAllowed()) {
               throw new DriverException("3DES is not supported in FIPS compliant mode.");
            }

            this.tripleDesCipher.setIv(iv);
            this.tripleDesCipher.setInput(input);
            this.tripleDesCipher.setOutput(output);
            this.tripleDesCipher.run();
         }

      }
   }

   /**
    * Processes whatever is left in inputBuffer as the final block. It then logs the text collected
    * by appendDecrypted, which stays empty unless the logger is at level 3.
    */
   @Override
   public void finish() {
      this.processBuffer(true);
      this.logInfo("Decrypting finished.");
      this.logDebug(this.format("Decrypt result: {0}", this.decryptedText.getText()));
   }

   public byte[] getOutput() {
      return this.outputBuffer.toArray();
   }

   private void processBuffer(boolean lastBlock) {
      // Takes all bytes buffered so far as one block and consumes them from inputBuffer.
      int blockSize = this.inputBuffer.length();
      ByteBuffer2 block = new ByteBuffer2();
      block.assign(this.inputBuffer.getBytes(), blockSize);
      this.consume(this.inputBuffer, blockSize);
      switch(this.state) {
      case 0:
         // The data starts with the IV; nothing is decrypted until it is complete.
         int amountToLoad = block.length();
         // Loads only as many bytes as the IV still lacks. With a 16-byte IV, 10 bytes already
         // pending and a 20-byte block, 6 bytes are loaded and 14 remain in the block.
         if (amountToLoad > this.ivLength - this.pendingBuffer.length()) {
            amountToLoad = this.ivLength - this.pendingBuffer.length();
         }

         if (amountToLoad > 0) {
            this.pendingBuffer.appendRange(block.getBytes(), amountToLoad);
            this.consume(block, amountToLoad);
         }

         // Once the IV is complete it is handed to the cipher and state becomes 1. With no break,
         // control falls into case 1, so the rest of the same block is decrypted at once. While
         // the IV is incomplete the method returns and waits for more data.
         if (this.pendingBuffer.length() == this.ivLength) {
            this.feed(this.pendingBuffer.getBytes());
            this.state = 1;
         } else {
            return;
         }
      case 1:
         this.processBlock(block.getBytes(), lastBlock);
      default:
      }
   }

   private void feed(byte[] iv) {
      if (this.isAesAlgorithm()) {
         this.aesCipher.setIv(iv);
      } else if (this.sameText(algorithmSetting.getValue(), "DES")) {
         if (CryptoConfig.useFips) {
            throw new DriverException("DES is not supported in FIPS compliant mode.");
         }

         this.desCipher.setIv(iv);
      } else {
         if (!FipsPolicy.isTripleDesAllowed()) {
            throw new DriverException("3DES is not supported in FIPS compliant mode.");
         }

         this.tripleDesCipher.setIv(iv);
      }

   }

   /**
    * Passes the block and the finished flag to the matching cipher's decryptBlock; an empty result
    * produces neither output nor an event.
    */
   private void processBlock(byte[] block, boolean finished) {
      byte[] decrypted = null;
      if (this.isAesAlgorithm()) {
         decrypted = this.aesCipher.decryptBlock(block, finished);
      } else if (this.sameText(algorithmSetting.getValue(), "DES")) {
         if (CryptoConfig.useFips) {
            throw new DriverException("DES is not supported in FIPS compliant mode.");
         }

         decrypted = this.desCipher.decryptBlock(block, finished);
      } else {
         if (!FipsPolicy.isTripleDesAllowed()) {
            throw new DriverException("3DES is not supported in FIPS compliant mode.");
         }

         decrypted = this.tripleDesCipher.decryptBlock(block, finished);
      }

      if (decrypted.length > 0) {
         this.appendDecrypted(decrypted);
         // Output goes to exactly one place: to the listener as decoded text, or to outputBuffer
         // as raw bytes.
         if (this.listener != null) {
            this.listener.fireData(0, ArrayUtils.decodeText(decrypted));
         } else {
            this.outputBuffer.appendBytes(decrypted);
         }
      }

   }

   /**
    * Keeps a text copy of the decrypted data only when the logger level is 3; finish writes that
    * copy to the debug log.
    */
   private void appendDecrypted(byte[] buffer) {
      if (this.getLogger() != null && this.getLogger().getLevel() == 3) {
         this.decryptedText.append(ArrayUtils.decodeText(buffer));
      }

   }
}
