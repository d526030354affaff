/*
 * Wraps an optional ParserHandler and a ReferencePair that is given this object as its handler.
 * Every callback the pair raises is passed on to the listener when one is set, and dropped
 * otherwise. The constructor configures the pair once, with validation, namespace awareness and
 * entity expansion turned off. After that, this class uses the pair only to unescape strings
 * through unescapeString.
 */
package ZenteVan;

public class CallbackForwarder2 implements ParserHandler {
   private ReferencePair parser;
   private ParserHandler listener;

   public CallbackForwarder2() {
      this((ParserHandler)null);
   }

   public CallbackForwarder2(ParserHandler aListener) {
      this(aListener, (Object)null);
   }

   /**
    * The locker becomes the pair's lock object; when it is null, this forwarder is used as the
    * lock. A DriverException during setup is swallowed, so configuration simply stops at the
    * setter that failed.
    */
   public CallbackForwarder2(ParserHandler aListener, Object locker) {
      this.parser = null;
      this.listener = null;
      this.listener = aListener;

      try {
         this.parser = new ReferencePair(this, locker == null ? this : locker);
         // The initializing flag is raised around the setter calls and lowered after the try
         // block, whether or not a setter threw.
         this.parser.initializing = true;
         this.parser.setValidating(false);
         this.parser.setNamespaceAware(false);
         this.parser.setExpandEntities(false);
      } catch (DriverException ignored) {
         ;
      }

      this.parser.initializing = false;
   }

   /**
    * Delegates to the pair's unescape and rethrows any DriverException wrapped in RuntimeWrapper.
    */
   public String unescapeString(String encoded) {
      try {
         return this.parser.unescape(encoded);
      } catch (DriverException e) {
         throw new RuntimeWrapper(e);
      }
   }

   /**
    * Every handler method below follows one pattern: it passes its arguments unchanged to the
    * listener, or does nothing when no listener was given.
    */
   @Override
   public void startElement(String namespacePrefix, String namespaceURI, int n, String localName) {
      if (this.listener != null) {
         this.listener.startElement(namespacePrefix, namespaceURI, n, localName);
      }

   }

   @Override
   public void endElement(String ns, String lname, String qname) {
      if (this.listener != null) {
         this.listener.endElement(ns, lname, qname);
      }

   }

   @Override
   public void documentEnd() {
      if (this.listener != null) {
         this.listener.documentEnd();
      }

   }

   @Override
   public void attribute(String ns, String lname, int type, String qname) {
      if (this.listener != null) {
         this.listener.attribute(ns, lname, type, qname);
      }

   }

   @Override
   public void error(int errorType, String message) {
      if (this.listener != null) {
         this.listener.error(errorType, message);
      }

   }

   @Override
   public void reference(String ns, String lname) {
      if (this.listener != null) {
         this.listener.reference(ns, lname);
      }

   }

   @Override
   public void processingInstruction(String piTarget, String piData, String documentSource, String baseURI) {
      if (this.listener != null) {
         this.listener.processingInstruction(piTarget, piData, documentSource, baseURI);
      }

   }

   @Override
   public void declaration(String s1, String s2, String s3) {
      if (this.listener != null) {
         this.listener.declaration(s1, s2, s3);
      }

   }

   @Override
   public void attributeValue(String ns, String lname, String value) {
      if (this.listener != null) {
         this.listener.attributeValue(ns, lname, value);
      }

   }

   @Override
   public void characters(String data) {
      if (this.listener != null) {
         this.listener.characters(data);
      }

   }

   @Override
   public void doctype(String encoding, String type, String path, String publicID) {
      if (this.listener != null) {
         this.listener.doctype(encoding, type, path, publicID);
      }

   }

   @Override
   public void diagnostic(int severity, String msg, int line_number, String stylesheet_idd, String namespace_uri, String local_name, String tag_name, int bytecode_offset) {
      if (this.listener != null) {
         this.listener.diagnostic(severity, msg, line_number, stylesheet_idd, namespace_uri, local_name, tag_name, bytecode_offset);
      }

   }
}
