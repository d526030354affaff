/*
 * Gathers the settings for certificate-based AWS access from connection properties into an
 * immutable value object. The settings are a certificate, a private key, their passwords, a
 * region, a session duration, three ARN strings and a timestamp. fromConnection is the factory
 * that checks and prepares each value before calling the constructor. The getters return the
 * stored fields unchanged.
 */
package ZenteVan;

public class AwsCredentials {

    private final String certificate;
    private final String certificatePassword;
    private final String privateKey;
    private final String privateKeyPassword;
    private final String region;
    /**
     * Fixed once per instance, so every caller reading it from the same object gets the same
     * moment, even when it was taken from the clock.
     */
    private final DateTimeValue hmacDateTime;
    private final int sessionDuration;
    private final String trustAnchorArn;
    private final String profileArn;
    private final String roleArn;

    /**
     * Stores the values as given with no checks; fromConnection does all validation and file
     * loading.
     */
    public AwsCredentials(String certificate,
                          String certificatePassword,
                          String privateKey,
                          String privateKeyPassword,
                          String region,
                          DateTimeValue dateTime,
                          int sessionDuration,
                          String trustAnchorArn,
                          String profileArn,
                          String roleArn) throws BufferFullException {
        this.certificate = certificate;
        this.certificatePassword = certificatePassword;
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;
        this.region = region;
        this.hmacDateTime = dateTime;
        this.sessionDuration = sessionDuration;
        this.trustAnchorArn = trustAnchorArn;
        this.profileArn = profileArn;
        this.roleArn = roleArn;
    }

    /**
     * Fails fast on a null connection; the certificate and private key are the only required
     * properties.
     */
    public static AwsCredentials fromConnection(ConnectionSettings2 connection) throws SqlException {
        ArgumentCheck.notNull(connection, "connection");

        // Certificate, may be a file we need to read
        String certificate = connection.getProperty("AWSCertificate");
        // An empty certificate is rejected before any file access, and the error names the missing
        // property.
        if (StringUtil.isEmpty(certificate))
            throw ExceptionFactory.create(
                    new ErrorInfo2(
                            ErrorCategory.CORE,
                            327683,
                            "AWSCertificate"));
        // Only the type "PEM_FILE" selects file mode; any other value, or none, treats the
        // property text as the PEM content itself.
        if (StringUtil.isEqual(connection.getProperty("AWSCertificateType"), "PEM_FILE")) {
            try {
                // Up to here certificate holds a file path; after it, it holds the file's
                // contents.
                certificate = StringUtil.readFile(certificate);
            } catch (Exception e) {
                // The assignment above did not complete, so certificate still holds the path
                // quoted in this message.
                throw ExceptionFactory.wrap(e,
                        new ErrorInfo2(
                                ErrorCategory.CORE,
                                327683,
                                "Failed to read certificate from file '" + certificate + "'."));
            }
        }
        else
            certificate = StringUtil.normalizeInline(certificate);

        // Private key, may be a file we need to read
        String privateKey = connection.getProperty("AWSPrivateKey");
        if (StringUtil.isEmpty(privateKey))
            throw ExceptionFactory.create(
                    new ErrorInfo2(
                            ErrorCategory.CORE,
                            327683,
                            "AWSPrivateKey"));
        // The if has no braces, but the try/catch is one statement, so the else below pairs with
        // this if.
        if (StringUtil.isEqual(connection.getProperty("AWSPrivateKeyType"), "PEM_FILE"))
            try {
                privateKey = StringUtil.readFile(privateKey);
            } catch (Exception e) {
                throw ExceptionFactory.wrap(e,
                        new ErrorInfo2(
                                ErrorCategory.CORE,
                                327683,
                                "Failed to read private key from file '" + privateKey + "'."));
            }
        else
            privateKey = StringUtil.normalizeInline(privateKey);

        // Both passwords are optional and passed on unchecked, possibly null or empty.
        String certificatePassword = connection.getProperty("AWSCertificatePassword");
        String privateKeyPassword = connection.getProperty("AWSPrivateKeyPassword");

        // Normalized even when AWSRegion is unset, so RegionUtil decides what an absent region
        // becomes.
        String region = RegionUtil.normalizeRegion(connection.getProperty("AWSRegion"));
        // 3600 is the fallback given to toInt; for example, with AWSSessionDuration unset the
        // duration is 3600.
        int sessionDuration = StringUtil.toInt(connection.getProperty("AWSSessionDuration"), 3600);

        // The three ARNs are optional and are not checked here.
        String trustAnchorArn = connection.getProperty("AWSTrustAnchorARN");
        String profileArn = connection.getProperty("AWSProfileARN");
        String roleArn = connection.getProperty("AWSRoleARN");

        // Use the configured HMAC date time if present, else the current time
        DateTimeValue hmacDateTime;
        // A non-empty HMACDateTime pins the timestamp, for example to reproduce a fixed time;
        // otherwise the current time is used.
        if (!StringUtil.isEmpty(connection.getProperty("HMACDateTime")))
            hmacDateTime = DateTimeValue.parse(connection.getProperty("HMACDateTime"));
        else
            hmacDateTime = DateTimeValue.now();

        return new AwsCredentials(certificate, certificatePassword, privateKey, privateKeyPassword, region, hmacDateTime, sessionDuration, trustAnchorArn, profileArn, roleArn);
    }

    public String getCertificate() {
        return certificate;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public String getRegion() {
        return region;
    }

    public DateTimeValue getHmacDateTime() {
        return hmacDateTime;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public String getTrustAnchorArn() {
        return trustAnchorArn;
    }

    public String getProfileArn() {
        return profileArn;
    }

    public String getRoleArn() {
        return roleArn;
    }
}
