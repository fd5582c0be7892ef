/*
 * Replacement for the IP location service that Utils2 asks for the phone's country
 * (GET /ip_location/locate_in_db?ipAddress=A.B.C.D over HTTPS). It serves on loopback, with the
 * self-signed certificate iplocation.p12 (for 127.0.0.1), and answers from the table
 * iplocation.txt beside it: {"errorCode":"","data":{"country":..,"province":..,"city":..}}, or
 * {"errorCode":"..","failureDetails":".."} for an address that is malformed or not in the table.
 * The manifest meta-data ip_location_url points the app at it.
 */
package com.jallevan.iplocation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class IpLocationServer {

	/** The port of the manifest's ip_location_url. */
	public static final int PORT = 40002;

	private static HttpsServer server;

	private IpLocationServer() {
	}

	/** Starts the service on 127.0.0.1:PORT, once. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] pass = "iplocation".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = IpLocationServer.class.getResourceAsStream("iplocation.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/ip_location/locate_in_db", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = answer(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		});
		s.start();
		server = s;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static String answer(String query) throws IOException {
		String ip = null;
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.startsWith("ipAddress=")) {
					ip = URLDecoder.decode(p.substring(10), "UTF-8");
				}
			}
		}
		long addr = parse(ip);
		if (addr < 0) {
			return failure("400", "invalid ipAddress: " + ip);
		}
		for (String[] row : table()) {
			String[] net = row[0].split("/");
			int bits = Integer.parseInt(net[1]);
			long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
			if ((addr & mask) == (parse(net[0]) & mask)) {
				return "{\"errorCode\":\"\",\"data\":{\"country\":\"" + row[1] + "\",\"province\":\""
						+ row[2] + "\",\"city\":\"" + row[3] + "\"}}";
			}
		}
		return failure("404", "no location for " + ip);
	}

	private static String failure(String code, String details) {
		return "{\"errorCode\":\"" + code + "\",\"failureDetails\":\"" + details.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	/** A dotted IPv4 address as a number, or -1. */
	private static long parse(String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return -1;
		}
		long v = 0;
		for (String part : ip.split("\\.")) {
			int b = Integer.parseInt(part);
			if (b > 255) {
				return -1;
			}
			v = (v << 8) | b;
		}
		return v;
	}

	private static List<String[]> table() throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				IpLocationServer.class.getResourceAsStream("iplocation.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\\|"));
				}
			}
		}
		return rows;
	}
}
