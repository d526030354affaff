/*
 * Collects JWT header fields, claims and expected claim values in byte queues, and exposes them
 * through a settings interface keyed by name, together with a JWE option set and a JWS option set.
 * The configure method routes each named setting in one of four ways: options shared by both
 * formats go to both option objects, format-specific ones go to one, some are kept in this class,
 * and the rest pass to the parent class. A bare setting reads the current value and any other
 * setting writes it. The encrypted flag picks which option object answers reads of shared
 * settings, and reset clears every queue except the audience delimiter.
 */
package ZenteVan;

import java.util.Vector;

public class JwtProcessor extends CryptoConfig {
   /**
    * Fallback output, returned by getOutput only while outputMessage is empty; addInputMessage
    * appends here.
    */
   private ByteQueue outputValue = new ByteQueue ();
   private ByteQueue inputMessage = new ByteQueue ();
   private ByteQueue outputMessage = new ByteQueue ();
   private ByteQueue headerValue = new ByteQueue ();
   private ByteQueue contentTypeValue = new ByteQueue ();
   private ByteQueue algorithmValue = new ByteQueue ();
   private ByteQueue kidValue = new ByteQueue ();
   private ByteQueue issValue = new ByteQueue ();
   private ByteQueue subValue = new ByteQueue ();
   private ByteQueue aliasValue = new ByteQueue ();
   /**
    * Both lists are emptied by reset, and nothing else in this class changes them.
    */
   private Vector warnings = new Vector ();
   private Vector errors = new Vector ();
   private ByteQueue expectedAudience = new ByteQueue ();
   private ByteQueue expectedExp = new ByteQueue ();
   private ByteQueue expectedIssuer = new ByteQueue ();
   private ByteQueue expectedSubject = new ByteQueue ();
   private ByteQueue expectedNotBefore = new ByteQueue ();
   private ByteQueue expectedIssuedAt = new ByteQueue ();
   private ByteQueue expectedJwtId = new ByteQueue ();
   private JweOptions jweSettings;
   private JwsOptions jwsSettings;
   private ByteQueue audienceDelimiter = new ByteQueue ();
   /**
    * False sends bare reads of shared settings to the JWS options and makes IsSigned report true;
    * reset sets it back to false.
    */
   private boolean encrypted;
   private boolean validateClaimTime;
   private boolean escapeForwardSlashes;
   /**
    * Stays null unless the constructor's exceptionSource is an ErrorListener; onError forwards
    * only when it is set.
    */
   private ErrorListener logger;

   public JwtProcessor (Object exceptionSource, Object parent) {
      super (parent);

      if (exceptionSource instanceof ErrorListener)
         logger = (ErrorListener) exceptionSource;

      jweSettings = new JweOptions (exceptionSource, parent);
      jwsSettings = new JwsOptions (exceptionSource, parent);
      // Must run after both option objects are built, because reset calls reset and clear on them.
      reset ();
      // reset never touches audienceDelimiter, so the ';' default is set once here and any later
      // value survives a reset.
      audienceDelimiter.append (";");
      validateClaimTime = false;
   }

   public void addHeaderValue (String header) {
      headerValue.append (header);
   }

   public void addContentType (String contentType) {
      contentTypeValue.append (contentType);
   }

   public void addAlgorithm (String algorithm) {
      algorithmValue.append (algorithm);
   }

   public void addKeyName (String keyName) {
      kidValue.append (keyName);
   }

   public void addIssuer (String issuer) {
      issValue.append (issuer);
   }

   public void addSubject (String subject) {
      subValue.append (subject);
   }

   public void addKeyAlias (String alias) {
      aliasValue.append (alias);
   }

   public void setPbes2Count (int count) {
      jweSettings.setPbes2Count (count);
   }

   public void setPbes2SaltLength (int length) {
      jweSettings.setPbes2SaltLength (length);
   }

   public void setCompressionAlgorithm (int compression) {
      jweSettings.setCompression (compression);
   }

   public void setPartyInfo (String partyInfo) {
      jweSettings.setPartyInfo (partyInfo);
   }

   /**
    * The same certificate bytes go to both option sets, so either format can use them.
    */
   public void setIssuerCerts (byte []certs) {
      jweSettings.setCertificates (certs);
      jwsSettings.setCertificateData (certs);
   }

   public void setKeyEncoding (String keyEncoding) {
      jweSettings.setKeyEncoding (keyEncoding);
      jwsSettings.setEncoding (keyEncoding);
   }

   /**
    * Appends to outputValue, the buffer getOutput falls back to, not to inputMessage; repeated
    * calls concatenate.
    */
   public void addInputMessage (String value) {
      outputValue.append (value);
   }

