package ZenteVan;

// MGF1 mask generation algorithm identifier with SHA-1 as its hash.
class AlgorithmSpec
    extends DerAlgorithmDecoder {

  QueryException params;

  public AlgorithmSpec() {
    params = new QueryException();
    header.oid = "1.2.840.113549.1.1.8";
    algorithmParams = params;
    // The inner SHA-1 identifier is encoded without a parameters field.
    params.algorithmParams.setPresent(false);
    params.header.oid = "1.3.14.3.2.26";
  }
}
