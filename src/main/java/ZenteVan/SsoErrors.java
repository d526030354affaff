package ZenteVan;

/**
 * The errors of the single sign-on logins (SAML assertions from an identity provider).
 */
public class SsoErrors
{
	/**
	 * An OAUTH error with a message formatted from a pattern with {0}, {1}... placeholders.
	 *
	 * @param code the error code (0 for none)
	 */
	public static SqlException create(int code, String format, Object... args)
	{
		return ExceptionFactory.create(new ErrorInfo2.Builder().setCategory(ErrorCategory.OAUTH).setCode(code)
				.setFormattedMessage(format, args).build());
	}
}
