/*
 * Holds PBKDF2 parameters and reads or writes them as one ASN.1 sequence. The sequence contains a
 * salt (either an octet string or an algorithm identifier), an iteration count, an optional key
 * length and an optional PRF algorithm identifier.
 */
package ZenteVan;

class Pbkdf2Params {

    public byte[] salt;
    public AlgorithmIdentifier saltAlgorithm;
    public int iterationCount;
    public int keyLength;
    public AlgorithmIdentifier prfAlgorithm;

    public Pbkdf2Params() {
        salt = null;
        saltAlgorithm = new AlgorithmIdentifier();
        iterationCount = 0;
        // -1 marks the key length as absent, so encode leaves it out.
        keyLength = -1;
        prfAlgorithm = new AlgorithmIdentifier();
    }

    public void decode(AsnReader r) {
        r.beginSequence();
        int ev = r.peekTag();
        // Tag 4 is an octet string and tag 48 is a sequence; any other first element fails.
        if (ev == 4) {
            salt = r.readOctetString();
        } else if (ev == 48) {
            saltAlgorithm.decode(r);
        } else {
            throw new DriverException(446, "CAsnPBKDF2Params: parse failed");
        }
        iterationCount = r.readInteger();
        // Tag 2 is an integer, so the key length is read only when present.
        if (r.peekTag() == 2)
            keyLength = r.readInteger();
        if (r.peekTag() == 48)
            prfAlgorithm.decode(r);
        else {
            // With no PRF element, the fixed default OID is filled in. encode omits that OID
            // again, so a decode followed by an encode keeps the element absent.
            prfAlgorithm.algorithm = "1.2.840.113549.2.7";
            prfAlgorithm.parameterBytes = null;
        } r.endSequence();
    }

    public void encode(AsnBuilder w) {
        w.beginSequence();
        // A byte salt takes precedence over a salt algorithm; with neither, encoding fails.
        if (salt != null)
            w.writeOctetString(salt);
        else if (saltAlgorithm.algorithm.length() > 0)
            saltAlgorithm.encode(w);
        else {
            throw new DriverException(446, "CAsnPBKDF2Params: build failed");
        }
        w.writeInteger(iterationCount);
        if (keyLength >= 0)
            w.writeInteger(keyLength);
        if (prfAlgorithm.algorithm.length() != 0 &&
                !prfAlgorithm.algorithm.equals("1.2.840.113549.2.7"))
            prfAlgorithm.encode(w);
        w.endSequence();
    }
}
