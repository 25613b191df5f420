package AndroidBridge.net;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A download is saved under the file name of the response's Content-Disposition, whether the
 * name is quoted or not.
 */
public class FileDownloaderTest {

	@Test
	public void fileNameComesFromContentDisposition() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/quoted", ex -> answer(ex, "attachment; filename=\"pack.zip\""));
		server.createContext("/plain", ex -> answer(ex, "attachment; filename=pack.zip"));
		server.start();
		try {
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("pack.zip", FileDownloader.getFileName(new URL(host + "/quoted").openConnection()));
			assertEquals("pack.zip", FileDownloader.getFileName(new URL(host + "/plain").openConnection()));
		} finally {
			server.stop(0);
		}
	}

	static void answer(HttpExchange ex, String disposition) throws IOException {
		ex.getResponseHeaders().add("Content-Disposition", disposition);
		ex.sendResponseHeaders(200, -1);
		ex.close();
	}
}
