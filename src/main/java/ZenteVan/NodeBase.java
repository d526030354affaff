package ZenteVan;

class NodeBase extends nnb {

}
