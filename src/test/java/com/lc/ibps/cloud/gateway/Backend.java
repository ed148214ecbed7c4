/*
 * HTTP server from the JDK, bound to loopback, that answers every request with 200 and the body
 * ok. It records the last request's headers and a request count in public fields that tests read
 * and reset directly. closedAddress gives a loopback port where nothing listens, used to make a
 * route fail.
 */
package com.lc.ibps.cloud.gateway;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Small HTTP backend on loopback that answers "ok" and keeps the headers of the last request.
 */
public class Backend {

	private final HttpServer server;
	public volatile Headers lastHeaders;
	public volatile int requests;

	public Backend() {
		try {
			// Port 0 lets the system pick a free port; address() reads the chosen one back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The "/" context matches every path, so any routed path reaches this handler.
		server.createContext("/", exchange -> {
			lastHeaders = exchange.getRequestHeaders();
			requests++;
			byte[] body = "ok".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public String address() {
		return "localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 stops at once without waiting for open exchanges.
		server.stop(0);
	}

	/** An address on loopback where nothing listens. */
	public static String closedAddress() {
		// The socket binds a free port and is closed by try-with-resources before the address is
		// used, so nothing listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "localhost:" + socket.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
