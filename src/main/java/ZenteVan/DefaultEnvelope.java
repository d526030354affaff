package ZenteVan;

/**
 * The no-argument form passes a null listener to SessionWrapper.
 */
public class DefaultEnvelope extends SessionWrapper {
    public DefaultEnvelope() {
        this(null);
    }

    public DefaultEnvelope(StatusListener message) {
        super(message);
    }
}