   /**
    * Returns the current value as a string for a bare setting and an empty string after a write
    * handled here; names not matched go to the parent.
    */
   @Override
   protected String configure (Attribute setting) throws As3Exception {
      // For these shared names, a read asks only the option set chosen by encrypted, while a write
      // goes to both and their return values are dropped.
      if (setting.nameIs ("CloseInputStreamAfterProcess") || setting.nameIs ("CloseOutputStreamAfterProcess") || setting.nameIs ("KeyEncoding") || setting.nameIs ("StrictValidation") || setting.nameIs ("SerializationMethod") || setting.nameIs ("RawHeader")) {
            if (setting.isBare ())
               return encrypted ? jweSettings.configure (setting) : jwsSettings.applyConfig (setting);
         else {
            jweSettings.configure (setting);
            jwsSettings.applyConfig (setting);
         }
      }
      else if (setting.nameIs ("PBES2Count") || setting.nameIs ("PBES2SaltLength") || setting.nameIs ("CompressionAlgorithm") || setting.nameIs ("PartyUInfo") || setting.nameIs ("PartyVInfo"))
         return jweSettings.configure (setting);
      else if (setting.nameIs ("IssuerCerts") || setting.nameIs ("IncludeCertificateFormat") || setting.nameIs ("AllowedSigningAlgorithms"))
         return jwsSettings.applyConfig (setting);
      else if (setting.nameIs ("AudienceDelimiter")) {
         if (setting.isBare ())
            return audienceDelimiter.asString ();

         // The delimiter is replaced, not extended, unlike InputMessage below.
         audienceDelimiter.clear ();
         audienceDelimiter.append (setting.getRawValue ());
      }
      else if (setting.nameIs ("InputMessage")) {
         if (setting.isBare ())
            return inputMessage.asString ();

         // No clear before the append, so setting InputMessage twice joins both values, while each
         // Expected setting clears first and so replaces.
         inputMessage.append (setting.getRawValue ());
      }
      else if (setting.nameIs ("OutputMessage") && setting.isBare ())
         return getOutput ();
      else if (setting.nameIs ("ValidateClaimTime")) {
         if (setting.isBare ())
            return validateClaimTime + "";

         // validateClaimTime is not reset by reset, so it keeps its value until set again.
         validateClaimTime = setting.getBoolean ();
      }
      else if (setting.nameIs ("IsSigned") && setting.isBare ())
         return !encrypted + "";
      else if (setting.nameIs ("IsEncrypted") && setting.isBare ())
         return encrypted + "";
      else if (setting.nameIs ("ExpectedAudience")) {
         if (setting.isBare ())
            return expectedAudience.asString ();

         expectedAudience.clear ();
         expectedAudience.append (setting.getValue ());
      }
      else if (setting.nameIs ("ExpectedExp")) {
         if (setting.isBare ())
            return expectedExp.asString ();

         expectedExp.clear ();
         expectedExp.append (setting.getValue ());
      }
      else if (setting.nameIs ("ExpectedIssuer")) {
         if (setting.isBare ())
            return expectedIssuer.asString ();

         expectedIssuer.clear ();
         expectedIssuer.append (setting.getValue ());
      }
      else if (setting.nameIs ("ExpectedSubject")) {
         if (setting.isBare ())
            return expectedSubject.asString ();

         expectedSubject.clear ();
         expectedSubject.append (setting.getValue ());
      }
      else if (setting.nameIs ("ExpectedNotBefore")) {
         if (setting.isBare ())
            return expectedNotBefore.asString ();

         expectedNotBefore.clear ();
         expectedNotBefore.append (setting.getValue ());
      }
      else if (setting.nameIs ("ExpectedIssuedAt")) {
         if (setting.isBare ())
            return expectedIssuedAt.asString ();

         expectedIssuedAt.clear ();
         expectedIssuedAt.append (setting.getValue ());
      }
      else if (setting.nameIs ("ExpectedJWTId")) {
         if (setting.isBare ())
            return expectedJwtId.asString ();

         expectedJwtId.clear ();
         expectedJwtId.append (setting.getValue ());
      }
      else if (setting.nameIs ("EscapeForwardSlashes")) {
         if (setting.isBare ())
            return escapeForwardSlashes + "";

         escapeForwardSlashes = setting.getBoolean ();
      }
      else
         return super.configure (setting);

      // Reached only after a write that one of the branches above handled.
      return "";
   }

   private void reset () throws As3Exception {
      headerValue.clear ();
      contentTypeValue.clear ();
      algorithmValue.clear ();
      kidValue.clear ();
      issValue.clear ();
      subValue.clear ();
      aliasValue.clear ();
      inputMessage.clear ();
      outputMessage.clear ();
      outputValue.clear ();
      warnings.clear ();
      errors.clear ();
      expectedAudience.clear ();
      expectedExp.clear ();
      expectedIssuer.clear ();
      expectedIssuedAt.clear ();
      expectedNotBefore.clear ();
      expectedSubject.clear ();
      expectedJwtId.clear ();
      jweSettings.reset ();
      jwsSettings.clear ();
      encrypted = false;
      // Slash escaping is on after reset, and the constructor calls reset, so it starts on even
      // though the field itself defaults to false.
      escapeForwardSlashes = true;
   }

   private String getOutput () {
      // Example: with outputMessage empty and outputValue holding "abc", the result is "abc"; as
      // soon as outputMessage holds any byte, it is returned instead.
      if (outputMessage.length () <= 0)
         return outputValue.asString ();
      else
         return outputMessage.asString ();
   }

   @Override
   public void onError (int code, String message) {
      // Without a listener the error is dropped silently.
      if(logger != null)
         logger.onError (code, message);
   }
}
