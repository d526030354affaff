package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

/**
 * Reading the service-account key of OAuthJWT: a PFX (PKCS#12, password notasecret), and the same
 * key as PEM, plain (as escaped in the JSON key file) and encrypted (PBES2); the key signs a JWT
 * that the certificate verifies.
 */
public class KeyStoreReadTest {

  static final String PFX = "MIIKTAIBAzCCCfYGCSqGSIb3DQEHAaCCCecEggnjMIIJ3zCCBbYGCSqGSIb3DQEHAaCCBacEggWjMIIFnzCCBZsGCyqGSIb3DQEM"
		+ "CgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFBm5ymU2VwnvrpvZNSBQjVA8/uKoAgInEAIBIDAMBggq"
		+ "hkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQgAhh1WlwI2jBEbQU+w26iASCBNAGAFN2CE0mhepu8pDdbzCG1xvgcRZJkhrIci/d8GTE"
		+ "aJR0Juf3G7jMwJJ4grH3DI33jnpO5x+Nf299R67FOvhMcCaK3CudW/eNyK6aPpB6nJC7u/gaeidAFUtZ+/H/sl5FQonzqUCp6zyY"
		+ "BMWj7+1s2A6B91M8Jvn8wUjUbngKne8+01+Q3NjVmPJBsE0WeSlT4o8JPN1HMwlaD1xv+rShOjFPGZtsgw6uXVik2gLNaR6DEXwP"
		+ "M9Jj6JAnCHYFIWXJ/0sVIDBCCcrltwiBf3OIG3yXsmviK7wo4D+l90ImvFJFjcTPPNwASmQGCu/CmnBf3h8BiezLcJNTHWxlq1Lf"
		+ "Tr/1/VBLXSa+DCJbDnw4w6uXdhc1S0lVkdXKVqGOwtjh/kX3kwkMI1ZdPr6O4EL1luKCm4Rfnaiwo2byCOtu+0ZEp9ZgG8pydAgw"
		+ "t8e9LnQNX7CByd5LrTatnOgB7jbmpOPtNKCp/+5YFhdyFlFKSrKgEbGpMQdFGgMHbW1QepqqE4jtKYo3FD1o7rGKpKuM3dctIVkj"
		+ "qFCpoVFi2su9+CjeLFgmncFs2chB5j3DoJSmafVnBth4+BA5/gS/MnHn82lJCsseGIOwtuUNYghNuOdxs9cjHbxPoMZ4UbllV5m0"
		+ "GKG8gFVxR4yqtZAc4E3Nlelh+XFdH0ZxPHIXZs+7RdGzxabhzEXrOuC2FrUa+eFZsbh71wnvRPkSy4zln3dl0VImrzPA4KftaqLC"
		+ "vU3BDpq1emZ/jfw+AxMuP9rwJFs2lUJKcMfp1YmswbWPriUbzfehR7IgHDLWqDAC/cvTZ0xjq0mbyePuOAmHuogLykaxPf4OkQCX"
		+ "t/xtDdvfpYWRq5ZLa/JurU8gTJpHwQerjhCJQPURSFUdBI/v0deoRoZsneQgs+CeKEvadP0D5isEiGiRPZLpq5nVgMckwjRT9R9R"
		+ "qjcsrKMkS5uT3mu39zo2PchaDXrnO3+LboMC5nG1WC8RxqHawNRxUU4/982cy7Weqkbh2cv7PARjvs0inCJV162CNa24Hz+VmkOy"
		+ "T/e3FlR5psRU0A1MCDD0fAIcfsufoAP72YE75vq4TXJVUVtDeMjK42QDtmOO8yXLK7JAcyX7ur7L2YiHEW/+GzB778iaPTH+uHXO"
		+ "OL+2mhBrMI0UAS0tonKpE4Qi3TWmpSvSLEkgnEbh0uiYM4hPulwZmovr98qz/qWmyCw/HSjZ1Gh0H9yUixAe0zlpN7/qRBkFUD6Y"
		+ "f0tsB5dEUYjtXSpmetpVjCuMC1AUx57ptvGrBumZ+YzCzbATJRwK+pI+UplHBZr2DwVTE0c1rJJsWUbYQA24FjIGhy4NXW2KEL8u"
		+ "u++G/6+Me/l56TYkgH/bnzz7ATTrTRcE4xk27JcCjakRJLZO2yETdUvYkMcYN+N2Gx9oWuscQ435P5KyfP8GySnjrvK7Ogujf1Zv"
		+ "faTYd4ELjrqU6VXBQDKSy1e8QzIkGnGtB+0ISz5UOONzRJlIwMIaHLYNIIv/2kaRicOjgMmvvGqgeKL/jS1sAngp5JGN3eeYPS2g"
		+ "MKLUSRL67IFA9C+kQn4/2N2Pt8PI10/HbNUoSAxB5CnTa0xDE1BeLMHbkDJGaVgqv0I+iRRlS3ZxyBKb7Zx6yBhmMoIbErPfKU6J"
		+ "hzFIMCMGCSqGSIb3DQEJFDEWHhQAcAByAGkAdgBhAHQAZQBrAGUAeTAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk2OTM4MzQyNzg1"
		+ "MIIEIQYJKoZIhvcNAQcGoIIEEjCCBA4CAQAwggQHBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFEJj"
		+ "3Wt3KjrgWnx/e68mqwrqw8ozAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQ+r3h+ItzXZJIJfdR+q6x74CCA5D5"
		+ "5HBA+3T/aQsZoNoYNfB3IBfGkH6UC5wF/TZ+CH5Zttwq9tGbVWH59SFEineqGpilxhJEi1bOjsaH9KPvXvMVXvjwjWUQlBr13ApN"
		+ "DtXrFmxgoO6+XFpwQKXj7zwhnx0Jh7WUcfYFzmJkj7dX0yRVxMX8YMzCE7uF1Cje26CGEmljdXS99qeZPwaK9Ss8p2Pksht6T9a9"
		+ "9RW76A1fB7ZN/Pz098IBvoS13LtBYd427m0ZjrH4ctZ12IXUVttz1TU+qee24SK+k+QwXjTqS5iESaVsLISEGYWoanP+8qFfcwQJ"
		+ "3aR7+++F7KC/u7VsMBaYZxn5LVHJnG/hJL0sRcAI+4qs1zelh2b7xgQnuj7yjECjEWmstmmSYrS+uMdB4RkabkpIJHdthKLq6SqW"
		+ "2/pNPjzGhwvfkFZTaf9TV4mU4AqYqDJd6wUzTI1foCyKWMzUFGNu9XuVEeHIlnOm/1k74l5ahVvpxg5zmAMjf/EoDtQxx9jN6xcl"
		+ "AlBhqZA2/868MNpia6E3f9NBeU2W8I1zhthorjXfErpbE1Lip3CZWTVr8+c1Oez0nLLd2xmimGIzPOF5HOtvAHET44y0xZbt8CbD"
		+ "AYVogaxdPgrsZSyTaqVUORvDXdcu3HDkn4gmsxr4EV67QqVOwczAoSi9YgQAGE6lg9PHhx/aZ7kw/widj+3VcSshpjEEBK31+S6k"
		+ "wYnHHZVekHzUCF0cb4PI/AG/pw/T9YD8FOWHcsMG05v1I6B8/psoda8xr1wBwoqHsJCgtwUwfltOb1kw6wgMbi27G25IzP1mvQB9"
		+ "E/5Lg1z619xjKTDPSCa8W5nAKjfaqUy4DP9TLIzJjdutAMZqd/C1FOrHydFj/1Sakl5IH6DK8y2+Rtf7NGajaQLzO5o6YiOFvx+N"
		+ "c7lUo2d+SQipt+9QSaO42uBhkrwaiBUpqgYA6UDRu2pzCHHENQVI+NSUrd1mxPy+7Yta/u7FYRwBuVgrYY1scvb7dao6wXSluPDp"
		+ "V9douPG0jHbB01XxQm+qIXMj72ttgUE4yguhkUSyAX9vok04roL6+4krkJMk/lVarIMtlbJDc48kPD+JynpOYPXqDyRM0RkyVeYO"
		+ "LBKeD5t1RFtAr76XRtqW2eOkNFO2Hp9pVnwTJvhLZXppp/sQb4qZa9AjoN8gsYKrE8Y5OeYpIxjRkN4UHNii6a5/qY6/Ic0wbWyu"
		+ "vLZDUt9sHFPtDc4wTTAxMA0GCWCGSAFlAwQCAQUABCBjCEAc4zXlshoc0aCdhYmfCEi6RdJ5iz0jJsiI5tH0RwQUk9LPCTZmy1v3"
		+ "ifIyikC0zV5BffsCAicQ";

