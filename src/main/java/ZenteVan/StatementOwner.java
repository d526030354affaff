package ZenteVan;

/** The statement a StatementState belongs to: it supplies the bind source the state re-parameterizes the statement with. */
class StatementOwner {
	/** The source of the values bound to the statement's placeholders. */
	Object bindSource;
}
