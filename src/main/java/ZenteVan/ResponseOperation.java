/*
 * Configures an operation node through named attributes and passes response events on to the
 * parent node when that parent is an OperationListener. a(Attribute) returns a property's current
 * value as text when attr.isBare() holds, or sets it from the attribute and then returns an empty
 * string. Names it does not handle go to the base class. The URL and body events reach both the
 * listener and the base class, while status and a(type, names, prefix, nils) reach only the
 * listener.
 */
package ZenteVan;

public class ResponseOperation extends OperationBase {
    private boolean usePrintWriter = true;
    private String responseToFile = "";
    private boolean responseToString = false;
    private String responseHeaders = "";
    private String responseBody = "";
    private String requestFile = "";
    private boolean updateOriginalSoapMessage = false;
    private boolean enabled = false;
    private int responseCode = 0;
    private OperationListener listener = null;

    public ResponseOperation(Object nodeParent, Object nodeSibling) {
        super("AS4Server", nodeParent, nodeSibling);
        // Only a parent of type OperationListener becomes the listener; otherwise listener stays
        // null and every forward below is skipped.
        if (nodeParent instanceof OperationListener) {
            this.listener = (OperationListener) nodeParent;
        }
    }

    @Override // ZenteVan.OperationBase
    protected String a(Attribute attr) throws DriverException {
        if (attr.nameIs("UsePrintWriter")) {
            if (attr.isBare()) {
                return "" + this.usePrintWriter;
            }
            this.usePrintWriter = attr.getBoolean();
        } else if (attr.nameIs("responseToFile")) {
            if (attr.isBare()) {
                return "" + this.responseToFile;
            }
            this.responseToFile = attr.getRawValue();
        } else if (attr.nameIs("responseToString")) {
            if (attr.isBare()) {
                return "" + this.responseToString;
            }
            this.responseToString = attr.getBoolean();
            // Turning responseToString on also calls a(2); setting it false makes no such call.
            if (this.responseToString) {
                a(2);
            }
        } else if (attr.nameIs("responseHeaders")) {
            if (attr.isBare()) {
                return "" + this.responseHeaders;
            }
            this.responseHeaders = attr.getRawValue();
        } else if (attr.nameIs("responseBody")) {
            if (attr.isBare()) {
                return "" + this.responseBody;
            }
            this.responseBody = attr.getRawValue();
        } else if (attr.nameIs("RequestFile")) {
            if (attr.isBare()) {
                return "" + this.requestFile;
            }
            this.requestFile = attr.getRawValue();
        } else if (attr.nameIs("updateOriginalSoapMessage")) {
            if (attr.isBare()) {
                return "" + this.updateOriginalSoapMessage;
            }
            this.updateOriginalSoapMessage = attr.getBoolean();
        } else if (!attr.nameIs("responseCode")) {
            return super.a(attr);
        } else {
            if (attr.isBare()) {
                return "" + this.responseCode;
            }
            this.responseCode = attr.getInt();
        }
        return "";
    }

    @Override // ZenteVan.OperationBase
    protected void ai() {
        super.ai();
        // After the base reset, the inherited fields i and j are set to empty strings.
        this.i = "";
        this.j = "";
    }

    @Override // ZenteVan.OperationBase
    public void b(String url, String context) {
        super.b(url, context);
        // The listener hears the URL only after the base class has handled it, while for body
        // events below it is told first.
        if (this.listener != null) {
            this.listener.a(url, context);
        }
    }

    @Override // ZenteVan.OperationBase
    public void a(String body, String type, String encode, String subtype) {
        if (this.listener != null) {
            this.listener.a(body, type, encode, subtype);
        }
        super.a(body, type, encode, subtype);
    }

    @Override // ZenteVan.OperationBase
    public void a(String body, String type, String encode, byte[] data) {
        if (this.listener != null) {
            this.listener.a(body, type, encode, data);
        }
        super.a(body, type, encode, data);
    }

    @Override // ZenteVan.OperationBase
    public void a(int statusCode, String statusMessage) {
        // Status events go to the listener only and are not passed to the base class.
        if (this.listener != null) {
            this.listener.a(statusCode, statusMessage);
        }
    }

    @Override // ZenteVan.OperationBase
    public void a(String type, String[] names, String prefix, boolean[] nils) {
        if (this.listener != null) {
            this.listener.a(type, names, prefix, nils);
        }
    }

    public void setRequestName(String name) {
        // Sets the request name by calling the inherited B.
        B(name);
    }
}