  static final String ENCRYPTED_PEM = "-----BEGIN ENCRYPTED PRIVATE KEY-----\n"
		+ "MIIFLTBXBgkqhkiG9w0BBQ0wSjApBgkqhkiG9w0BBQwwHAQINolSOymnKzwCAggA\n"
		+ "MAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBB8brv8nD/YV3dto6d4ML/UBIIE\n"
		+ "0BrUxlZ2jTHbFlFacG5DF6XoqbXQIvc+inxuQ6TZLVtnJI81gBlI/+s8s2h+mm8m\n"
		+ "+SGB68YtllbwKzJ1b5zgm/D+UIOLCcOPUij2aRnA92qx7tuQc/xbUwmd9GFQ1qBM\n"
		+ "D/NZSWFTiRT8NyQa4/tsqJBTPs9BZFd9tK7MAllhf91DUOCdO8WjCyi7Hojx2ks4\n"
		+ "lPGG8HB5zAnBPOnD5S+bd9s8T2zEQ+9URiS3Yc1mTZPHROo8s38m5plOQ4ZdJdCl\n"
		+ "2pMWCUQzwVKNDFP7+vrMmG+WlgM6fgFKF0YsJDRNKLAF3+BvYGGz6vxX8dnaT9J2\n"
		+ "515ifxZMkLjskdUxE8sDL8L0hLcKbXkPTzyiKq2dnDGCYY3rnjXjQv+F/6XS5rBR\n"
		+ "sIZDDI5DCo3SzmyQOG5dz60GDROAQJIUTg/x4l44rqDOOc6JPnyCLnPrlAQ9t0BF\n"
		+ "fcWlCPs9Yj0m5HsYRTGw37ZdOsebKzcob6v4omcC05hUiTubdcC5sw8iOMFjZb7P\n"
		+ "6JAkOR/3ftFLefOg/IQWSmmsT+RXAvoXyrqWHE61KXsyu0F4x9FIZIqzQpPPpTL0\n"
		+ "ig9551pmxjZW/3u7m2pItoUev1Lca+uYpK9P4vQsL1c/V7l3hI4soEH8LkMBsplr\n"
		+ "JZf5nJiUw4roIGVXNabikgc49TL2DVtsEYNkEvDzpif3ChGWX+zpFHe621qwC8ys\n"
		+ "+VLRzEy6GDNkjsFfsuwOnpZsdQAW3NNKLkcVLj6hpi2mY9zlvxenrovfy0TND2+N\n"
		+ "gJZ/hgIqXL+nJsVTu7WJXw/jLvwlA8k/ZuSLkEcw6saR8I6Bd8ZCXf47Bha2LJGb\n"
		+ "4IWnUJ1hTUbPvk8GzXNZZ1LnN07zWUfW+R0oOdRrnUED8XCOBZByuU0XK1kLGL4g\n"
		+ "r2DBOxDzKAkNu9tQGY0Gosi01e2FpfJbQItMpIVEEuCPhGWFNhKghN+IqHl/RVsA\n"
		+ "zNlSJo0N26ZZqhV6YOoPET3jWuTABmofaQNCseUvsZmlJe7Gghn07WduJ+maKpjO\n"
		+ "HmJ549OyaQzbWTHCB/1lHJUW+rq8WP2+LimSwCbGS3J4D0T5wQ3cE3z10Rkshq6Y\n"
		+ "9g3k4g54trHgVLpsfKawvNksMOf7v2f15D0tdI74hl27/huGjH0ijkqMenDcoeCs\n"
		+ "zHn69hpaIjRrVZplfnxxsBC94deHL6NXZhoMgEsA5HVbR71TMJUJW3bW+qZGlw5h\n"
		+ "Xut0x7KgHWXhObPbSsAU8qFcBFfqjb9sBpxRQWGE1MggpLuPiqBAMze6Ipoj/4Pz\n"
		+ "I7BsTujMzx6UEPNI8SfoRFnlGr4GSW43c1dR8orBwwMnkmvjEA5ZbJWLwRsuks6P\n"
		+ "sGe3g6ghB18DUlwExZ50Bum9EhYeQjcq8AiI8iW1S5im28YFHuXX4s97LiH7cIF3\n"
		+ "fMjJ9Ep9HfFjNukhmr4D/pkKG0bxm7NZgWa3MvyKVsLAkCaLuS08LaNrHJoXsKO6\n"
		+ "XaDNHJbHhUGw1+jtPjo+Ltd6ooOSpAzizYPqfBLY23eFA3ymEBTKVU/I9ADSPLnH\n"
		+ "jnGRgIvCOnk7yfW8n2Yj37ZDERulRFjU1+E4MCBEZ3OKK0xJ/HETpdcJ4aGK27NP\n"
		+ "Yc/7S2kEtNngtIyC1PVzWoPajI5v2clFONSlFDTJX0Nf\n"
		+ "-----END ENCRYPTED PRIVATE KEY-----\n";

