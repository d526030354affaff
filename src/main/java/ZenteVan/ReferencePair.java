/*
 * Builds a value pair from two objects and tags it with type 3.
 */
package ZenteVan;

public class ReferencePair extends ValuePair {

    public ReferencePair(Object onRightSide, Object onLeftSide){

        super(onRightSide, onLeftSide);
        setType(3);
    }
}
