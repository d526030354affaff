package ZenteVan;

/**
 * Join kinds. COMMA is separate from CROSS, and NONE marks the absence of a join.
 */
public enum JoinType {
  /**
   * Represents a left outer join.
   */
  LEFT,

  /**
   * Represents a right outer join.
   */
  RIGHT,

  /**
   * Represents a full outer join.
   */
  FULL,

  /**
   * Represents an inner join.
   */
  INNER,

  /**
   * Represents a cross join.
   */
  CROSS,

  /**
   * Represents a join with the <code>NATURAL</code> keyword prefixed.
   */
  NATURAL,


  /**
   * Represents a cross join specified with the comma syntax.
   */
  COMMA,


  /**
   * Represents a left semi join.
   */
  LEFT_SEMI,

  /**
   * Represents a left anti join.
   */
  LEFT_ANTI,

  /**
   * No join type.
   */
  NONE

}
