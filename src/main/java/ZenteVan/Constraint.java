/*
 * Pairs a handle with a comparison operator and an operand, and reduces two such constraints to
 * the ones still needed. expand resolves both handles, maps each operator to an index with
 * getOperatorIndex, and uses the pair of indices to pick a shared Resolver from RULES; that
 * resolver compares the two handles and returns none, one or both constraints, or one merged
 * constraint. Sorter orders constraints by record keys and then by operator index, and getRange
 * turns a handle's record into an expression or a literal.
 */
package ZenteVan;

import java.util.Comparator;

class Constraint extends AbstractHandle<JobHandle> {
	/**
	 * Chooses this constraint's row or column in RULES through getOperatorIndex, and its place
	 * among equal-key constraints in Sorter.
	 */
	private final FilterOperator operator;
	/**
	 * Read only by accepts; the resolvers compare handles, never this operand.
	 */
	private final Operand value;

	// Indexed by the operator indices of the left and right constraint
	private static Resolver[][] RULES = {
			{SwappedGreaterEqualNull.INSTANCE, SwappedLessEqualPick.INSTANCE, SwappedBigger.INSTANCE, SwappedGreater.INSTANCE, SwappedLessOrEqual.INSTANCE, Empty.INSTANCE, SelectLeft.INSTANCE, Both.INSTANCE},
			{LessOrEqualPick.INSTANCE, LessEqualSelect.INSTANCE, SwappedLessEqualPair.INSTANCE, SwappedEqualPair.INSTANCE, GreaterPair.INSTANCE, Empty.INSTANCE, SelectLeft.INSTANCE, Both.INSTANCE},
			{LessPick.INSTANCE, LessEqualPick.INSTANCE, EqualPick.INSTANCE, BiggerEqualPick.INSTANCE, GreaterPairPick.INSTANCE, Empty.INSTANCE, SelectLeft.INSTANCE, Both.INSTANCE},
			{LessPairStrict.INSTANCE, EqualMerge.INSTANCE, SwappedBiggerEqual.INSTANCE, GreaterEqualSelect.INSTANCE, GreaterPick.INSTANCE, Empty.INSTANCE, SelectLeft.INSTANCE, Both.INSTANCE},
			{LessPair.INSTANCE, SwappedGreaterPair.INSTANCE, SwappedLessPick.INSTANCE, SwappedBiggerPick.INSTANCE, SwappedEmpty.INSTANCE, Empty.INSTANCE, SelectLeft.INSTANCE, Both.INSTANCE},
			{NeverStrict.INSTANCE, NeverStrict.INSTANCE, NeverStrict.INSTANCE, NeverStrict.INSTANCE, NeverStrict.INSTANCE, SelectLeft.INSTANCE, NeverStrict.INSTANCE, Both.INSTANCE},
			{SelectRight.INSTANCE, SelectRight.INSTANCE, SelectRight.INSTANCE, SelectRight.INSTANCE, SelectRight.INSTANCE, Empty.INSTANCE, SelectRight.INSTANCE, Both.INSTANCE},
			{Both.INSTANCE, Both.INSTANCE, Both.INSTANCE, Both.INSTANCE, Both.INSTANCE, Both.INSTANCE, Both.INSTANCE, Both.INSTANCE},
	};

	public Constraint(JobHandle item, FilterOperator operator, Operand value) {
		super(item);
		this.operator = operator;
		this.value = value;
	}

	public FilterOperator getOperator() {
		return operator;
	}
	
	/**
	 * True when the operand compares equal to or above x; the handle plays no part.
	 */
	public boolean accepts(Operand x) {
		return value.compareTo(x) >= 0;
	}
	
	public JobHandle getItem() {
		return getRecord();
	}

	/**
	 * This constraint is the row of RULES and y the column; the returned array may hold none, one
	 * or both of them, or one new constraint.
	 */
	public Constraint[] expand(Constraint y, int searchFlags, Block site) throws Exception {
		return Resolver.expand(this, y, searchFlags, site);
	}

	public abstract static class Resolver {
		protected Resolver() {}

		public static Constraint[] expand(Constraint x, Constraint y, int searchFlags, Block site) throws Exception {
			// Integer.MIN_VALUE leaves both constraints unresolved
			if (searchFlags == Integer.MIN_VALUE) {
				return new Constraint[]{x, y};
			}
	
			// Both handles are resolved with the same flags and site before any rule runs, so
			// every comparison sees resolved handles; an exception from resolveWith stops the
			// expansion.
			JobHandle xItem = x.getItem();
			JobHandle yItem = y.getItem();
			xItem.resolveWith(searchFlags, site);
			yItem.resolveWith(searchFlags, site);
			// Example: x with SMALLER (0) and y with EQUAL (2) select RULES[0][2], SwappedBigger,
			// which keeps only y when y's handle compares below x's and otherwise returns an empty
			// array.
			return RULES[x.getOperatorIndex()][y.getOperatorIndex()].resolve(x, y);
		}

