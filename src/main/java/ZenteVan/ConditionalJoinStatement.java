/*
 * Statement node for a conditional join: it supplies a legacy or a standard join variable,
 * depending on the flag given at construction, and binds that variable to the owning join's left
 * and right sides.
 */
package ZenteVan;

public class ConditionalJoinStatement extends BaseStatement {

    private boolean legacy;

    public ConditionalJoinStatement(TableMapper tableMapper, ColumnMetadata2 parent, Block child, boolean legacy) {
        super(tableMapper, parent, child);
        this.legacy = legacy;
    }

    /**
     * The three checks are independent, so one name can be declared untyped, reuse the previous
     * value and be conditional in a single call.
     */
    @Override
    public void register(String name, StatementPart index, StatementPart index2, StatementPart resultType, boolean reusePreviousIfEmpty) throws Exception {
        if (resultType == null) {
            declareUntyped(name);
        }
        if (reusePreviousIfEmpty) {
            reusePrevious(name);
        }
        if (getOwner().isConditional()) {
            declareConditional(name);
        }
    }

    @Override
    protected JoinVariable createVariable(ExecutionContext rowPosition, int context, boolean varContext) {
        // A new variable is made only when context is at or past the end of rowPosition. With size
        // 2, context 1 returns the stored entry 1, and context 2 creates a new one.
        if (rowPosition.size() <= context) {
            if (legacy) {
                return new LegacyJoinVariable();
            } else {
                return new StandardJoinVariable();
            }
        } else {
            return (JoinVariable) rowPosition.getValue(context);
        }
    }

    @Override
    protected NumericValue resolveVariable(JoinVariable variable, NumericValue context) throws Exception {
        // The owner must be a ConditionalJoin here, or the cast throws.
        ConditionalJoin join = (ConditionalJoin) getOwner();
        ((StandardJoinVariable) variable).bind(join.getLeftSide(), join.getRightSide(), getBlock());
        return variable;
    }

    @Override
    public int getKind() {
        return -5;
    }

}
