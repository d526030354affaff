/*
 * Singleton connection protocol for the "http" scheme. parseUrl turns a connection string into a
 * key-value map. configure copies an access key and a secret key into the config row, preferring
 * the AWS-prefixed parameter name over the plain one through StringUtil.coalesce. createConnection
 * returns an HttpFileAdapter for the session and options.
 */
package ZenteVan;

import java.util.HashMap;

/**
 * Connection protocol over HTTP.
 *
 */
class HttpCredentialsProtocol extends ConnectionBase
{
  public final static HttpCredentialsProtocol INSTANCE = new HttpCredentialsProtocol();

  /**
   * A private constructor. Only INSTANCE can be used.
   */
  private HttpCredentialsProtocol()
  {
    super("http", "http://", false, true, false, false);
    return;
  }

  @Override
  public HashMap<String, String> parseUrl(String parameters)
    throws SqlException
  {
    StringUtil.requireValue(parameters);
    // A new map is built on each call, so callers never share a result.
    HashMap<String, String> pars = new HashMap<String, String>();
    ConnectionStrings.parse(pars, parameters);
    return pars;
  }

  @Override
  public void configure(TableMetadataSource parameters,
    ExecutionContext4 context, InsertedRow config)
    throws SqlException
  {
    String accessKey = StringUtil.coalesce(parameters.quoteIdentifier("AWSAccessKey"), parameters
      .quoteIdentifier("AccessKey"));
    config.set("AccessKey", accessKey);
    String secretKey = StringUtil.coalesce(parameters.quoteIdentifier("AWSSecretKey"), parameters
      .quoteIdentifier("SecretKey"));
    config.set("SecretKey", secretKey);
    return;
  }

  @Override
  protected FileSystemConnection createConnection(ConnectionSession info,
    TransferListener options)
    throws SqlException
  {
    return new HttpFileAdapter(info, options);
  }
}
