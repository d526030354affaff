/*
 * Adjusts parsed SQL trees for a dialect as the base rewriter walks them, with each override
 * making its change and then delegating to the base rewrite. Column handles are adjusted through
 * SqlDialect.adjust using dialectMode. INDEXOF calls become INSTR minus 1. In column definitions,
 * collation is blanked unless empty strings are allowed, and bit defaults true and false become 1
 * and 0.
 */
package ZenteVan;

public class SqlFunctionRewriter extends BaseSqlRewriter {
   /**
    * Passed to SqlDialect.adjust; the constructor always replaces the initial -1.
    */
   private int dialectMode = -1;
   private boolean allowEmptyStrings = false;

   public SqlFunctionRewriter(SqlDialect dialect, int dialectMode, boolean firstOption, boolean secondOption) {
      super(dialect, firstOption, secondOption);
      this.dialectMode = dialectMode;
   }

   public void setAllowEmptyStrings(boolean allowEmptyStrings) {
      this.allowEmptyStrings = allowEmptyStrings;
   }

   @Override
   protected BaseExpression rewrite(BaseExpression expression) throws Exception {
      if (expression instanceof ColumnExpression && expression.getHandle() != null) {
         ConnectionHandle2 handle;
         // The identity check decides whether a new node must be built, since an unchanged handle
         // needs no rebuild.
         if ((handle = SqlDialect.adjust(expression.getHandle(), this.dialectMode)) != expression.getHandle()) {
            // Constants, aliased columns and plain columns are rebuilt with their own
            // constructors; the column forms keep name, alias and qualifier.
            if (expression instanceof ConstantExpr) {
               expression = new ConstantExpr(handle);
            } else if (expression.hasAlias()) {
               expression = new ColumnExpression(handle, expression.getName(), expression.getAlias(), expression.getQualifier());
            } else {
               expression = new ColumnExpression(handle, expression.getName(), expression.getQualifier());
            }
         }
      } else if (expression instanceof FunctionCall) {
         FunctionCall call = (FunctionCall)expression;
         if (StringUtil.equalsIgnoreCase(call.getName(), "INDEXOF")) {
            // INDEXOF(...) becomes INSTR(...) - 1
            FunctionCall instr = new FunctionCall("INSTR", call.getAlias(), call.getArguments(), call.hasAlias(), call.getOptions());
            // Wrapped in a CaseExpression for this tree. For example, INDEXOF(s, 'x') becomes
            // INSTR(s, 'x') - 1, so an INSTR result of 3 gives 2. Returning here skips
            // super.rewrite for the new node.
            return new CaseExpression(new BinaryExpression(BinaryOperator.MINUS, instr, new Literal(ValueKind.NUMBER, "1")));
         }
      }

      return super.rewrite(expression);
   }

   @Override
   protected ConnectionHandle2 rewrite(ConnectionHandle2 handle) throws Exception {
      ConnectionHandle2 adjusted;
      // Same adjustment as for column expressions, applied to bare handles before the base
      // rewrite.
      if ((adjusted = SqlDialect.adjust(handle, this.dialectMode)) != handle) {
         handle = adjusted;
      }

      return super.rewrite(handle);
   }

   @Override
   protected Expression2 rewrite(Expression2 expression) throws Exception {
      if (expression instanceof FunctionCall) {
         FunctionCall call;
         if (StringUtil.equalsIgnoreCase((call = (FunctionCall)expression).getName(), "INDEXOF")) {
            FunctionCall instr = new FunctionCall("INSTR", call.getAlias(), call.getArguments(), call.hasAlias(), call.getOptions());
            // Same INDEXOF rewrite for the Expression2 tree, without the CaseExpression wrapper.
            return new BinaryExpression(BinaryOperator.MINUS, instr, new Literal(ValueKind.NUMBER, "1"));
         }
      }

      return super.rewrite(expression);
   }

   @Override
   protected ColumnDefinition rewrite(ColumnDefinition column) throws Exception {
      // Collation is blanked in place, which changes the caller's column definition.
      if (!this.allowEmptyStrings && !StringUtil.isNullOrEmpty(column.collation)) {
         column.collation = "";
      }

      // The match ignores case, so a BIT column with default TRUE gets 1; any other default is
      // left as it is.
      if (!StringUtil.isNullOrEmpty(column.dataType) && StringUtil.equalsIgnoreCase(column.dataType, "bit")) {
         if (StringUtil.equalsIgnoreCase(column.defaultValue, "true")) {
            column.defaultValue = "1";
         } else if (StringUtil.equalsIgnoreCase(column.defaultValue, "false")) {
            column.defaultValue = "0";
         }
      }

      return super.rewrite(column);
   }
}
