/*
 * Translates XML security algorithm identifiers between full URIs and short names, and offers
 * string and logging helpers built on ByteQueue. Each mapping method tests candidates with
 * containsText in a fixed else-if order and writes the first match into a caller-supplied
 * ByteQueue, so the order of tests decides which name wins when more than one candidate would
 * match. The string helpers share the private builder field, reloading it with set on every call
 * and returning its content before the next call overwrites it. Logging goes through an optional
 * LogListener and is dropped while none is set.
 */
package ZenteVan;

/**
 * Maps XML security algorithm URIs to short names and back, and offers small string helpers.
 */
public class  XmlAlgorithmMapper extends ClientEngine
{
    /**
     * Scratch buffer shared by the string helpers below; each reloads it with set, so its content
     * lasts only until the next helper call.
     */
    private  ByteQueue builder = new ByteQueue();
    protected  ByteQueue encodedBuilder = new ByteQueue();
    protected ByteQueue decodedBuilder = new ByteQueue();
    
    /**
     * Null until setListener is called; logMessage checks for null before each use.
     */
    protected LogListener listener = null;

    public XmlAlgorithmMapper()
    {
        // Passes a null context and a fresh Object as the subtype to ClientEngine.
        super(null, new Object());
    }

    public XmlAlgorithmMapper(Object argContext, Object argSubtype)
    {
        super(argContext, argSubtype);
    }

