package ZenteVan;

public interface OrderingListener  extends JsonListener  {}
