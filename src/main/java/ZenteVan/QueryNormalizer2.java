/*
 * Rewrites a parsed query tree in place by running a chosen sequence of rewrite rules over it.
 * Each normalize call reads the QueryOptions switches, rebuilds the rule list in a fixed order
 * through addRules, then applies every rule to the same node one after another, so each rule sees
 * the tree as the earlier ones left it. addRule maps each RuleType to a rule object, giving most
 * of them the catalog provider and the shared error list, and a few the table metadata source as
 * well. With DebugConfig.enabled, the tree is printed before normalization and after each rule,
 * tagged with a per-thread counter and a thread id.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

final class QueryNormalizer2
{
	/**
	 * Read on every normalize call; because the rule list is rebuilt from these switches each
	 * time, a change between calls takes effect on the next call.
	 */
	private final QueryOptions options;
	/**
	 * Handed only to the MinimizeCriteria rule, both function substitution rules, the Max and Min
	 * transforms and the OffsetNormalizer rule.
	 */
	private final TableMetadataSource context;
	private final CatalogProvider sourceFactory;
	/**
	 * The same caller-supplied list is passed to every rule built in addRule, so all rules share
	 * one collection.
	 */
	private final List<Exception> errors;
	/**
	 * Refilled by each normalize call; it holds the rules for that call in the order they run.
	 */
	private ArrayList<QueryRuleBase> rules = new ArrayList<QueryRuleBase>();

	/**
	 * Creates a normalizer with the given options.
	 * @param options QueryOptions to be used by this normalizer.
	 */
	public QueryNormalizer2(QueryOptions options, TableMetadataSource context, CatalogProvider sourceFactory, List<Exception> errors)
	{
		this.options = options;
		this.context = context;

		this.errors = errors;
		this.sourceFactory = sourceFactory;
	}

	/**
	 * Applies the rules enabled in options to node, changing it in place; nothing is returned.
	 */
	public void normalize(QueryNode node)
	{
		// Clearing first is needed: otherwise the rules from the previous call would stay in the
		// list and run again next to the newly added ones.
		rules.clear();
		addRules(options);
		// Stays 0 when debug is off; it only labels the trace lines.
		int counter = 0;
		
		// Fetched once so the entry, per-rule and exit lines all carry the same id.
		final long threadId = StringUtil.getThreadId();

		if (DebugConfig.enabled)
		{
			// depth starts at 0 on each thread and is only incremented here, so it numbers the
			// debug-enabled normalize calls made on this thread: the first prints 1, the second 2.
			counter = (Integer)depth.get();
			depth.set(Integer.valueOf(++counter));

			System.out.println("***** Entering normalization " + counter + " (Thread Id: " + threadId + ") *****");
			System.out.println(node.toString());
		}

		// Rules run strictly in list order against the same node; an exception from a rule leaves
		// normalize at once, skipping the remaining rules and the exit trace.
		for (QueryRuleBase rule : rules)
		{
			rule.apply(node);

			if (DebugConfig.enabled)
			{
				// Printing the whole tree after each rule lets the effect of a single rewrite be
				// seen by comparing two consecutive dumps.
				System.out.println("***** After <" + rule.getKind() + ">  (Normalization: " + counter + "; Thread Id: " + threadId +  ") *****");
				System.out.println(node.toString());
			}
		}

		if (DebugConfig.enabled)
		{
			System.out.println("***** Exiting normalization " + counter + " (Thread Id: " + threadId +  ") *****\r\n");
		}
	}

	/**
	 * Kept per thread so that counters from normalizations on different threads do not mix.
	 */
	private static final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);
	
	/**
	 * The order of these checks is the order the rules later run, so moving a check changes which
	 * rewrites see which tree. The implicit join options form an else-if chain: only the first
	 * enabled of comma, natural, cross and inner adds a rule, e.g. with natural and inner both on,
	 * only ImplicitNaturalJoin is added. Every later option is checked on its own and adds its
	 * rule whenever it is true.
	 */
	private void addRules(QueryOptions queryOptions)
	{
		// Joins
		if (queryOptions.isImplicitCommaJoinEnabled())
			addRule(RuleType.ImplicitCommaJoin);
		else if (queryOptions.isImplicitNaturalJoinEnabled())
			addRule(RuleType.ImplicitNaturalJoin);
		else if (queryOptions.isImplicitCrossJoinEnabled())
			addRule(RuleType.ImplicitCrossJoin);
		else if (queryOptions.isImplicitInnerJoinEnabled())
			addRule(RuleType.ImplicitInnerJoin);

		// concat
		if (queryOptions.isConcatFlattenEnabled())
			addRule(RuleType.ConcatFlatten);

		// These rules run after any implicit join and concat flattening rule, and before the
		// asterisk expansion.
		if (queryOptions.isOperationExpressionEnabled())
			addRule(RuleType.OperationExpression);
		if (queryOptions.isAnonymousAliasEnabled())
			addRule(RuleType.AnonymousAlias);
		if (queryOptions.isExpandAsteriskEnabled())
			addRule(RuleType.ExpandAsterisk);
		
		if (queryOptions.isAppendNestedQueryTableNameEnabled())
			addRule(RuleType.AppendNestedQueryTableName);
		if (queryOptions.isRightJoinEnabled())
			addRule(RuleType.RightJoin);
		if (queryOptions.isNestedJoinEnabled())
			addRule(RuleType.NestedJoin);
		if (queryOptions.isEquiInnerJoinEnabled())
			addRule(RuleType.EquiInnerJoin);

		if (queryOptions.isRemoveDistinctIfColumnUniqueEnabled())
			addRule(RuleType.RemoveDistinctIfColumnUnique);
		
		if (queryOptions.isStrExprOrderByEnabled())
			addRule(RuleType.StrExprOrderBy);
		
		if (queryOptions.isCriteriaWithSubQueryEnabled())
			addRule(RuleType.CriteriaWithSubQuery);
		if (queryOptions.isSemiAntiJoinExistsEnabled())
			addRule(RuleType.SemiAntiJoinEXISTS);
		if (queryOptions.isSemiAntiJoinInEnabled())
			addRule(RuleType.SemiAntiJoinIN);

		if (queryOptions.isFormulaAliasEnabled())
			addRule(RuleType.FormulaAlias);
		if (queryOptions.isTableExprWithQueryEnabled())
			addRule(RuleType.TableExprWithQuery);

		if (queryOptions.isRemoveDistinctIfColumnUniqueEnabled())
			addRule(RuleType.RemoveDistinctIfColumnUnique);
	
		if (queryOptions.isConstantColumnEnabled())
			addRule(RuleType.ConstantColumn);

		
		if (queryOptions.isDistinctEnabled())
			addRule(RuleType.Distinct);

		// Each of the three options adds its own rule instance carrying its own RuleType, so
		// enabling all three yields three separate passes.
		if (queryOptions.isReplaceAliasInGroupByEnabled())
			addRule(RuleType.ReplaceAliasInGroupBy);
		if (queryOptions.isReplaceAliasInOrderByEnabled())
			addRule(RuleType.ReplaceAliasInOrderBy);
		if (queryOptions.isReplaceAliasInHavingEnabled())
			addRule(RuleType.ReplaceAliasInHaving);

		// Same pattern as above, built on ReplaceByAliasRule instead.
		if (queryOptions.isReplaceByAliasInGroupByEnabled())
			addRule(RuleType.ReplaceByAliasInGroupBy);
		if (queryOptions.isReplaceByAliasInOrderByEnabled())
			addRule(RuleType.ReplaceByAliasInOrderBy);
		if (queryOptions.isReplaceByAliasInHavingEnabled())
			addRule(RuleType.ReplaceByAliasInHaving);

		if (queryOptions.isConstantInGroupByEnabled())
			addRule(RuleType.ConstantInGroupBy);

		// Aggregate Function
		if (queryOptions.isCountDistinctEnabled())
			addRule(RuleType.Count_Distinct);

		// Criteria
		if (queryOptions.isCriteriaInJoinEnabled())
			addRule(RuleType.CriteriaInJoin);
		if (queryOptions.isPredictTrueEnabled())
			addRule(RuleType.PredictTrue);
		
		if (queryOptions.isDistinctFromEnabled())
			addRule(RuleType.DistinctFrom);

		if (queryOptions.isCriteriaWithNotEnabled())
			addRule(RuleType.CriteriaWithNot);
		if (queryOptions.isReplaceCaseWithNotInEnabled())
			addRule(RuleType.ReplaceCaseWithNotIn);

		// The criteria rules from here to MinimizeCriteria run after the NOT and CASE rewrites
		// above them.
		if (queryOptions.isCriteriaEnabled())
			addRule(RuleType.Criteria);

		if (queryOptions.isCombineCriteriaEnabled())
			addRule(RuleType.CombineCriteria);
		if (queryOptions.isContradictoryCriteriaEnabled())
			addRule(RuleType.ContradictoryCriteria);
		if (queryOptions.isMinimizeCriteriaEnabled())
			addRule(RuleType.MinimizeCriteria);

		if (queryOptions.isWrapSubExprEnabled())
			addRule(RuleType.WrapSubExpr);

		if (queryOptions.isFixUniqueAliasEnabled())
			addRule(RuleType.FixUniqueAlias);
		
		// Both substitution rules can be added; when both are on, FunctionSubstitute runs before
		// CoreFunctionSubstitute.
		if (queryOptions.isFunctionSubstituteEnabled())
			addRule(RuleType.FunctionSubstitute);
		if (queryOptions.isCoreFunctionSubstituteEnabled())
			addRule(RuleType.CoreFunctionSubstitute);

		if (queryOptions.isDummyTableEnabled())
			addRule(RuleType.DummyTable);
		
		if (queryOptions.isResolveObjectNamesEnabled())
			addRule(RuleType.ResolveObjectNames);
		
		if (queryOptions.isAnnotateTableNameEnabled() )
			addRule(RuleType.AnnotateTableName);
		
		if (queryOptions.isEmptyGroupByEnabled())
			addRule(RuleType.EmptyGroupBy);
		if (queryOptions.isFullOuterJoinEnabled())
			addRule(RuleType.FullOuterJoin);

		if (queryOptions.isResolveTableAliasEnabled())
			addRule(RuleType.ResolveTableAlias);
		
		if (queryOptions.isRemoveCatalogColumnQualifierEnabled())
			addRule(RuleType.RemoveCatalogColumnQualifier);
		if (queryOptions.isReplaceAliasInProjectionEnabled())
			addRule(RuleType.ReplaceAliasInProjection);
		if (queryOptions.isReplaceOrLogicalOperatorWithInClauseEnabled())
			addRule(RuleType.ReplaceOrLogicalOperatorWithInClause);
		// When both are on, the Max transform runs before the Min transform.
		if (queryOptions.isTransformMaxFunctionEnabled())
			addRule(RuleType.TransformMaxFunction);
		if (queryOptions.isTransformMinFunctionEnabled())
			addRule(RuleType.TransformMinFunction);
		if (queryOptions.isComparisonQuantifierEnabled())
			addRule(RuleType.ComparisonQuantifier);
		if (queryOptions.isMinimizeIsnullKeyColumnEnabled())
			addRule(RuleType.MinimizeIsnullKeyColumn);
		if (queryOptions.isTransformLikeToEqualsEnabled())
			addRule(RuleType.TransformLikeToEquals);
		
		if (queryOptions.isTableauOperatorEnabled())
			addRule(RuleType.TableauOperator);
		
		// When enabled, the offset rule is the last rule added and so the last to run.
		if (queryOptions.isOffsetNormalizerEnabled())
			addRule(RuleType.OffsetNormalizer);
	}

	/**
	 * Builds one rule object for ruleType and appends it to rules; a type with no matching case
	 * reaches default and adds nothing.
	 */
	private void addRule(RuleType ruleType)
	{
		switch (ruleType)
		{
		// All four implicit join types build the same ImplicitJoinRule class; the RuleType passed
		// in tells it which variant to apply.
		case ImplicitCommaJoin:
			rules.add(new ImplicitJoinRule(ruleType, sourceFactory, errors));
			break;
		case ImplicitNaturalJoin:
			rules.add(new ImplicitJoinRule(ruleType, sourceFactory, errors));
			break;
		case TableExprWithQuery:
			rules.add(new TableExprWithQueryRule(ruleType, sourceFactory, errors));
			break;
		case CriteriaWithSubQuery:
			rules.add(new SubQueryCriteria(sourceFactory, errors));
			break;
		case CriteriaWithNot:
			rules.add(new CriteriaWithNotRule(sourceFactory, errors));
			break;
		case ReplaceCaseWithNotIn:
			rules.add(new ReplaceCaseWithNotInRule(sourceFactory, errors));
			break;
		case Criteria:
			rules.add(new CriteriaRule(sourceFactory, errors));
			break;
		case ResolveTableAlias:
			rules.add(new ResolveTableAliasRule(sourceFactory, errors));
			break;
		case FixUniqueAlias:
			rules.add(new FixUniqueAliasRule(sourceFactory, errors));
			break;
		case CriteriaInJoin:
			rules.add(new CriteriaInJoinRule(sourceFactory, errors));
			break;
		case OperationExpression:
			rules.add(new OperationExpressionRule(sourceFactory, errors));
			break;
		case AppendNestedQueryTableName:
			rules.add(new NestedQueryTableNameRule(sourceFactory, errors));
			break;
		case RightJoin:
			rules.add(new RightJoinRule(sourceFactory, errors));
			break;
		case CombineCriteria:
			rules.add(new CombineCriteriaRule(sourceFactory, errors));
			break;
		case ContradictoryCriteria:
			rules.add(new ContradictoryCriteriaRule(sourceFactory, errors));
			break;
		case MinimizeCriteria:
			// Besides the shared arguments, this rule also receives the table metadata source.
			rules.add(new MinimizeCriteriaRule(sourceFactory, context, errors));
			break;
		case ConstantColumn:
			rules.add(new ConstantColumnRule(sourceFactory, errors));
			break;
		case EmptyGroupBy:
			rules.add(new EmptyGroupByVisitor(sourceFactory, errors));
			break;
		case FormulaAlias:
			rules.add(new FormulaAliasRule(sourceFactory, errors));
			break;
		case ImplicitInnerJoin:
			rules.add(new ImplicitJoinRule(ruleType, sourceFactory, errors));
			break;
		case NestedJoin:
			rules.add(new NestedJoinRule(sourceFactory, errors));
			break;
		case ImplicitCrossJoin:
			rules.add(new ImplicitJoinRule(ruleType, sourceFactory, errors));
			break;
		case Distinct:
			rules.add(new DistinctRule(sourceFactory, errors));
			break;
		case DistinctFrom:
			rules.add(new DistinctFromRule(sourceFactory, errors));
			break;
		case Count_Distinct:
			rules.add(new CountDistinctFunction(sourceFactory, errors));
			break;
		case PredictTrue:
			rules.add(new PredictTrueOperator(sourceFactory, errors));
			break;
		case EquiInnerJoin:
			rules.add(new EquiInnerJoinRule(sourceFactory, errors));
			break;
		case FullOuterJoin:
			rules.add(new FullOuterJoinOperator(sourceFactory, errors));
			break;
		case SemiAntiJoinIN:
			rules.add(new SemiAntiJoinInRule(sourceFactory, errors));
			break;
		case SemiAntiJoinEXISTS:
			rules.add(new SemiAntiJoinExistsRule(sourceFactory, errors));
			break;
		case FunctionSubstitute:
			// One class serves both substitution types; the RuleType and FunctionSubstitutionMode
			// passed distinguish them.
			rules.add(new FunctionSubstituteRule(RuleType.FunctionSubstitute, context,
					sourceFactory, errors, FunctionSubstitutionMode.FUNCTION));
			break;
		case CoreFunctionSubstitute:
			rules.add(new FunctionSubstituteRule(RuleType.CoreFunctionSubstitute, context,
					sourceFactory, errors, FunctionSubstitutionMode.CORE_FUNCTION));
			break;
		case RemoveDistinctIfColumnUnique:
			rules.add(new RemoveDistinctIfColumnUniqueRule(sourceFactory, errors));
			break;
		case StrExprOrderBy:
			rules.add(new OrderByRule(sourceFactory, errors));
			break;
		case WrapSubExpr:
			rules.add(new WrapSubExprRule(sourceFactory, errors));
			break;
		case ConcatFlatten:
			rules.add(new ConcatFlattenRule(sourceFactory, errors));
			break;
		case ExpandAsterisk:
			rules.add(new ExpandAsteriskRule(sourceFactory, errors));
			break;
		case AnonymousAlias:
			rules.add(new AnonymousAliasResolver(sourceFactory, errors));
			break;
		// The three cases fall through to one constructor call; the ruleType passed in tells the
		// rule which clause it targets.
		case ReplaceAliasInGroupBy:
		case ReplaceAliasInOrderBy:
		case ReplaceAliasInHaving:
			rules.add(new ReplaceAliasRule(sourceFactory, errors, ruleType));
			break;
		case ReplaceByAliasInGroupBy:
		case ReplaceByAliasInOrderBy:
		case ReplaceByAliasInHaving:
			rules.add(new ReplaceByAliasRule(sourceFactory, errors, ruleType));
			break;
		case ConstantInGroupBy:
			// Built with its own ruleType like the alias rules, though only one type reaches this
			// case.
			rules.add(new ConstantInGroupByRule(sourceFactory, errors, ruleType));
			break;
		case DummyTable:
			// This rule gets only the error list, not the catalog provider.
			rules.add(new DummyTableRule(errors));
			break;
		case ResolveObjectNames:
			rules.add(new ResolveObjectNamesRule(sourceFactory, errors));
			break;
		case AnnotateTableName:
			rules.add(new TableNameAnnotator(sourceFactory, errors));
			break;
		case ReplaceAliasInProjection:
			rules.add(new ReplaceAliasInProjectionRule(sourceFactory, errors));
			break;
		case ReplaceOrLogicalOperatorWithInClause:
			rules.add(new ReplaceOrLogicalOperatorWithInClauseRule(sourceFactory, errors));
			break;
		case ComparisonQuantifier:
			rules.add(new ComparisonQuantifierRule(sourceFactory, errors));
			break;
		case MinimizeIsnullKeyColumn:
			rules.add(new MinimizeIsnullKeyColumnRule(sourceFactory, errors));
			break;
		case TableauOperator:
			rules.add(new TableauOperatorRule(sourceFactory, errors));
			break;
		case TransformMaxFunction:
			// The same transformer class is built for Max and Min, told apart by the RuleType
			// argument.
			rules.add(new MinMaxOrderTransformer(RuleType.TransformMaxFunction, context,
					sourceFactory, errors));
			break;
		case TransformMinFunction:
			rules.add(new MinMaxOrderTransformer(RuleType.TransformMinFunction, context,
					sourceFactory, errors));
			break;
		case TransformLikeToEquals:
			rules.add(new TransformLikeToEqualsRule(sourceFactory, errors));
			break;
		case RemoveCatalogColumnQualifier:
			rules.add(new RemoveCatalogColumnQualifierRule(sourceFactory, errors));
			break;
		case OffsetNormalizer:
			// Like MinimizeCriteria, this rule also receives the table metadata source.
			rules.add(new OffsetNormalizerRule(sourceFactory, context, errors));
			break;
		// Types without a case are ignored rather than rejected.
		default:
			break;
		}
	}
}
