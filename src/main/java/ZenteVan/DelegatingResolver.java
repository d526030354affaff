package ZenteVan;

/**
 * This internal class extends the {@link AbstractTableResolver} class to resolve
 * through a delegate (a {@link MockStatement}).
 */

class DelegatingResolver extends AbstractTableResolver {

	private MockStatement delegate;

	/**
	 * Constructs a <code>DelegatingResolver</code> instance that delegates to the mock statement.
	 * 
	 * @param delegate	the mock statement
	 * @param context	query context
	 * @param resolver	resolver
	 */
	public DelegatingResolver(MockStatement delegate, QueryContext2 context,
			ResultResolver2 resolver) {
		super(context, resolver);
		this.delegate = delegate;
	}

	/**
	 * Returns the statement provided by the delegate.
	 */
	
	@Override
	protected RootNode resolveRoot(QueryContext2 context)
			throws Exception {
		return delegate.getStatement(context);
	}
	
	@Override
	protected PlanNode buildNode(QueryPlan plan, QueryContext2 context, boolean noAlias)
			throws Exception {
		return super.buildNode(plan, context, delegate.isSupported());
	}
	
}
