/*
 * Prepares OAuth settings for a request. applyConnectionDefaults fills blank keys of a config row
 * from the registry's _connection row, and may store a case-sensitive parameter map on the
 * context. mergeOAuthParams adds extra and scope parameters to a request. createOAuthRequest
 * builds the request parameters and uses that stored map when the connection allows it, so
 * applyConnectionDefaults has to run first for that path. The two boolean helpers read switches
 * from the context text, and setOAuthParam writes one parameter whose key depends on one of those
 * switches.
 */
package ZenteVan;

public class OAuthHelper {

    /**
     * Defaults to true, unlike the alphanumeric-names switch below, which defaults to false.
     */
    public static boolean isPushExtraOAuthParams(ExecutionContext4 context) throws SqlException {
        String pushExtraParams =  context.getText("PushExtraOAuthParams");
        return StringUtil.toBoolean(pushExtraParams, true);
    }


    public static boolean isExtraOAuthParamAlphanumericNames(ExecutionContext4 context) throws SqlException {
        String alphanumNames = context.getText("ExtraOAuthParamAlphanumericNames");
        return StringUtil.toBoolean(alphanumNames, false);
    }


    public static void applyConnectionDefaults(ExecutionContext4 context, InsertedRow config) throws SqlException {
        // The language.service attribute must hold a ServiceRegistry: any other type fails the
        // cast, and null fails on the resolve call.
        ServiceRegistry registry = (ServiceRegistry) context.getAttribute("language.service");
        InsertedRow connSettings = registry.resolve("_connection");
        // Without a _connection row the config is left untouched and does not even get the
        // OAuthVersion default.
        if(connSettings == null) {
            return;
        }
        // Copied unconditionally, so the connection row's value replaces any connectionobject
        // already in config, even when the connection's value is blank.
        config.setProperty("connectionobject", connSettings.getProperty("connectionobject"));
        // The config value wins, then the connection value, then 1.0. Each key copied below
        // follows the same first-non-blank rule, without the fallback.
        if (StringUtil.isBlank(config.getProperty("OAuthVersion")) && 
            !StringUtil.isBlank(connSettings.getProperty("OAuthVersion"))) {
            config.setProperty("OAuthVersion", connSettings.getProperty("OAuthVersion"));
        } else if (StringUtil.isBlank(config.getProperty("OAuthVersion"))) {
            config.setProperty("OAuthVersion", "1.0");
        }
        if (StringUtil.isBlank(config.getProperty("OAuthAccessToken")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthAccessToken"))) {
            config.setProperty("OAuthAccessToken", connSettings.getProperty("OAuthAccessToken"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthRefreshToken")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthRefreshToken"))) {
            config.setProperty("OAuthRefreshToken", connSettings.getProperty("OAuthRefreshToken"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthAccessTokenSecret")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthAccessTokenSecret"))) {
            config.setProperty("OAuthAccessTokenSecret", connSettings.getProperty("OAuthAccessTokenSecret"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthClientId")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthClientId"))) {
            config.setProperty("OAuthClientId", connSettings.getProperty("OAuthClientId"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthClientSecret")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthClientSecret"))) {
            config.setProperty("OAuthClientSecret", connSettings.getProperty("OAuthClientSecret"));
        }
        if (StringUtil.isBlank(config.getProperty("CallbackUrl")) &&
            !StringUtil.isBlank(connSettings.getProperty("CallbackUrl"))) {
            config.setProperty("CallbackUrl", connSettings.getProperty("CallbackUrl"));
        }

        // The one key whose name differs between the rows: the connection's
        // OAuthIncludeCallbackURL fills config's IncludeCallbackURL.
        if (StringUtil.isBlank(config.getProperty("IncludeCallbackURL")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthIncludeCallbackURL"))) {
            config.setProperty("IncludeCallbackURL", connSettings.getProperty("OAuthIncludeCallbackURL"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthAuthorizationUrl")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthAuthorizationUrl"))) {
            config.setProperty("OAuthAuthorizationUrl", connSettings.getProperty("OAuthAuthorizationUrl"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthAccessTokenUrl")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthAccessTokenUrl"))) {
            config.setProperty("OAuthAccessTokenUrl", connSettings.getProperty("OAuthAccessTokenUrl"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthRefreshTokenUrl")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthRefreshTokenUrl"))) {
            config.setProperty("OAuthRefreshTokenUrl", connSettings.getProperty("OAuthRefreshTokenUrl"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthRequestTokenUrl")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthRequestTokenUrl"))) {
            config.setProperty("OAuthRequestTokenUrl", connSettings.getProperty("OAuthRequestTokenUrl"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTAudience")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTAudience"))) {
            config.setProperty("OAuthJWTAudience", connSettings.getProperty("OAuthJWTAudience"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTIssuer")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTIssuer"))) {
            config.setProperty("OAuthJWTIssuer", connSettings.getProperty("OAuthJWTIssuer"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTSubject")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTSubject"))) {
            config.setProperty("OAuthJWTSubject", connSettings.getProperty("OAuthJWTSubject"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTValidityTime")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTValidityTime"))) {
            config.setProperty("OAuthJWTValidityTime", connSettings.getProperty("OAuthJWTValidityTime"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTCert")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTCert"))) {
            config.setProperty("OAuthJWTCert", connSettings.getProperty("OAuthJWTCert"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTCertType")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTCertType"))) {
            config.setProperty("OAuthJWTCertType", connSettings.getProperty("OAuthJWTCertType"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTCertPassword")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTCertPassword"))) {
            config.setProperty("OAuthJWTCertPassword", connSettings.getProperty("OAuthJWTCertPassword"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTCertSubject")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTCertSubject"))) {
            config.setProperty("OAuthJWTCertSubject", connSettings.getProperty("OAuthJWTCertSubject"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTEncryption")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTEncryption"))) {
            config.setProperty("OAuthJWTEncryption", connSettings.getProperty("OAuthJWTEncryption"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTHeaders")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTHeaders"))) {
            config.setProperty("OAuthJWTHeaders", connSettings.getProperty("OAuthJWTHeaders"));
        }
        if (StringUtil.isBlank(config.getProperty("OAuthJWTEncryptionKey")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthJWTEncryptionKey"))) {
            config.setProperty("OAuthJWTEncryptionKey", connSettings.getProperty("OAuthJWTEncryptionKey"));
        }
        if (StringUtil.isBlank(config.getProperty("Scope")) &&
            !StringUtil.isBlank(connSettings.getProperty("Scope"))) {
            config.setProperty("Scope", connSettings.getProperty("Scope"));
        }

        if (StringUtil.isBlank(config.getProperty("PKCEVerifier")) &&
            !StringUtil.isBlank(connSettings.getProperty("PKCEVerifier"))) {
            config.setProperty("PKCEVerifier", connSettings.getProperty("PKCEVerifier"));
        }

        // OAuthParams is a comma-separated list of name=value pairs, each cut at its first equals
        // sign: a=1,b=x=y gives a with 1 and b with x=y. A pair with no equals sign, or one ending
        // with it, throws, while =v gives an empty name.
        if (!StringUtil.isBlank(connSettings.getProperty("OAuthParams"))) {
            // Collects the config's existing prefixed parameters; only the case-sensitive path
            // adds to this map and stores it on the context afterwards.
            java.util.Hashtable configParams = StringUtil.getParamsByPrefix(config, "OAuthParam:*");
            if(configParams == null)
                configParams = new java.util.Hashtable();
            String[] oauthParams = StringUtil.split(connSettings.getProperty("OAuthParams"), ",");
            for (int i=0; i<oauthParams.length; i++) {
                if (oauthParams[i].indexOf("=") == -1 || oauthParams[i].indexOf("=") == oauthParams[i].length()-1) {
                    throw new SqlException("OAuthConnection", "Invalid OAuth parameter. Use the syntax paramname=value.");
                }
                String oauthParamStr = oauthParams[i];
                String param = oauthParamStr.substring(0, oauthParams[i].indexOf("="));
                String val = oauthParamStr.substring(oauthParams[i].indexOf("=") + 1, oauthParams[i].length());

                // A pair is used only when config has no non-blank OAuthParam value of that name,
                // so explicit config parameters win over the connection list.
                if (StringUtil.isBlank(config.getProperty("OAuthParam:" + param))) {
                    // With SupportCaseSensitiveOAuthParams set, pairs go into the map rather than
                    // into config properties.
                    if (StringUtil.toBoolean(connSettings.getProperty("SupportCaseSensitiveOAuthParams"), false)) {
                        configParams.put(param, val);
                    } else {
                        config.setProperty("OAuthParam:" + param, val);
                    }
                }
            }

            if (StringUtil.toBoolean(connSettings.getProperty("SupportCaseSensitiveOAuthParams"), false)) {
                // createOAuthRequest reads this map back under the same attribute name.
                context.setAttribute("caseSensitiveOAuthParams", configParams);
            }
        }

        String grantType = config.getProperty("GrantType");
        String authScheme = connSettings.getProperty("AuthScheme");
        // UsePKCE is forced to true for these two schemes, overriding any config value.
        if( StringUtil.contains(new String[]{"AzureADPKCE","OAuthPKCE"}, authScheme ) ) {
            config.setProperty("UsePKCE", "true");
        }

            
        // GrantType is derived only when config leaves it blank. Scheme OAuthClient in any case
        // gives CLIENT, OAuthPassword gives PASSWORD, and otherwise the connection's
        // OAuthGrantType is upper-cased, so client_credentials becomes CLIENT_CREDENTIALS. If none
        // of these applies, GrantType stays blank.
        if (StringUtil.isBlank(grantType)) {
            if (StringUtil.equalsIgnoreCase(authScheme, "OAuthClient")) {
                config.setProperty("GrantType", "CLIENT");
            } else if (StringUtil.equalsIgnoreCase(authScheme, "OAuthPassword")) {
                config.setProperty("GrantType", "PASSWORD");
            } else if (!StringUtil.isBlank(connSettings.getProperty("OAuthGrantType"))) {
                // Set grant type using the value of the OAuthGrantType connection setting.
                config.setProperty("GrantType", connSettings.getProperty("OAuthGrantType").toUpperCase());
            }
        }

        // Re-read because the block above may just have set it.
        grantType = config.getProperty("GrantType");
        // Only the password grant copies credentials, from the connection's User and Password into
        // config's lower-case user and password keys, and again only into blank keys.
        if (!StringUtil.isBlank(grantType) && grantType.equalsIgnoreCase("PASSWORD")) {
            // If using password grant, copy the user/password information from the connection.
            if (StringUtil.isBlank(config.getProperty("user")) &&
                    !StringUtil.isBlank(connSettings.getProperty("User"))) {
                config.setProperty("user", connSettings.getProperty("User"));
            }
            if (StringUtil.isBlank(config.getProperty("password")) &&
                    !StringUtil.isBlank(connSettings.getProperty("Password"))) {
                config.setProperty("password", connSettings.getProperty("Password"));
            }
        }

        if (StringUtil.isBlank(config.getProperty("otheroptions")) &&
            !StringUtil.isBlank(connSettings.getProperty("OAuthOptions"))) {
            config.setProperty("otheroptions", connSettings.getProperty("OAuthOptions"));
        }

        // Runs last, after every explicit mapping above has been applied to config.
        StringUtil.copyUnset(config, connSettings);
    }


    /**
     * Adds each extra parameter from params whose key the config's prefixed parameters do not
     * already hold, so config values win: extras a=1 and b=2 with config b=9 give a=1 and b=9. It
     * then adds config's scope under the key scope if that key is absent, and the result replaces
     * the request's parameters.
     */
    public static void mergeOAuthParams(OAuthRequestParams params, InsertedRow config) throws SqlException {
        java.util.Hashtable extraParams = params.getParams();

        // Merge any extra OAuth parameters. 
        java.util.Hashtable configParams = StringUtil.getParamsByPrefix(config, "OAuthParam:*");
        java.util.Enumeration e = extraParams.keys();

        while(e.hasMoreElements()) {
            if(configParams == null)
                configParams = new java.util.Hashtable();

            Object key = e.nextElement();
            if (!configParams.containsKey(key)) {
                configParams.put(key, extraParams.get(key));
            }
        }

        String scopeUC = config.getProperty("scope");
        // configParams is still null only when config had no prefixed parameters and there were no
        // extras.
        boolean missingScope = configParams==null || !configParams.containsKey("scope");
        if(!StringUtil.isBlank(scopeUC) && missingScope) {
            if(configParams == null) {
                configParams = new java.util.Hashtable<String, String>();
            }
            configParams.put("scope", scopeUC);
        } 

        // Receives null in the case just described when scope is also blank.
        params.setParams(configParams);
    }
    

    /**
     * With ExtraOAuthParamAlphanumericNames on, the key is the alphanumeric form of the name with
     * no prefix; otherwise it is OAuthParam: followed by the name as given.
     */
    public static void setOAuthParam(ExecutionContext4 context, String paramName, String paramValue)  throws SqlException {
        String key;
        if (isExtraOAuthParamAlphanumericNames(context)) {
            key = StringUtil.toAlphanumeric(paramName);
        } else {
            key = "OAuthParam:" + paramName;
        }
        context.setText(key, paramValue);
    }

    static OAuthRequestParams createOAuthRequest(ExecutionContext4 context, InsertedRow config) throws SqlException {
        OAuthRequestParams params;
        ConnectionSettings2 conn = (ConnectionSettings2)context.readAttribute("connection");
        java.util.Hashtable caseSensitiveParams = (java.util.Hashtable)context.readAttribute("caseSensitiveOAuthParams");

        // The case-sensitive map is used only when the connection enables it and the map is
        // present; otherwise createDefault builds the parameters from config.
        if (conn.getBoolean("SupportCaseSensitiveOAuthParams", false) && caseSensitiveParams != null) {
            params = OAuthRequestParams.create(config, caseSensitiveParams);
        } else {
            params = OAuthRequestParams.createDefault(config);
        }

        return params;
    }
}
