package ZenteVan;

/** A filter over the column bindings of a BindingSet: it sets the set's resolvedBindings from its bindings (ExcludePrefixFilter). */
public interface BindingFilter {
	void filter(BindingSet bindingSet) throws Exception;
}
