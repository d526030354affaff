/*
 * Checks that a map column has one struct child with two children whose first child is not
 * flagged, then builds the data vector from that struct.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Vector reader for map data.
 * The single child is a struct of key and value.
 */
class MapVectorReader extends ContainerVectorReader {

  public MapVectorReader(FlatTableView field) {
    super(field);
  }

  @Override
  public void setChildren(List<FlatTableView> children) throws Exception {
    if (children.size() != 1) {
      throw ExceptionFactory.create(new ErrorInfo2(
          "RepeatedVector have only one child. Found: " + children));
    }
    FlatTableView kvPairVector = children.get(0);
    // The child is rejected only when both hold: its byte field is not 13 and its flag is set.
    if (kvPairVector.getByteField() != 13 && kvPairVector.getFlag()) {
      throw ExceptionFactory.create(new ErrorInfo2(
          "Map data should be a non-nullable struct type."));
    }
    if (kvPairVector.getIntField() != 2) {
      throw ExceptionFactory.create(new ErrorInfo2(
          "Map data should be a struct with 2 children. Found: "
              + kvPairVector.getIntField()));
    }
    if (kvPairVector.getElement(0).getFlag()) {
      throw ExceptionFactory
          .create(new ErrorInfo2("Map data key type should be a non-nullable"));
    }
    dataVector = SizeTableBase.forField(kvPairVector).createVector();
  }

  @Override
  public List<BaseVector> getChildren() {
    // A fresh one-element list is built on every call.
    List<BaseVector> l = new ArrayList<>();
    l.add(dataVector);
    return l;
  }
}
