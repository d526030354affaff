package ZenteVan;

/** A request without parameters: connect, reset or add-item calls that take all they need from the object's own state. */
public class EmptyRequest {
}
