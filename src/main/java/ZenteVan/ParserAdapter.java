package ZenteVan;

/**
 Forwards all events to the embedded EventSink.
 <p>Sample code:
 <pre><code>
 ParserAdapter adapter = new ParserAdapter(eventTarget);
 adapter.convert(<i>source code</i>);</code>
 </pre>
 */
public class ParserAdapter implements EventSink
{
   // === private instance variables ===

   private ParserEngine        engine = null;
   /**
    * This is null when built with no target. In that case every event is dropped.
    */
   private EventSink       delegate = null;

   // === constructors ===

   /**
    Creates an adapter without an event target.
    */
   public ParserAdapter()
   {
      this(null);
   }

   /**
    Creates an adapter that forwards events to the given target.
    @param delegate An EventSink instance specified by the caller.
    */
   public ParserAdapter(EventSink delegate)
   {
      this(delegate, null);
   }

   /**
    Creates an adapter that forwards events to the given target.
    @param delegate An EventSink instance specified by the caller.
    @param self The object handed to the engine; this adapter when null.
    */
   public ParserAdapter(EventSink delegate, Object self)
   {
      try
      {
         this.delegate = delegate;
         // The engine reports events to this adapter. The second argument is self, or this adapter
         // when self is null.
         engine = new ParserEngine(this, self == null ? this : self);
         // The flag is raised only while the defaults are applied. It is cleared after the catch,
         // so a DriverException from a setter does not leave it set.
         engine.initializing = true;
         engine.setStrict(false);
         engine.setMode(0);
         engine.setPrefix("");
         engine.setSuffix("");
      }
      catch( DriverException error )
      {
         // ignored
      }
      engine.initializing = false;
   }

   /**
    Converts the given source with the engine.
    */
   public String convert(String source)
   {
      try
      {
         // DriverException is wrapped in the unchecked RuntimeWrapper, so callers need not declare
         // it.
         return engine.convert(source);
      }
      catch( DriverException caught )
      {
         throw new RuntimeWrapper(caught);
      }
   }

   // === public instance methods ===

   @Override
   public void logLine(String arg1, String arg2, int arg3, String arg4)
   {
      // Every forwarding method below follows this pattern: the call goes to the delegate if one
      // exists and does nothing otherwise.
      if (delegate != null)
         delegate.logLine(arg1, arg2, arg3, arg4);
   }

   @Override
   public void logTriple(String arg1, String arg2, String arg3)
   {
      if (delegate != null)
         delegate.logTriple(arg1, arg2, arg3);
   }

   @Override
   public void flush()
   {
      if (delegate != null)
         delegate.flush();
   }

   @Override
   public void logLineWithTag(String arg1, String arg2, int arg3, String arg4)
   {
      if (delegate != null)
         delegate.logLineWithTag(arg1, arg2, arg3, arg4);
   }

   @Override
   public void logCode(int arg1, String arg2)
   {
      if (delegate != null)
         delegate.logCode(arg1, arg2);
   }

   @Override
   public void logPair(String arg1, String arg2)
   {
      if (delegate != null)
         delegate.logPair(arg1, arg2);
   }

   @Override
   public void logQuad(String arg1, String arg2, String arg3, String arg4)
   {
      if (delegate != null)
         delegate.logQuad(arg1, arg2, arg3, arg4);
   }

   @Override
   public void logTripleWithTag(String arg1, String arg2, String arg3)
   {
      if (delegate != null)
         delegate.logTripleWithTag(arg1, arg2, arg3);
   }

   @Override
   public void logTripleWithNote(String arg1, String arg2, String arg3)
   {
      if (delegate != null)
         delegate.logTripleWithNote(arg1, arg2, arg3);
   }

   @Override
   public void logMessage(String message)
   {
      if (delegate != null)
         delegate.logMessage(message);
   }

   @Override
   public void logQuadWithTag(String arg1, String arg2, String arg3, String arg4)
   {
      if (delegate != null)
         delegate.logQuadWithTag(arg1, arg2, arg3, arg4);
   }

   @Override
   public void logRecord(int arg1, String arg2, int arg3, String arg4, String arg5, String arg6, String arg7, int arg8)
   {
      if (delegate != null)
         delegate.logRecord(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
   }
}
