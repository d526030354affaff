/*
 * Implements AES in CCM mode over a shared CcmContext. processCcm checks the nonce and tag, builds
 * a 16-byte counter block from the nonce, and runs the cipherCTR transform over the data in place.
 * computeCbcMac feeds B0, the length-prefixed and zero-padded associated data, and then the
 * payload into a CBC-MAC. On encryption the MAC is taken over the plaintext, masked by the first
 * cipherCTR block and truncated into cb.tag. On decryption the stored tag is passed through that
 * first block, the data is decrypted, and the MAC of the recovered plaintext is compared with it.
 */
package ZenteVan;

/**
 * AES-CCM implementation.
 */
public class AesCcmCipher extends CcmCipherBase{
    public AesCcmCipher() throws DriverException2 {
    }

    /// <summary>
    /// Encrypts or decrypts the given range of data in place and creates or verifies the tag.
    /// </summary>
    static void processCcm(CcmCipherBase.CcmContext cb, byte[] data, int offset, int count, boolean encrypt) throws DriverException2 {
        // Holds how many bytes the decryptor's transformBlock handled, so the remaining tail can
        // be finished separately.
        int subsequentCounts = 0;
        // The nonce must be 7 to 13 bytes; the remaining 15 - nonce.length bytes (2 to 8) of the
        // 16-byte block carry the counter and length field.
        if (cb.nonce == null || cb.nonce.length < 7 || cb.nonce.length > 13) {
            throw new DriverException2("Invalid nonce.");
        }
        // The tag buffer must already exist at exactly tagLength bytes, because encryption writes
        // into it and decryption reads from it.
        if (cb.tag == null || cb.tag.length != cb.tagLength) {
            throw new DriverException2("Invalid parameter: tag.");
        }
        // maxCount is upper bound of count that the nonce can represent
        // make sure we don't exceed this bound

        int maxCount = 15 - cb.nonce.length;
        // An int count can only overflow a length field shorter than 4 bytes. For example, a
        // 13-byte nonce gives maxCount 2, so count must stay below 65536.
        if (maxCount < 4 && count >= (1 << (8 * maxCount))) {
            throw new DriverException2("The data is too large.");
        }

        // The low three bits of ctr[0] hold maxCount - 1; a 12-byte nonce gives maxCount 3 and a
        // flag byte of 2. The nonce fills bytes 1 to nonce.length, and the trailing counter bytes
        // start at zero.
        byte[] ctr = new byte[16];
        ctr[0] = (byte)((maxCount - 1) & 0x07);
        System.arraycopy(cb.nonce, 0, ctr, 1, cb.nonce.length);

        // Keyed and given the counter block as its IV; its encryptor and decryptor serve as the
        // cipherCTR transform below.
        AesCipher ciphercbc = new AesCipher();
        {
            ciphercbc.setKey(cb.key);
            ciphercbc.setIv(ctr);
            ciphercbc.setMode(6);
            ciphercbc.setPadding(1);
        }

        // A separate keyed buffer that only accumulates the CBC-MAC; it is reset so computeCbcMac
        // starts from B0.
        CipherOutputBuffer codecbc = new CipherOutputBuffer(new AesCipher(), cb.key);
        codecbc.reset();

        int current = offset;
        BlockCipher cipherCTR = null;
        byte[] mac = null;// CBC-MAC
        int BLOCK_SIZE = ciphercbc.getBlockSize() / 8;
        if (encrypt) {
            cipherCTR = ciphercbc.getEncryptor();
            {
                // The MAC must be computed over the plaintext before the loop below overwrites the
                // data in place.
                mac = computeCbcMac(cb, codecbc, data, offset, count);

                try {
                    // Masking the MAC consumes the first block of the cipherCTR stream, so the
                    // payload is processed with the blocks that follow.
                    cipherCTR.transformBlock(mac, 0, mac.length, mac, 0);
                } catch (Exception ex) {
                    throw new DriverException2(ex.toString());
                }

                // Only the first tagLength bytes of the masked 16-byte MAC go into the tag.
                System.arraycopy(mac, 0, cb.tag, 0, (int)cb.tagLength);

                // DoFinal
                while (current < offset + count - (int)BLOCK_SIZE) {
                    try {
                        // Full blocks are transformed in place only while more than one block
                        // remains. For count 32 one block is done here, leaving 16 bytes; count 0
                        // leaves nothing.
                        cipherCTR.transformBlock(data, current, mac.length, data, current);
                    } catch (Exception ex) {
                        throw new DriverException2(ex.toString());
                    }
                    current += BLOCK_SIZE;
                }

                byte[] padding;
                byte[] paddingOutput;

                // The 1 to 16 tail bytes are copied into a zero-filled block; an empty array is
                // used when no bytes remain.
                if (offset + count - current > 0) {
                    padding = new byte[BLOCK_SIZE];
                    System.arraycopy(data, current, padding, 0, offset + count - current);
                } else {
                    padding = new byte[0];
                }

                try {
                    paddingOutput = cipherCTR.transformFinalBlock(padding, 0, padding.length);
                } catch (Exception ex) {
                    throw new DriverException2(ex.toString());
                }

                // Only the real tail bytes are copied back, dropping the padding part of the
                // output.
                System.arraycopy(paddingOutput, 0, data, current, offset + count - current);
            }
        }
        else {
            cipherCTR = ciphercbc.getDecryptor();
            {
                byte[] savedTag;
                byte[] firstInput;
                byte[] firstOutput;
                try {
                    // The tag is placed in a full block (zeros past tagLength) and run through the
                    // first decryptor block, so it lines up with the MAC computed after
                    // decryption.
                    savedTag = new byte[BLOCK_SIZE];
                    System.arraycopy(cb.tag, 0, savedTag, 0, (int)cb.tagLength);
                    cipherCTR.transformBlock(savedTag, 0, savedTag.length, savedTag, 0);
                    // DoFinalPass1
                    subsequentCounts = cipherCTR.transformBlock(data, offset, count, data, offset);
                    // DoFinalPass2
                    int lastCount = (offset + count) - (current + subsequentCounts);
                    // lastCount is the number of bytes transformBlock left unprocessed; current
                    // still equals offset here. They are padded into one block for
                    // transformFinalBlock.
                    firstInput = new byte[BLOCK_SIZE];

                    System.arraycopy(data, current + subsequentCounts, firstInput, 0, lastCount);

                    firstOutput = cipherCTR.transformFinalBlock(firstInput, 0, BLOCK_SIZE);

                    // Only lastCount bytes of the final output are written back into the data.
                    System.arraycopy(firstOutput, 0, data, current + subsequentCounts, lastCount);
                } catch (Exception ex) {
                    throw new DriverException2(ex.toString());
                }

                // The MAC is computed over the decrypted plaintext, matching what encryption
                // computed before encrypting.
                mac = computeCbcMac(cb, codecbc, data, offset, count);
                boolean macFailed = false;

                // Every one of the tagLength bytes is compared, and any mismatch sets the flag.
                // The data buffer already holds the decrypted bytes when the exception is thrown.
                for (int i = 0; i < cb.tagLength; i++) {
                    if (mac[i] != savedTag[i]) {
                        macFailed = true;
                    }
                }

                if (macFailed) {
                    throw new DriverException2("Failed to decrypt. Invalid Mac.");
                }
            }
        }
    }

