// Backend stand-in (test scope): the studio's cloud-sync host (cloud-sync.example/cloudSync/). It keeps each signed-in
// account's save, the zip of prefs that the game uploads, with the installation and device that sent it, and answers
// each sync with the status that the game's CloudSyncManager acts on: "ok" (the save is kept), "latestDataPresentOnServer"
// (a new sign-in on another installation, or the player's choice of the cloud's save: the game downloads the account's
// save and takes its installation id) or "multipleDevicesDetected" (another installation's save came in meanwhile: the
// game shows both and the player chooses).
package devicestandin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSaves {
	public static final String HOST = "cloud-sync.example";

	/** One account's save. */
	public static class Save {
		public final byte[] zip;
		public final String installation;
		public final String device;
		public final long time;

		public Save(byte[] zip, String installation, String device) {
			this.zip = zip;
			this.installation = installation;
			this.device = device;
			this.time = System.currentTimeMillis();
		}
	}

	/** The saves by account (the Google or Facebook id of the sign-in). */
	public final Map<String, Save> accounts = new ConcurrentHashMap<>();

	/** A sync: the multipart form that CloudSyncUploader posts (its fields url-encoded, the zip as part "file"). */
	byte[] sync(Backend.Request request) throws JSONException {
		Map<String, byte[]> parts = parts(request.body);
		String installation = field(parts, "installation_id");
		String account = account(field(parts, "googleInfo"), field(parts, "facebookInfo"));
		String selected = field(parts, "selectedData");
		Save saved = account == null ? null : accounts.get(account);
		if (account == null || "true".equals(field(parts, "signOut"))) {
			return answer("ok", account == null ? installation : account);
		}
		if ("cloud".equals(selected) || saved != null && !saved.installation.equals(installation) && !"device".equals(selected)
				&& "true".equals(field(parts, "isNewLogin"))) {
			return new JSONObject().put("status", "latestDataPresentOnServer").put("userPK", account)
					.put("url", "https://" + HOST + "/cloudSync/download.php?account=" + account).put("filesize", saved.zip.length)
					.put("installation_id", saved.installation).toString().getBytes(StandardCharsets.UTF_8);
		}
		Save upload = new Save(parts.get("file"), installation, field(parts, "deviceModel"));
		if (saved != null && !saved.installation.equals(installation) && !"device".equals(selected)) {
			JSONObject players = new JSONObject().put("currentData", info(upload)).put("cloudData", info(saved));
			return new JSONObject().put("status", "multipleDevicesDetected").put("userPK", account).put("playerInfo", players)
					.toString().getBytes(StandardCharsets.UTF_8);
		}
		accounts.put(account, upload);
		return answer("ok", account);
	}

	/** The account's save, as its download url names it. */
	byte[] download(Backend.Request request) {
		Save save = accounts.get(request.param("account"));
		return save == null ? null : save.zip;
	}

	private static byte[] answer(String status, String userPk) throws JSONException {
		return new JSONObject().put("status", status).put("userPK", userPk).toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The lines the conflict view shows for a save: its device and when it was saved. */
	private static org.json.JSONArray info(Save save) throws JSONException {
		return new org.json.JSONArray()
				.put(new JSONObject().put("key", "Device Model:").put("value", save.device))
				.put(new JSONObject().put("key", "Last Played:").put("value", new SimpleDateFormat("dd MMM HH:mm").format(new Date(save.time))));
	}

	/** The account of a sign-in's info ({"googleID": ...} or {"facebookID": ...}); null when not signed in. */
	private static String account(String googleInfo, String facebookInfo) throws JSONException {
		if (googleInfo != null) {
			return new JSONObject(googleInfo).optString("googleID", null);
		}
		return facebookInfo == null ? null : new JSONObject(facebookInfo).optString("facebookID", null);
	}

	private static String field(Map<String, byte[]> parts, String name) {
		byte[] value = parts.get(name);
		return value == null ? null : URLDecoder.decode(new String(value, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by name (the uploader's boundary is "*****"). */
	private static Map<String, byte[]> parts(byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--*****";
		for (int at = text.indexOf(boundary); at >= 0; ) {
			int next = text.indexOf("\r\n" + boundary, at + boundary.length());
			int headerEnd = text.indexOf("\r\n\r\n", at);
			int nameAt = text.indexOf("name=\"", at);
			if (next < 0 || headerEnd < 0 || headerEnd > next || nameAt > headerEnd) {
				break;
			}
			String name = text.substring(nameAt + 6, text.indexOf('"', nameAt + 6));
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			value.write(body, headerEnd + 4, next - headerEnd - 4);
			parts.put(name, value.toByteArray());
			at = next + 2;
		}
		return parts;
	}
}
