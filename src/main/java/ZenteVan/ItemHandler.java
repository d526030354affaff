package ZenteVan;

/**
 * A syntax rule of a composite EDI element (such as an X12 relational condition between its
 * components), checked against each repetition of a field by CompositeNode.applyAll; it reports
 * what it finds to the error handler.
 */
public interface ItemHandler {
    void apply(RepeatingField field, int elementPosition, String segmentName, int arg, int line, int column,
               ErrorHandler reporter);
}
