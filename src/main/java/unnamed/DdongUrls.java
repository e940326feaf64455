package unnamed;

import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import kg.KuGouPlayer;
import teldetec.microedition.lcdui.MIDhack;

/**
 * KuGou server: its addresses, the values naming this client in every request, and the
 * background conversations of the start-up (each answer goes to its parser).
 */
public final class DdongUrls implements Runnable {

	/** Browser "&os=": 12 on S40, 18/19 on other phones. */
	public static int os;

	/** microedition.platform */
	public static String model;

	/** Server base URL (JAD ddong-server) and CMWAP gateway host[:port] (JAD ddong-gateway, used when apnIndex is 0). */
	public static String server = property("ddong-server", "http://music.example");
	public static String gateway = property("ddong-gateway", "10.0.0.172");

	private static String oemId = "";
	private static String partnerId = "";
	private static String idUser;
	private static final RecordStoreWrapper userStore = new RecordStoreWrapper("kugou_user");
	/**
	 * A single worker runs conversations one at a time in the order they are queued. This is why
	 * kind 7 queued in checkUpdate runs only after the update answer has been handled.
	 */
	private static final ThreadPool pool = new ThreadPool(1);

	private final int kind;
	private final String path;
	private final int ver;

	/** A conversation of the pool; its URL, with the user id, is built when it runs. */
	private DdongUrls(int kind, String path, int ver) {
		this.kind = kind;
		this.path = path;
		this.ver = ver;
	}

	/**
	 * Read once, during class loading. If MIDhack.m is not set yet, or the JAD lacks the key, the
	 * built-in default is used for the rest of the run.
	 */
	private static String property(String key, String value) {
		String s = MIDhack.m == null ? null : MIDhack.m.getAppProperty(key);
		return s == null ? value : s;
	}

	public static void setOemId(String oem) {
		oemId = oem;
	}

	public static void setModel(String platform) {
		model = platform;
	}

	public static void setPartnerId(String pid) {
		partnerId = pid;
	}

	/** Keeps the user id a server reply hands out (in RMS). */
	public static synchronized void setIdUser(String id) {
		// Null, empty and unchanged ids are ignored, so RMS is written only when the id really
		// changes.
		if (id != null && id.length() > 0 && !id.equals(getUserId())) {
			idUser = id;
			// Written only when ensureSize(2) succeeds; otherwise the new id lives in memory for
			// this run only.
			if (userStore.ensureSize(2))
				userStore.putChars(1, id.toCharArray());
		}
	}

	public static synchronized String getUserId() {
		if (idUser == null) {
			char[] c = userStore.ensureSize(2) ? userStore.getChars(1) : null;
			// With no stored id, "0" is cached and sent as uid until setIdUser stores a real one.
			idUser = c == null ? "0" : new String(c);
		}
		return idUser;
	}

	/** The user id as shown to the user (base 31). */
	public static String toUserCode(String id, int radix) {
		return Base31.encode(id);
	}

	private static String url(String path, int ver) {
		// The path must end in "?" or "&" because "ver=" is appended directly. For example,
		// url("prime?", 37300) gives server + "/prime?ver=37300&uid=...".
		return server + "/" + path + "ver=" + ver + "&uid=" + enc(getUserId()) + "&oem=" + enc(oemId) + "&pid="
				+ enc(partnerId) + "&os=" + os + "&model=" + enc(model);
	}

	private static String enc(String s) {
		// A null value becomes an empty parameter instead of the text "null".
		return s == null ? "" : UrlEncoder.encode(s, "UTF-8");
	}

	public static String buildSplashUrl(int splashId) {
		return url("splash?splashid=" + splashId + "&", 37300);
	}

	public static String buildCellUrl(String carrier, String cellId, String lac) {
		return url("cell?carrier=" + enc(carrier) + "&cellid=" + enc(cellId) + "&lac=" + enc(lac) + "&", 37300);
	}

	public static String buildSubjectImageUrl(int ver, int width, int height) {
		return url("subject?w=" + width + "&h=" + height + "&", ver);
	}

	public static String buildSingerImageUrl(String file, String singer, String song, int ver, int width, int height,
			boolean fromTags) {
		return url("singer?file=" + enc(file) + "&singer=" + enc(singer) + "&song=" + enc(song) + "&w=" + width + "&h="
				+ height + "&src=" + (fromTags ? "tag" : "edit") + "&", ver);
	}

	/** Lyrics search, answered in the form LyricsXmlParser reads. */
	public static String buildLyricsUrl(String file, String singer, String song, long seconds, int ver) {
		return url("lyric?file=" + enc(file) + "&singer=" + enc(singer) + "&song=" + enc(song) + "&dur=" + seconds
				+ "&", ver);
	}

	public static String buildRingSearchUrl(String song, int start, int end) {
		return url("ring?song=" + enc(song) + "&start=" + start + "&end=" + end + "&", 37300);
	}

	public static String buildPrimeRecommendUrl() {
		return url("prime?", 37300);
	}

	public static void loadAnnouncement(int ver) {
		pool.execute(new DdongUrls(0, "push?last=" + enc(RecordStorage.getAnnounce()) + "&", ver));
	}