    /** 
     * Maps a transform or canonicalization URI to its short name.
     *
     * @param algorithm a standard or custom URI
     * @param kdsMapname receives the short name; unknown URIs are passed through as they are.
     */
    public void mapTransformUri(String algorithm, ByteQueue kdsMapname)
    {
        // Tests run top to bottom and stop at the first match, so a URI that matches an earlier
        // entry never reaches the later ones.
        if (containsText(algorithm, "http://www.w3.org/2000/09/xmldsig#enveloped-signature"))
        {
            kdsMapname.set("ENVELOPED");
        }
        else if (containsText(algorithm, "http://www.w3.org/2000/09/xmldsig#base64"))
        {
            kdsMapname.set("BASE64");
        }
        else if (containsText(algorithm, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))
        {
            kdsMapname.set("C14N");
        }
        else if (containsText(algorithm, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"))
        {
            kdsMapname.set("C14N_COMMENTS");
        }
        else if (containsText(algorithm, "http://www.w3.org/2006/12/xml-c14n11"))
        {
            kdsMapname.set("C14N11");
        }
        else if (containsText(algorithm, "http://www.w3.org/2006/12/xml-c14n11#WithComments"))
        {
            kdsMapname.set("C14N11_COMMENTS");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/10/xml-exc-c14n#"))
        {
            kdsMapname.set("EXC_C14N");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"))
        {
            kdsMapname.set("EXC_C14N_COMMENTS");
        }
        else
            kdsMapname.set(algorithm);
    }

    /** 
     * Maps a digest URI to its short name.
     *
     * @param algorithm a digest URI
     * @param kdsMapname receives the short name; left unchanged for unknown URIs.
     */
    public void mapDigestUri(String algorithm, ByteQueue kdsMapname)
    {
        // There is no fallback here, so a caller reusing one ByteQueue across calls still sees the
        // previous result after an unknown URI.
        if (containsText(algorithm, "http://www.w3.org/2000/09/xmldsig#sha1"))
        {
            kdsMapname.set("SHA1");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#sha224"))
        {
            kdsMapname.set("SHA224");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmlenc#sha256"))
        {
            kdsMapname.set("SHA256");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#sha384"))
        {
            kdsMapname.set("SHA384");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmlenc#sha512"))
        {
            kdsMapname.set("SHA512");
        }
        return;
    }

    /** 
     * Maps an MGF1 URI to the short name of its digest.
     */
    public void mapMgfUri(String algorithm, ByteQueue kdsMapname)
    {
        // Only the mgf1 URIs under the xmlenc11 namespace are recognized; the output is the
        // digest's short name, e.g. the mgf1sha256 URI gives SHA256, and an unmatched URI leaves
        // kdsMapname untouched.
        if (containsText(algorithm, "http://www.w3.org/2009/xmlenc11#mgf1sha1"))
        {
            kdsMapname.set("SHA1");
        }
        else if (containsText(algorithm, "http://www.w3.org/2009/xmlenc11#mgf1sha224"))
        {
            kdsMapname.set("SHA224");
        }
        else if (containsText(algorithm, "http://www.w3.org/2009/xmlenc11#mgf1sha256"))
        {
            kdsMapname.set("SHA256");
        }
        else if (containsText(algorithm, "http://www.w3.org/2009/xmlenc11#mgf1sha384"))
        {
            kdsMapname.set("SHA384");
        }
        else if (containsText(algorithm, "http://www.w3.org/2009/xmlenc11#mgf1sha512"))
        {
            kdsMapname.set("SHA512");
        }
        return;
    }

    /** 
     * Maps a signature URI to its short name.
     */
    public void mapSignatureUri(String algorithm, ByteQueue kdsMapname)
    {
        // Fifteen candidates are tried in order; with no match kdsMapname is not written, so it
        // keeps any earlier content.
        if (containsText(algorithm, "http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
        {
            kdsMapname.set("RSA-SHA1");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224"))
        {
            kdsMapname.set("RSA-SHA224");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
        {
            kdsMapname.set("RSA-SHA256");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"))
        {
            kdsMapname.set("RSA-SHA384");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"))
        {
            kdsMapname.set("RSA-SHA512");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-md5"))
        {
            kdsMapname.set("RSA-MD5");
        }
        else if (containsText(algorithm, "http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
        {
            kdsMapname.set("DSA-SHA1");
        }
        else if (containsText(algorithm, "http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
        {
            kdsMapname.set("HMAC-SHA1");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"))
        {
            kdsMapname.set("ECDSA-SHA1");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224"))
        {
            kdsMapname.set("ECDSA-SHA224");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"))
        {
            kdsMapname.set("ECDSA-SHA256");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"))
        {
            kdsMapname.set("ECDSA-SHA384");
        }
        else if (containsText(algorithm, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"))
        {
            kdsMapname.set("ECDSA-SHA512");
        }
        else if (containsText(algorithm, "http://www.w3.org/2021/04/xmldsig-more#eddsa-ed25519"))
        {
            kdsMapname.set("EDDSA-ED25519");
        }
        else if (containsText(algorithm, "http://www.w3.org/2021/04/xmldsig-more#eddsa-ed448"))
        {
            kdsMapname.set("EDDSA-ED448");
        }
        return;
    }

    /** 
     * Gets the full URI of a digest algorithm from its short name.
     *
     * @param algorithm short name of the digest
     * @param digesterFullURL receives the full URI; left unchanged for unsupported algorithms.
     */
    public void getDigestUri(String algorithm, ByteQueue digesterFullURL)
    {
        // The short name is tested with containsText in this order, e.g. SHA256 yields the
        // xmlenc#sha256 URI; unlike mapDigestUri, MD5 also has an entry here.
        if (containsText(algorithm, "SHA1"))
        {
            digesterFullURL.set("http://www.w3.org/2000/09/xmldsig#sha1");
        }
        else if (containsText(algorithm, "SHA224"))
        {
            digesterFullURL.set("http://www.w3.org/2001/04/xmldsig-more#sha224");
        }
        else if (containsText(algorithm, "SHA256"))
        {
            digesterFullURL.set("http://www.w3.org/2001/04/xmlenc#sha256");
        }
        else if (containsText(algorithm, "SHA384"))
        {
            digesterFullURL.set("http://www.w3.org/2001/04/xmldsig-more#sha384");
        }
        else if (containsText(algorithm, "SHA512"))
        {
            digesterFullURL.set("http://www.w3.org/2001/04/xmlenc#sha512");
        }
        else if (containsText(algorithm, "MD5"))
        {
            digesterFullURL.set("http://www.w3.org/2001/04/xmldsig-more#md5");
        }
        return;
    }

    /** 
     * Gets the full URI of a signature algorithm from its short name.
     *
     * @param algorithm short name of the signature
     * @param signerFullURL receives the full URI; left unchanged for unsupported algorithms.
     */
    public void getSignatureUri(String algorithm, ByteQueue signerFullURL)
    {
        // Mirrors mapSignatureUri in the same order, turning a short name such as RSA-SHA256 back
        // into its URI; nothing is written when no entry matches.
        if (containsText(algorithm, "RSA-SHA1"))
        {
            signerFullURL.set("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        }
        else if (containsText(algorithm, "RSA-SHA224"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
        }
        else if (containsText(algorithm, "RSA-SHA256"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        }
        else if (containsText(algorithm, "RSA-SHA384"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
        }
        else if (containsText(algorithm, "RSA-SHA512"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
        }
        else if (containsText(algorithm, "RSA-MD5"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#rsa-md5");
        }
        else if (containsText(algorithm, "DSA-SHA1"))
        {
            signerFullURL.set("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
        }
        else if (containsText(algorithm, "HMAC-SHA1"))
        {
            signerFullURL.set("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
        }
        else if (containsText(algorithm, "ECDSA-SHA1"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
        }
        else if (containsText(algorithm, "ECDSA-SHA224"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
        }
        else if (containsText(algorithm, "ECDSA-SHA256"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
        }
        else if (containsText(algorithm, "ECDSA-SHA384"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
        }
        else if (containsText(algorithm, "ECDSA-SHA512"))
        {
            signerFullURL.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
        }
        else if (containsText(algorithm, "EDDSA-ED25519"))
        {
            signerFullURL.set("http://www.w3.org/2021/04/xmldsig-more#eddsa-ed25519");
        }
        else if (containsText(algorithm, "EDDSA-ED448"))
        {
            signerFullURL.set("http://www.w3.org/2021/04/xmldsig-more#eddsa-ed448");
        }
        return;
    }

    /** 
     * Maps an encryption method URI to its short name.
     */
    public String mapEncryptionUri(String uri)
    {
        // Covers the CBC and GCM encryption URIs; the result is returned rather than written into
        // a ByteQueue.
        if (containsText(uri, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
            return ("3DES");
        else if (containsText(uri, "http://www.w3.org/2001/04/xmlenc#aes128-cbc"))
            return ("AES128");
        else if (containsText(uri, "http://www.w3.org/2001/04/xmlenc#aes192-cbc"))
            return ("AES192");
        else if (containsText(uri, "http://www.w3.org/2001/04/xmlenc#aes256-cbc"))
            return ("AES256");
        else if (containsText(uri, "http://www.w3.org/2001/04/xmlenc#des-cbc"))
            return ("DES");
        else if (containsText(uri, "http://www.w3.org/2009/xmlenc11#aes128-gcm"))
            return ("AES128GCM");
        else if (containsText(uri, "http://www.w3.org/2009/xmlenc11#aes192-gcm"))
            return ("AES192GCM");
        else if (containsText(uri, "http://www.w3.org/2009/xmlenc11#aes256-gcm"))
            return ("AES256GCM");

        // Defaults to 3DES when nothing matches
        return ("3DES");
    }

    /**
     * Splits encoding at ':' into standard (before) and variant (after).
     * Without a prefix, standard is emptied.
     */
    public void splitEncoding(String encoding, ByteQueue standard, ByteQueue variant)
    {
        int pos;

        // Both outputs start as the full input; for a colon at a position pos above 0, variant
        // drops pos+1 leading characters and standard is cut with substring(0, pos).
        variant.set(encoding);
        standard.set(encoding);

        pos = variant.indexOf(":");
        if (pos > 0)
        {
            variant.removeLeading(pos+1);
            standard.substring(0, pos);
        }
        else if (pos == 0)
        {
            // A leading colon drops just that one character from variant and leaves standard
            // empty, so :x gives variant x.
            variant.removeLeading(1);
            standard.clear();
        }
        else
        {
            // Here indexOf found no colon, so variant stays the whole input.
            standard.clear();
        }
    }

    /** 
     * Splits source at the given delimiters and adds each trimmed, non-empty token to fields.
     *
     * @param source String to be searched for delimiters
     * @param delimers String of delimiters
     * @param fields receives the tokens; cleared first.
     */
    public void tokenize(String source, String delimers, java.util.List<String> fields)
    {
        // One ByteQueue is reused for every token; its asString result is added to fields before
        // the next set replaces the content.
        ByteQueue col = new ByteQueue();
        java.util.StringTokenizer scanner;

        fields.clear();

        // StringTokenizer treats each character of delimers as a separator and yields no empty
        // tokens between adjacent delimiters; tokens that are blank after trimming are skipped
        // below, so a, ,b with a comma delimiter gives a and b.
        scanner = new java.util.StringTokenizer(source, delimers);
        while (scanner.hasMoreTokens())
        {
            col.set(scanner.nextToken());
            col.trim();

            if (col.length() > 0)
            {
                fields.add(col.asString()) ;
            }
        }
       
        return;
    }

    /**
     * Static and backed by a fresh ByteQueue per call, so it works without an instance and leaves
     * builder untouched; the test itself is ByteQueue.matches on the pattern.
     */
    public static boolean containsText(String strToCheck, String strPattern)
    {
        ByteQueue bb = new ByteQueue();

        bb.set(strToCheck);

        return bb.matches(strPattern);
    }

    public boolean containsAt(String strToCheck, String strPattern)
    {
        // Uses its own ByteQueue rather than builder, so it does not disturb the shared buffer.
        ByteQueue bb = new ByteQueue();

        bb.set(strToCheck);

        return bb.startsWith(strPattern);
    }

    public boolean endsWithText(String str, String substr)
    {
        // Like the helpers below, this loads str into the shared builder, discarding whatever an
        // earlier helper left there.
        builder.set(str);

        return builder.endsWith(substr);
    }

    public String replacePlaceholder(String str, String replaceStr)
    {
        builder.set(str);

        // Replacement is delegated to ByteQueue.replace on the {0} token, e.g. Hello {0} with
        // World gives Hello World.
        builder.replace("{0}", replaceStr);

        return builder.asString();
    }

    public String replacePlaceholders(String str, String replaceStr1, String replaceStr2)
    {
        builder.set(str);

        // {0} is replaced before {1}, so a {1} that the first value brings in may then be replaced
        // by the second value.
        builder.replace("{0}", replaceStr1);
        builder.replace("{1}", replaceStr2);

        return builder.asString();
    }

    public String appendString(String str, String msg)
    {
        builder.set(str);

        // For example, appendString with abc and def returns abcdef.
        builder.append(msg);

        return builder.asString();
    }

    public String removeFrom(String str, int startPos)
    {
        builder.set(str);
        // A start at or past the end returns an empty string without calling removeLeading; any
        // smaller start, including a negative one, is passed to removeLeading unchanged.
        if (startPos >= builder.length())
        {
            builder.clear();

            return builder.asString();
        }
        builder.removeLeading(startPos);

        return builder.asString();
    }

    public String substringRange(String str, int startPos, int endPos)
    {
        builder.set(str);

        // Both positions are passed straight to ByteQueue.substring with no range check here.
        builder.substring(startPos, endPos);

        return builder.asString();
    }

    public String formatInt(String str, int value)
    {
        // The number is rendered into its own ByteQueue so the shared builder is free for
        // replacePlaceholder, e.g. formatInt with {0} rows and 12 gives 12 rows.
        ByteQueue buff = new ByteQueue();

        buff.appendInt(value);

        return replacePlaceholder(str, buff.asString());
    }

    public int indexOfFrom(String str, String find, int startPos)
    {
        builder.set(str);

        // The result is ByteQueue.indexOfFrom's position of find within str, searching from
        // startPos.
        return builder.indexOfFrom(find, startPos);
    }

    public LogListener getListener()
    {
        return listener;
    }

    public void setListener(LogListener listener)
    {
        // Passing null turns logging off again.
        this.listener = listener;
    }

    public void logMessage(String message, int logLevel)
    {
        // With no listener the message is dropped without error.
        if (listener != null)
            listener.logEvent(logLevel, message);
    }

    /**
     * Logs the message at level 2.
     */
    public void logWarning(String childMessage)
    {
        logMessage(childMessage, 2);
    }

    /**
     * Logs the message at level 3.
     */
    public void logInfo(String childMessage)
    {
        logMessage(childMessage, 3);
    }

    public void advanceTo(PositionCursor iter, int pos)
    {
        // Being already at pos means stepping forward one; any other position jumps there with
        // moveTo, e.g. at position 4 a call with 4 advances, while a call with 7 moves to 7.
        if (iter.getPosition() == pos)
            iter.advance();
        else
            iter.moveTo(pos);
    }
}
