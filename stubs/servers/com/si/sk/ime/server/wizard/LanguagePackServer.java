package com.si.sk.ime.server.wizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

import com.si.sk.ime.server.UrgentSharedData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the file storage of the language packs on 127.0.0.1 (sign-in, folder listing with the pack's
 * MD5, download), named to the installer by the setting "sk.files.host"; and the languages list
 * as the grants server sends it.
 */
class LanguagePackServer {
	static final String PACK_ID = "fi7001";

	HttpServer m_Server;
	byte[] m_Pack;
	/** The MD5 the listing gives for the pack; null: the pack's own. */
	String m_sListedMD5;
	/** Set: the download sends a tenth of the pack, then waits for it. */
	CountDownLatch m_Hold;

	/** A pack of one language folder, as it lands in the content folder. */
	LanguagePackServer(String folder, String id, String title) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry(folder + "/passport.xml"));
		out.write(("<passport><id>" + id + "</id><specifics>" + title + "</specifics></passport>").getBytes("UTF-8"));
		out.closeEntry();
		// stored, not deflated, and big enough to arrive in more than one read
		ZipEntry filler = new ZipEntry(folder + "/words.dat");
		byte[] words = new byte[150000];
		filler.setMethod(ZipEntry.STORED);
		filler.setSize(words.length);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(words);
		filler.setCrc(crc.getValue());
		out.putNextEntry(filler);
		out.write(words);
		out.closeEntry();
		out.close();
		m_Pack = zip.toByteArray();

		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_Server.createContext("/rest/getAuthID.aspx", ex -> answer(ex, "token-1".getBytes()));
		m_Server.createContext("/rest/folder.aspx", ex -> answer(ex,
				("fo1|x~" + PACK_ID + "|a|b|c|d|pack.zip|" + m_Pack.length + "|e|f|g|h|2014-01-01|i|" + listedMD5()).getBytes()));
		m_Server.createContext("/rest/download.aspx", this::download);
		// the downloader asks twice at once: once for the file's name, once for its bytes
		m_Server.setExecutor(Executors.newCachedThreadPool());
		m_Server.start();
		System.setProperty("sk.files.host", "http://127.0.0.1:" + m_Server.getAddress().getPort());
	}

	String listedMD5() throws IOException {
		try {
			return m_sListedMD5 != null ? m_sListedMD5
					: String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(m_Pack)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	void answer(HttpExchange ex, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "text/plain");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	void download(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/zip");
		ex.sendResponseHeaders(200, m_Pack.length);
		OutputStream out = ex.getResponseBody();
		try {
			if (m_Hold != null) {
				int first = m_Pack.length / 10;
				out.write(m_Pack, 0, first);
				out.flush();
				m_Hold.await(20, TimeUnit.SECONDS);
				out.write(m_Pack, first, m_Pack.length - first);
			} else {
				out.write(m_Pack);
			}
			out.close();
		} catch (Exception e) {
			// the client went away
		}
		ex.close();
	}

	/** The grants server's list of the languages there are to install, given to its receiver. */
	static void listLanguages(String xmlLanguages) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		String message = "<body><span id=\"languages\">" + xmlLanguages + "</span></body>";
		f.newSAXParser().parse(new ByteArrayInputStream(message.getBytes("UTF-8")),
				UrgentSharedData.GRANTS.sm_oWebGrantsController.getReceiver());
	}

	void stop() {
		m_Server.stop(0);
	}
}
