/*
 * Resolves an Azure access token according to the "authscheme" setting. For AzureMSI it hands the
 * request row to ManagedIdentityTokenProvider. For the other schemes it fills the shared request
 * row step by step: tenant checks, prompt, client id defaults, a WS-Trust assertion for SAML_1 and
 * certificate JWT fields from addJwtParameters. It then passes the row to AzureAdLogin. A deferred
 * call only starts the flow and returns null; otherwise the first response row's OAuthAccessToken
 * is returned. getAccessToken is the non-deferred entry point and loads AzureAppSettings before
 * delegating.
 */
package ZenteVan;

public class AzureAuthenticator implements Command {

    @Override
    public void execute(ExecutionContext4 ctx) throws SqlException {

    }

    /**
     * If deferred, the access token will not be returned by this function.
     */
    public String authenticate(ExecutionContext4 ctx, AzureAppSettings aadQUtils, InsertedRow reqArgs, Settings iSettings, String resource, boolean deferred) throws SqlException {
        // The scheme is compared case-insensitively throughout, so "azuremsi" also takes the
        // managed identity branch.
        String authscheme = iSettings.getValue("authscheme");
        if (StringUtil.equalsIgnoreCase(authscheme, "AzureMSI")) {
            reqArgs.set("Resource", resource);
            if (deferred) {
                // Deferred mode starts the provider and falls through to the final return of null.
                ctx.enterWith(new ManagedIdentityTokenProvider(), reqArgs);
            } else {
                // Only the first returned row is read; an empty result is treated as failure
                // rather than returning null.
                InsertedRow[] response = ctx.fetchAll(new ManagedIdentityTokenProvider(), reqArgs);
                if (response.length > 0) return response[0].get("OAuthAccessToken");
                throw ExceptionFactory.create(new ErrorInfo2.Builder()
                        .setMessage("Unable to retrieve access token.")
                        .setCategory(ErrorCategory.OAUTH)
                        .setCode(196612)
                        .build());
            }
        } else {
            // Service principal schemes need a tenant; this is checked before any grant type
            // handling, so it fails even when no grant type is set.
            if ((StringUtil.equalsIgnoreCase("AzureServicePrincipal", authscheme) || StringUtil.equalsIgnoreCase("AzureServicePrincipalCert", authscheme))
                    && StringUtil.isNullOrEmpty(iSettings.getValue(AzureAdLogin.AZURE_TENANT))) {
                throw ExceptionFactory.create(new ErrorInfo2.Builder()
                        .setFormattedMessage("When connecting with {0} Authentication, the {1} must be specified!", new Object[]{authscheme, AzureAdLogin.AZURE_TENANT})
                        .setCategory(ErrorCategory.OAUTH)
                        .setCode(196611)
                        .build());
            }
            //Check grant type
            String grantType = reqArgs.get("GrantType");
            // A GrantType already on the request row takes precedence over the OAuthGrantType
            // setting.
            if (StringUtil.isNullOrEmpty(grantType)) grantType = iSettings.getValue("OAuthGrantType");
            // Any grant type other than REFRESH gets a prompt parameter, defaulting to
            // select_account and lowercased, so "Login" is sent as "login".
            if (!StringUtil.equalsIgnoreCase(grantType, "REFRESH")) {
                String prompt = reqArgs.get("prompt");
                if (StringUtil.isNullOrEmpty(prompt)) {
                    prompt = "select_account";
                }
                reqArgs.set("param:prompt", prompt.toLowerCase());
            }
            // A CLIENT grant also needs a tenant, whatever the scheme; the check runs after the
            // prompt has been set.
            if (StringUtil.equalsIgnoreCase(grantType, "CLIENT") && StringUtil.isNullOrEmpty(iSettings.getValue(AzureAdLogin.AZURE_TENANT))) {
                throw ExceptionFactory.create(new ErrorInfo2.Builder()
                        .setFormattedMessage("When using CLIENT OAuthGrantType, the {0} must be specified!", new Object[]{AzureAdLogin.AZURE_TENANT})
                        .setCategory(ErrorCategory.OAUTH)
                        .setCode(196611)
                        .build());
            }

            AzureAdLogin aadLoginUtils = new AzureAdLogin(resource, reqArgs);

            // CLIENT, SAML_1 and password grants do not take the app's client id and secret. Every
            // other grant type, including an empty one, falls to the else branch.
            if (!StringUtil.isNullOrEmpty(grantType)
                    && (StringUtil.equalsIgnoreCase(grantType, "CLIENT")
                    || StringUtil.equalsIgnoreCase(grantType, "SAML_1")
                    || StringUtil.equalsIgnoreCase(grantType, "password"))
            ) {
                if (StringUtil.equalsIgnoreCase(grantType, "SAML_1")
                        || StringUtil.equalsIgnoreCase(grantType, "password")
                        ) {
                    // The default client id is used only when neither the request row nor the
                    // settings supply one.
                    if (StringUtil.isNullOrEmpty(reqArgs.get("oauthclientid")) && StringUtil.isNullOrEmpty(iSettings.getValue("oauthclientid"))) {
                        reqArgs.set("oauthclientid", aadQUtils.getDefaultClientId());
                    }
                }
            } else {
                aadLoginUtils.clientId = aadQUtils.getClientId();
                aadLoginUtils.clientSecret = aadQUtils.getClientSecret();
            }

            // The first key is parsed with the second key's value as its fallback, which in turn
            // falls back to false.
            aadLoginUtils.useCallback = StringUtil.parseBoolean(reqArgs.get("iscdataapp"),
                    StringUtil.parseBoolean(reqArgs.get("UseCDataCallback"),
                            false));


            // For SAML_1, user and password come from the settings only where the request row has
            // none. The row is then passed as both arguments to obtain the assertion.
            if (StringUtil.equalsIgnoreCase(grantType, "SAML_1")) {
                if (StringUtil.isNullOrEmpty(reqArgs.get("user")) && !StringUtil.isNullOrEmpty(iSettings.getValue("user"))) {
                    reqArgs.set("user", iSettings.getValue("user"));
                }
                if (StringUtil.isNullOrEmpty(reqArgs.get("password")) && !StringUtil.isNullOrEmpty(iSettings.getValue("password"))) {
                    reqArgs.set("password", iSettings.getValue("password"));
                }
                String assertion = WsTrustClient.getAssertion(
                        reqArgs,
                        reqArgs,
                        iSettings.getSettings()
                );
                if (StringUtil.isNullOrEmpty(assertion)) {
                    throw ExceptionFactory.create(new ErrorInfo2.Builder()
                            .setMessage("Failed to get ws-trust assertion.")
                            .setCategory(ErrorCategory.OAUTH)
                            .setCode(196612)
                            .build());
                }
                // The assertion is encoded before it is stored as the verifier, and only a
                // non-empty assertion gets this far.
                assertion = StringUtil.encode(assertion);
                reqArgs.set("verifier", assertion);
            }

            // The JWT time settings are copied for every scheme; addJwtParameters reads
            // OAuthJWTNotBeforeTime back from the row in test mode.
            reqArgs.set("OAuthJWTNotBeforeTime", iSettings.getValue("OAuthJWTNotBeforeTime"));
            reqArgs.set("OAuthJWTIssuedAt", iSettings.getValue("OAuthJWTIssuedAt"));
            reqArgs.set("OAuthJWTExpiration", iSettings.getValue("OAuthJWTExpiration"));

            // OAUTHJWT and AzureServicePrincipalCert always add the certificate JWT fields. The
            // listed schemes add them only when oauthjwtcert is set, so an AzureAd connection
            // without a certificate skips this step.
            if (StringUtil.equalsIgnoreCase(authscheme, "OAUTHJWT")
                    || StringUtil.equalsIgnoreCase(authscheme, "AzureServicePrincipalCert")
                    || ((StringUtil.containsIgnoreCase(new String[]{"AzureServicePrincipal", "AzureAd", "oauth", "auto", "AzureADOpenID"}, authscheme)
                            && !StringUtil.isNullOrEmpty(iSettings.getValue("oauthjwtcert"))))
                    ) {
                //Check required parameters and set arguments.
                addJwtParameters(iSettings
                        .getSettings(), reqArgs);
            }
            if (deferred) {
                aadLoginUtils.beginAuthorization(ctx, reqArgs);
            } else {
                // The settings are applied to the login object before the token request so that
                // the request uses them.
                aadLoginUtils.applySettings(iSettings);
                InsertedRow[] response = aadLoginUtils.requestToken(ctx, reqArgs);
                if (response.length > 0) return response[0].get("OAuthAccessToken");
                throw ExceptionFactory.create(new ErrorInfo2.Builder()
                        .setMessage("Unable to retrieve access token.")
                        .setCategory(ErrorCategory.OAUTH)
                        .setCode(196612)
                        .build());
            }
        }
        // Reached only in deferred mode, for either scheme branch.
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * A fresh request row is created for each call, so no arguments carry over between calls; the
     * resource comes from the AzureResource setting.
     */
    public String getAccessToken(Settings settings, ExecutionContext4 ctx) throws SqlException {
        InsertedRow reqArgs = ctx.newValue();
        AzureAppSettings aadQUtils = new AzureAppSettings();
        aadQUtils.load(ctx, reqArgs, settings);
        return authenticate(
                ctx,
                aadQUtils,
                reqArgs,
                settings,
                settings.getValue("AzureResource"),
                false
        );
    }

    /**
     * Driver uses the "x5t" header.
     */
    private static void addJwtParameters(TableMetadataSource props, InsertedRow reqArgs) throws SqlException {
        // The issuer falls back to the client id, and the chosen value is used as sub claim, jwt
        // issuer and client_id parameter.
        String clientId = StringUtil.firstNonEmpty(props.quoteIdentifier("OAuthJWTIssuer"), props.quoteIdentifier("oauthclientid"));
        String authscheme = props.quoteIdentifier("authscheme");

        //HTTP test file mode or test file generation?
        boolean isTest = !StringUtil.isNullOrEmpty(props.quoteIdentifier("HTTPTestFile"))
                || !StringUtil.isNullOrEmpty(props.quoteIdentifier("GenerateHTTPTestFile"));

        //Add params for the JWT builder...
        reqArgs.set("jwt_signature_algorithm", "RS256");
        // The x5t header is filled with the certificate thumbprint.
        reqArgs.set("jwt_extraHeaderParams", "x5t");
        reqArgs.set("jwt_extraHeaderParamsValue", AzureAppSettings.getCertificateThumbprint(props));
        // Outside test mode, nbf is the current epoch seconds as a string.
        String nbf = isTest ? reqArgs.get("OAuthJWTNotBeforeTime") : (DateTimeValue.now().toEpochSeconds() + "");
        // Claim names and values are paired by index: 0 is nbf, 1 is jti and 2 is sub.
        reqArgs.setAt("jwt_extraClaimParams", "nbf", 0);
        reqArgs.setAt("jwt_extraClaimParamsValue", nbf, 0);
        String jti = isTest ? ("offline-test-guid") : StringUtil.newGuid();
        reqArgs.setAt("jwt_extraClaimParams", "jti", 1);
        reqArgs.setAt("jwt_extraClaimParamsValue", jti, 1);
        reqArgs.setAt("jwt_extraClaimParams", "sub", 2);
        reqArgs.setAt("jwt_extraClaimParamsValue", clientId, 2);
        reqArgs.set("jwt_assertion_name", "client_assertion");
        // Without OAuthJWTSubject the subject filter is "*".
        reqArgs.set("jwt_cert_subject", StringUtil.firstNonEmpty(props.quoteIdentifier("OAuthJWTSubject"), "*"));
        reqArgs.set("jwt_issuer", clientId);
        reqArgs.set("param:client_id", clientId);
        reqArgs.set("param:client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
        // The grant type is resolved again here: the row value first, then the oauthgranttype
        // setting.
        String grantType = StringUtil.firstNonEmpty(reqArgs.get("GrantType"), props.quoteIdentifier("oauthgranttype"));
        // A CLIENT grant or one of the three listed schemes selects client_credentials. CODE or
        // the AzureAD scheme throws. Any other combination leaves grant_type unset.
        if (StringUtil.equalsIgnoreCase(grantType, "CLIENT") ||
                StringUtil.containsIgnoreCase(
                        new String[]{
                                "AzureServicePrincipal",
                                "AzureServicePrincipalCert",
                                "OAuthJWT"
                        },
                        authscheme
                )) {
            reqArgs.set("param:grant_type", "client_credentials");
        } else if (StringUtil.equalsIgnoreCase(grantType, "CODE")
                || StringUtil.equalsIgnoreCase(authscheme, "AzureAD")
        ) {
            throw ExceptionFactory.create(new ErrorInfo2.Builder()
                    .setMessage("Azure AD certificate authentication is not supported for Authorization Code grant type. Set AuthScheme to AzureServicePrincipalCert to use certificate authentication with the Client Credentials grant type.")
                    .setCategory(ErrorCategory.OAUTH)
                    .setCode(327683)
                    .build());
        }

        // The tenant is required here as well. The audience uses the token endpoint for
        // AzureEnvironment (GLOBAL by default) and the tenant; OAuthEndpointVersion "2.0" selects
        // version 2, and any other value, including none, selects 1.
        String tenant = props.quoteIdentifier(AzureAdLogin.AZURE_TENANT);
        if (StringUtil.isNullOrEmpty(tenant)) {
            throw ExceptionFactory.create(new ErrorInfo2.Builder()
                    .setMessage("When connecting with Azure AD Certificate Authentication, the AzureTenant must be specified!")
                    .setCategory(ErrorCategory.OAUTH)
                    .setCode(196611)
                    .build());
        }

        //The audience depends on the environment, the tenant and the endpoint version.
        reqArgs.set(
                "jwt_audience",
                AzureEndpoints.getTokenEndpoint(
                        StringUtil.firstNonEmpty(props.quoteIdentifier("AzureEnvironment"), "GLOBAL"),
                        tenant,
                        StringUtil.equalsIgnoreCase(reqArgs.get("OAuthEndpointVersion"), "2.0") ? 2 : 1
                )
        );
    }
}