  static boolean signsJwt(PrivateKey key, java.security.PublicKey publicKey) throws Exception {
    byte[] input = ("eyJhbGciOiJSUzI1NiIsInR5cCI6IkpXVCJ9." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString("{\"scope\":\"https://www.googleapis.com/auth/bigquery\"}".getBytes(StandardCharsets.UTF_8)))
        .getBytes(StandardCharsets.US_ASCII);
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(key);
    s.update(input);
    byte[] signature = s.sign();
    s.initVerify(publicKey);
    s.update(input);
    return s.verify(signature);
  }

  @Test
  public void pfxGivesCertificateAndKey() throws Exception {
    PfxStore store = new PfxStore();
    store.setEncodedBytes(Base64.getDecoder().decode(PFX));
    store.setPassword("notasecret");
    assertEquals("CN=test-sa@example.iam.gserviceaccount.com", store.getSubjectDn());
    assertEquals("privatekey", store.getFriendlyName());
    assertEquals("RSA", store.getKeyAlgorithm());
    assertEquals("", store.getLastError());
    PfxEngine engine = new PfxEngine(null, null);
    engine.setContent(Base64.getDecoder().decode(PFX));
    engine.setPassword("notasecret");
    CertificateEntry entry = engine.getCertificate();
    assertTrue(signsJwt(entry.getPrivateKey(), entry.getX509().getPublicKey()));
    // a wrong password is an error, reported or thrown
    engine.setPassword("wrong");
    assertEquals("", engine.getCertificate().getSubjectDn());
    assertTrue(engine.getLastError().length() > 0);
    engine.setStrict(true);
    try {
      engine.getCertificate();
      fail("wrong password accepted");
    } catch (DriverException expected) {
    }
  }

