/*
 * Stands in for KuGou's server (the "music.example" host of the DDong client), which can't be had.
 * It answers every conversation of the client from a data folder (see stubs/server/data):
 *   lrc/      Singer - Song.lrc        lyrics search and lyric files
 *   singer/   Singer.png|jpg           singer images, sent in the KPG container PayloadDecoder reads
 *   subject/  *.png|jpg|kpg            background ("subject") images
 *   splash/   <id>.png|jpg             the start-up splash
 *   music/    Singer - Song.mp3        ringtone search (the order itself is billing: answered unpaid)
 *   version.txt   "<version> <1 optional|2 forced> <url>"   compared with the client's ver=
 *   links.txt     "name|url"                               catalogue tabs (loadLinks)
 *   prime.txt     "category|name|description|url"          links portal / prime recommend list
 *   announce.txt  "id|title|url|text", last line current   push notice
 *   cells.txt     "carrier cellid lac location_id"         cell lookup (* = any carrier)
 *   users.txt     last user id handed out (written by the server)
 * {base} in a text file stands for this server's address as the client sees it.
 * Ads are an empty list; billing (ringtone order, SMS profile, order report) is a plain stand-in: unpaid.
 * Any other path goes to server.Catalogue (the WML catalogue) if that class exists, else 404.
 *
 * Run: java -cp target/classes server.KugouServer stubs/server/data [port]   (port 8080 by default, 127.0.0.1 only)
 * The client reaches it directly (CMNET, JAD ddong-server: http://127.0.0.1:8080) or as the CMWAP gateway
 * (JAD ddong-gateway: 127.0.0.1:8080; the X-Online-Host header names the server).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class KugouServer implements HttpHandler {

	static final String XML = "text/xml; charset=utf-8";

	final File data;
	private final HttpHandler catalogue;

	public KugouServer(File data) {
		this.data = data;
		HttpHandler c = null;
		try {
			c = (HttpHandler) Class.forName("server.Catalogue").getConstructor(File.class).newInstance(data);
		} catch (Exception e) {
			// no catalogue: its paths answer 404
		}
		catalogue = c;
	}

	public static HttpServer start(File data, int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", new KugouServer(data));
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		s.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		HttpServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("KuGou stand-in on 127.0.0.1:" + s.getAddress().getPort() + ", data " + args[0]);
	}

	/** This server's address as the client named it: the X-Online-Host of a CMWAP request, else Host. */
	public static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("X-Online-Host");
		return "http://" + (host != null ? host : ex.getRequestHeaders().getFirst("Host"));
	}

	/** Sends a body with its Content-Length. */
	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring(1);
		System.out.println(ex.getRequestMethod() + " " + base(ex) + "/" + path
				+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
		try {
			Map<String, String> q = query(ex);
			String b = base(ex);
			if (path.startsWith("files/") && path.indexOf("..") < 0)
				file(ex, path.substring(6));
			else if (path.equals("lrc/get"))
				lyricFile(ex, q);
			else if (path.equals("prime"))
				send(ex, 200, "text/plain; charset=utf-8", utf8(prime(b)));
			else if (path.equals("client") && version() != null)
				redirect(ex, version()[2].replace("{base}", b));
			else if (path.equals("order"))
				send(ex, 200, XML, utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><returnCode>900001</returnCode>"
						+ "<returnDesc>Заказ не оплачен</returnDesc></response>"));
			else {
				String xml = answer(path, q, b);
				if (xml != null)
					send(ex, 200, XML, utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + xml + "</root>"));
				else if (catalogue != null)
					catalogue.handle(ex);
				else
					send(ex, 404, "text/plain", utf8("not found: " + path));
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", utf8(String.valueOf(e)));
		}
	}

	/** The XML conversations; null for a path that is not one of them. */
	private String answer(String path, Map<String, String> q, String b) throws IOException {
		String ok = err(0, "");
		switch (path) {
		case "splash": {
			File f = first(new File(data, "splash"));
			return f == null ? err(1, "") : ok + "<ddnew val=\"0\"/><splash id=\"" + f.getName().replaceAll("\\D", "")
					+ "\" url=\"" + escape(b + "/files/splash/" + f.getName()) + "\" daystart=\"2000-01-01\" dayend=\"2099-12-31\"/>";
		}
		case "cell":
			for (String[] c : table("cells.txt", " "))
				if ((c[0].equals("*") || c[0].equals(q.get("carrier"))) && c[1].equals(q.get("cellid")) && c[2].equals(q.get("lac")))
					return ok + "<item location_id=\"" + escape(c[3]) + "\"/>";
			return err(1, "");
		case "subject": {
			StringBuilder s = new StringBuilder(ok + user(q) + update(q, b) + "<imgsubject name=\"subject\"/>");
			for (File f : files(new File(data, "subject")))
				s.append("<item url=\"").append(escape(b + "/files/subject/" + f.getName())).append("\" md5=\"\"/>");
			return s.toString();
		}
		case "singer": {
			String singer = q.get("singer");
			File f = find(new File(data, "singer"), singer);
			if (f == null && q.get("file") != null && q.get("file").indexOf(" - ") > 0)
				f = find(new File(data, "singer"), singer = q.get("file").split(" - ")[0]);
			if (f == null)
				return err(1, "") + user(q) + update(q, b);
			String name = base(f);
			return ok + user(q) + update(q, b) + "<imgsinger singer=\"" + escape(name) + "\" song=\"" + escape(q.get("song"))
					+ "\"/><item url=\"" + escape(b + "/files/singer/" + name + ".kpg") + "\" md5=\"\"/>";
		}
		case "lyric": {
			List<File> lrc = files(new File(data, "lrc"));
			String want = q.get("singer") + " - " + q.get("song");
			for (int pass = 0; pass < 3; pass++)
				for (int i = 0; i < lrc.size(); i++) {
					String n = base(lrc.get(i));
					if (pass == 0 ? n.equalsIgnoreCase(want) : pass == 1 ? n.equalsIgnoreCase(q.get("file"))
							: q.get("song") != null && n.toLowerCase().endsWith(" - " + q.get("song").toLowerCase()))
						return ok + user(q) + update(q, b) + "<imgsinger singer=\"" + escape(q.get("singer")) + "\" song=\""
								+ escape(q.get("song")) + "\"/><krc url=\"" + escape(b + "/lrc/get?id=" + i + "&name=" + n + ".lrc")
								+ "\"/>";
				}
			return err(1, "") + user(q) + update(q, b);
		}
		case "ring": {
			List<File> music = files(new File(data, "music"));
			String song = q.get("song") == null ? "" : q.get("song").toLowerCase();
			for (int i = 0; i < music.size(); i++) {
				String n = base(music.get(i));
				String[] sa = n.split(" - ", 2);
				if (song.length() > 0 && n.toLowerCase().contains(song))
					return ok + "<msg val=\"0\"/><orderinfo url=\"" + escape(b + "/order?ID=" + i + "&packid=1") + "\" price=\"200\""
							+ " stat=\"1\" songname=\"" + escape(sa[sa.length - 1]) + "\" singername=\"" + escape(sa.length > 1 ? sa[0] : "")
							+ "\" size=\"" + music.get(i).length() + "\" fullscreen=\"0\" explain=\"Цена 2 руб.\" serviceid=\"\""
							+ " message=\"\" wappath=\"\"/>";
			}
			return err(102, "Песня не найдена");
		}
		case "update":
		case "register":
			return ok + user(q) + update(q, b);
		case "push": {
			List<String[]> notes = table("announce.txt", "\\|");
			String[] n = notes.isEmpty() ? null : notes.get(notes.size() - 1);
			return ok + user(q) + (n == null || n[0].equals(q.get("last")) ? "" : "<notify id=\"" + escape(n[0]) + "\" title=\""
					+ escape(n[1]) + "\"/><content url=\"" + escape(n[2].replace("{base}", b)) + "\" cmd=\"1\" desc=\"" + escape(n[3]) + "\"/>");
		}
		case "profile": // billing stand-in: the SMS directive and number of the client's own defaults
			return ok + "<directive>ANMKG</directive><port>10658830</port><message>Стоимость 2 руб.</message>";
		case "links": {
			StringBuilder s = new StringBuilder(ok);
			for (String[] l : table("links.txt", "\\|"))
				s.append("<item name=\"").append(escape(l[0])).append("\" url=\"").append(escape(l[1].replace("{base}", b))).append("\"/>");
			return s.toString();
		}
		case "popad":
			return ok;
		case "lrcad":
			return ok + "<usecode val=\"0\"/>";
		case "orderlog":
			System.out.println("order report " + q);
			return ok;
		case "report":
			System.out.println("play report " + q);
			return ok;
		default:
			return null;
		}
	}

	private String prime(String b) throws IOException {
		Map<String, List<String>> cats = new LinkedHashMap<>();
		for (String[] l : table("prime.txt", "\\|"))
			cats.computeIfAbsent(l[0], k -> new ArrayList<>())
					.add(l[1] + (l[2].isEmpty() ? "" : ":" + l[2]) + "," + l[3].replace("{base}", b) + "|");
		StringBuilder s = new StringBuilder("total " + cats.size() + "\n");
		for (Map.Entry<String, List<String>> c : cats.entrySet())
			s.append('<').append(c.getKey()).append(',').append(c.getValue().size()).append('>')
					.append(String.join("", c.getValue())).append('\n');
		return s.toString();
	}

	private void lyricFile(HttpExchange ex, Map<String, String> q) throws IOException {
		List<File> lrc = files(new File(data, "lrc"));
		int id = Integer.parseInt(q.get("id"));
		if (id < 0 || id >= lrc.size())
			send(ex, 404, "text/plain", utf8("no lyric"));
		else
			send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(lrc.get(id).toPath()));
	}

	private void file(HttpExchange ex, String rel) throws IOException {
		File f = new File(data, rel);
		if (rel.startsWith("singer/") && rel.endsWith(".kpg")) {
			File img = find(new File(data, "singer"), base(f));
			if (img != null) {
				send(ex, 200, "application/octet-stream", kpg(Files.readAllBytes(img.toPath())));
				return;
			}
		}
		if (!f.isFile()) {
			send(ex, 404, "text/plain", utf8("no file " + rel));
			return;
		}
		String n = f.getName().toLowerCase();
		send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".jad")
				? "text/vnd.sun.j2me.app-descriptor" : "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void redirect(HttpExchange ex, String url) throws IOException {
		ex.getResponseHeaders().set("Location", url);
		send(ex, 302, "text/plain", new byte[0]);
	}

	/**
	 * The KPG container of PayloadDecoder: 28-byte header (payload length at 12, plain header length at 24,
	 * little-endian), then the image in 32-byte chunks, each reversed and XORed with the client's key table
	 * (all zeros in this client).
	 */
	static byte[] kpg(byte[] plain) {
		int n = plain.length;
		byte[] out = new byte[28 + n];
		System.arraycopy("KPG".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 3);
		for (int i = 0; i < 4; i++)
			out[12 + i] = (byte) (n >> (8 * i));
		for (int p = 0; p < n; p += 32) {
			int len = Math.min(32, n - p);
			for (int i = 0; i < len; i++)
				out[28 + p + i] = plain[p + len - 1 - i];
		}
		return out;
	}

	private String user(Map<String, String> q) throws IOException {
		String uid = q.get("uid");
		if (uid == null || uid.isEmpty() || uid.equals("0")) {
			synchronized (this) {
				File f = new File(data, "users.txt");
				long last = f.isFile() ? Long.parseLong(new String(Files.readAllBytes(f.toPath())).trim()) : 1000000;
				uid = String.valueOf(last + 1);
				Files.write(f.toPath(), utf8(uid + "\n"));
			}
		}
		return "<iduser val=\"" + uid + "\"/>";
	}

	private String[] version() throws IOException {
		List<String[]> v = table("version.txt", "\\s+");
		return v.isEmpty() ? null : v.get(0);
	}

	private String update(Map<String, String> q, String b) throws IOException {
		String[] v = version();
		if (v == null || q.get("ver") == null || Integer.parseInt(q.get("ver")) >= Integer.parseInt(v[0]))
			return "";
		return "<update val=\"" + v[1] + "\" url=\"" + escape(v[2].replace("{base}", b)) + "\"/>";
	}

	private List<String[]> table(String name, String sep) throws IOException {
		List<String[]> rows = new ArrayList<>();
		File f = new File(data, name);
		if (f.isFile())
			for (String line : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r?\n"))
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					rows.add(line.trim().split(sep, -1));
		return rows;
	}

	private static List<File> files(File dir) {
		File[] fs = dir.listFiles(File::isFile);
		List<File> l = new ArrayList<>(Arrays.asList(fs == null ? new File[0] : fs));
		l.sort(null);
		return l;
	}

	private static File first(File dir) {
		List<File> l = files(dir);
		return l.isEmpty() ? null : l.get(0);
	}

	private static File find(File dir, String baseName) {
		for (File f : files(dir))
			if (base(f).equalsIgnoreCase(baseName))
				return f;
		return null;
	}

	private static String base(File f) {
		String n = f.getName();
		return n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n;
	}

	private static String err(int code, String desc) {
		return "<errcode val=\"" + code + "\" desc=\"" + escape(desc) + "\"/>";
	}

	/** XML attribute / text escaping. */
	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
