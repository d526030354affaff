package ZenteVan;

/**
 Represents a session.
 */
public class SessionState extends BaseDelimiterSet 
{
   // === private instance variables ===

   private TransformStack
      lexerBuffer = new TransformStack(),
      parserBuffer = new TransformStack(),
      tokenBuffer = new TransformStack(),
      symbolBuffer = new TransformStack(),
      scopeBuffer = new TransformStack(),
      typeBuffer = new TransformStack(),
      errorBuffer = new TransformStack();
   private int version;

   // === constructors ===

   /**
    Constructs a new, empty session.
    */
   public SessionState()
   {
      // version is set after reset, and reset never touches it. A later reset keeps whatever
      // version was chosen.
      reset();
      version = 2;
   }

   // === public instance methods ===

   /**
    Get the version used for this session.
    */
   public int getVersion()
   {
      return version;
   }

   public void setVersion(int v)
   {
      version = v;
   }

   /**
    Resets all internal buffers.
    */
   public void reset()
   {
      // This clears all seven buffers; version is not one of them.
      lexerBuffer.reset();
      parserBuffer.reset();
      tokenBuffer.reset();
      symbolBuffer.reset();
      scopeBuffer.reset();
      typeBuffer.reset();
      errorBuffer.reset();
   }

   /**
    * This makes clone public. The copy is whatever BaseDelimiterSet.clone produces, with no extra
    * handling of the buffers here.
    */
   @Override
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
}
