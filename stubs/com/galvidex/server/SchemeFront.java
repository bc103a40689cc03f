/*
 * Part of the small working replacement of the app's API server for this machine: the app picks
 * http or https for each request itself, against one api_host. This front listens on that one
 * loopback port and hands each connection to the plain or the TLS listener by its first byte (a
 * TLS handshake starts with 0x16). The TLS key is a self-signed one made here with the JDK's
 * keytool; trust(), called by whoever points the app at this server, makes this JVM's https
 * connections trust it.
 */
package com.galvidex.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class SchemeFront {
	private static final char[] PASSWORD = "local-only".toCharArray();

	private final ServerSocket front;
	private final KeyStore keys;
	private final ExecutorService executor;

	SchemeFront(int port, int plainPort, int tlsPort, KeyStore keys, ExecutorService executor) throws IOException {
		this.front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.keys = keys;
		this.executor = executor;
		executor.execute(() -> accept(plainPort, tlsPort));
	}

	int getPort() {
		return front.getLocalPort();
	}

	void close() throws IOException {
		front.close();
	}

	/** The key of every server started in this JVM, so that clients that keep the trust they first took go on trusting it. */
	private static KeyStore made;

	/**
	 * A self-signed key for 127.0.0.1, localhost and the outside services' names (Catalogue), made
	 * once with keytool in a temporary folder.
	 */
	static synchronized KeyStore makeKeys() throws IOException {
		if (made != null) {
			return made;
		}
		File dir = java.nio.file.Files.createTempDirectory("local-api").toFile();
		File store = new File(dir, "keys.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "7", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost,dns:" + Catalogue.ITUNES + ",dns:" + Catalogue.GIPHY + ",dns:" + Catalogue.BING, "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
		try {
			process.getInputStream().readAllBytes();
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, PASSWORD);
			}
			return made = keys;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			store.delete();
			dir.delete();
		}
	}

	static HttpsServer tlsServer(KeyStore keys) throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(context));
		} catch (Exception e) {
			throw new IOException(e);
		}
		return https;
	}

	/** Makes this JVM's https connections trust the server's key. */
	void trust() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void accept(int plainPort, int tlsPort) {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				executor.execute(() -> route(client, plainPort, tlsPort));
			} catch (IOException closed) {
				return;
			}
		}
	}

	private void route(Socket client, int plainPort, int tlsPort) {
		try {
			InputStream in = client.getInputStream();
			int first = in.read();
			if (first < 0) {
				client.close();
				return;
			}
			Socket back = new Socket(InetAddress.getLoopbackAddress(), first == 0x16 ? tlsPort : plainPort);
			back.getOutputStream().write(first);
			executor.execute(() -> pipe(back, client));
			pipe(client, back);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException ignored) {
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException ignored) {
			}
		}
	}
}