	public static void checkUpdate(int ver, boolean manual) {
		AppState.updatePending = true;
		pool.execute(new DdongUrls(1, "update?manual=" + (manual ? 1 : 0) + "&", ver));
		pool.execute(new DdongUrls(7, null, ver)); // then the daily background-image check (UpdateChecker)
	}

	public static void register(int ver) {
		pool.execute(new DdongUrls(1, "register?", ver));
	}

	public static void loadProfile() {
		pool.execute(new DdongUrls(2, "profile?", 37300));
	}

	public static void refresh() {
		loadProfile();
	}

	public static void loadLinks() {
		pool.execute(new DdongUrls(3, "links?", 37300));
	}

	public static void loadAds() {
		pool.execute(new DdongUrls(4, "popad?", 37300));
	}

	public static void loadPosAd() {
		pool.execute(new DdongUrls(5, "lrcad?", 37300));
	}

	/** Reports an order (or colour ring) result; the answer is not read. */
	public static void reportOrder(int confirmed, String id, String channelType, int success) {
		// Kind 6 only sends the request; run never opens a stream for it.
		pool.execute(new DdongUrls(6, "orderlog?confirm=" + confirmed + "&id=" + enc(id) + "&channeltype="
				+ enc(channelType) + "&result=" + success + "&", 37300));
	}

	/** The play report: sent at the first song played on a new day. */
	public static void sendReport(boolean manual) {
		pool.execute(new DdongUrls(6, "report?manual=" + (manual ? 1 : 0) + "&", 37300));
	}

	/** Fills the browser's tabs from the server's link list. */
	public static void addLinkTabs() {
		for (int i = 0; i < AppState.catalog.items.size(); i++) {
			LinkItem item = (LinkItem) AppState.catalog.items.elementAt(i);
			AppState.browserScreen.listView.addTab(item.getName(), item.getUrl());
		}
	}

	/** Right soft key with no page loaded: opens the catalogue, fetching its links first if there are none. */
	public static void onBackKey() {
		// With no links, only the fetch is started; the catalogue screen is not opened on this key
		// press.
		if (AppState.catalog.items.size() > 0)
			KuGouPlayer.game.setScreen(6);
		else
			loadLinks();
	}

	public static void openAdUrl(String link) throws ConnectionNotFoundException {
		if (link != null)
			KuGouPlayer.instance.platformRequest(link);
	}

	public static void openPlatformUrl(String link, MIDlet midlet) throws ConnectionNotFoundException {
		midlet.platformRequest(link);
	}

	/** Opens the client's download page in the phone's browser. */
	public static void openPlatformUrl(int ver, boolean manual) throws ConnectionNotFoundException {
		openAdUrl(url("client?manual=" + (manual ? 1 : 0) + "&", ver));
	}

	public final void run() {
		// Kind 7 has no path and builds no URL; it only calls the update checker.
		if (kind == 7) {
			AppState.updateChecker.checkUpdate(false);
			return;
		}
		String url = url(path, ver);
		HttpFetcher http = new HttpFetcher();
		if (kind == 6) {
			http.download(url, AppState.apnIndex);
			return;
		}
		InputStream is = http.openStream(url, null, AppState.apnIndex);
		try {
			// The return passes through the finally block, so the connection is closed and
			// updatePending is cleared even when nothing came back.
			if (is == null)
				return;
			if (kind == 0) {
				PushMessageParser parser = new PushMessageParser();
				parser.parse(is);
				PushMessage message = parser.getMessage();
				setIdUser(message.getUserId());
				// Each announcement is shown once: its notify id is stored before the notice is
				// pushed, and a repeat of the same id is skipped.
				if (message.getErrorCode() == 0 && message.getContentUrl() != null
						&& !RecordStorage.getAnnounce().equals(message.getNotifyId())) {
					RecordStorage.setAnnounce(message.getNotifyId());
					ScrollText notice = new ScrollText(message.getNotifyTitle(), message.getContentDesc(), "Открыть", "Назад", 26);
					notice.url = message.getContentUrl();
					notice.opensLink = true;
					AppState.windowStack.push(notice);
				}
			} else if (kind == 1) {
				ResultParser parser = new ResultParser();
				parser.parse(is);
				ResultInfo result = parser.getResult();
				setIdUser(result.getUserId());
				if (result.getUpdateUrl() != null) {
					AppState.updateUrl = result.getUpdateUrl();
					AppState.confirmPending = true; // offered: the background check (UpdateTask) does not offer it again
					AppState.windowStack.pushFromTable(17);
				}
			} else if (kind == 2) {
				ServerInfoParser parser = new ServerInfoParser();
				parser.parse(is);
				AppState.serverInfo = parser.getInfo();
			} else if (kind == 3) {
				LinkListParser parser = new LinkListParser();
				parser.parse(is);
				AppState.catalog = parser.getResult();
			} else if (kind == 4) {
				new PopAdParser().parseResponse(is);
			} else {
				AdListParser parser = new AdListParser();
				parser.parse(is);
				AppState.itemList = parser.getResult();
			}
		} finally {
			http.close();
			if (kind == 1)
				AppState.updatePending = false;
		}
	}
}
