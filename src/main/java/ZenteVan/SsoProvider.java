package ZenteVan;

/**
 * The single sign-on identity providers whose login URL SsoConfig.getLoginUrl reads from their
 * own SSOProperties names (Okta's app embed link; PingFederate's IdpUrl).
 */
public enum SsoProvider
{
	OKTA,
	PING_FEDERATE
}
