// Backend stand-in (test scope): the studio's backend for the device stand-in. An HTTPS server on loopback
// (127.0.0.1 only) with a self-signed certificate made at start, which this JVM trusts; it answers the backend
// request with the remote config read from a data file, under "remote_config". Nothing else on the network is
// reached: every other host gets a refused connection.
package devicestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
	/** Where the game asks for its server feedback. */
	public static final String PATH = "/BackendManager/BackendManager.php";
	/** The data file served as the remote config, unless the property "backend.config" names another. */
	public static final String CONFIG = "stubs/test/backend/remote_config.json";

	private final HttpsServer server;
	private final File config;
	public final String url;

	private Backend(File config) throws Exception {
		this.config = config;
		char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
		KeyStore keys = makeKeyStore(password);

		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext(PATH, this::answer);
		server.createContext("/", exchange -> reply(exchange, 404, "{}"));
		server.start();
		url = "https://127.0.0.1:" + server.getAddress().getPort() + PATH;

		// This JVM trusts the certificate, and reaches no host but loopback.
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
		ProxySelector.setDefault(new LoopbackOnly());
	}

	/** Starts the backend on a free loopback port, serving the config file named by "backend.config". */
	public static Backend start() throws Exception {
		return new Backend(new File(System.getProperty("backend.config", CONFIG)));
	}

	/** A key pair with a certificate for 127.0.0.1, made by the JDK's keytool into a scratch file. */
	private static KeyStore makeKeyStore(char[] password) throws Exception {
		File file = File.createTempFile("backend", ".p12");
		file.delete();
		try {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(password),
					"-keypass", new String(password)).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, password);
			}
			return keys;
		} finally {
			file.delete();
		}
	}

	/** The backend request: the config file's object, read anew each time, as the response's "remote_config". */
	private void answer(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String remoteConfig = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).trim();
		reply(exchange, 200, "{\"remote_config\":" + remoteConfig + "}");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** URL connections go straight to loopback hosts; any other host is sent to a closed loopback port. */
	private static class LoopbackOnly extends ProxySelector {
		private static final List<Proxy> NOWHERE =
				Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));

		@Override
		public List<Proxy> select(URI uri) {
			String host = uri.getHost();
			boolean loopback = host != null && (host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]"));
			return loopback ? Collections.singletonList(Proxy.NO_PROXY) : NOWHERE;
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	}
}
