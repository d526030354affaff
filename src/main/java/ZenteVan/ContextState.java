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

   @Override
   public Object clone() throws CloneNotSupportedException {
      ContextState copy = (ContextState) super.clone();
      copy.keyBuffer = copyOf(this.keyBuffer);
      copy.ivBuffer = copyOf(this.ivBuffer);
      copy.dataBuffer = copyOf(this.dataBuffer);
      copy.macBuffer = copyOf(this.macBuffer);
      copy.headerBuffer = copyOf(this.headerBuffer);
      copy.trailerBuffer = copyOf(this.trailerBuffer);
      copy.digestBuffer = copyOf(this.digestBuffer);
      copy.paddingBuffer = copyOf(this.paddingBuffer);
      copy.tagBuffer = copyOf(this.tagBuffer);
      return copy;
   }

   private static ByteQueue copyOf(ByteQueue buffer) {
      ByteQueue copy = new ByteQueue();
      copy.append(buffer.getBytes());
      return copy;
   }
}
