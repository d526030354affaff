package ZenteVan;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The authorization of a request to Azure Storage (Blob, Files and ADLS Gen2 REST, made by
 * LoadJobClient, AzureClient and AdlsClient): with the account key, the SharedKey signature
 * (HMAC-SHA256 of the canonical string of the request, as Azure documents it); else the shared
 * access signature (SAS) added to the query of the URL.
 */
final class AzureRequestSigner
{
	/** The REST API version the clients speak. */
	static final String VERSION = "2021-08-06";

	private final ConnectionSettings2 connection;
	private final TreeMap<String, String> options = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private String account;
	private String key;
	private String sas;
	private int timeout;
	private volatile RequestExecution current;

	/** A sender of requests over the transport settings (proxy, firewall, TLS) of the connection. */
	AzureRequestSigner(ConnectionSettings2 connection)
	{
		this.connection = connection;
	}

	void setAccount(String account)
	{
		this.account = account;
	}

	String getAccount()
	{
		return account;
	}

	/** The account key (Base64): requests are signed with SharedKey. */
	void setKey(String key)
	{
		this.key = key;
	}

	/** The shared access signature: added to each URL when no account key is set. */
	void setSas(String sas)
	{
		this.sas = sas;
	}

	/** The timeout of each request in seconds (0: the connection's). */
	void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/** Sets a transport option ("Name=Value") of the requests, or removes it with an empty value. */
	void setOption(String name, String value)
	{
		if (StringUtil.isEmpty(value))
			options.remove(name);
		else
			options.put(name, value);
	}

	String getOption(String name)
	{
		return options.get(name);
	}

