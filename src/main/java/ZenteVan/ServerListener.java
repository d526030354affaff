package ZenteVan;

/**
 * Events every server-side component reports besides its own (see FtpServerEvents,
 * StreamListener): data received for a filter/account/domain, which the listener may
 * cancel by setting cancel[0], and a notice naming the filter it concerns.
 */
public interface ServerListener {

    void onDataReceived(byte[] data, String filterName, String account, String domain, boolean[] cancel);

    void onNotice(String filterName);
}
