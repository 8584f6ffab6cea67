// Stand-in for the tariff server: serves the catalogue file stubs/tariffserver/trfdb at
// http://127.0.0.1:80/ext/wrlmon/tariffs/ (the app's tariffs.example, mapped by the hosts file).
package com.norvolin.wirelessmonitor.tariffserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TariffServer {

	private final HttpServer server;

	public TariffServer() throws IOException {
		final byte[] catalogue = Files.readAllBytes(Paths.get("stubs/tariffserver/trfdb"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ext/wrlmon/tariffs/", exchange -> {
			exchange.sendResponseHeaders(200, catalogue.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(catalogue);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new TariffServer();
	}
}
