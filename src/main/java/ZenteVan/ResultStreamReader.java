/*
 * Base for readers that load result data from input streams into a list of ByteStringBuilder
 * chunks and hand rows to a TaskPool. load and loadChunks read either a whole stream or a fixed
 * number of bytes. When compressed is set, the bytes are decompressed through a CompressionStream.
 * Subclasses implement start and finish and call addRow, which submits a task and counts it.
 * create always returns a StreamingResultReader.
 */
package ZenteVan;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ResultStreamReader {
   protected TaskPool bufferHolder;
   protected ResultObserver listener;
   protected List<ByteStringBuilder> chunks = new ArrayList();
   protected boolean compressed = false;
   protected AtomicLong rowCount = new AtomicLong(0L);
   protected ConnectionSettings2 settings;

   public static ResultStreamReader create(GcsOptions dataSet, ConnectionSettings2 settings) throws SqlException {
      return new StreamingResultReader(dataSet, settings);
   }

   public void setListener(ResultObserver listener) {
      this.listener = listener;
   }

   /**
    * Reads the stream to its end and always closes it.
    */
   public void load(InputStream stream) throws SqlException {
      this.loadChunks(stream, -1, true);
   }

   /**
    * An inputSize of -1 reads to the end of the stream; any other value reads exactly that many
    * bytes. Each call appends one chunk, so chunks stay in call order. The stream is closed only
    * when closeStream is true, and then even if reading fails.
    */
   public void loadChunks(InputStream stream, int inputSize, boolean closeStream) throws SqlException {
      try {
         if (inputSize == -1) {
            this.chunks.add(this.compressed ? this.readCompressed(stream) : this.readAll(stream));
         } else {
            this.chunks.add(this.compressed ? this.readFixedCompressed(stream, inputSize) : this.readFixed(stream, inputSize));
         }
      } finally {
         if (closeStream && stream != null) {
            try {
               stream.close();
            } catch (IOException ignored) {
            }
         }

      }

   }

   public abstract void start() throws Exception;

   public abstract void finish();

   /**
    * Shuts down the task pool if one is set; chunks and the row count are left as they are.
    */
   public void close() {
      if (this.bufferHolder != null) {
         this.bufferHolder.shutdown();
      }

   }

   /**
    * Copies the stream in reads of up to 4096 bytes until read returns -1; any failure is wrapped
    * by ExceptionFactory.
    */
   private ByteStringBuilder readAll(InputStream stream) throws SqlException {
      ByteStringBuilder result = new ByteStringBuilder();
      byte[] buffer = new byte[4096];

      try {
         int count = 0;

         while((count = stream.read(buffer)) != -1) {
            result.appendBytes(buffer, 0, count);
         }

         return result;
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }
   }

   /**
    * Feeds the compressed bytes to a CompressionStream that writes into a ByteCollector. It then
    * marks the input final and calls finish before taking the collected result. setFinal and
    * finish run outside the try, so their failures are not wrapped.
    */
   private ByteStringBuilder readCompressed(InputStream stream) throws SqlException {
      ByteStringBuilder result = null;
      ByteCollector sink = new ByteCollector();
      CompressionStream decompressor = new CompressionStream(sink);
      decompressor.setOperation(4);
      decompressor.setFormat(2);
      decompressor.setOutput(sink);
      byte[] compBuffer = new byte[4096];

      try {
         int count = 0;

         while((count = stream.read(compBuffer)) != -1) {
            decompressor.write(compBuffer, 0, count);
         }
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }

      decompressor.setFinal(true);
      decompressor.finish();
      result = sink.getResult();
      return result;
   }

   /**
    * Reads until inputSize bytes have arrived. When fewer than 4096 remain, the buffer shrinks to
    * the remainder, so no byte past the limit is read. For 5000 bytes, a first read of 4096 leaves
    * 904, and the next buffer holds 904. A -1 before the count is reached raises EOFException,
    * which is wrapped like any other failure.
    */
   private ByteStringBuilder readFixed(InputStream stream, int inputSize) throws SqlException {
      ByteStringBuilder result = new ByteStringBuilder(inputSize);

      try {
         int remaining = inputSize;
         byte[] buffer = new byte[4096];

         while(remaining > 0) {
            if (remaining < 4096) {
               buffer = new byte[remaining];
               int count = stream.read(buffer);
               if (count == -1) {
                  throw new EOFException();
               }
               result.appendBytes(buffer, 0, count);
               remaining -= count;
            } else {
               int count = stream.read(buffer);
               if (count == -1) {
                  throw new EOFException();
               }
               result.appendBytes(buffer, 0, count);
               remaining -= count;
            }
         }
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }

      return result;
   }

   /**
    * Uses the same fixed-length loop as readFixed, but each piece goes to the decompressor, so
    * inputSize counts compressed bytes.
    */
   private ByteStringBuilder readFixedCompressed(InputStream stream, int inputSize) throws SqlException {
      ByteCollector sink = new ByteCollector();
      CompressionStream decompressor = new CompressionStream(sink);
      decompressor.setOperation(4);
      decompressor.setFormat(2);
      decompressor.setOutput(sink);

      try {
         int remaining = inputSize;
         byte[] buffer = new byte[4096];

         while(remaining > 0) {
            if (remaining < 4096) {
               buffer = new byte[remaining];
               int count = stream.read(buffer);
               if (count == -1) {
                  throw new EOFException();
               }
               decompressor.write(buffer, 0, count);
               remaining -= count;
            } else {
               int count = stream.read(buffer);
               if (count == -1) {
                  throw new EOFException();
               }
               decompressor.write(buffer, 0, count);
               remaining -= count;
            }
         }
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }

      decompressor.setFinal(true);
      decompressor.finish();
      return sink.getResult();
   }

   /**
    * Requires bufferHolder to be set. rowCount is atomic, so it counts submissions made from any
    * thread.
    */
   protected void addRow(NamedTask task) {
      this.bufferHolder.submit(task);
      this.rowCount.incrementAndGet();
   }

   /**
    * Only stores settings; bufferHolder and listener start as null and compressed starts as false.
    */
   protected ResultStreamReader(ConnectionSettings2 settings) throws SqlException {
      this.settings = settings;
   }
}
