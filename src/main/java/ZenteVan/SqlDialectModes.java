/*
 * Defines two named dialect modes with their provider capabilities and chooses the default mode
 * from the context.
 */
package ZenteVan;

class SqlDialectModes extends DialectModeBase {
	@Override
	public void registerModes() {
		// Both modes share the same normalization list; unnest also stops the source from
		// resolving aliases and sets source function resolution to "Disable".
		ProviderCapabilities standard = new ProviderCapabilities();
		standard.set(ConnectionSetting.NormalizationOptions, (Object) new String[] {
				"OperationExpression",
				"FixUniqueAlias",
				"AnonymousAlias",
				"ReplaceByAliasInGroupBy",
				"ReplaceByAliasInOrderBy",
				"EmptyGroupBy",
				"FunctionSubstitute",
				"ExpandAsterisk",
				"FormulaAlias",
				"ResolveTableAlias",
				"WrapSubExpr"
				});
		standard.set(ConnectionSetting.ADOOpsFullColumnNameForJoins, false);

		ProviderCapabilities unnest = new ProviderCapabilities();
		unnest.set(ConnectionSetting.SourceResolvesAliases, false);
		unnest.set(ConnectionSetting.SourceResolvesFunctions, (Object) "Disable");
		unnest.set(ConnectionSetting.NormalizationOptions, (Object) new String[] {
				"OperationExpression",
				"FixUniqueAlias",
				"AnonymousAlias",
				"ReplaceByAliasInGroupBy",
				"ReplaceByAliasInOrderBy",
				"EmptyGroupBy",
				"FunctionSubstitute",
				"ExpandAsterisk",
				"FormulaAlias",
				"ResolveTableAlias",
				"WrapSubExpr"
				});
		unnest.set(ConnectionSetting.ADOOpsFullColumnNameForJoins, false);

		// Each capability set goes through applySettings before it is registered under its mode
		// name.
		ProviderRegistry.applySettings(standard);
		this.register("standard", standard);

		ProviderRegistry.applySettings(unnest);
		this.register("unnest", unnest);
	}

	@Override
	protected String getDefaultMode() {
		// Unnest mode takes priority; otherwise the UseLegacySQL value, defaulting to false, picks
		// between legacy and standard.
		if (ProviderRegistry.usesUnnestArrays(this.getContext())) {
			return "unnest";
		} else {
			boolean legacySQL = StringUtil.toBoolean(this.getContext().quoteIdentifier("UseLegacySQL"), false);
			if (legacySQL) {
				return "legacy";
			} else {
				return "standard";
			}
		}
	}
}
