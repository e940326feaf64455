/*
 * Stands in for KuGou's WML music catalogue (the portal pages the DDong browser, screen 6, shows), which can't be had.
 * KugouServer hands it every path that is none of its own conversations. Pages are generated from the data folder:
 *   music/     Singer - Song.mp3|m4a   the songs (sorted by name; a song's id is its index)
 *   paid.txt   "Singer - Song"         optional: songs sold by SMS (listenway=101); the rest are free
 * Paths (markup kept to what the client's WmlPageLayout understands):
 *   wap/index.wml?page=N               song list, 10 a page, with paging links
 *   wap/search.wml?key=K&page=N        the search form (input + go) and the songs whose name holds K
 *   wap/song?listenway=W&id=N&...      the song file, with Content-Length and Range; listenway 1 = listen online,
 *                                      3 = download, 101 = paid download, 20 = colour ring. Paid songs and colour rings
 *                                      go through the billing stand-in: unpaid (402), like every order here.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class Catalogue implements HttpHandler {

	static final String WML = "text/vnd.wap.wml; charset=utf-8";
	static final int PAGE = 10;

	private final File data;

	public Catalogue(File data) {
		this.data = data;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = KugouServer.query(ex);
		int page = q.get("page") == null ? 1 : Math.max(1, Integer.parseInt(q.get("page")));
		if (path.equals("wap/index.wml"))
			page(ex, "Хиты", "", songs(""), "/wap/index.wml?", page);
		else if (path.equals("wap/search.wml")) {
			String key = q.get("key") == null ? "" : q.get("key").trim();
			String form = "Поиск:<br/>\n<input name=\"key\" type=\"text\" maxlength=\"30\" value=\"" + KugouServer.escape(key)
					+ "\"/><br/>\n<anchor>Найти<go href=\"/wap/search.wml?\" method=\"get\"><postfield name=\"key\""
					+ " value=\"$(key)\"/></go></anchor><br/>\n";
			page(ex, "Поиск", form, key.isEmpty() ? new ArrayList<File>() : songs(key),
					"/wap/search.wml?key=" + enc(key) + "&amp;", page);
		} else if (path.equals("wap/song"))
			song(ex, q);
		else
			KugouServer.send(ex, 404, "text/plain", KugouServer.utf8("not found: " + path));
	}

	private void page(HttpExchange ex, String title, String head, List<File> list, String more, int page)
			throws IOException {
		List<File> all = songs("");
		List<String> paid = paid();
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wml>\n<card id=\"main\" title=\"")
				.append(KugouServer.escape(title)).append("\">\n<p>\n").append(head);
		int from = (page - 1) * PAGE;
		for (int i = from; i < Math.min(list.size(), from + PAGE); i++) {
			File f = list.get(i);
			String name = base(f);
			String link = "/wap/song?listenway={w}&amp;id=" + all.indexOf(f) + "&amp;channeltype=1&amp;song=" + enc(name)
					+ "&amp;songformat=" + f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
			s.append(i + 1).append(". ").append(KugouServer.escape(name)).append("<br/>\n");
			s.append("<a href=\"").append(link.replace("{w}", "1")).append("\">Слушать</a> ");
			if (paid.contains(name.toLowerCase()))
				s.append("<a href=\"").append(link.replace("{w}", "101")).append("\">Купить</a> ");
			else
				s.append("<a href=\"").append(link.replace("{w}", "3")).append("\">Скачать</a> ");
			s.append("<a href=\"").append(link.replace("{w}", "20")).append("\">На гудок</a><br/>\n");
		}
		if (list.isEmpty() && head.isEmpty())
			s.append("Нет песен<br/>\n");
		if (page > 1)
			s.append("<a href=\"").append(more).append("page=").append(page - 1).append("\">&lt; Назад</a> ");
		if (from + PAGE < list.size())
			s.append("<a href=\"").append(more).append("page=").append(page + 1).append("\">Далее &gt;</a>");
		s.append("\n</p>\n</card>\n</wml>\n");
		KugouServer.send(ex, 200, WML, KugouServer.utf8(s.toString()));
	}

	/** The song file: 200 whole, or 206 from a Range "byte(s)=N-"; paid songs and colour rings answer unpaid. */
	private void song(HttpExchange ex, Map<String, String> q) throws IOException {
		List<File> all = songs("");
		int id = Integer.parseInt(q.get("id"));
		int way = Integer.parseInt(q.get("listenway"));
		if (id < 0 || id >= all.size()) {
			KugouServer.send(ex, 404, "text/plain", KugouServer.utf8("no song " + id));
			return;
		}
		if (way > 100 || way == 20) {
			System.out.println("billing: " + base(all.get(id)) + " not paid");
			KugouServer.send(ex, 402, "text/plain", KugouServer.utf8("unpaid"));
			return;
		}
		File f = all.get(id);
		long len = f.length(), from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes?=\\d+-.*"))
			from = Math.min(len, Long.parseLong(range.substring(range.indexOf('=') + 1, range.indexOf('-'))));
		ex.getResponseHeaders().set("Content-Type", f.getName().toLowerCase().endsWith(".m4a") ? "audio/mp4" : "audio/mpeg");
		if (range != null)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
		ex.sendResponseHeaders(range != null ? 206 : 200, len - from == 0 ? -1 : len - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream os = ex.getResponseBody()) {
			byte[] buf = new byte[8192];
			in.seek(from);
			for (int n; (n = in.read(buf)) > 0;)
				os.write(buf, 0, n);
		}
	}

	/** The songs of the music folder whose name holds key (any case), sorted by name. */
	private List<File> songs(String key) {
		File[] fs = new File(data, "music").listFiles();
		List<File> l = new ArrayList<>();
		for (File f : fs == null ? new File[0] : fs) {
			String n = f.getName().toLowerCase();
			if (f.isFile() && (n.endsWith(".mp3") || n.endsWith(".m4a")) && base(f).toLowerCase().contains(key.toLowerCase()))
				l.add(f);
		}
		l.sort(null);
		return l;
	}

	private List<String> paid() throws IOException {
		File f = new File(data, "paid.txt");
		List<String> l = new ArrayList<>();
		if (f.isFile())
			for (String line : new String(Files.readAllBytes(f.toPath()), "UTF-8").split("\r?\n"))
				l.add(line.trim().toLowerCase());
		return l;
	}

	private static String base(File f) {
		return f.getName().substring(0, f.getName().lastIndexOf('.'));
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
