package com.si.sk.ime.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the grants (licence) server: listens on 127.0.0.1 at the address of the
 * sk.grants.url setting and refuses every request (pragma "reject", command stop).
 */
public class RefusingGrantsServer
{
	public static final String MESSAGE = "licence refused";

	HttpServer m_server;

	/** The form fields of each request received. */
	List<Map<String, String>> m_requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public RefusingGrantsServer start() throws IOException
	{
		URL url = new URL(UrgentSharedData.Web_2.GRANTS_MANAGER_URL);
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		m_server.createContext(url.getPath(), exchange -> {
			Map<String, String> fields = new HashMap<String, String>();
			for( String sPair : read(exchange.getRequestBody()).split("&") )
			{
				String[] arr = sPair.split("=", 2);
				if( arr.length == 2 )
					fields.put(URLDecoder.decode(arr[0], "UTF-8"), URLDecoder.decode(arr[1], "UTF-8"));
			}
			fields.put("Expected", exchange.getRequestHeaders().getFirst("Expected"));
			m_requests.add(fields);

			byte[] arrBody = ("<html><body><span id=\"command\">stop</span><span id=\"message\">" + MESSAGE
					+ "</span></body></html>").getBytes("UTF-8");
			exchange.getResponseHeaders().add("Pragma", "reject");
			exchange.sendResponseHeaders(200, arrBody.length);
			OutputStream os = exchange.getResponseBody();
			os.write(arrBody);
			os.close();
		});
		m_server.start();
		return this;
	}

	public void stop()
	{
		m_server.stop(0);
	}

	static String read(InputStream is) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] arr = new byte[4096];
		int n;
		while( (n = is.read(arr)) > 0 )
			bos.write(arr, 0, n);
		return bos.toString("UTF-8");
	}
}
