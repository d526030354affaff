/*
 * Creates a ProtocolEngine with fixed default settings, forwards log messages to an optional
 * listener and hands string decoding to the engine.
 */
package ZenteVan;

public class ClientSession implements MessageSink
{
   private ProtocolEngine protocol = null;
   private MessageSink listener = null;

   public ClientSession()
   {
      this(null);
   }

   public ClientSession(MessageSink listener)
   {
      this(listener, null);
   }

   public ClientSession(MessageSink listener, Object owner)
   {
      this.listener = listener;

      try
      {
         // The session itself is the engine's message sink, and it is also the owner when no owner
         // is given.
         protocol = new ProtocolEngine(this, owner == null ? this : owner);
         // The flag stays raised while the defaults are applied. A DriverException from any setter
         // skips the remaining setters and is swallowed, and the flag is still cleared afterwards.
         protocol.initializing = true;

         protocol.setStrict(false);
         protocol.setTimeout(0);
         protocol.setOptions("");
         protocol.setCertificate(new byte[0]);

         protocol.setPrivateKey(new byte[0]);
         protocol.setPublicKey(new byte[0]);
         protocol.setUser("");
         protocol.setPassword("");

         protocol.setCompression(false);
         protocol.setPort(0);

         protocol.setAutoConnect(false);
      }
      catch (DriverException ex)
      {
      }

      protocol.initializing = false;
   }

   public String decodeString(String value)
   {
      try
      {
         return protocol.decode(value);
      }
      catch (DriverException ex)
      {
         // A DriverException from the engine is rethrown wrapped in RuntimeWrapper.
         throw new RuntimeWrapper(ex);
      }
   }

   @Override
   public void logMessage(int level, String value)
   {
      // Without a listener, messages are dropped.
      if (listener != null)
      {
         listener.logMessage(level, value);
      }
   }

   @Override
   public void logCount(long count, int level)
   {
      if (listener != null)
      {
         listener.logCount(count, level);
      }
   }
}
