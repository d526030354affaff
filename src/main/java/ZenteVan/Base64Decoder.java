/*
 * Decodes Base64 text bytes into raw bytes. decode looks up each input byte in a 128-entry static
 * table. It drops bytes that are negative, outside the table or mapped to -1, and gathers the
 * remaining 6-bit values into a four-slot quartet. Each full quartet becomes three, two or one
 * output bytes, depending on how many trailing slots hold the padding value 99. The quartet and
 * its count are instance fields, so a group left incomplete when the input runs out stays pending,
 * and the next decode call on the same instance finishes it.
 */
package ZenteVan;

class Base64Decoder {
    
        /**
         * Holds up to four decoded values, each 0 to 63 or the padding marker 99; decode fills the
         * slots in order.
         */
        private byte[] quartet;
        /**
         * Number of filled quartet slots, 0 to 4; an early return from decode leaves it unchanged,
         * which lets a split group continue on the next call.
         */
        private int    quartetCount;

        private static final byte BASE64_NORMAL_TABLE[];
        private static final int BASE64_TABLE_SIZE;

        public Base64Decoder() {
            this.quartet      = new byte[4];
            this.quartetCount = 0;
        }

        /**
         * Decodes the len2 bytes of in that start at offset, and appends to a fresh buffer only
         * the bytes completed during this call.
         */
        public byte[] decode(byte[] in, int offset, int len2) {
            // Exclusive end index: offset 10 and len2 5 scan indices 10 through 14.
            final int len = offset + len2;
            ByteOutputBuffer out = new ByteOutputBuffer();
            int i = offset;
            while (i < len) {
                //read 4 bytes
                while (quartetCount < 4) {
                    // Input ran out in the middle of a group: return what has been decoded, and
                    // keep quartet and quartetCount for the next call.
                    if (i >= len) {
                        return out.toArray();
                    } else {
                        // Java bytes are signed, so values 128 to 255 arrive negative and the
                        // first test drops them; the second test keeps the index inside the table.
                        if (in[i] >= 0 && in[i]<BASE64_TABLE_SIZE) { // skip bytes outside the lookup table
                            // Entries of -1 are skipped without taking a slot, while the padding
                            // marker 99 passes this test and fills a slot like any value.
                            if (BASE64_NORMAL_TABLE[in[i]]>=0)
                                quartet[quartetCount++] = BASE64_NORMAL_TABLE[in[i]];
                        }
                        ++i;
                    }
                }

                //check values
                if (quartetCount<4) {
                    return out.toArray();
                }

                // Picks how many bytes to output: both of the last two slots padded gives case 1
                // (one byte), only the last slot padded gives case 2 (two bytes), and no padding
                // in slot 3 gives case 3 (three bytes).
                switch ((quartet[3] == 99) //pad value
                    ?
                    (quartet[2] == 99) //second-last pad value
                    ? 1
                    : 2
                    : 3) {
                    case 1:
                    // All 6 bits of slot 0 followed by the top 2 of slot 1's 6 bits form the first
                    // byte; the mask keeps the low 8 bits of the shifted int.
                    byte buf_1 = (byte) ((quartet[0] << 2 | (quartet[1] >>> 4)) & 0x000000ff);
                    out.appendByte(buf_1);
                    break;
                    case 2:
                    byte buf_2 = (byte) ((quartet[0] << 2 | (quartet[1] >>> 4)) & 0x000000ff);
                    out.appendByte(buf_2);
                    // Low 4 bits of slot 1 followed by the top 4 bits of slot 2; shifting slot 1
                    // left by 4 pushes its upper bits past bit 7, and the mask discards them.
                    out.appendByte((byte) ((quartet[1] << 4 | (quartet[2] >>> 2)) & 0x000000ff));
                    break;
                    case 3:
                    byte buf_3 = (byte) ((quartet[0] << 2 | (quartet[1] >>> 4)) & 0x000000ff);
                    byte buf_4 = (byte) ((quartet[1] << 4 | (quartet[2] >>> 2)) & 0x000000ff);
                    out.appendByte(buf_3);
                    out.appendByte(buf_4);
                    // Low 2 bits of slot 2 followed by all 6 bits of slot 3. Example: slots 19,
                    // 22, 5, 46 give (76|1)=77, (352|1)&255=97 and (320|46)&255=110.
                    byte buf_5 = (byte) ((quartet[2] << 6 | quartet[3]) & 0x000000ff);
                    out.appendByte(buf_5);
                    break;
                }
                // Clears the group so the outer loop starts a new quartet at the current input
                // position.
                quartetCount=0;
            }
            return out.toArray();
        }
        
        
        static {
// Lookup table from ASCII code to base64 value;
// -1 marks an invalid character, 99 the padding character.
            byte table[] = new byte[128];
            // Fill index: each assignment below writes the entry for the code shown in its
            // comment, so the order of the lines defines the mapping.
            int i=0;
            table[i++] = -1; // 0    
            table[i++] = -1; // 1    
            table[i++] = -1; // 2    
            table[i++] = -1; // 3    
            table[i++] = -1; // 4    
            table[i++] = -1; // 5    
            table[i++] = -1; // 6    
            table[i++] = -1; // 7    
            table[i++] = -1; // 8    
            table[i++] = -1; // 9    
            table[i++] = -1; // 10    
            table[i++] = -1; // 11    
            table[i++] = -1; // 12    
            table[i++] = -1; // 13    
            table[i++] = -1; // 14    
            table[i++] = -1; // 15    
            table[i++] = -1; // 16    
            table[i++] = -1; // 17    
            table[i++] = -1; // 18    
            table[i++] = -1; // 19    
            table[i++] = -1; // 20    
            table[i++] = -1; // 21    
            table[i++] = -1; // 22    
            table[i++] = -1; // 23    
            table[i++] = -1; // 24    
            table[i++] = -1; // 25    
            table[i++] = -1; // 26    
            table[i++] = -1; // 27    
            table[i++] = -1; // 28    
            table[i++] = -1; // 29    
            table[i++] = -1; // 30    
            table[i++] = -1; // 31    
            table[i++] = -1; // 32    
            table[i++] = -1; // 33    
            table[i++] = -1; // 34    
            table[i++] = -1; // 35    
            table[i++] = -1; // 36    
            table[i++] = -1; // 37    
            table[i++] = -1; // 38    
            table[i++] = -1; // 39    
            table[i++] = -1; // 40    
            table[i++] = -1; // 41    
            table[i++] = -1; // 42    
            table[i++] = 62; // 43    
            table[i++] = -1; // 44    
            table[i++] = -1; // 45    
            table[i++] = -1; // 46    
            table[i++] = 63; // 47    
            table[i++] = 52; // 48    
            table[i++] = 53; // 49    
            table[i++] = 54; // 50    
            table[i++] = 55; // 51    
            table[i++] = 56; // 52    
            table[i++] = 57; // 53    
            table[i++] = 58; // 54    
            table[i++] = 59; // 55    
            table[i++] = 60; // 56    
            table[i++] = 61; // 57    
            table[i++] = -1; // 58    
            table[i++] = -1; // 59    
            table[i++] = -1; // 60    
            table[i++] = 99; // 61 - this is the padding character '='    
            table[i++] = -1; // 62    
            table[i++] = -1; // 63    
            table[i++] = -1; // 64    
            table[i++] = 0; // 65    
            table[i++] = 1; // 66    
            table[i++] = 2; // 67    
            table[i++] = 3; // 68    
            table[i++] = 4; // 69    
            table[i++] = 5; // 70    
            table[i++] = 6; // 71    
            table[i++] = 7; // 72    
            table[i++] = 8; // 73    
            table[i++] = 9; // 74    
            table[i++] = 10; // 75    
            table[i++] = 11; // 76    
            table[i++] = 12; // 77    
            table[i++] = 13; // 78    
            table[i++] = 14; // 79    
            table[i++] = 15; // 80    
            table[i++] = 16; // 81    
            table[i++] = 17; // 82    
            table[i++] = 18; // 83    
            table[i++] = 19; // 84    
            table[i++] = 20; // 85    
            table[i++] = 21; // 86    
            table[i++] = 22; // 87    
            table[i++] = 23; // 88    
            table[i++] = 24; // 89    
            table[i++] = 25; // 90    
            table[i++] = -1; // 91    
            table[i++] = -1; // 92    
            table[i++] = -1; // 93    
            table[i++] = -1; // 94    
            table[i++] = -1; // 95    
            table[i++] = -1; // 96    
            table[i++] = 26; // 97    
            table[i++] = 27; // 98    
            table[i++] = 28; // 99    
            table[i++] = 29; // 100    
            table[i++] = 30; // 101    
            table[i++] = 31; // 102    
            table[i++] = 32; // 103    
            table[i++] = 33; // 104    
            table[i++] = 34; // 105    
            table[i++] = 35; // 106    
            table[i++] = 36; // 107    
            table[i++] = 37; // 108    
            table[i++] = 38; // 109    
            table[i++] = 39; // 110    
            table[i++] = 40; // 111    
            table[i++] = 41; // 112    
            table[i++] = 42; // 113    
            table[i++] = 43; // 114    
            table[i++] = 44; // 115    
            table[i++] = 45; // 116    
            table[i++] = 46; // 117    
            table[i++] = 47; // 118    
            table[i++] = 48; // 119    
            table[i++] = 49; // 120    
            table[i++] = 50; // 121    
            table[i++] = 51; // 122    
            BASE64_NORMAL_TABLE =  table;
            // Size 128 is the bound decode checks before indexing, and it covers every
            // non-negative byte value.
            BASE64_TABLE_SIZE = table.length;
        }
}
