/*
 * Reads a BCFKS key store. The DER file splits into a PBES2-protected content block and a MAC
 * block, and the HMAC over the content is checked with a password-derived key before anything is
 * decrypted with AES-CCM. The decrypted content lists entries: private-key entries add a PEM key
 * string to aliases and their certificate chain to certificates, while secret-key entries are
 * decrypted and parsed but not kept. Every key comes from hmacWithPasswordKey, which mixes the
 * password with a purpose label, so load sets the password before any derivation. After loading,
 * the first certificate and the first key become primaryEntry and store.
 */
package ZenteVan;

import java.util.Vector;

class BcfksKeyStore
{

  /**
   * Decoded certificates in file order, added only from private-key entries.
   */
  public Vector certificates       = new Vector();
  /**
   * PEM text of each decrypted private key, one per private-key entry, in file order.
   */
  public Vector aliases            = new Vector();
  /**
   * Assigned once every entry has been read, so it stays the empty constant while parsing fails.
   */
  public byte[] storeData          = SystemConstants.EMPTY_BYTES;
  /**
   * Wraps the first certificate; load rejects the store when there is none.
   */
  public CertificateEntry primaryEntry = null;
  /**
   * Filled by PemKeyReader from the first PEM string in aliases.
   */
  public PrivateKeyData            store                = null;
  /**
   * Set by load and read by hmacWithPasswordKey for every key derivation.
   */
  private String password            = "";
  /**
   * OID of the key algorithm of the last private key read; each private-key entry overwrites it.
   */
  private String privateKeyAlgorithm = "";


  public void load(byte [] storeData, String password) throws DriverException
  {
	    // Null or empty input returns at once and leaves every field, including the password,
	    // unchanged.
	    if (storeData == null || storeData.length == 0)
	         return;
    this.password = password;

    AsnElement fileLevelE = new AsnElement(storeData);
    fileLevelE.readSequence();

    // The outer SEQUENCE needs at least the content and MAC blocks; any further elements are
    // ignored.
    if (fileLevelE.count() < 2)
    {
      throw new DriverException(447, "No more data.");
    }

    // <content SEQUENCE>
    fileLevelE.get(0).readSequence();

    if (fileLevelE.get(0).count() != 2)
    {
      throw new DriverException(447, "No more data.");
    }

    // algorithm OID
    DerAlgorithmDecoder contentAlgorithm = new DerAlgorithmDecoder();
    contentAlgorithm.decode(fileLevelE.get(0).get(0).getEncoded());

    // Only PBES2 protection is accepted; its parameters go on to decryptWithCcm with the
    // STORE_ENCRYPTION label.
    if (!contentAlgorithm.header.oid.equals("1.2.840.113549.1.5.13"))
    {
      throw new DriverException("BCFKS KeyStore cannot recognize protection algorithm.");
    }

    // data
    fileLevelE.get(0).get(1).readSequence();
    byte[] encryptedContents = fileLevelE.get(0).get(1).getValue();

    // <mac SEQUENCE>
    fileLevelE.get(1).readSequence();

    // The MAC block must hold exactly the algorithm, its PBKDF2 parameters and the stored MAC
    // value.
    if (fileLevelE.get(1).count() != 3)
    {
      throw new DriverException(447, "No more data.");
    }

    // algorithm
    DerAlgorithmDecoder macAlgorithm = new DerAlgorithmDecoder();
    macAlgorithm.decode(fileLevelE.get(1).get(0).getEncoded());
    String macOID = macAlgorithm.header.oid;

    // algorithm parameters
    DerAlgorithmDecoder macParameters = new DerAlgorithmDecoder();
    macParameters.decode(fileLevelE.get(1).get(1).getEncoded());

    // mac
    fileLevelE.get(1).get(2).readSequence();
    byte[] fileMac = fileLevelE.get(1).get(2).getValue();

    // calculate the mac.
    byte[] messageDigest = calculateMac(fileLevelE.get(0).content, macOID, macParameters);

    // Checking the MAC first means a wrong password or altered file stops here, before any
    // decryption is tried.
    if (!ArrayUtils.areEqual(fileMac, messageDigest))
    {
      throw new DriverException("BCFKS KeyStore corrupted: MAC calculation failed.");
    }

    // decrypt the contents.
    byte[] decryptedContent = decryptWithCcm(encryptedContents, "STORE_ENCRYPTION", contentAlgorithm.algorithmParams);

    // decryptWithCcm turns any failure in the cipher step into null, which is reported here.
    if (decryptedContent == null)
    {
      throw new DriverException("Decrypted failed.");
    }

    // The decrypted content is a SEQUENCE whose element 0 is an integer, elements 2 and 3 are
    // texts and element 4 holds the entries; element 1 is not read.
    AsnElement contentsE = new AsnElement(decryptedContent);
    contentsE.readSequence();

    // the leading fields are read but not kept
    contentsE.get(0).getInt();

    ArrayUtils.decodeText(contentsE.get(2).getValue());
    ArrayUtils.decodeText(contentsE.get(3).getValue());

    // all stored objects
    contentsE.get(4).readSequence();

    // Each entry is opened as a SEQUENCE before readEntry reads its children.
    for (int i = 0; i < contentsE.get(4).count(); i++)
    {
      contentsE.get(4).get(i).readSequence();
      readEntry(contentsE.get(4).get(i));
    }

    // Set before the primary check, so a store without certificates still records these bytes
    // before load throws.
    this.storeData = storeData;

    // the first certificate becomes the primary entry
    primaryEntry = certificates.size() == 0 ? null : new CertificateEntry((ExtendedCertificateChoice) certificates.get(0));

    // Certificates come only from private-key entries, so a store without one ends here.
    if (primaryEntry == null)
         throw new DriverException("error");
    
    this.store = new PrivateKeyData();
    // Certificates are added only after readPrivateKey has appended an alias, so a non-null
    // primaryEntry means aliases has an element at index 0.
    PemKeyReader.readInto(this.store, (String) this.aliases.get(0));
  }

