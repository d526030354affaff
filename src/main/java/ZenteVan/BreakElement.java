package ZenteVan;

/**
 * Breaks out of the sequence and does not complete.
 */
public class BreakElement implements Executable {

	/**
	 * The break element descriptor.
	 */
	static final ElementDescriptor BREAK_INFO = new ElementDescriptor("break", "rsb:break", "api:break", "arc:break");

	/**
	 * The name under which this element was written.
	 */
	private String breakName = null;
	
	/**
	 * The definition of this element.
	 */
	private ElementDef source;
	
	/**
	 * Constructs a new break.
	 */
	public BreakElement(ElementDef source) throws ElementException {
		this.source = source;
		breakName = BREAK_INFO.resolveName(source);			
		// A break takes no attributes; any attribute fails construction.
		if (source.attributes != null && source.attributes.size() != 0) {
			throw new ElementException(getBreakName(), getBreakName() + " should not have any attributes.", this.source);
		}
	}

	/**
	 * @see Executable#execute(EvaluationContext)
	 */
	@Override
	public void execute(ExecutionContext5 context) throws SqlException {
        context.setLine(source.line);
        context.enter(this);
        
        try {
        	// Always throws. leave runs in the finally, so every enter is matched even though
        	// execute never returns normally.
        	throw new BreakSignal(source);
        } finally{
        	context.leave(this);
        }
	}

	/**
	 * Returns the break element name.
	 * @return The name.
	 */
	public String getBreakName() {
		return breakName;
	}
	
	
}
