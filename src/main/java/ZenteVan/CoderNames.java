package ZenteVan;

/**
 * Names of the 7z coder ids (the ids Coder.createCoder knows).
 */
class CoderNames
{
    public static final long COPY = 0L;
    public static final long DELTA = 3L;
    public static final long LZMA2 = 33L;
    public static final long LZMA = 196865L;
    public static final long PPMD = 197633L;
    public static final long DEFLATE = 262408L;
    public static final long BZIP2 = 262658L;
    public static final long BCJ_X86 = 50528515L;
    public static final long AES = 116459265L;

    /**
     * The coder's name for its id, or the id in hex when unknown.
     */
    public static String nameOf(long id)
    {
        if (id == COPY) return "Copy";
        if (id == DELTA) return "Delta";
        if (id == LZMA2) return "LZMA2";
        if (id == LZMA) return "LZMA";
        if (id == PPMD) return "PPMD";
        if (id == DEFLATE) return "Deflate";
        if (id == BZIP2) return "BZip2";
        if (id == BCJ_X86) return "BCJ";
        if (id == AES) return "7zAES";
        return Long.toHexString(id);
    }
}
