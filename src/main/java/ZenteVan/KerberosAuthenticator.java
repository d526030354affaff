/*
 * Logs in to Kerberos through JAAS with a configured Krb5LoginModule and builds a GSS-API security
 * context for a service principal, producing tokens and an optional MIC. The static
 * fetchKerberosToken runs the whole handshake in one call, looping through the subclass's
 * processInitToken until the context is established. getKerberosToken and initAndSign split the
 * same work in two: the first keeps the login and GSS context in fields and stores the first
 * output token, and the second must follow it to feed the peer's reply, compute the MIC and
 * release both. Realm and KDC system properties are set JVM-wide for the login and restored
 * afterwards.
 */
package ZenteVan;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

abstract class KerberosAuthenticator {

	/**
	 * Both OIDs are parsed once at class load; a GSSException leaves them null.
	 */
	private static Oid spnegoOid = null;
	private static Oid kerberosOid = null;
	static {
		try {
			spnegoOid = new Oid("1.3.6.1.5.5.2");
			kerberosOid = new Oid("1.2.840.113554.1.2.2");
		} catch (GSSException e) {
		}
	}

	public Oid getSpnegoOid() {
		return spnegoOid;
	}

	public Oid getKerberosOid() {
		return kerberosOid;
	}

	/**
	 * Receives each token from initSecContext and returns the next input token; returning null
	 * ends the handshake loop in fetchKerberosToken.
	 */
	public abstract byte[] processInitToken(byte[] input);

	/**
	 * Default hook: null means no MIC is computed after the context is established.
	 */
	public byte[] getMessageToProtect() {
		return null;
	}

	public void setMicToken(byte[] value) {
	}

	public void setClientName(String value) {
	}

	/**
	 * Shared between getKerberosToken and initAndSign; initAndSign disposes the context and resets
	 * both to null.
	 */
	private LoginContext loginContext = null;
	private GSSContext gssContext = null;
	/**
	 * First token from getKerberosToken; micToken is filled by initAndSign once the context is
	 * established.
	 */
	private byte[] outToken = null;
	private byte[] micToken = null;

	public abstract void logMessage(String value);

