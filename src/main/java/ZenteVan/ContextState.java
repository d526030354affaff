/*
 * Holds the working state of one context as nine byte queues plus an integer counter. reset
 * empties every queue and zeroes the counter, and clone gives the copy its own queue objects, so
 * clearing or filling one instance's queues does not touch the other's.
 */
package ZenteVan;

public class ContextState implements Cloneable {
   private ByteQueue keyBuffer = new ByteQueue();
   private ByteQueue ivBuffer = new ByteQueue();
   private ByteQueue dataBuffer = new ByteQueue();
   private ByteQueue macBuffer = new ByteQueue();
   private int count;
   private ByteQueue headerBuffer = new ByteQueue();
   private ByteQueue trailerBuffer = new ByteQueue();
   private ByteQueue digestBuffer = new ByteQueue();
   private ByteQueue paddingBuffer = new ByteQueue();
   private ByteQueue tagBuffer = new ByteQueue();

   public void reset() {
      this.keyBuffer.clear();
      this.ivBuffer.clear();
      this.dataBuffer.clear();
      this.macBuffer.clear();
      this.count = 0;
      this.headerBuffer.clear();
      this.trailerBuffer.clear();
      this.digestBuffer.clear();
      this.paddingBuffer.clear();
      this.tagBuffer.clear();
   }

   /**
    * super.clone copies count and the queue references as they are, so each queue field is then
    * replaced with the result of its own copy() call; without this the clone and the original
    * would share the same ByteQueue objects.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      ContextState copy = (ContextState) super.clone();
      copy.keyBuffer = this.keyBuffer.copy();
      copy.ivBuffer = this.ivBuffer.copy();
      copy.dataBuffer = this.dataBuffer.copy();
      copy.macBuffer = this.macBuffer.copy();
      copy.headerBuffer = this.headerBuffer.copy();
      copy.trailerBuffer = this.trailerBuffer.copy();
      copy.digestBuffer = this.digestBuffer.copy();
      copy.paddingBuffer = this.paddingBuffer.copy();
      copy.tagBuffer = this.tagBuffer.copy();
      return copy;
   }
}