  /**
   * Reads one entry of five or six children; only the type number and the contents steer what
   * happens next.
   */
  private void readEntry(AsnElement bcfksContentEntry) throws DriverException
  {
    // child #1 as integer: the object type
    int objectType = bcfksContentEntry.get(0).getInt();

    ArrayUtils.decodeText(bcfksContentEntry.get(1).getValue());

    ArrayUtils.decodeText(bcfksContentEntry.get(2).getValue());

    ArrayUtils.decodeText(bcfksContentEntry.get(3).getValue());

    // child #5 as a byte array.
    byte[] objectContents = bcfksContentEntry.get(4).getValue();


    // child #6, OPTIONAL.
    if (bcfksContentEntry.count() == 6)
    {
        ArrayUtils.decodeText(bcfksContentEntry.get(5).getValue());
    }

    // types 1 and 3 hold a private key with its certificates, types 2 and 4 a secret key
    if (objectType == 1 || objectType == 3)
    {
      // The contents are a SEQUENCE of the encrypted private key followed by a SEQUENCE of
      // certificates.
      AsnElement privateKeyChain = new AsnElement(objectContents);
      privateKeyChain.readSequence();

      // read private key
      privateKeyChain.get(0).readSequence();
      readPrivateKey(privateKeyChain.get(0));

      // read certificate chain
      privateKeyChain.get(1).readSequence();

      // Each certificate is decoded on its own and appended after those of earlier entries, so
      // index 0 is the first certificate of the first private-key entry.
      for (int i = 0; i < privateKeyChain.get(1).count(); i++)
      {
        ExtendedCertificateChoice ecc = new ExtendedCertificateChoice();
        ecc.decode(privateKeyChain.get(1).get(i).getEncoded());

        certificates.add(ecc);
      }
    }
    else
    if (objectType == 2 || objectType == 4)
    {
      AsnElement secretKeyReader = new AsnElement(objectContents);
      secretKeyReader.readSequence();
      readSecretKey(secretKeyReader);
    }
    else
    {
      // Any other type number aborts the whole load.
      throw new DriverException("BCFKS KeyStore unable to recover secret key: type not recognized");
    }
  }

  /**
   * Decrypts a secret-key entry under its own purpose label and parses an OID and a value from it;
   * neither is stored.
   */
  private void readSecretKey(AsnElement sequence) throws DriverException
  {
    //   <aid [0] AlgorithmIdentifier,
    //   <encoding [1] OCTET STRING

    DerAlgorithmDecoder protectionAlgorithm = new DerAlgorithmDecoder();
    protectionAlgorithm.decode(sequence.get(0).getEncoded());

    if (!protectionAlgorithm.header.oid.equals("1.2.840.113549.1.5.13"))
    {
      throw new DriverException("BCFKS KeyStore cannot recognize protection algorithm.");
    }

    // encrypted data.
    byte[] encripyedData = sequence.get(1).getValue();

    byte[] decryptedData = decryptWithCcm(encripyedData, "SECRET_KEY_ENCRYPTION", protectionAlgorithm.algorithmParams);

    AsnElement sequence1 = new AsnElement(decryptedData);
    sequence1.readAll();

    sequence1.get(0).getOid();
    sequence1.get(1).getValue();
  }

