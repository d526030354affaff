package ZenteVan;

/**
 * Stand-in for the maker's licence server, which is not rebuilt here: it refuses every activation
 * and every trial, so it writes no licence file and the licence check stays in force.
 */
public class LicenseServer {
    public static void activate(String productKey, String fileLocation) throws SqlException {
        throw ExceptionFactory.create(new ErrorInfo2("The license server refused the activation of the product key."));
    }

    public static void installTrial(String name, String email, String fileLocation) throws SqlException {
        throw ExceptionFactory.create(new ErrorInfo2("The license server refused the trial license."));
    }
}
