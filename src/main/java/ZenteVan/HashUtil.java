/*
 * Compares strings ignoring case and maps hash algorithm names or dotted identifiers to one
 * lowercase spelling. equalsIgnoreCase passes a null locale to equalsIgnoreCaseLocale, which then
 * uses String.equalsIgnoreCase. normalizeHashAlgorithm lowercases through toLowerRoot and then
 * matches fixed spellings, throwing for anything it does not know.
 */
package ZenteVan;

import java.util.Locale;

class HashUtil {
    private static final Locale ROOT_LOCALE = new Locale("");
    
    public static boolean equalsIgnoreCase(String src, String dst) {
        return equalsIgnoreCaseLocale(src, dst, null);
    }
    
    /**
     * Two nulls are equal and one null is not. Strings of different length are unequal before any
     * case mapping is tried.
     */
    public static boolean equalsIgnoreCaseLocale(String src, String dst, Locale locale) {
        if (src == null || dst == null) {
            return src == null && dst == null;
        }
        
        if (src.length() != dst.length()) {
            return false;
        }
        
        if (locale == null) {
            return src.equalsIgnoreCase(dst);
        }
        
        if (!src.equals(dst)) {
            String lowerSrc = src.toLowerCase(locale);
            String lowerDst = dst.toLowerCase(locale);
            if (!lowerSrc.equals(lowerDst)) {
                // Strings whose lowercase forms differ are still equal when those forms map to the
                // same uppercase text.
                return lowerSrc.toUpperCase(locale).equals(lowerDst.toUpperCase(locale));
            }
        }
        
        return true;
    }
    
    public static String toLowerRoot(final String src) {
        return src != null ? src.toLowerCase(ROOT_LOCALE) : null;
    }
    
    /**
     * A null name is treated as empty and returns "". Examples: "SHA-256" gives "sha-256", "SHA1"
     * gives "sha1", "2.16.840.1.101.3.4.2.1" gives "sha-256".
     */
    public static String normalizeHashAlgorithm(String hashAlgorithm) {
        if (hashAlgorithm == null) {
            hashAlgorithm = "";
        }
        
        String hashAlgorithmLower = HashUtil.toLowerRoot(hashAlgorithm);
        if (hashAlgorithmLower.equals("")) {
            return "";
        } else if (hashAlgorithmLower.equals("sha1") || hashAlgorithmLower.equals("sha-1") || hashAlgorithmLower.equals("1.3.14.3.2.26")) {
            return "sha1";
        } else if (hashAlgorithmLower.equals("md5") || hashAlgorithmLower.equals("1.2.840.113549.2.5")) {
            return "md5";
        } else if (hashAlgorithmLower.equals("sha-256") || hashAlgorithmLower.equals("sha256") || hashAlgorithmLower.equals("2.16.840.1.101.3.4.2.1")) {
            return "sha-256";
        } else if (hashAlgorithmLower.equals("sha-384") || hashAlgorithmLower.equals("sha384") || hashAlgorithmLower.equals("2.16.840.1.101.3.4.2.2")) {
            return "sha-384";
        } else if (hashAlgorithmLower.equals("sha-512") || hashAlgorithmLower.equals("sha512") || hashAlgorithmLower.equals("2.16.840.1.101.3.4.2.3")) {
            return "sha-512";
        } else if (hashAlgorithmLower.equals("sha-224") || hashAlgorithmLower.equals("sha224") || hashAlgorithmLower.equals("2.16.840.1.101.3.4.2.4")) {
            return "sha-224";
        }
        // Any other name, such as "md-5", fails with code 1099.
        throw new DriverException(1099, "Unsupported hash algorithm.");
    }
}