  private void readPrivateKey(AsnElement sequence) throws DriverException
  {
    // child #1, DER encoded AlgorithmIdentifier
    //   <algorithm: 1.2.840.113549.1.5.13 (PBES2).
    DerAlgorithmDecoder prikPrivateKeyEncryptionAlgo = new DerAlgorithmDecoder();
    prikPrivateKeyEncryptionAlgo.decode(sequence.get(0).getEncoded());

    if (!prikPrivateKeyEncryptionAlgo.header.oid.equals("1.2.840.113549.1.5.13"))
    {
      throw new DriverException("BCFKS KeyStore cannot recognize protection algorithm.");
    }

    // child #2, DER encoded data, the encrypted data.
    byte[] privateKeyData = sequence.get(1).getValue();
    // The PRIVATE_KEY_ENCRYPTION label gives this key a different derived key from the store and
    // MAC keys.
    byte[] decryptedPrivateKeyData = decryptWithCcm(privateKeyData, "PRIVATE_KEY_ENCRYPTION", prikPrivateKeyEncryptionAlgo.algorithmParams);

    BaseItem reader;
    reader  = new BaseItem();
    reader.decode(decryptedPrivateKeyData);

    privateKeyAlgorithm = reader.keyAlgorithm.header.oid;

    // The decoded key is encoded again and wrapped as PEM with the PRIVATE KEY label, the string
    // load later passes to PemKeyReader.
    byte[] id1 = reader.getEncoded();

    aliases.add(ArrayUtils.bytesToString(ArrayUtils.toPem(id1, "PRIVATE KEY")));
  }

  /**
   * Derives a MAC key from the password with the PBKDF2 settings in macParameters and returns the
   * HMAC of encodingContent, or null when anything inside the try fails.
   */
  private byte[] calculateMac(byte[] encodingContent, String macOID, DerAlgorithmDecoder macParameters)
  {
    //  <algorithm SEQUENCE {
    //    <oid 1.2.840.113549.1.5.12.
    //    <parameters SEQUENCE {
    //      <salt OCTET STRING,
    //      <iterationCount INTEGER,
    //      <keySize INTEGER, OPTIONAL
    //      <algorithm AlgorithmIdentifier OPTIONAL 
    //    }

    String oidMACAlgorithmName = null;
    byte[] mac = null;
    byte[] salt = null;
    int iterationCount = 0;
    int keySize = 0;
    DerAlgorithmDecoder hashAlgorithm = new DerAlgorithmDecoder();

    // check the pbk
    if (!macParameters.header.oid.equals("1.2.840.113549.1.5.12"))
    {
      throw new DriverException("BCFKS KeyStore: unrecognized MAC PBKD.");
    }

    AsnElement sequence = new AsnElement(macParameters.algorithmParams.getEncoded());
    sequence.readAll();

    salt = sequence.get(0).getValue();
    iterationCount = sequence.get(1).getInt();

    // Three parameters carry no key size, so keySize stays 0 for deriveKey; four put the key size
    // before the hash algorithm; any other count leaves the hash algorithm not decoded.
    if (sequence.count() == 3)
    {
        hashAlgorithm.decode(sequence.get(2).getEncoded());
    }
    else
    if (sequence.count() == 4)
    {
        keySize = sequence.get(2).getInt();
        hashAlgorithm.decode(sequence.get(3).getEncoded());
    }

    try
    {
      // Only the SHA-512 HMAC OID is handled; the exception for any other OID is caught below, so
      // the caller receives null.
      if (macOID.equals("1.2.840.113549.2.11")) // sha512 hmac
      {
        oidMACAlgorithmName = "HMACSHA512";
        mac = hmacWithPasswordKey("INTEGRITY_CHECK", salt, iterationCount, keySize, hashAlgorithm.header.oid);

        // hmac sha512
        mac = CryptoEngine.hmac(oidMACAlgorithmName, mac, encodingContent);
        return mac;
      }
      else
      {
        throw new DriverException("HMAC algorithm \"" + macOID + "\" is not supported.");
      }
    }
    catch (Exception ignore)
    {

    }

    return null;
  }

