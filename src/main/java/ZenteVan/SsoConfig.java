/*
 * Resolves single sign-on settings by first parsing the SSOProperties setting into a
 * case-insensitive map. Lookups are answered from that map and, when asked, fall back to the
 * underlying Settings and finally to a default. The getters for user, password, login URL and
 * provider type each try several alias keys in order and take the first non-empty value.
 */
package ZenteVan;

import java.util.TreeMap;

public class SsoConfig {

    private final Settings source;
    /**
     * Case-insensitive ordering makes keys such as idpurl and IdpUrl share one entry.
     */
    private final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public SsoConfig(Settings source) throws SqlException {
        try {
            this.source = source;
            String ssoProperties = source.getValue("SSOProperties");
            if (!StringUtil.isNullOrEmpty(ssoProperties)) {
                PropertyParser parser = new PropertyParser(ssoProperties);
                PropertyEntry entry;

                while ((entry = parser.next()) != null) {
                    // The first occurrence of a name wins; later duplicates and entries with a
                    // null name are ignored.
                    if (entry.name != null && !properties.containsKey(entry.name)) {
                        // Every run of whitespace is removed from the value, so "a b" is stored as
                        // "ab"; a null value is stored as an empty string.
                        String value = StringUtil.replaceAll(entry.value == null ? "" : entry.value, "\\s+", "");
                        properties.put(entry.name, value);
                    }
                }
            }
        } catch (Exception e) {
            // Any parsing failure leaves the constructor as the exception built by
            // ExceptionFactory.wrap.
            throw ExceptionFactory.wrap((Throwable) e);
        }
    }

    public String getFirstValue(String[] keys) {
        return getFirstValueOrDefault(keys, null, false);
    }

    /**
     * Empty values count as missing, so key order decides the result, and defaultValue comes back
     * only when every key yields nothing.
     */
    public String getFirstValueOrDefault(String[] keys, String defaultValue, boolean lookInSource) {
        for (String key : keys) {
            String value = getValue(key, lookInSource);
            if (!StringUtil.isNullOrEmpty(value)) {
                return value;
            }
        }
        return defaultValue;
    }

    public String getValue(String key, boolean lookInSource) {
        return lookupValue(key, null, lookInSource);
    }

    public String getValueOrDefault(String key, String defaultValue) {
        return lookupValue(key, defaultValue, false);
    }

    public String lookupValue(String key, String defaultValue, boolean lookInSource) {
        // An empty parsed entry does not hide the source value; the lookup falls through to it.
        if (properties.containsKey(key) && !StringUtil.isNullOrEmpty(properties.get(key))) {
            return properties.get(key);
        } else if (lookInSource && !StringUtil.isNullOrEmpty(source.getValue(key))) {
            return source.getValue(key);
        } else {
            return defaultValue;
        }
    }

    public String getMfaPassCode() {
        // Checks the source as well and returns an empty string rather than null when nothing is
        // found.
        return lookupValue("MFAPassCode", "", true);
    }

    public boolean isRememberDevice() throws SqlException {
        // True is passed as the fallback for toBoolean when neither the properties nor the source
        // supply a value.
        return StringUtil.toBoolean(getValue("MFARememberDevice", true), true);
    }

    public String getIdpType() throws SqlException {
        String type = null;
        String[] keys = {"IdpName", "IdProvider", "SSOProvider", "IdPType"};
        for (String key : keys) {
            // SSOProvider may only apply for "Use SSO" case
            if ("SSOProvider".equals(key) && !StringUtil.toBoolean(source.getValue("usesso"), false)) {
                continue;
            }
            String providerValue = getValue(key, true);
            if (!StringUtil.isNullOrEmpty(providerValue)) {
                type = providerValue;
                break;
            }
        }
        if (StringUtil.isNullOrEmpty(type)) {
            // The source's authscheme is the last fallback and may itself be null.
            type = source.getValue("authscheme");
        }
        return type;
    }

    public String getUserName() {
        String[] keys = {"IdpSystemUserName", "SSOUser", "IdpUser"};
        return getFirstValueOrDefault(keys, source.getValue("user"), true);
    }

    public String getPassword() {
        String[] keys = {"IdpSystemPassword", "SSOPassword", "IdPPassword"};
        return getFirstValueOrDefault(keys, source.getValue("password"), true);
    }

    public String getLoginUrl(SsoProvider providerType) {
        String[] keys;
        // Okta tries its embed-link keys before IdpUrl; every other provider uses only IdpUrl,
        // then the source's SSOLoginUrl.
        if (providerType == SsoProvider.OKTA) {
            keys = new String[]{"OktaAppEmbedLink", "AppEmbedLink", "IdpUrl"};
        } else {
            keys = new String[]{"IdpUrl"};
        }
        return getFirstValueOrDefault(keys, source.getValue("SSOLoginUrl"), true);
    }
}