		abstract protected Constraint[] resolve(Constraint x, Constraint y);
	}

	/**
	 * Returns null when range.m() is false; otherwise the record's own expression if it has one,
	 * else a literal from its SQL type code: the default literal for java.sql.Types.NULL, or one
	 * carrying the code, its SqlTypes name and a null value.
	 */
	public Expression2 getRange() {
		JobHandle item = getItem();
		AuditRecord range = item.getRecord();
		if (! range.m())
			return null;
		Expression2 expression = range.getExpression();
		if (expression != null)
			return expression;
		return range.getTypeCode() == java.sql.Types.NULL ? new Literal(LiteralValue.getDefault()) :
			new Literal(new LiteralValue(range.getTypeCode(), SqlTypes.getTypeName(range.getTypeCode()), null));
	}

	/**
	 * These numbers are both the RULES coordinates and Sorter's tie-break, so changing one moves a
	 * constraint to other resolvers and another sort position; unlisted operators get 7.
	 */
	public int getOperatorIndex() {
		switch (operator) {
		case BIGGER_EQUAL:
			return 3;
		case BIGGER:
			return 4;
		case EQUAL:
			return 2;
		case SMALLER_EQUAL:
			return 1;
		case SMALLER:
			return 0;
		case IS:
			return 5;
		case IS_NOT:
			return 6;
		default:
			break;
		}
		return 7;
	}

