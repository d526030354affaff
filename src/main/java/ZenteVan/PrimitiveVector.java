/*
 * Base for primitive-valued vectors, which take no child columns: setColumns rejects any non-empty
 * list and getChildren returns null.
 */
package ZenteVan;

import java.util.List;

abstract class PrimitiveVector extends BaseVector {

  protected BufferView dataBuffer;
  protected BufferView validityBuffer;

  public PrimitiveVector(final FlatTableView field) {
    super(field);
  }

  @Override
  public void setColumns(final List<FlatTableView> columns) throws Exception {
    if (columns.size() > 0) {
      throw ExceptionFactory.wrap(new ErrorInfo2("primitive type vector can not have children"));
    }
  }

  @Override
  public List<BaseVector> getChildren() {
    return null;
  }

  @Override
  public void init(final VectorHeader context, final List<BufferView> buffers) throws Exception {
    super.init(context, buffers);
    // After the base init, exactly three buffers are required; by position, 0 becomes bitmap, 1
    // the data buffer and 2 the validity buffer.
    if (3 != buffers.size()) {
      throw ExceptionFactory.wrap(new ErrorInfo2("Illegal buffer count, expected " + 3 + ", got: " + buffers.size()));
    }
    this.bitmap = buffers.get(0);
    this.dataBuffer = buffers.get(1);
    this.validityBuffer = buffers.get(2);
  }
}
