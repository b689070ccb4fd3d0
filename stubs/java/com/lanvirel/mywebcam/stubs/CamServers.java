/*
 * Stand-in for the servers that MyWebcam talks to and that can't be had here: the portal
 * (www.camportal.example and www.camvendor.example, /android/*.php), the cameras' image and archive
 * hosts (/webcams3/*), the locked-image host s10.camvendor-images.example (https) and the broadcast
 * server xmpp.streamvendor.example. The app reaches it as its HTTP proxy: start() listens on a
 * loopback port and points the JVM's http and https proxy settings at it; CONNECT to the https host
 * is answered here too, with TLS from the keystore that the build makes. Its data is
 * stubs/camservers.properties. It makes every JPEG frame itself and records the broadcast commands.
 */
package com.lanvirel.mywebcam.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class CamServers {

	public static final int FRAME_WIDTH = 176;
	public static final int FRAME_HEIGHT = 144;

	private static final List<String> PORTAL = Arrays.asList("www.camportal.example", "www.camvendor.example");
	private static final String LOCKED_IMAGES = "s10.camvendor-images.example";
	private static final String BROADCAST = "xmpp.streamvendor.example";
	private static final String LOGIN_KEY = "PLACEHOLDER_KEY2";
	private static final String ARCHIVE_KEY = "PLACEHOLDER_KEY1";
	private static final String HASH_SALT = "YOUR_HASH_SALT";
	private static final String BROADCAST_SECRET = "YOUR_BROADCAST_SECRET";
	private static final String IV_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	// Fields of a camera entry
	private static final int NAME = 0, DOMAIN = 1, PORT = 2, IMAGE_URI = 3, LOCKED = 5, ID = 6, PATH = 7,
			TYPE = 12, ARCHIVE_URI = 14, CAMERA_ID = 15, USERNAME = 17;

	private static class Camera {
		String[] fields;
		String password;
		String[] names;
		String[] archive;
		volatile String settings;
		volatile int active;
		int frames;
		Color colour;

		String entry() {
			return String.join(";;", fields);
		}
	}

	private static class User {
		String password;
		List<Camera> cameras = new ArrayList<>();
	}

	private final List<Camera> mCameras = new ArrayList<>();
	private final Map<String, User> mUsers = new HashMap<>();
	private final List<String> mCommands = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private final SecureRandom mRandom = new SecureRandom();
	private final ExecutorService mThreads = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "CamServers");
		thread.setDaemon(true);
		return thread;
	});
	private final ServerSocket mServer;
	private final SSLContext mTls;

	private CamServers() throws Exception {
		Properties data = new Properties();
		try (InputStream in = CamServers.class.getResourceAsStream("/camservers.properties")) {
			data.load(in);
		}
		Map<String, Camera> byNumber = new HashMap<>();
		for (int n = 1; data.containsKey("camera." + n + ".entry"); n++) {
			String key = "camera." + n + ".";
			Camera camera = new Camera();
			camera.fields = data.getProperty(key + "entry").split(";;");
			camera.password = data.getProperty(key + "password");
			camera.names = data.getProperty(key + "names", camera.fields[NAME]).split(";");
			camera.archive = split(data.getProperty(key + "archive", ""), "\\|\\|");
			camera.settings = data.getProperty(key + "settings",
					camera.fields[NAME] + ";;1;;0;;" + camera.fields[LOCKED]);
			camera.colour = Color.getHSBColor(n / 8f, 0.7f, 0.6f);
			mCameras.add(camera);
			byNumber.put(String.valueOf(n), camera);
		}
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("user.") && name.endsWith(".password")) {
				String user = name.substring(5, name.length() - 9);
				User u = new User();
				u.password = data.getProperty(name);
				for (String number : split(data.getProperty("user." + user + ".cameras", ""), ",")) {
					u.cameras.add(byNumber.get(number));
				}
				mUsers.put(user, u);
			}
		}

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		mTls = SSLContext.getInstance("TLS");
		mTls.init(keys.getKeyManagers(), null, null);

		mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts the servers and makes them the JVM's http and https proxy */
	public static CamServers start() throws Exception {
		final CamServers servers = new CamServers();
		String port = String.valueOf(servers.mServer.getLocalPort());
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", servers.mServer.getInetAddress().getHostAddress());
			System.setProperty(scheme + ".proxyPort", port);
		}
		servers.mThreads.execute(() -> {
			while (!servers.mServer.isClosed()) {
				try {
					final Socket socket = servers.mServer.accept();
					try {
						servers.mThreads.execute(() -> servers.serve(socket));
					} catch (RejectedExecutionException e) {
						// stopped by stop() after the accept: close the connection, so its client does not wait
						socket.close();
					}
				} catch (IOException e) {
					// stopped by stop()
				}
			}
		});
		return servers;
	}

	public void stop() throws IOException {
		mServer.close();
		mThreads.shutdownNow();
	}

	/** The broadcast commands received, each as "username message" */
	public List<String> commands() {
		synchronized (mCommands) {
			return new ArrayList<>(mCommands);
		}
	}

	/** The URLs requested so far */
	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<>(mRequests);
		}
	}

	/** The broadcaster settings held for a camera: name;;showOnLiveList;;thumbnail;;passwordProtect */
	public String settings(String cameraId) {
		return byCameraId(cameraId).settings;
	}

	private void serve(Socket socket) {
		try (Socket client = socket) {
			String[] request = readRequest(client.getInputStream());
			if (request[0].equals("CONNECT")) {
				String host = request[1].substring(0, request[1].lastIndexOf(':'));
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				try (SSLSocket tls = (SSLSocket) mTls.getSocketFactory().createSocket(client, host, client.getPort(), true)) {
					tls.setUseClientMode(false);
					respond(tls.getOutputStream(), new URI("https://" + host + readRequest(tls.getInputStream())[1]));
				}
			} else {
				respond(client.getOutputStream(), new URI(request[1]));
			}
		} catch (Exception e) {
			// the client went away, or its request could not be read
		}
	}

	/** Reads a request's line and headers, and returns the method and target */
	private static String[] readRequest(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				throw new IOException("request ended early");
			}
			head.append((char) c);
		}
		return head.toString().split(" ", 3);
	}

	private void respond(OutputStream out, URI uri) throws Exception {
		mRequests.add(uri.toString());
		Object answer = answer(uri);
		byte[] body = answer == null ? "Not found".getBytes(StandardCharsets.UTF_8)
				: answer instanceof byte[] ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK") + "\r\n"
				+ "Content-Type: " + (answer instanceof byte[] ? "image/jpeg" : "text/plain; charset=UTF-8") + "\r\n"
				+ "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	/** The answer to a request: a String, a JPEG's bytes, or null for 404 */
	private Object answer(URI uri) throws Exception {
		String host = uri.getHost();
		String path = uri.getPath();
		Map<String, String> q = query(uri);

		if (PORTAL.contains(host)) {
			switch (path) {
			case "/android/livelist.php":
				List<String> entries = new ArrayList<>();
				for (Camera camera : mCameras) {
					if (camera.settings.split(";;")[1].equals("1")) {
						entries.add(camera.entry());
					}
				}
				return String.join("||", entries);
			case "/android/login.php":
				return login(q.get("user"), q.get("pass"));
			case "/android/verify.php":
				Camera locked = byCameraId(q.get("id"));
				return locked != null && locked.password != null && locked.password.equals(q.get("password")) ? "OK" : "FAILED";
			case "/android/getCamNames.php":
				Camera named = byCameraId(q.get("camID"));
				return named == null ? null : String.join(";", named.names);
			case "/android/get_settings.php":
				Camera own = ownCamera(q);
				return own == null ? "user not found" : own.settings;
			case "/android/change_settings.php":
				Camera changed = ownCamera(q);
				if (changed == null) {
					return "user not found";
				}
				String[] values = q.get("values").split(";;");
				changed.settings = String.join(";;", Arrays.copyOf(values, 4));
				return "OK";
			default:
				return null;
			}
		}
		if (BROADCAST.equals(host) && path.equals("/plugins/userBroadcast/userbroadcast")) {
			return broadcast(q.get("username"), q.get("message"), q.get("secret"));
		}
		if (LOCKED_IMAGES.equals(host)) {
			String imageUri = uri.getRawPath() + "?" + uri.getRawQuery().replaceAll("&key=[^&]*", "");
			for (Camera camera : mCameras) {
				if (camera.fields[IMAGE_URI].equals(imageUri) && isLocked(camera) && hasKey(camera, q.get("key"))) {
					return liveFrame(camera);
				}
			}
			return null;
		}
		for (Camera camera : mCameras) {
			if (camera.fields[DOMAIN].equals(host)) {
				return cameraHost(camera, uri, q);
			}
		}
		return null;
	}

	/** A camera's own host: its live image (unlocked cameras only), its archive list and images */
	private Object cameraHost(Camera camera, URI uri, Map<String, String> q) throws Exception {
		String path = uri.getPath();
		String archivePath = "/" + camera.fields[ID] + "/" + camera.fields[PATH] + "/archive/";
		if (path.equals("/webcams3/ArchiveList")) {
			return archiveList(camera, q.get("id"));
		}
		if (path.equals("/webcams3/Secure") && isLocked(camera) && camera.fields[ID].equals(q.get("id"))
				&& (Integer.parseInt(camera.fields[TYPE]) < 60 || hasKey(camera, q.get("key")))) {
			return archiveFrame(camera, q.get("name"));
		}
		if (path.startsWith(archivePath) && !isLocked(camera)) {
			return archiveFrame(camera, path.substring(archivePath.length()));
		}
		if (!isLocked(camera) && (uri.getRawPath() + "?" + uri.getRawQuery()).equals(camera.fields[IMAGE_URI])) {
			return liveFrame(camera);
		}
		return null;
	}

	private String login(String user, String password) throws Exception {
		User u = mUsers.get(user);
		String answer;
		if (u == null || !u.password.equals(password)) {
			answer = "user not found";
		} else if (u.cameras.isEmpty()) {
			answer = "no cameras";
		} else {
			List<String> entries = new ArrayList<>();
			for (Camera camera : u.cameras) {
				entries.add(camera.entry());
			}
			answer = u.cameras.size() + "||" + String.join("||", entries);
		}
		StringBuilder iv = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			iv.append(IV_CHARACTERS.charAt(mRandom.nextInt(IV_CHARACTERS.length())));
		}
		return encrypt(LOGIN_KEY, iv.toString().getBytes(StandardCharsets.ISO_8859_1), answer) + "|" + iv;
	}

	private String archiveList(Camera camera, String id) throws Exception {
		String answer;
		if (!camera.fields[ID].equals(id)) {
			answer = "NOT_FOUND";
		} else if (camera.archive.length == 0) {
			answer = "empty";
		} else if (Integer.parseInt(camera.fields[TYPE]) >= 60) {
			answer = String.join(";;", camera.fields[DOMAIN], camera.fields[PORT], camera.fields[ARCHIVE_URI],
					camera.fields[ID], camera.fields[PATH], String.join("||", camera.archive));
		} else {
			answer = String.join(";;", camera.fields[DOMAIN], camera.fields[PORT], camera.fields[ID],
					camera.fields[PATH], String.join("||", camera.archive));
		}
		byte[] iv = new byte[16];
		mRandom.nextBytes(iv);
		return encrypt(ARCHIVE_KEY, iv, answer) + "|" + Base64.getEncoder().encodeToString(iv);
	}

	private String broadcast(String username, String message, String secret) {
		if (!BROADCAST_SECRET.equals(secret)) {
			return null;
		}
		mCommands.add(username + " " + message);
		String[] command = message.split("\\|");
		if (command[0].equals("changecamera")) {
			Camera camera = byCameraId(command[1]);
			int index = Integer.parseInt(command[2]);
			if (camera == null || !camera.fields[USERNAME].equals(username) || index >= camera.names.length) {
				return "FAILED";
			}
			camera.active = index;
		}
		return "OK";
	}

	/** The camera of the query's camid, when the query's user owns it and gives its password */
	private Camera ownCamera(Map<String, String> q) {
		User u = mUsers.get(q.get("user"));
		Camera camera = byCameraId(q.get("camid"));
		return u != null && u.password.equals(q.get("pass")) && u.cameras.contains(camera) ? camera : null;
	}

	private Camera byCameraId(String cameraId) {
		for (Camera camera : mCameras) {
			if (camera.fields[CAMERA_ID].equals(cameraId)) {
				return camera;
			}
		}
		return null;
	}

	private static boolean isLocked(Camera camera) {
		return camera.fields[LOCKED].equals("1");
	}

	/** Whether the key is the SHA-1 of the camera's id with this hour's or the last hour's UTC date */
	private static boolean hasKey(Camera camera, String key) throws Exception {
		SimpleDateFormat hour = new SimpleDateFormat("yyyy:MM:dd:HH");
		hour.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		for (long time : new long[] {now, now - 3600000L}) {
			String text = camera.fields[ID] + ":" + hour.format(new Date(time)) + ":" + HASH_SALT;
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
				hex.append(String.format("%02x", b));
			}
			if (hex.toString().equals(key)) {
				return true;
			}
		}
		return false;
	}

	private static String encrypt(String key, byte[] iv, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "AES"),
				new IvParameterSpec(iv));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	/** A live frame: the camera's colour, the name of its active camera and a frame counter */
	private byte[] liveFrame(Camera camera) throws IOException {
		int frame;
		synchronized (camera) {
			frame = ++camera.frames;
		}
		return jpeg(camera.colour, camera.names[camera.active], "Frame " + frame);
	}

	/** An archived image: a colour of its own and its file name */
	private byte[] archiveFrame(Camera camera, String file) throws IOException {
		int index = Arrays.asList(camera.archive).indexOf(file);
		if (index < 0) {
			return null;
		}
		return jpeg(Color.getHSBColor(index / 3f, 0.8f, 0.8f), camera.fields[NAME], file);
	}

	private static byte[] jpeg(Color background, String line1, String line2) throws IOException {
		BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		g.setColor(Color.WHITE);
		g.drawString(line1, 8, 20);
		g.drawString(line2, 8, FRAME_HEIGHT - 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(URI uri) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String pair : split(uri.getRawQuery() == null ? "" : uri.getRawQuery(), "&")) {
			String[] nameValue = pair.split("=", 2);
			values.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		return values;
	}

	private static String[] split(String text, String regex) {
		return text.isEmpty() ? new String[0] : text.split(regex);
	}
}
