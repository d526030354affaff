/*
 * Holds the pieces of one HTTP request, among them scheme, host, method, path, query, fragment,
 * headers and cookie, each in its own ByteQueue, plus a few flags and counters. reset zeroes the
 * scalars and clears each queue, and the constructor calls it. The four getters return the queue
 * contents as strings.
 */
package ZenteVan;

public class RequestState2 implements Cloneable {

    public RequestState2() {
        reset();
    }

    /**
     * The queues are cleared in place rather than replaced, so any object sharing them sees the
     * change.
     */
    public void reset() {
        flag = false;

        timestamp = 0;
        secure = false;
        keepAlive = false;
        retries = 0;
        chunked = false;

        scheme.clear();
        host.clear();
        pathPart.clear();
        method.clear();
        version.clear();
        contentType.clear();
        path.clear();
        query.clear();
        fragment.clear();
        userInfo.clear();
        port.clear();
        realm.clear();
        nonce.clear();
        opaque.clear();
        cookie.clear();
        header.clear();
    }

    public String getMethod() {
        return method.getString();
    }

    public String getPath() {
        return path.getString();
    }

    public String getQuery() {
        return query.getString();
    }

    public String getFragment() {
        return fragment.getString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private ByteQueue opaque = new ByteQueue();
    private ByteQueue nonce = new ByteQueue();
    private ByteQueue realm = new ByteQueue();
    private ByteQueue port = new ByteQueue();
    private ByteQueue userInfo = new ByteQueue();
    private ByteQueue fragment = new ByteQueue();
    private ByteQueue query = new ByteQueue();
    private ByteQueue path = new ByteQueue();
    private ByteQueue contentType = new ByteQueue();
    private ByteQueue version = new ByteQueue();
    private ByteQueue method = new ByteQueue();
    private ByteQueue pathPart = new ByteQueue();
    private ByteQueue host = new ByteQueue();
    private ByteQueue scheme = new ByteQueue();
    private ByteQueue header = new ByteQueue();
    private long timestamp;
    private int retries;
    private ByteQueue cookie = new ByteQueue();
    private boolean secure;
    private boolean keepAlive;
    private boolean chunked;
    private boolean flag;

}
