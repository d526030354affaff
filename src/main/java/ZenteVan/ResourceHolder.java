/*
 * Runs a close of the held resource, at most once per successful close.
 */
package ZenteVan;

public class ResourceHolder implements ThrowingAction {
    public ManagedResource resource;

    public ResourceHolder(ManagedResource resource) {
        this.resource = resource;
    }

    @Override
    public void execute() throws Exception {
        if (this.resource != null) {
            this.resource.close();
            // The field is cleared only after close returns, so a later execute does nothing,
            // while a throwing close leaves it set.
            this.resource = null;
        }
    }
}