  /**
   * Derives an AES key from the password and purpose with the PBKDF2 parameters, then decrypts
   * with AES-CCM using the nonce and length from the scheme parameters; returns null if the cipher
   * step throws.
   */
  private byte[] decryptWithCcm(byte[] encryptedData, String storeEncPurpose, BlockCipher2 oidAlgorithmParameters)
  {
    byte[] salt = null;
    int iterationCount = 0;
    // 32 bytes is used unless the KDF parameters carry a key length.
    int keySize = 32;
    byte[] aesNonce = null;
    // 12 stays unless the CCM parameters provide their second field.
    int nonceLength = 12;

    DerAlgorithmDecoder pbkdPrfAlgo = new DerAlgorithmDecoder();

    AsnElement sequence = new AsnElement(oidAlgorithmParameters.getEncoded());
    sequence.readAll();

    // keyDerivationFunc SEQUENCE {
    //   oid 1.2.840.113549.1.5.12
    //   parameters SEQUENCE {
    //     salt OCTET STRING,
    //     iterationCount INTEGER,
    //     keyLength INTEGER OPTIONAL,
    //     prf AlgorithmIdentifier

    // encryptionScheme SEQUENCE {
    //   aesoid 2.16.840.1.101.3.4.1.47 - AES CCM
    //   params SEQUENCE {
    //     aes nonce: OCTET
    //     length

    // PBKDF2 parameters
    if (sequence.get(0).get(0).getOid().equals("1.2.840.113549.1.5.12"))
    {
        salt = sequence.get(0).get(1).get(0).getValue();
        iterationCount = sequence.get(0).get(1).get(1).getInt();

        // With three KDF parameters the PRF is the third one; with four the key length comes first
        // and the PRF is fourth.
        if (sequence.get(0).get(1).count() == 3)
        {
            pbkdPrfAlgo.decode(sequence.get(0).get(1).get(2).getEncoded());
        }
        else
        if (sequence.get(0).get(1).count() == 4)
        {
            keySize = sequence.get(0).get(1).get(2).getInt();
            pbkdPrfAlgo.decode(sequence.get(0).get(1).get(3).getEncoded());
        }
    }

    // For any other scheme OID the nonce stays null and nonceLength keeps its default.
    if (sequence.get(1).get(0).getOid().equals("2.16.840.1.101.3.4.1.47"))
    {
        aesNonce = sequence.get(1).get(1).get(0).getValue();
        nonceLength = sequence.get(1).get(1).get(1).getInt();
    }

    byte[] aesKey = hmacWithPasswordKey(storeEncPurpose, salt, iterationCount, keySize, pbkdPrfAlgo.header.oid);

    try
    {
        CryptoEngine Cipher = new CryptoEngine();
        Cipher.init("aes-ccm", aesKey, aesNonce, true, 2, 1);
        // No associated data is authenticated, only the ciphertext itself.
        Cipher.initAead(aesNonce, nonceLength, new byte[0]);
        byte[] decryptedData = Cipher.doFinal(encryptedData, 0, encryptedData.length, true);

        return decryptedData;
    }
    catch (Exception ignore)
    {

    }

    return null;
  }

  /**
   * Runs PBKDF2 with the named PRF over the password's UTF-16 bytes followed by the purpose's, so
   * each purpose label yields a different key from the same password and salt; an unknown PRF OID
   * or a derivation failure returns null.
   */
  private byte[] hmacWithPasswordKey(String purpose, byte[] salt, int iterationCount, int keySize, String oidPBKDAlgName)
  {
    // The password must not be null, since toUtf16Bytes reads its length.
    byte[] data1 = toUtf16Bytes(password);
    byte[] data2 = toUtf16Bytes(purpose);

    byte[] data = new byte[data1.length + data2.length];

    System.arraycopy(data1, 0, data, 0, data1.length);
    System.arraycopy(data2, 0, data, data1.length, data2.length);

    // initiate an HMAC with the algorithm
    String macAlgorithmName = null;

    // The PRF is chosen by OID: SHA-512 HMAC or SHA3-512 HMAC, both with 512-bit output.
    if (oidPBKDAlgName.equals("1.2.840.113549.2.11"))
    {
      macAlgorithmName = "HMACSHA512"; // has  512bit hash key
      try
      {
        byte[] key = CryptoEngine.deriveKey(macAlgorithmName, data, salt, iterationCount, keySize);
        return key;
      }
      catch (Exception ignore)
      {

      }
    }
    else
    if (oidPBKDAlgName.equals("2.16.840.1.101.3.4.2.16"))
    {
      macAlgorithmName = "HMACSHA3_512"; // has  512bit hash key
      try
      {
        byte[] key = CryptoEngine.deriveKey(macAlgorithmName, data, salt, iterationCount, keySize);
        return key;
      }
      catch (Exception ignore)
      {

      }
    }


    return null;
  }

  /**
   * Encodes each char big-endian in two bytes; an empty string gives an empty array with no
   * terminator.
   */
  public static byte[] toUtf16Bytes(String str)
  {
    if (str.length() > 0)
    {
      // One spare char of room leaves two zero bytes at the end: "ab" becomes 00 61 00 62 00 00.
      byte[] data = new byte[(str.length() + 1) * 2];

      for (int i = 0; i != str.length(); i++)
      {
        data[i * 2] = (byte)(str.charAt(i) >>> 8);
        data[i * 2+1] = (byte)str.charAt(i);
      }

      return data;
    }
    else
    {
      return new byte[0];
    }
  }

}
