package com.amazon.dynamo.envelop;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in for Amazon S3: a server on 127.0.0.1 at the port of the sk.s3.endpoint setting. S3
 * calls (path-style REST) are kept in memory. It takes only requests signed with the placeholder
 * access key of the credentials asset. (DynamoDB is the served package dynalite: Dynalite.)
 */
public class CloudStandIn
{
	public static final String ACCESS_KEY = "SK-PLACEHOLDER-ACCESS-KEY";

	ServerSocket m_server;

	/** S3 buckets: name to objects by key; an object is its bytes and its user metadata. */
	public Map<String, Map<String, byte[]>> m_buckets = new LinkedHashMap<String, Map<String, byte[]>>();
	public Map<String, Map<String, String>> m_meta = new HashMap<String, Map<String, String>>();

	/** The operations asked, in order ("S3.PUT /bucket/key"). */
	public List<String> m_calls = new ArrayList<String>();

	public CloudStandIn start() throws IOException
	{
		URI uri = URI.create(System.getProperty("sk.s3.endpoint"));
		m_server = new ServerSocket();
		m_server.setReuseAddress(true);
		m_server.bind(new InetSocketAddress("127.0.0.1", uri.getPort()));
		Thread accept = new Thread(() -> {
			while( !m_server.isClosed() )
			{
				try
				{
					final Socket socket = m_server.accept();
					Thread t = new Thread(() -> serve(socket), "cloud stand-in");
					t.setDaemon(true);
					t.start();
				}
				catch( IOException e )
				{
				}
			}
		}, "cloud stand-in accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	/**
	 * One request on the connection, answered and closed. Header names of the answer are sent as
	 * written (the SDK reads ETag and x-amz-meta- so).
	 */
	void serve(Socket socket)
	{
		try
		{
			InputStream is = new BufferedInputStream(socket.getInputStream());
			OutputStream os = socket.getOutputStream();
			Exchange exchange = new Exchange();
			String[] arrLine = readLine(is).split(" ");
			exchange.m_sMethod = arrLine[0];
			URI uri = URI.create(arrLine[1]);
			exchange.m_sPath = uri.getRawPath();
			exchange.m_sQuery = uri.getRawQuery();
			for( String sLine = readLine(is); sLine.length() > 0; sLine = readLine(is) )
				exchange.m_requestHeaders.put(sLine.substring(0, sLine.indexOf(':')).trim(), sLine.substring(sLine.indexOf(':') + 1).trim());
			if( "100-continue".equalsIgnoreCase(exchange.header("Expect")) )
			{
				os.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
				os.flush();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if( "chunked".equalsIgnoreCase(exchange.header("Transfer-Encoding")) )
				for( int n = Integer.parseInt(readLine(is).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(is).split(";")[0].trim(), 16) )
				{
					body.write(readFully(is, n));
					readLine(is);
				}
			else if( exchange.header("Content-Length") != null )
				body.write(readFully(is, Integer.parseInt(exchange.header("Content-Length"))));
			exchange.m_arrBody = body.toByteArray();

			try
			{
				String sAuth = exchange.header("Authorization");
				if( sAuth == null || !sAuth.contains(ACCESS_KEY) )
					s3Error(exchange, 403, "InvalidAccessKeyId", "The access key does not exist.");
				else
					s3(exchange);
			}
			catch( Exception e )
			{
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}

			StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(exchange.m_iStatus).append(" Stand-in\r\n");
			for( Map.Entry<String, String> h : exchange.m_responseHeaders.entrySet() )
				sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			sb.append("Content-Length: ").append(exchange.m_arrAnswer.length).append("\r\nConnection: close\r\n\r\n");
			os.write(sb.toString().getBytes("UTF-8"));
			if( !exchange.m_sMethod.equals("HEAD") )
				os.write(exchange.m_arrAnswer);
			os.flush();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch( IOException e )
			{
			}
		}
	}

	static String readLine(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for( int c = is.read(); c >= 0 && c != '\n'; c = is.read() )
			if( c != '\r' )
				sb.append((char) c);
		return sb.toString();
	}

	static byte[] readFully(InputStream is, int nLen) throws IOException
	{
		byte[] arr = new byte[nLen];
		for( int nRead = 0, n; nRead < nLen; nRead += n )
			if( (n = is.read(arr, nRead, nLen - nRead)) < 0 )
				throw new IOException("short body");
		return arr;
	}

	/** One request and its answer. */
	static class Exchange
	{
		String m_sMethod;
		String m_sPath;
		String m_sQuery;
		Map<String, String> m_requestHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		byte[] m_arrBody;
		int m_iStatus = 200;
		Map<String, String> m_responseHeaders = new LinkedHashMap<String, String>();
		byte[] m_arrAnswer = new byte[0];

		String header(String sName)
		{
			return m_requestHeaders.get(sName);
		}
	}

	public void stop() throws IOException
	{
		m_server.close();
	}

	// ---------------------------------------------------------------- S3

	synchronized void s3(Exchange exchange) throws Exception
	{
		String sMethod = exchange.m_sMethod;
		String sPath = exchange.m_sPath.substring(1);
		String sQuery = exchange.m_sQuery;
		m_calls.add("S3." + sMethod + " /" + sPath + (sQuery != null ? "?" + sQuery : ""));
		int iSlash = sPath.indexOf('/');
		String sBucket = URLDecoder.decode(iSlash < 0 ? sPath : sPath.substring(0, iSlash), "UTF-8");
		String sKey = iSlash < 0 || iSlash == sPath.length() - 1 ? null : URLDecoder.decode(sPath.substring(iSlash + 1), "UTF-8");
		Map<String, byte[]> bucket = m_buckets.get(sBucket);

		if( sKey == null && sMethod.equals("PUT") )
		{
			m_buckets.put(sBucket, new LinkedHashMap<String, byte[]>());
			send(exchange, 200, null, new byte[0]);
			return;
		}
		if( bucket == null )
		{
			s3Error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist");
			return;
		}
		if( sKey == null )
		{
			if( sMethod.equals("HEAD") )
				send(exchange, 200, null, null);
			else if( sQuery != null && sQuery.startsWith("acl") )
				send(exchange, 200, "application/xml", ("<AccessControlPolicy><Owner><ID>stand-in</ID><DisplayName>stand-in</DisplayName></Owner>"
						+ "<AccessControlList></AccessControlList></AccessControlPolicy>").getBytes("UTF-8"));
			else if( sMethod.equals("POST") && sQuery != null && sQuery.startsWith("delete") )
			{
				StringBuilder sb = new StringBuilder("<DeleteResult>");
				String sBody = new String(exchange.m_arrBody, "UTF-8");
				for( String s : sBody.split("<Key>") )
					if( s.contains("</Key>") )
					{
						String k = s.substring(0, s.indexOf("</Key>"));
						bucket.remove(k);
						sb.append("<Deleted><Key>").append(k).append("</Key></Deleted>");
					}
				send(exchange, 200, "application/xml", sb.append("</DeleteResult>").toString().getBytes("UTF-8"));
			}
			else
				send(exchange, 200, "application/xml", list(sBucket, bucket, sQuery).getBytes("UTF-8"));
			return;
		}
		switch( sMethod )
		{
			case "PUT":
				byte[] arr = exchange.m_arrBody;
				bucket.put(sKey, arr);
				Map<String, String> meta = new HashMap<String, String>();
				for( Map.Entry<String, String> h : exchange.m_requestHeaders.entrySet() )
					if( h.getKey().toLowerCase(Locale.ROOT).startsWith("x-amz-meta-") )
						meta.put(h.getKey().substring(11).toLowerCase(Locale.ROOT), h.getValue());
				m_meta.put(sBucket + "/" + sKey, meta);
				exchange.m_responseHeaders.put("ETag", "\"" + md5(arr) + "\"");
				send(exchange, 200, null, new byte[0]);
				break;
			case "GET":
			case "HEAD":
				byte[] data = bucket.get(sKey);
				if( data == null )
				{
					s3Error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
					return;
				}
				exchange.m_responseHeaders.put("ETag", "\"" + md5(data) + "\"");
				exchange.m_responseHeaders.put("Last-Modified", httpDate(new Date()));
				for( Map.Entry<String, String> m : m_meta.get(sBucket + "/" + sKey).entrySet() )
					exchange.m_responseHeaders.put("x-amz-meta-" + m.getKey(), m.getValue());
				send(exchange, 200, "application/octet-stream", data);
				break;
			case "DELETE":
				bucket.remove(sKey);
				send(exchange, 204, null, null);
				break;
			default:
				s3Error(exchange, 405, "MethodNotAllowed", sMethod);
		}
	}

	String list(String sBucket, Map<String, byte[]> bucket, String sQuery) throws Exception
	{
		String sPrefix = "";
		if( sQuery != null )
			for( String s : sQuery.split("&") )
				if( s.startsWith("prefix=") )
					sPrefix = URLDecoder.decode(s.substring(7), "UTF-8");
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder sb = new StringBuilder("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>")
				.append(sBucket).append("</Name><Prefix>").append(sPrefix)
				.append("</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>");
		for( Map.Entry<String, byte[]> e : bucket.entrySet() )
			if( e.getKey().startsWith(sPrefix) )
				sb.append("<Contents><Key>").append(e.getKey()).append("</Key><LastModified>").append(iso.format(new Date()))
						.append("</LastModified><ETag>&quot;").append(md5(e.getValue())).append("&quot;</ETag><Size>")
						.append(e.getValue().length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
		return sb.append("</ListBucketResult>").toString();
	}

	void s3Error(Exchange exchange, int iStatus, String sCode, String sMessage) throws IOException
	{
		send(exchange, iStatus, "application/xml", ("<Error><Code>" + sCode + "</Code><Message>" + sMessage
				+ "</Message><RequestId>stand-in</RequestId></Error>").getBytes("UTF-8"));
	}

	// ---------------------------------------------------------------- HTTP

	static void send(Exchange exchange, int iStatus, String sType, byte[] arrBody)
	{
		exchange.m_iStatus = iStatus;
		if( sType != null )
			exchange.m_responseHeaders.put("Content-Type", sType);
		exchange.m_responseHeaders.put("x-amzn-RequestId", "stand-in");
		exchange.m_arrAnswer = arrBody != null ? arrBody : new byte[0];
	}

	static byte[] read(InputStream is) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] arr = new byte[8192];
		int n;
		while( (n = is.read(arr)) > 0 )
			bos.write(arr, 0, n);
		return bos.toByteArray();
	}

	static String md5(byte[] arr) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for( byte b : MessageDigest.getInstance("MD5").digest(arr) )
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static String httpDate(Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}
}