	/**
	 * Keeps only the right constraint; used when the left is IS_NOT and the right is neither IS
	 * nor index 7.
	 */
	public static class SelectRight
		extends Both
	{
		public static Resolver INSTANCE = new SelectRight();
		protected SelectRight() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return new Constraint[] {
				y
			};
		}
	}

	/**
	 * Keeps only the left constraint; used when a comparison is followed by IS_NOT, and for IS
	 * followed by IS.
	 */
	public static class SelectLeft
		extends Both
	{
		public static Resolver INSTANCE = new SelectLeft();
		protected SelectLeft() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return new Constraint[] {
				x
			};
		}
	}

	/**
	 * Inherits Empty unchanged and drops both; used when the left is IS and the right is a
	 * comparison or IS_NOT.
	 */
	public static class NeverStrict
		extends Empty
	{
		public static Resolver INSTANCE = new NeverStrict();
		protected NeverStrict() {}
	}

	/**
	 * Drops both; used when a comparison or IS_NOT is followed by IS.
	 */
	public static class Empty
		extends Both
	{
		public static Resolver INSTANCE = new Empty();
		protected Empty() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return new Constraint[0];
		}
	}

	/**
	 * Each Swapped* override gets the left constraint in its first parameter, named y, and passes
	 * it second, so the parent sees the pair reversed: here both are kept, right first, only when
	 * the right handle compares below the left.
	 */
	public static class SwappedLessOrEqual
		extends LessPair
	{
		public static Resolver INSTANCE = new SwappedLessOrEqual();
		protected SwappedLessOrEqual() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps the side whose handle compares lower, the left one on a tie.
	 */
	public static class SwappedLessEqualPick
		extends LessOrEqualPick
	{
		public static Resolver INSTANCE = new SwappedLessEqualPick();
		protected SwappedLessEqualPick() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps both, right first, only when the right handle compares below the left.
	 */
	public static class SwappedGreater
		extends LessPairStrict
	{
		public static Resolver INSTANCE = new SwappedGreater();
		protected SwappedGreater() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps only the right constraint when its handle compares below the left's; otherwise drops
	 * both.
	 */
	public static class SwappedBigger
		extends LessPick
	{
		public static Resolver INSTANCE = new SwappedBigger();
		protected SwappedBigger() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps both in order only when the left handle compares below the right.
	 */
	public static class LessPair
		extends Both
	{
		public static Resolver INSTANCE = new LessPair();
		protected LessPair() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return (x.getItem().compareTo(y.getItem()) < 0) ? new Constraint[] {
				x, y
			} :
			new Constraint[0];
		}
	}

	/**
	 * Keeps both, right first, only when the right handle compares above the left.
	 */
	public static class SwappedGreaterPair
		extends GreaterPair
	{
		public static Resolver INSTANCE = new SwappedGreaterPair();
		protected SwappedGreaterPair() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps the side whose handle compares higher, the left one on a tie.
	 */
	public static class SwappedBiggerPick
		extends GreaterPick
	{
		public static Resolver INSTANCE = new SwappedBiggerPick();
		protected SwappedBiggerPick() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps only the right constraint when its handle compares above the left's; otherwise drops
	 * both.
	 */
	public static class SwappedLessPick
		extends GreaterPairPick
	{
		public static Resolver INSTANCE = new SwappedLessPick();
		protected SwappedLessPick() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Always keeps one: the left when its handle compares lower, else the right, so a tie keeps
	 * the right.
	 */
	public static class LessOrEqualPick
		extends Both
	{
		public static Resolver INSTANCE = new LessOrEqualPick();
		protected LessOrEqualPick() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			int cmp = x.getItem().compareTo(y.getItem());
			return new Constraint[] {
				(cmp < 0) ? x : y
			};
		}
	}

	/**
	 * Keeps both only when the left handle compares above the right.
	 */
	public static class GreaterPair
		extends Both
	{
		public static Resolver INSTANCE = new GreaterPair();
		protected GreaterPair() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return (x.getItem().compareTo(y.getItem()) > 0) ? new Constraint[] {
				x, y
			} : 
			new Constraint[0];
		}
	}

	/**
	 * Runs EqualMerge with the sides reversed: equal handles become one EQUAL constraint on the
	 * right constraint's handle, a right handle below the left keeps both right first, and
	 * otherwise both are dropped.
	 */
	public static class SwappedEqualPair
		extends EqualMerge
	{
		public static Resolver INSTANCE = new SwappedEqualPair();

		protected SwappedEqualPair() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps only the right constraint when its handle compares at or below the left's; otherwise
	 * drops both.
	 */
	public static class SwappedLessEqualPair
		extends LessEqualPick
	{
		public static Resolver INSTANCE = new SwappedLessEqualPair();
		protected SwappedLessEqualPair() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Same test as LessPair: both kept in order when the left handle compares lower, else none.
	 */
	public static class LessPairStrict
		extends Both
	{
		public static Resolver INSTANCE = new LessPairStrict();

		protected LessPairStrict() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return (x.getItem().compareTo(y.getItem()) < 0) ? new Constraint[] {
					x, y
				} :
				new Constraint[0];
		}
	}

	/**
	 * Always keeps one: the left when its handle compares higher, else the right, so a tie keeps
	 * the right.
	 */
	public static class GreaterPick
		extends Both
	{
		public static Resolver INSTANCE = new GreaterPick();

		protected GreaterPick() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return (x.getItem().compareTo(y.getItem()) > 0) ? new Constraint[] {
					x
				} :
				new Constraint[] {
					y
				};
		}
	}

	public static class EqualMerge
		extends Both
	{
		public static Resolver INSTANCE = new EqualMerge();

		protected EqualMerge() {
		}

		// Merge equal values
		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			int cmp = x.getItem().compareTo(y.getItem());

			// Example: a BIGGER_EQUAL left and SMALLER_EQUAL right on equal handles become one
			// EQUAL constraint on the left's handle, whose operand is Operand.ValuePropagation
			// rather than either input's value.
			if (cmp == 0) 
				return new Constraint[] {
						new Constraint(x.getItem(), FilterOperator.EQUAL, Operand.ValuePropagation)
				};

			// Unequal handles: both kept in order when the left compares lower, else none.
			return (cmp < 0) ? new Constraint[] {
					x, y
				} :
				new Constraint[0];
		}

	}

	/**
	 * Keeps only the right constraint when its handle compares at or above the left's; otherwise
	 * drops both.
	 */
	public static class SwappedBiggerEqual
		extends BiggerEqualPick
	{
		public static Resolver INSTANCE = new SwappedBiggerEqual();
		protected SwappedBiggerEqual() {}

		@Override
		protected Constraint[] resolve(Constraint y, Constraint x) {
			return super.resolve(x, y);
		}
	}

	/**
	 * Keeps only the left constraint when its handle compares lower; otherwise drops both.
	 */
	public static class LessPick
		extends Both
	{
		public static Resolver INSTANCE = new LessPick();
		protected LessPick() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return (x.getItem().compareTo(y.getItem()) < 0) ? new Constraint[] {
					x
				} :
				new Constraint[0];
		}
	}

	/**
	 * Keeps only the left when its handle compares higher; otherwise drops both.
	 */
	public static class GreaterPairPick
		extends Both
	{
		public static Resolver INSTANCE = new GreaterPairPick();
		protected GreaterPairPick() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return (x.getItem().compareTo(y.getItem()) > 0) ? new Constraint[] {
					x
				} :
				new Constraint[0];
		}
	}

	/**
	 * Keeps only the left when its handle compares at or below the right's.
	 */
	public static class LessEqualPick
		extends Both
	{
		public static Resolver INSTANCE = new LessEqualPick();
		protected LessEqualPick() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return x.getItem().compareTo(y.getItem()) <= 0 ? new Constraint[] {
					x
				} :
				new Constraint[0];
		}
	}

	/**
	 * Keeps only the left when its handle compares at or above the right's.
	 */
	public static class BiggerEqualPick
		extends Both
	{
		public static Resolver INSTANCE = new BiggerEqualPick();
		protected BiggerEqualPick() {}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
		    return x.getItem().compareTo(y.getItem()) >= 0 ? new Constraint[] {
					x
				} :
				new Constraint[0];
		}
	}

	/**
	 * Keeps only the left when the two handles compare equal; used for two EQUAL constraints.
	 */
	public static class EqualPick
		extends Resolver {
		public static Resolver INSTANCE = new EqualPick();

		protected EqualPick() {
		}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			int cmp = x.getItem().compareTo(y.getItem());

			return (cmp == 0) ?
				new Constraint[] {
					x
				} :
				new Constraint[0];
		}
	}

	/**
	 * Keeps both in their given order; every rule except EqualPick descends from it, and index 7
	 * always gets its result.
	 */
	public static class Both
		extends Resolver
	{
		public static Resolver INSTANCE = new Both();

		protected Both() {
		}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			return new Constraint[] {
				x, y
			};
		}
	}

	/**
	 * Inherits LessEqualSelect unchanged, so for two SMALLER constraints it keeps the one whose
	 * handle compares lower, the left on a tie.
	 */
	public static class SwappedGreaterEqualNull
		extends LessEqualSelect
	{
		public static Resolver INSTANCE = new SwappedGreaterEqualNull();
		protected SwappedGreaterEqualNull() {}
	}

	/**
	 * Inherits GreaterEqualSelect unchanged, so for two BIGGER constraints it keeps the one whose
	 * handle compares higher, the left on a tie.
	 */
	public static class SwappedEmpty
		extends GreaterEqualSelect
	{
		public static Resolver INSTANCE = new SwappedEmpty();
		protected SwappedEmpty() {}
	}

	/**
	 * Always keeps one: the left when its handle compares at or below the right's, else the right.
	 */
	public static class LessEqualSelect
		extends Both
	{
		public static Resolver INSTANCE = new LessEqualSelect();

		protected LessEqualSelect() {
		}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			int cmp = x.getItem().compareTo(y.getItem());
			return new Constraint[]{(cmp <= 0) ? x : y};
		}
	}

	/**
	 * Always keeps one: the left when its handle compares at or above the right's, else the right.
	 */
	public static class GreaterEqualSelect
		extends Both
	{
		public static Resolver INSTANCE = new GreaterEqualSelect();

		protected GreaterEqualSelect() {
		}

		@Override
		protected Constraint[] resolve(Constraint x, Constraint y) {
			int cmp = x.getItem().compareTo(y.getItem());
			return new Constraint[] {
				(cmp >= 0) ? x : y
			};
		}
	}

	/**
	 * Raw Comparator: compare casts both arguments to Constraint, so anything else throws
	 * ClassCastException.
	 */
	public static class Sorter implements Comparator {
		private final Block site;
		public Sorter(Block site) {
			this.site = site;
		}

		public int compareConstraints(Constraint l, Constraint r) {
			// Cheap checks first
			if (l == r)
				return 0;

			JobHandle leftItem = l.getItem();
			JobHandle rightItem = r.getItem();

			AuditRecord leftRecord = leftItem.getRecord();
			AuditRecord rightRecord = rightItem.getRecord();

			int cmp = leftRecord.compareKeys(rightRecord, site);

			// Equal records are ordered by operator
			if (cmp == 0) {
				// Indices lie in 0..7, so the difference cannot overflow; e.g. EQUAL (2) against
				// SMALLER (0) gives 2, putting the SMALLER constraint first.
				return l.getOperatorIndex() - r.getOperatorIndex();
			}

			return cmp;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareConstraints((Constraint) o1, (Constraint) o2);
		}
	}
}