    /**
     * B0 flags: 0x40 when aad is present, bits 3-5 hold (tagLength - 2) / 2, and bits 0-2 hold 15
     * - nonce.length - 1. Example: tagLength 16, a 12-byte nonce and aad give 0x40 | 0x38 | 0x02 =
     * 0x7A.
     */
    static byte[] computeCbcMac(CcmCipherBase.CcmContext cb, CipherOutputBuffer codecbc, byte[] data, int offset, int count) throws DriverException2 {
        // B0 = Flags | Nc | l(m)
        byte[] b0 = new byte[16];
        boolean aadAvailable = cb.aad != null && cb.aad.length > 0;
        int subsequentCounts = 1;

        if (aadAvailable) {
            b0[0] |= 0x40;
        }

        b0[0] |= (byte)(((((cb.tagLength - 2) / 2) & 0x07) << 3));
        b0[0] |= (byte)(((15 - cb.nonce.length - 1) & 0x07));
        System.arraycopy(cb.nonce, 0, b0, 1, cb.nonce.length);

        // count is written big-endian into the last bytes of B0; for example, 300 sets b0[15] =
        // 0x2C and b0[14] = 0x01. A count of 0 leaves those bytes zero.
        int remaining = count;
        while (remaining > 0) {
            b0[b0.length - subsequentCounts] = (byte)(remaining & 0xFF);
            remaining >>>= 8;
            subsequentCounts++;
        }

        // The null output means codecbc only accumulates the MAC state and produces no ciphertext.
        codecbc.transformBlock(b0, 0, b0.length, null, 0);

        // process aad
        if (aadAvailable) {
            int addPadding;
            // The aad length prefix is 2 big-endian bytes below 0xFF00; otherwise it is the marker
            // 0xFF 0xFE followed by a 4-byte length.
            if (cb.aad.length < (1 << 16) - (1 << 8)) {
                addPadding = 2;
                codecbc.writeByte((byte)(cb.aad.length >> 8));
                codecbc.writeByte((byte)cb.aad.length);
            } else {
                addPadding = 6;
                codecbc.writeByte((byte)0xff);
                codecbc.writeByte((byte)0xfe);
                codecbc.writeByte((byte)(cb.aad.length >> 24));
                codecbc.writeByte((byte)(cb.aad.length >> 16));
                codecbc.writeByte((byte)(cb.aad.length >> 8));
                codecbc.writeByte((byte)cb.aad.length);
            }

            codecbc.transformBlock(cb.aad, 0, cb.aad.length, null, 0);

            // The prefix plus the aad is zero-padded to a 16-byte boundary. For example, 20 aad
            // bytes give (2 + 20) % 16 = 6, so 10 zero bytes are written.
            addPadding = (addPadding + cb.aad.length) % 16;

            if (addPadding != 0) {
                for (int i = addPadding; i != 16; i++) {
                    codecbc.writeByte((byte)0);
                }
            }
        }

        // DoFinalPass
        codecbc.transformFinalBlock(data, offset, count);
        // The payload is fed last, and callers read the first tagLength bytes of this digest.
        return codecbc.getDigest();
    }
}
