// Backend stand-in (test scope): the studio's servers, the *.example hosts, for the device stand-in. One HTTPS server
// on loopback (127.0.0.1 only) with a self-signed certificate made at start, which this JVM trusts. It is the phone's
// network too: every http and https URL the JVM opens, however it connects (Proxy.NO_PROXY included), is handed to
// this server when its host ends in ".example", and gets a refused connection for any other host, fixed IP addresses
// included. The server answers by host and path from the routes below, from data files under stubs/test/backend/;
// what each request sends is kept (received), so that a later answer can come from it.
package devicestandin;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
	/** The studio's app, the one whose purchases its validation host accepts. */
	public static final String APP = "com.taltavik.skyforce1945";
	/** Where the routes' data files are. */
	public static final String DATA = "stubs/test/backend/";
	/** Bytes a second that an asset bundle comes at: the phone's slow mobile network, so its download lasts seconds. */
	private static final int BUNDLE_RATE = 1024;
	/** The system property holding the running server's port; the JVM's URL handler reads it on each connection. */
	private static final String PORT = "backend.port";

	/** What a route answers to a request; null answers 404. */
	public interface Route {
		byte[] answer(Request request) throws Exception;
	}

	/** One request as the game sent it: host, path, query and body. */
	public static class Request {
		public final String host;
		public final String path;
		public final String query;
		public final Headers headers;
		public final byte[] body;

		Request(String host, String path, String query, Headers headers, byte[] body) {
			this.host = host;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** A form parameter, from the query or the url-encoded body; null when absent. */
		public String param(String name) {
			for (String pair : (query + "&" + text()).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
			return null;
		}
	}

	/**
	 * The data files whose sections the server feedback holds beside the remote config (notification, ad waterfall, offers). A test
	 * may add one, such as
	 * server_dialog.json: a server dialog stops the game until the player presses it, on a native dialog that the device
	 * stand-in neither draws nor presses.
	 */
	public final List<String> feedback = new CopyOnWriteArrayList<>(List.of("server_feedback.json", "ad_waterfall.json", "iap_pack.json"));
	/** The cloud-sync host's saves. */
	public final CloudSaves cloudSaves = new CloudSaves();
	private final HttpsServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final Map<String, List<Request>> received = new ConcurrentHashMap<>();

	private Backend() throws Exception {
		route("backend.example", "/BackendManager/BackendManager.php", request -> serverFeedback());
		route("config.example", "/DynamicConfiguration/AppInitializeConfig/", request -> file("app_init_config.json"));
		route("analytics.example", "/Analytics/analytics_all_games.php", request -> utf8("{\"response\":\"ok\"}"));
		route("backend.example", "/PrivacyPolicyGDPR/permission.php", request -> file("permission.html"));
		route("assets.example", "/RemoteAssets/getAssetBundle.php", Backend::assetBundle);
		route("assets.example", "/RemoteAssets/bundles/", request -> range(request, bundle(request.path.substring(22))));
		route("assets.example", "/dynamiciap/", request -> file(request.path.substring(1)));
		route("scores.example", "/Leaderboards/", this::scores);
		route("iap-validation.example", "/iap/validate_iap/validate.php", Backend::validatePurchase);
		route(CloudSaves.HOST, "/cloudSync/index.php", cloudSaves::sync);
		route(CloudSaves.HOST, "/cloudSync/download.php", cloudSaves::download);
		route("upload.example", "/recorder.php", Backend::recordings);
		route("promo.example", "/promo/", request -> request.path.endsWith("event.php") ? utf8("{}") : file(request.path.substring(1)));
		route("www.adserver.example", "/adManager/serverside/", request -> request.path.endsWith("/ad.php") ? file("house_ad/ad.json")
				: request.path.endsWith(".php") ? utf8("{}") : file("house_ad/" + request.path.substring(22)));

		char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
		KeyStore keys = makeKeyStore(password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext("/", this::answer);
		server.setExecutor(Executors.newCachedThreadPool(work -> {
			Thread thread = new Thread(work, "backend");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();

		// This JVM trusts the certificate, and its URLs reach this server alone.
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
		if (System.getProperty(PORT) == null) {
			// Once a JVM: later sandboxes' backends only move the port.
			Network network = new Network(new URL("https://127.0.0.1"));
			URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? network : null);
		}
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
	}

	/** Starts the backend on a free loopback port and hands it the JVM's requests for the *.example hosts. */
	public static Backend start() throws Exception {
		return new Backend();
	}

	/** Sets what requests for the host and a path starting with the given one are answered; the longest path wins. */
	public void route(String host, String path, Route route) {
		routes.put(host + path, route);
	}

	/** The requests received so far for the host and path, oldest first. */
	public List<Request> received(String host, String path) {
		return received.computeIfAbsent(host + path, key -> new CopyOnWriteArrayList<>());
	}

	/** A data file under stubs/test/backend/. */
	public static byte[] file(String name) throws IOException {
		return Files.readAllBytes(Paths.get(DATA, name));
	}

	public static String text(String name) throws IOException {
		return new String(file(name), StandardCharsets.UTF_8).trim();
	}

	public static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** The backend's answer: the remote config and the sections of the feedback files (notification, offers...). */
	private byte[] serverFeedback() throws IOException {
		StringBuilder answer = new StringBuilder("{\"remote_config\":" + text("remote_config.json"));
		for (String name : feedback) {
			answer.append(",").append(text(name), 1, text(name).length() - 1);
		}
		return utf8(answer + "}");
	}

	/**
	 * Receipt validation: a purchase is valid when the store (the billing stand-in) holds it, the same token for the same
	 * product of the same app, and that app is the studio's.
	 */
	private static byte[] validatePurchase(Request request) {
		boolean valid = false;
		synchronized (BillingClient.testPurchases) {
			for (Purchase purchase : BillingClient.testPurchases) {
				valid |= purchase.getPurchaseToken().equals(request.param("purchase_id"))
						&& purchase.getProducts().contains(request.param("product_id"))
						&& purchase.getPackageName().equals(request.param("app_id")) && APP.equals(request.param("app_id"));
			}
		}
		return utf8("{\"is_valid_purchase\":\"" + (valid ? 1 : 0) + "\"}");
	}

	/** The recorder's upload host: it keeps the recordings (the request) and names each file it received. */
	private static byte[] recordings(Request request) {
		StringBuilder names = new StringBuilder();
		Matcher file = Pattern.compile("filename=\"([^\"]+)\"").matcher(new String(request.body, StandardCharsets.ISO_8859_1));
		while (file.find()) {
			names.append(names.length() > 0 ? "," : "").append("\"recording-").append(file.group(1)).append('"');
		}
		return utf8("{\"uploadedFiles\":[" + names + "]}");
	}

	/**
	 * Leaderboards: for each level up to levelEntriesCount its top responseEntriesCount entries "id|name|level|score|",
	 * from the other players' scores in scores.txt and every score a player sent ("submitScore=level|score;..." with its
	 * UUID and fname), one best score a player and level; then "-" and a mode a level: 1 where the asking player leads.
	 */
	private byte[] scores(Request request) throws IOException {
		Map<String, String[]> best = new LinkedHashMap<>();
		List<String[]> entries = new ArrayList<>();
		for (String line : text("scores.txt").split("\n")) {
			entries.add(line.trim().split("\\|"));
		}
		for (Request sent : received(request.host, request.path)) {
			for (String score : String.valueOf(sent.param("submitScore")).split(";")) {
				String[] at = score.split("\\|");
				if (at.length == 2) {
					entries.add(new String[] {sent.param("UUID"), sent.param("fname"), at[0], at[1]});
				}
			}
		}
		for (String[] entry : entries) {
			best.merge(entry[0] + "|" + entry[2], entry,
					(old, now) -> Integer.parseInt(now[3]) >= Integer.parseInt(old[3]) ? now : old);
		}
		StringBuilder scores = new StringBuilder();
		StringBuilder modes = new StringBuilder();
		for (int level = 1; level <= Integer.parseInt(request.param("levelEntriesCount")); level++) {
			String id = String.valueOf(level);
			List<String[]> top = best.values().stream().filter(entry -> entry[2].equals(id))
					.sorted((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]))
					.limit(Integer.parseInt(request.param("responseEntriesCount"))).collect(Collectors.toList());
			top.forEach(entry -> scores.append(String.join("|", entry)).append('|'));
			modes.append(!top.isEmpty() && top.get(0)[0].equals(request.param("UUID")) ? 1 : 0).append('|');
		}
		return utf8(scores + "-" + modes);
	}

	/**
	 * The asset-bundle server: for the bundle names asked ("a_b_c.zip", '|' between them) either their sizes
	 * ("not found" for a bundle it lacks, ',' between them) or where one is and its MD5 and size.
	 */
	private static byte[] assetBundle(Request request) throws IOException {
		String[] names = request.param("bundleName").split("\\|");
		StringBuilder sizes = new StringBuilder();
		for (String name : names) {
			byte[] zip = bundle(name);
			sizes.append(sizes.length() > 0 ? "," : "").append(zip == null ? "not found" : String.valueOf(zip.length));
		}
		byte[] zip = bundle(names[0]);
		if ("true".equals(request.param("getFilesizeOfBundles")) || zip == null) {
			return utf8(sizes.toString());
		}
		String md5;
		try {
			md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return utf8("{\"url\":\"https://assets.example/RemoteAssets/bundles/" + names[0] + "\",\"checksum\":\"" + md5
				+ "\",\"filesize\":" + zip.length + "}");
	}

	/**
	 * A bundle "a_b_c.zip" as the zip the game extracts: the files under bundles/a/b/c/, named by their path in the
	 * game's assets (a/b/c/...); the same bytes each time. Null when there is no such bundle.
	 */
	private static byte[] bundle(String name) throws IOException {
		String folder = name.replace(".zip", "").replace('_', '/');
		Path root = Paths.get(DATA, "bundles");
		if (!Files.isDirectory(root.resolve(folder))) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(root.resolve(folder))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace('\\', '/'));
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** The part of the body a "Range: bytes=FROM-TO" header asks for, or all of it. */
	private static byte[] range(Request request, byte[] body) {
		String range = request.headers.getFirst("Range");
		if (body == null || range == null) {
			return body;
		}
		String[] at = range.substring(range.indexOf('=') + 1).split("-");
		return Arrays.copyOfRange(body, Integer.parseInt(at[0]), Math.min(body.length, Integer.parseInt(at[1]) + 1));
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

	/** A request, its path "/host/path" as Network sends it: kept, then answered by the route with the longest match. */
	private void answer(HttpExchange exchange) throws IOException {
		String[] at = exchange.getRequestURI().getRawPath().split("/", 3);
		String query = exchange.getRequestURI().getRawQuery();
		Request request = new Request(at[1], "/" + (at.length > 2 ? at[2] : ""), query == null ? "" : query,
				exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes());
		received(request.host, request.path).add(request);
		String key = request.host + request.path;
		String match = "";
		for (String route : routes.keySet()) {
			if (key.startsWith(route) && route.length() > match.length()) {
				match = route;
			}
		}
		byte[] body = null;
		int status = 200;
		try {
			body = match.isEmpty() ? null : routes.get(match).answer(request);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		status = body == null && status == 200 ? 404 : status;
		body = body == null ? new byte[0] : body;
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		int rate = request.path.startsWith("/RemoteAssets/bundles/") ? BUNDLE_RATE : Math.max(1, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int sent = 0; sent < body.length; sent += rate) {
				out.write(body, sent, Math.min(rate, body.length - sent));
				out.flush();
				if (sent + rate < body.length) {
					Thread.sleep(1000);
				}
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The phone's network: an http or https URL for a *.example host connects to the backend on loopback, its host
	 * put before its path; any other host to a closed loopback port, which refuses it. The proxy asked for is not used.
	 */
	private static class Network extends URLStreamHandler {
		/** A URL made before this handler was set, so it carries the JDK's own https handler. */
		private final URL loopback;

		Network(URL loopback) {
			this.loopback = loopback;
		}

		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			return openConnection(url, Proxy.NO_PROXY);
		}

		@Override
		protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
			String host = url.getHost();
			String port = host.endsWith(".example") ? System.getProperty(PORT) : "9";
			return new URL(loopback, "https://127.0.0.1:" + port + "/" + host + url.getFile()).openConnection(Proxy.NO_PROXY);
		}
	}
}
