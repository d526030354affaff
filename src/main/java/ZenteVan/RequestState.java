/*
 * Holds the public, mutable fields of one request's state. Strings start empty, the data and extra
 * arrays start empty, hash, key and iv start null, and version starts at -1.
 */
package ZenteVan;

class RequestState {
    public String label = "";
    public ValueList labelSet = new ValueList();
    public byte[] data = new byte[0];
    public int version = -1;
    public byte[] extra = new byte[0];
    public String prefix = "";
    public ValueList prefixSet = new ValueList();
    public byte hash[] = null;
    public String host = "";
    public String path = "";
    public String query = "";
    public String fragment = "";
    public byte key[] = null;
    public byte iv[] = null;
}
