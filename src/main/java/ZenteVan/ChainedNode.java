package ZenteVan;

class ChainedNode extends JobHandle
{
   private JobHandle previous;
   private JobHandle next;

   public ChainedNode(AuditRecord id, NodeOwner owner)
   {
      super(id, owner);
   }

   void setPrevious(JobHandle value)
   {
      previous = value;
   }

   void setNext(JobHandle value)
   {
      next = value;
   }

   boolean isLinked()
   {
      return next != null && previous != null;
   }

   @Override
   public JobHandle self()
   {
      return previous == null ? this : previous;
   }

   @Override
   public JobHandle selfAlt()
   {
      return next == null ? this : next;
   }
}
