/*
 * A JobHandle that can hold one neighbour on each side; self and selfAlt return that neighbour, or
 * the node itself while that side is still unset.
 */
package ZenteVan;

class ChainedNode extends JobHandle
{
   private JobHandle previous;
   private JobHandle next;

   public ChainedNode(AuditRecord id, LockingComparator owner)
   {
      super(id, owner);
   }

   void addLeft(JobHandle value)
   {
      previous = value;
   }

   void addRight(JobHandle value)
   {
      next = value;
   }

   /**
    * True only when both neighbours have been set.
    */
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
