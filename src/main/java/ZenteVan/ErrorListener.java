package ZenteVan;

/**
 * Used by components to handle errors.
 */
public interface ErrorListener {

    /**
     * Called with an error code and error message.
     *
     * @param code Error code.
     */
    void onError(int code, String message);

}
