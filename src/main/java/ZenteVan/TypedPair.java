package ZenteVan;

//////////////////////////////////////////////////////////
// TypedPair
//////////////////////////////////////////////////////////
 public class TypedPair extends ValuePair
 {
    /** Initialize */
   public TypedPair(Object value1, Object value2)
   {
      super(value1, value2);
      setType(3);
   }
 }
