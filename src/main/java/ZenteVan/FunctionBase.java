package ZenteVan;

class FunctionBase extends BlockDefinition {
}
