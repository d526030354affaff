/*
 * Mutable header record with defaults; forSize sets the dictionary size and takes the codec name
 * from CoderNames for that size.
 */
package ZenteVan;

class LzmaHeader {

    String codec = "LZMA";

    int numFilters = 1;

    int version = 1;

    long dictionarySize = 196865L;

    byte[] properties = CryptoConfig.DEFAULT_PROPERTIES;

    public static LzmaHeader forSize(long size) {
        LzmaHeader header = new LzmaHeader();

        header.dictionarySize = size;
        header.codec = CoderNames.nameOf(size);
        return header;
    }
}