	/**
	 * Sends the request (headers as name/value pairs, body maybe null) and returns its finished
	 * execution: the response headers and status, and the body kept, or streamed to the handler
	 * when one is given. An error status fails with an ErrorChainException (code "exception.code").
	 */
	RequestExecution send(String method, String url, List<String[]> headers, byte[] body, ParserCallback handler) throws SqlException
	{
		// a request whose response is kept is sent again after a retryable failure (options MaxRetries, RetryDelay ms)
		int retries = handler == null ? StringUtil.toInt(options.get("MaxRetries"), 0) : 0;
		for (int attempt = 0;; attempt++)
		{
			try
			{
				return sendOnce(method, url, headers, body, handler);
			}
			catch (SqlException e)
			{
				SqlException retryable = ExceptionFactory.findRetryable(e);
				if (retryable == null || attempt >= retries)
					throw e;
				int wait = ExceptionFactory.getRetryAfter(retryable) > 0 ? ExceptionFactory.getRetryAfter(retryable)
						: StringUtil.toInt(options.get("RetryDelay"), 2000);
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException interrupted)
				{
					ResourceScope.restoreInterrupt(interrupted);
					throw ExceptionFactory.wrap(interrupted);
				}
			}
		}
	}

	private RequestExecution sendOnce(String method, String url, List<String[]> headers, byte[] body, ParserCallback handler) throws SqlException
	{
		UploadRequest request = new UploadRequest(null, connection);
		request.setUrl(StringUtil.isEmpty(key) ? withSas(url, sas) : url);
		for (Map.Entry<String, String> e : options.entrySet())
			request.setOption(e.getKey(), e.getValue());
		if (timeout > 0)
			request.setTimeout(timeout);
		if (headers != null)
		{
			for (String[] h : headers)
			{
				if (h[0].equalsIgnoreCase("Content-Type"))
					request.setContentType(h[1]);
				else
					request.addHeader(h[0], h[1]);
			}
		}
		if (body != null)
			request.setBody(body);
		sign(request, method, account, key);
		RequestExecution execution = new RequestExecution(request);
		if (handler != null)
			execution.setHandler(handler);
		current = execution;
		try
		{
			execution.execute(method);
			return execution;
		}
		catch (SqlException e)
		{
			// Azure names the error in x-ms-error-code (BlobNotFound, ShareNotFound, PathNotFound, ...)
			String code = execution.getResponseHeaders().get("x-ms-error-code");
			if (execution.getStatusCode() < 400 || StringUtil.isEmpty(code))
				throw e;
			throw RequestExecution.statusError(execution.getStatusCode(), code + ": " + execution.getStatusText(),
					execution.getResponseText(), execution.getResponseHeaders());
		}
		finally
		{
			current = null;
			execution.close();
		}
	}

	/** Stops the request running now, if any (it fails). */
	void cancel()
	{
		RequestExecution running = current;
		if (running != null)
			running.cancel();
	}

	/** The URL with the shared access signature (a query string, '?' optional) added to its query. */
	static String withSas(String url, String sas)
	{
		if (StringUtil.isEmpty(sas))
			return url;
		String s = sas.startsWith("?") ? sas.substring(1) : sas;
		return url + (url.indexOf('?') < 0 ? "?" : "&") + s;
	}

	/**
	 * Dates the request (x-ms-date), sets its x-ms-version and, when an account key is given,
	 * its SharedKey Authorization for the method, from the request's URL, headers and body.
	 */
	static void sign(UploadRequest request, String method, String account, String key) throws SqlException
	{
		request.setHeader("x-ms-date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
		request.setHeader("x-ms-version", VERSION);
		if (StringUtil.isEmpty(key))
			return;
		String toSign = canonicalString(request, method, account);
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(key.trim()), "HmacSHA256"));
			byte[] signature = mac.doFinal(toSign.getBytes("UTF-8"));
			request.setAuthorization("SharedKey " + account + ":" + Base64.getEncoder().encodeToString(signature));
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}

	/** The string to sign of a SharedKey request (Blob, Queue, File and Data Lake services). */
	static String canonicalString(UploadRequest request, String method, String account) throws SqlException
	{
		TreeMap<String, String> msHeaders = new TreeMap<String, String>();
		for (String[] h : request.getHeaders())
		{
			String name = h[0].toLowerCase();
			if (name.startsWith("x-ms-"))
				msHeaders.put(name, msHeaders.containsKey(name) ? msHeaders.get(name) + "," + h[1].trim() : h[1].trim());
		}
		boolean withBody = request.hasBody();
		String length = "";
		if (withBody && request.getBody() != null && request.getBody().length > 0)
			length = String.valueOf(request.getBody().length);
		StringBuilder sb = new StringBuilder();
		sb.append(method).append('\n');
		sb.append(header(request, "Content-Encoding")).append('\n');
		sb.append(header(request, "Content-Language")).append('\n');
		sb.append(length).append('\n');
		sb.append(header(request, "Content-MD5")).append('\n');
		sb.append(withBody && request.getContentType() != null ? request.getContentType() : "").append('\n');
		sb.append("").append('\n'); // Date: x-ms-date is sent instead
		sb.append(header(request, "If-Modified-Since")).append('\n');
		sb.append(header(request, "If-Match")).append('\n');
		sb.append(header(request, "If-None-Match")).append('\n');
		sb.append(header(request, "If-Unmodified-Since")).append('\n');
		sb.append(header(request, "Range")).append('\n');
		for (Map.Entry<String, String> e : msHeaders.entrySet())
			sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
		sb.append(canonicalResource(request.getUrl(), account));
		return sb.toString();
	}

	private static String header(UploadRequest request, String name)
	{
		for (String[] h : request.getHeaders())
		{
			if (h[0].equalsIgnoreCase(name))
				return h[1];
		}
		return "";
	}

	/** "/account/path" followed by each query parameter, by lower-case name, as "\nname:value1,value2". */
	private static String canonicalResource(String url, String account) throws SqlException
	{
		URI uri = URI.create(url);
		String path = uri.getRawPath();
		StringBuilder sb = new StringBuilder("/").append(account).append(StringUtil.isEmpty(path) ? "/" : path);
		String query = uri.getRawQuery();
		if (StringUtil.isEmpty(query))
			return sb.toString();
		TreeMap<String, List<String>> params = new TreeMap<String, List<String>>();
		try
		{
			for (String part : query.split("&"))
			{
				if (part.length() == 0)
					continue;
				int eq = part.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8").toLowerCase();
				String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
				List<String> values = params.get(name);
				if (values == null)
					params.put(name, values = new ArrayList<String>());
				values.add(value);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw ExceptionFactory.wrap(e);
		}
		for (Map.Entry<String, List<String>> e : params.entrySet())
		{
			Collections.sort(e.getValue());
			sb.append('\n').append(e.getKey()).append(':').append(String.join(",", e.getValue()));
		}
		return sb.toString();
	}
}
