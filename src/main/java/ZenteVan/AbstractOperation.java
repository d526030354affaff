/*
 * Holds the parts shared by operation nodes: the operation type, the child expression list, and
 * three flags (optional, distinct, deterministic) that are fixed at construction. The children
 * list is the only member that can be replaced after construction, through setChildren.
 */
package ZenteVan;

public abstract class AbstractOperation extends AbstractValue {
	protected final OperationType							node;
	protected final boolean							optional;
	protected final boolean							distinct;
	protected final boolean							deterministic;
	protected ExpressionList<Expression>			children;
	
	protected AbstractOperation(OperationType node, ExpressionList<Expression> children, boolean optional, boolean distinct, boolean isDeterministic) {
		this.node = node;
		this.children = children;
		this.optional = optional;
		this.distinct = distinct;
		this.deterministic = isDeterministic;
	}

	/**
	 * Uses an empty child list and sets all three flags to false.
	 */
	protected AbstractOperation(OperationType node) {
		this(node, new ExpressionList<Expression>(), false, false, false);
	}
	
	public ExpressionList<Expression> getChildren() {
		return this.children;
	}
	
	public boolean isOptional() {
		return this.optional;
	}
	
	public boolean isDeterministic() {
		return this.deterministic;
	}
	
	public boolean isDistinct() {
		return this.distinct;
	}
	
	public OperationType getNode() {
		return this.node;
	}

	public void setChildren(ExpressionList<Expression> children) {
		this.children = children;
	}
}