  @Test
  public void pemKeysReadAsThePfxKey() throws Exception {
    PfxEngine engine = new PfxEngine(null, null);
    engine.setContent(Base64.getDecoder().decode(PFX));
    engine.setPassword("notasecret");
    CertificateEntry entry = engine.getCertificate();
    // PKCS#8 as the JSON key file carries it, newlines escaped
    String json = new String(ArrayUtils.toPem(entry.getPrivateKey().getEncoded(), "PRIVATE KEY"), StandardCharsets.US_ASCII)
        .replace("\r\n", "\\n");
    PrivateKeyData plain = new PrivateKeyData();
    PemKeyReader.readInto(plain, json);
    assertEquals("RSA", plain.algorithm);
    assertArrayEquals(entry.getPrivateKey().getEncoded(), plain.privateKey.getEncoded());
    assertTrue(signsJwt(plain.privateKey, entry.getX509().getPublicKey()));
    // PBES2 (PBKDF2 with HMAC-SHA256, AES-256-CBC), with the key's password
    PrivateKeyData encrypted = new PrivateKeyData();
    encrypted.password = "secret";
    PemKeyReader.readInto(encrypted, ENCRYPTED_PEM);
    assertArrayEquals(entry.getPrivateKey().getEncoded(), encrypted.privateKey.getEncoded());
    encrypted.password = "not it";
    try {
      PemKeyReader.readInto(encrypted, ENCRYPTED_PEM);
      fail("wrong password accepted");
    } catch (DriverException expected) {
    }
  }
}
