/*
 * Query rule of type AnonymousAlias that applies only to commands that isSelectableTable accepts.
 * It handles them by running an AliasVisitor rewrite with the rule's catalog context and collected
 * errors.
 */
package ZenteVan;

import java.util.List;

final class AnonymousAliasResolver extends QueryRuleBase {

    public AnonymousAliasResolver(CatalogProvider context, List<Exception> errors) {
        super(RuleType.AnonymousAlias, context, errors);
    }

    @Override
    public void handle(Command2 command, CriteriaVisitor visitContext) {

        // A new AliasVisitor with no next visitor is built on each call.
        new AliasVisitor(null, errors).rewrite(command, context, visitContext);
	}

    @Override
    protected boolean accepts(Command2 command) {
        return isSelectableTable(command);
	}
}