	/**
	 * Completes the full handshake inside the login subject and reports results through the
	 * manager's hooks; any failure is logged and rethrown as DriverException.
	 */
	public static void fetchKerberosToken(KerberosAuthenticator manager, String userName, String domain, String password, String spn, String parameters, String realm,
			String kdc, boolean autoSet) {
		StringBuffer sb = null;
		sb = new StringBuffer();
		sb.append("Starting get Kerberos authentication token.").append("\r\n");
		sb.append("Parameters:").append("\r\n");
		sb.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
		sb.append(", password(len)=\"").append((password == null) ? "null" : password.length() + "").append("\"");
		sb.append(", spn=\"").append(spn).append("\", options=\"").append(parameters).append("\"");
		sb.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
		sb.append(", autoSet=\"").append(autoSet).append("\"");
		manager.logMessage(sb.toString());

		boolean setRealm = false;
		// Prior values are saved so the finally block can put back exactly what was there, or
		// clear a property that was absent.
		String oldRealm = System.getProperty("java.security.krb5.realm");
		boolean setKdc = false;
		String oldKdc = System.getProperty("java.security.krb5.kdc");

		LoginContext loginContext = null;
		Subject subject = null;
		try {
			final String userPrincipal = KerberosAuthenticator.toUserPrincipal(userName);
			manager.logMessage("UserName: " + userPrincipal);
			final HashMap<String, String> options = new HashMap<String, String>();
			// Options are "key=value" pairs separated by ';' and passed to the login module; an
			// entry without '=' is dropped, so "k1=v1;k2" yields only k1.
			String[] pairs = ArrayUtils.split(parameters, ";", true, false);
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = ArrayUtils.split(pairs[i], "=", true, false);
				if (pair.length >= 2) {
					options.put(pair[0], pair[1]);
				}
			}

			try {
				// Reads the default realm and KDC list from the JDK's internal Kerberos config by
				// reflection, only for logging; if that throws, realm and KDC may be derived from
				// the arguments.
				Object config = Class.forName("sun.security.krb5.Config").getMethod("getInstance").invoke(null);
				Object defaultRealm = config.getClass().getMethod("getDefaultRealm").invoke(config);
				manager.logMessage("Realm(config): " + defaultRealm);
				manager.logMessage("KDC(config): " + config.getClass().getMethod("getKDCList", String.class).invoke(config, defaultRealm));
			} catch (Throwable e) {
				if (autoSet) {
					if (ArrayUtils.isEmpty(realm)) {
						if (ArrayUtils.isEmpty(domain)) {
							int index = userPrincipal.lastIndexOf("@");
							if (index >= 0) {
								realm = userPrincipal.substring(index + 1);
							}
						} else {
							realm = domain;
						}
					}

					if (ArrayUtils.isEmpty(kdc)) {
						int index = spn.lastIndexOf("/");
						if (index < 0) {
							index = spn.lastIndexOf("@");
						}
						if (index >= 0) {
							kdc = spn.substring(index + 1);
						}
					}
				}
			}

			// These are JVM-wide properties, so they also affect other Kerberos work running at
			// the same time until restored.
			if (!ArrayUtils.isEmpty(realm)) {
				setRealm = true;
				System.setProperty("java.security.krb5.realm", realm);
				manager.logMessage("Realm: " + realm);
			}
			if (!ArrayUtils.isEmpty(kdc)) {
				setKdc = true;
				System.setProperty("java.security.krb5.kdc", kdc);
				manager.logMessage("KDC: " + kdc);
			}

			if (sb != null) {
				sb.append("Starting login.").append("\r\n");
			}
			// The inline Configuration ignores the requested name and always returns one REQUIRED
			// Krb5LoginModule entry with the parsed options.
			loginContext = new LoginContext(KerberosAuthenticator.class.getName(), null, new CallbackHandler() {
				public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
					for (int i = 0; i < callbacks.length; i++) {
						// The name is supplied only for a non-empty principal; every password
						// callback gets the given password.
						if (callbacks[i] instanceof NameCallback && !ArrayUtils.isEmpty(userPrincipal)) {
							NameCallback nc = (NameCallback) callbacks[i];
							nc.setName(userPrincipal);
						} else if (callbacks[i] instanceof PasswordCallback) {
							PasswordCallback pc = (PasswordCallback) callbacks[i];
							pc.setPassword(password.toCharArray());
						}
					}
				}
			}, new Configuration() {
				public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
					AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
					return new AppConfigurationEntry[] { entry };
				}

				public void refresh() {
				}
			});
			loginContext.login();
			subject = loginContext.getSubject();
			manager.logMessage("Finished login.");

			manager.logMessage("Starting get security context.");

			manager.logMessage("SPN: " + KerberosAuthenticator.toServicePrincipal(spn));
			final GSSManager gssManager = GSSManager.getInstance();
			// The target name is built as a host-based service (HTTP/db01 becomes HTTP@db01) and
			// the context uses the Kerberos mechanism.
			final GSSContext gssContext = gssManager.createContext(
					gssManager.createName(toServicePrincipal(spn), GSSName.NT_HOSTBASED_SERVICE, manager.getSpnegoOid()), manager.getKerberosOid(), null,
					GSSContext.DEFAULT_LIFETIME);
			try {
				// Running under the logged-in subject lets GSS-API use the credentials the login
				// placed in it.
				Subject.doAs(subject, new PrivilegedAction<byte[]>() {
					public byte[] authenticate() {
						try {
							// Integ -- provides per-message
							// integrity(checksum/signature)
							// Conf -- provides per-message confidentiality
							// (message encryption/decryption)

							// set desired context options prior to context
							// establishment
							gssContext.requestMutualAuth(true);// Mutual
							// Authentication
							gssContext.requestConf(true);
							gssContext.requestInteg(true); // Will use
							// integrity later
							gssContext.requestReplayDet(true);
							gssContext.requestSequenceDet(true);

							byte[] token = new byte[0];
							// Starts from an empty token; each output goes through
							// processInitToken and its return value is the next input, until the
							// context is established or the hook returns null.
							while (token != null && !gssContext.isEstablished()) {
								// This is the actual call to initSecContext
								token = manager.processInitToken(gssContext.initSecContext(token, 0, token.length));
							}
							// The client name and MIC are produced only on an established context;
							// if the loop stopped on null first, neither hook is called.
							if (gssContext.isEstablished()) {
								manager.setClientName(gssContext.getSrcName().toString());
								byte[] data = manager.getMessageToProtect();
								if (data != null) {
									// Message Integrity
									byte[] mic = gssContext.getMIC(data, 0, data.length, new MessageProp(0, true));
									manager.setMicToken(mic);
								}
							}
						} catch (GSSException gsse) {
							throw new DriverException(gsse, 0, "Cannot get Kerberos authentication token.");
						}
						return null;
					}

					public byte[] run() {
						return authenticate();
					}
				});
			} finally {
				// Disposed whether or not the handshake succeeded, since this path keeps nothing
				// for later calls.
				gssContext.dispose();
			}
			manager.logMessage("Finished get security context.");
		} catch (Throwable e) {
			manager.logMessage("ERROR: " + e.getMessage());
			throw new DriverException(e, 0, "Cannot get Kerberos authentication token.");
		} finally {
			manager.logMessage("Finished get Kerberos authentication token.");
			// Runs on success and failure alike, so the JVM-wide properties never keep the values
			// set here.
			if (setRealm) {
				if (oldRealm != null) {
					System.setProperty("java.security.krb5.realm", oldRealm);
				} else {
					System.clearProperty("java.security.krb5.realm");
				}
			}
			if (setKdc) {
				if (oldKdc != null) {
					System.setProperty("java.security.krb5.kdc", oldKdc);
				} else {
					System.clearProperty("java.security.krb5.kdc");
				}
			}
		}

	}

	public byte[] getOutToken() {
		return this.outToken;
	}

	public byte[] getMicToken() {
		return micToken;
	}

	/**
	 * Same setup and login as fetchKerberosToken, but runs only the first initSecContext step,
	 * stores its token in outToken, and leaves loginContext and gssContext open for initAndSign.
	 */
	public void getKerberosToken(String userName, String domain, String password, String spn, String parameters, String realm, String kdc, boolean autoSet) {
		StringBuffer sb = null;
		sb = new StringBuffer();
		sb.append("Starting get Kerberos authentication token.").append("\r\n");
		sb.append("Parameters:").append("\r\n");
		sb.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
		sb.append(", password(len)=\"").append((password == null) ? "null" : password.length() + "").append("\"");
		sb.append(", spn=\"").append(spn).append("\", options=\"").append(parameters).append("\"");
		sb.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
		sb.append(", autoSet=\"").append(autoSet).append("\"");
		this.logMessage(sb.toString());

		boolean setRealm = false;
		String oldRealm = System.getProperty("java.security.krb5.realm");
		boolean setKdc = false;
		String oldKdc = System.getProperty("java.security.krb5.kdc");

		Subject subject = null;
		try {
			final String userPrincipal = KerberosAuthenticator.toUserPrincipal(userName);
			this.logMessage("UserName: " + userPrincipal);
			final HashMap<String, String> options = new HashMap<String, String>();
			String[] pairs = ArrayUtils.split(parameters, ";", true, false);
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = ArrayUtils.split(pairs[i], "=", true, false);
				if (pair.length >= 2) {
					options.put(pair[0], pair[1]);
				}
			}

			try {
				Object config = Class.forName("sun.security.krb5.Config").getMethod("getInstance").invoke(null);
				Object defaultRealm = config.getClass().getMethod("getDefaultRealm").invoke(config);
				this.logMessage("Realm(config): " + defaultRealm);
				this.logMessage("KDC(config): " + config.getClass().getMethod("getKDCList", String.class).invoke(config, defaultRealm));
			} catch (Throwable e) {
				if (autoSet) {
					if (ArrayUtils.isEmpty(realm)) {
						if (ArrayUtils.isEmpty(domain)) {
							int index = userPrincipal.lastIndexOf("@");
							if (index >= 0) {
								realm = userPrincipal.substring(index + 1);
							}
						} else {
							realm = domain;
						}
					}

					if (ArrayUtils.isEmpty(kdc)) {
						int index = spn.lastIndexOf("/");
						if (index < 0) {
							index = spn.lastIndexOf("@");
						}
						if (index >= 0) {
							kdc = spn.substring(index + 1);
						}
					}
				}
			}

			if (!ArrayUtils.isEmpty(realm)) {
				setRealm = true;
				System.setProperty("java.security.krb5.realm", realm);
				this.logMessage("Realm: " + realm);
			}
			if (!ArrayUtils.isEmpty(kdc)) {
				setKdc = true;
				System.setProperty("java.security.krb5.kdc", kdc);
				this.logMessage("KDC: " + kdc);
			}

			if (sb != null) {
				sb.append("Starting login.").append("\r\n");
			}
			this.loginContext = new LoginContext(KerberosAuthenticator.class.getName(), null, new CallbackHandler() {
				public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
					for (int i = 0; i < callbacks.length; i++) {
						if (callbacks[i] instanceof NameCallback && !ArrayUtils.isEmpty(userPrincipal)) {
							NameCallback nc = (NameCallback) callbacks[i];
							nc.setName(userPrincipal);
						} else if (callbacks[i] instanceof PasswordCallback) {
							PasswordCallback pc = (PasswordCallback) callbacks[i];
							pc.setPassword(password.toCharArray());
						}
					}
				}
			}, new Configuration() {
				public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
					AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
					return new AppConfigurationEntry[] { entry };
				}

				public void refresh() {
				}
			});
			this.loginContext.login();
			subject = loginContext.getSubject();
			this.logMessage("Finished login.");

			this.logMessage("Starting get security context.");

			this.logMessage("SPN: " + KerberosAuthenticator.toServicePrincipal(spn));
			final GSSManager gssManager = GSSManager.getInstance();
			this.gssContext = gssManager.createContext(
					gssManager.createName(toServicePrincipal(spn), GSSName.NT_HOSTBASED_SERVICE, getSpnegoOid()), getKerberosOid(), null,
					GSSContext.DEFAULT_LIFETIME);
			// The context stays open until initAndSign completes the handshake.
			Subject.doAs(subject, new PrivilegedAction<byte[]>() {
				public byte[] authenticate() {
					try {
						// Integ -- provides per-message
						// integrity(checksum/signature)
						// Conf -- provides per-message confidentiality
						// (message encryption/decryption)

						// set desired context options prior to context
						// establishment
						gssContext.requestMutualAuth(true);// Mutual
						// Authentication
						gssContext.requestConf(true);
						gssContext.requestInteg(true); // Will use
						// integrity later
						gssContext.requestReplayDet(true);
						gssContext.requestSequenceDet(true);

						// The output of this first step is what getOutToken returns to the caller.
						outToken = new byte[0];
						outToken = gssContext.initSecContext(outToken, 0, outToken.length);
					} catch (GSSException gsse) {
						throw new DriverException(gsse, 0, "Cannot get Kerberos authentication token.");
					}
					return null;
				}

				public byte[] run() {
					return authenticate();
				}
			});
			this.logMessage("Finished get security context.");
		} catch (Throwable e) {
			this.logMessage("ERROR: " + e.getMessage());
			throw new DriverException(e, 0, "Cannot get Kerberos authentication token.");
		} finally {
			this.logMessage("Finished get Kerberos authentication token.");
			if (setRealm) {
				if (oldRealm != null) {
					System.setProperty("java.security.krb5.realm", oldRealm);
				} else {
					System.clearProperty("java.security.krb5.realm");
				}
			}
			if (setKdc) {
				if (oldKdc != null) {
					System.setProperty("java.security.krb5.kdc", oldKdc);
				} else {
					System.clearProperty("java.security.krb5.kdc");
				}
			}
		}

	}

	/**
	 * Needs a prior successful getKerberosToken, since it uses the stored login subject and
	 * context; it consumes the peer's reply token and signs message if that establishes the
	 * context.
	 */
	public void initAndSign(byte[] initToken, byte[] message) {
		Subject subject = this.loginContext.getSubject();
		try {
			Subject.doAs(subject, new PrivilegedAction<byte[]>() {
				public byte[] authenticate() {
					try {
						// The token this step returns is not kept; only establishment matters
						// here.
						gssContext.initSecContext(initToken, 0, initToken.length);

						if (gssContext.isEstablished()) {
							// A context that is still not established after this one step leaves
							// micToken unchanged.
							micToken = gssContext.getMIC(message, 0, message.length, new MessageProp(0, true));
						}
					} catch (GSSException gsse) {
						throw new DriverException(gsse, 0, "Cannot get Kerberos authentication token.");
					}
					return null;
				}

				public byte[] run() {
					return authenticate();
				}
			});
		} finally {
			// Disposal and reset happen even on failure, so a second call without a new
			// getKerberosToken has no login or context to use.
			try {
				this.gssContext.dispose();
			} catch (GSSException e) {
			}
			this.gssContext = null;
			this.loginContext = null;
		}
		this.logMessage("Finished get security context.");

	}

	/**
	 * Empty or '@'-containing names pass through; otherwise every '/' becomes '@', so "HTTP/db01"
	 * becomes "HTTP@db01".
	 */
	private static String toServicePrincipal(String spn) {
		if (ArrayUtils.isEmpty(spn)) {
			return spn;
		}

		if (spn.contains("@")) {
			return spn;
		} else {
			if (spn.contains("/")) {
				return spn.replace('/', '@');
			} else {
				return spn;
			}
		}
	}

	private static String toUserPrincipal(String name) {
		if (ArrayUtils.isEmpty(name)) {
			return name;
		}

		if (name.contains("@")) {
			return name;
		} else {
			if (name.contains("/")) {
				int index = name.indexOf("/");
				String domain = name.substring(0, index);
				String user = name.substring(index + 1);
				if (!domain.contains(".")) {
					domain += ".COM";
				}
				return user + "@" + domain;
			} else {
				return name;
			}
		}
	}

}
