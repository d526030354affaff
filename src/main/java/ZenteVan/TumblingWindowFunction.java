/*
 * Registers a window function named TumblingWindow with WindowFunctionBase, passing 3 as well; b
 * adds nothing to the base behaviour.
 */
package ZenteVan;

class TumblingWindowFunction extends WindowFunctionBase {
    public TumblingWindowFunction(FunctionCall functionCall, ColumnSource2 source) throws Exception {
        super(functionCall, source, 3, "TumblingWindow");
    }

    @Override // ZenteVan.WindowFunctionBase
    protected ColumnDescriptor2 b(Block block) throws Exception {
        return super.b(block);
    }
}
