/*
 * Stand-in backend for the app's tests (see BackendServer): the in-memory data and the answer of
 * every method, loaded from the seed file seed.json and the files/ folder beside it.
 *
 * Every change takes a stamp from one clock that only goes up; a sync answers what changed after
 * the synTime it gave before (lastUpdTime / lastUpdateDateStr), and synTime is the newest stamp.
 */
package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Upload;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Store {

	static final String FILES = "/cardbook/files/";

	/** Text fields of a card as the app sends them (detail.*) and reads them. */
	static final List<String> TEXT = Arrays.asList("name", "jobTitle", "companyName", "col2", "country", "province",
			"city", "address", "zipcode", "qq", "msn", "web", "moreInfo", "wangwang", "microBlog", "businessScope",
			"openBank", "bankNO");
	/** List fields of a card: the app sends them joined by ";" and reads them as arrays. */
	static final List<String> LISTS = Arrays.asList("email", "col1", "telephone", "mobilephone", "fax");

	static final class User {
		int realId;
		String id;
		String mobile;
		String password;
		String name;
		Company company;
		String permission;
		boolean expired;
		long resetAt;
	}

	static final class Company {
		int id;
		String name;
		String logoUrl;
		String slideUrl;
	}

	static final class Card {
		int id;
		int userId;
		boolean priv;
		int templateId;
		int version = 1;
		long upd;
		boolean deleted;
		Integer companyId;
		final Map<String, Object> f = new LinkedHashMap<String, Object>();
		final TreeMap<Integer, String> links = new TreeMap<Integer, String>();
	}

	static final class Template {
		int id;
		String imageUrl;
		boolean priv;
		Integer companyId;
		String col2;
		int version = 1;
		long upd;
		boolean deleted;
		final List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
	}

	/** A card in a user's card book. */
	static final class Entry {
		int id;
		int owner;
		int cardId;
		int sender;
		long received;
		long upd;
		boolean deleted;
		String col3 = "n";
		/** upd when the message list handed the card on; the card-book sync skips it until it changes. */
		long listed = -1;
	}

	static final class Group {
		int id;
		int userId;
		String name;
	}

	static final class CardGroup {
		int id;
		int userId;
		int cardId;
		int groupId;
		String cardType;
	}

	/** A record with free fields: appraisals and visit plans. */
	static final class Item {
		int id;
		int userId;
		int version = 1;
		long upd;
		boolean deleted;
		final Map<String, Object> f = new LinkedHashMap<String, Object>();
		final List<Map<String, Object>> appendixs = new ArrayList<Map<String, Object>>();
	}

	/** A message: a company's to its members, or a card sent to one user. */
	static final class Fsend {
		int id;
		Integer companyId;
		int recipient;
		Integer cardId;
		int sender;
		String title;
		String from;
		String message;
		String imgPath;
		String time;
		final Set<Integer> consumed = new HashSet<Integer>();
	}

	static final class Shake {
		int userId;
		int cardId;
		double lon;
		double lat;
		long at;
		long invalid;
		int partnerCard;
	}

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<User> users = new ArrayList<User>();
	private final List<Company> companies = new ArrayList<Company>();
	private final Map<Integer, Card> cards = new LinkedHashMap<Integer, Card>();
	private final Map<Integer, Template> templates = new LinkedHashMap<Integer, Template>();
	private final List<Entry> book = new ArrayList<Entry>();
	private final List<Group> groups = new ArrayList<Group>();
	private final List<CardGroup> cardGroups = new ArrayList<CardGroup>();
	private final List<Item> appraisals = new ArrayList<Item>();
	private final List<Item> plans = new ArrayList<Item>();
	private final List<Fsend> fsends = new ArrayList<Fsend>();
	private final List<Map<String, Object>> tellActives = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> signIns = new ArrayList<Map<String, Object>>();
	private final List<String[]> sms = new ArrayList<String[]>();
	private final List<Shake> shakes = new ArrayList<Shake>();
	private String clientVersion;
	private String clientMessage;
	private String clientUrl;
	private int nextId = 100;
	private long clock;

	private int id() {
		return nextId++;
	}

	/** A new stamp, later than every one before. */
	private long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	static Map<String, Object> state(int state) {
		return BackendServer.map("state", state);
	}

	// ---- seed

	@SuppressWarnings("unchecked")
	static Store load(String dir) throws IOException {
		Store s = new Store();
		Path base = Paths.get(dir);
		try (Stream<Path> list = Files.list(base.resolve("files"))) {
			for (Path p : (Iterable<Path>) list::iterator) {
				s.files.put(FILES + p.getFileName(), Files.readAllBytes(p));
			}
		}
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(base.resolve("seed.json")), StandardCharsets.UTF_8));
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("static")).entrySet()) {
			s.files.put(e.getKey(), s.files.get(FILES + e.getValue()));
		}
		for (Object o : (List<Object>) seed.get("companies")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Company c = new Company();
			c.id = num(m.get("id"));
			c.name = (String) m.get("name");
			c.logoUrl = s.url((String) m.get("logo"));
			c.slideUrl = s.url((String) m.get("slide"));
			s.companies.add(c);
		}
		long stamp = s.tick();
		for (Object o : (List<Object>) seed.get("templates")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Template t = new Template();
			t.id = num(m.get("id"));
			t.imageUrl = s.url((String) m.get("image"));
			t.priv = m.get("companyId") != null;
			t.companyId = t.priv ? num(m.get("companyId")) : null;
			t.col2 = (String) m.get("col2");
			t.upd = stamp;
			for (Object d : (List<Object>) m.get("details")) {
				Map<String, Object> dm = (Map<String, Object>) d;
				t.details.add(BackendServer.map("id", s.id(), "item", dm.get("item"), "templateId", t.id,
						"style", dm.get("style")));
			}
			s.templates.put(t.id, t);
		}
		for (Object o : (List<Object>) seed.get("users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = s.newUser((String) m.get("mobile"), (String) m.get("password"), (String) m.get("name"), null);
			u.company = m.get("company") == null ? null : s.company(num(m.get("company")));
			u.permission = (String) m.get("permission");
			u.expired = Boolean.TRUE.equals(m.get("expired"));
			for (Object co : (List<Object>) m.get("cards")) {
				Map<String, Object> cm = (Map<String, Object>) co;
				Card c = s.newCard(u, false);
				c.templateId = num(cm.get("templateId"));
				c.companyId = u.company == null ? null : u.company.id;
				for (Map.Entry<String, Object> e : cm.entrySet()) {
					if (TEXT.contains(e.getKey()) || LISTS.contains(e.getKey())) {
						c.f.put(e.getKey(), e.getValue());
					}
				}
				if (cm.get("logo") != null) {
					c.f.put("logoImage", s.url((String) cm.get("logo")));
				}
			}
		}
		for (Object o : (List<Object>) seed.get("cardBook")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User from = s.byMobile((String) m.get("from"));
			Entry e = s.deliver(s.firstCard(from), s.byMobile((String) m.get("owner")), from.realId, false);
			if (m.get("col3") != null) {
				e.col3 = (String) m.get("col3");
			}
		}
		for (Object o : (List<Object>) seed.get("companyMessages")) {
			Map<String, Object> m = (Map<String, Object>) o;
			List<String> urls = new ArrayList<String>();
			for (Object img : (List<Object>) m.get("images")) {
				urls.add(s.url((String) img));
			}
			s.companyMessage(s.company(num(m.get("company"))), (String) m.get("title"), (String) m.get("message"),
					String.join(",", urls));
		}
		for (Object o : (List<Object>) seed.get("tellActives")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", s.id());
			m.putAll((Map<String, Object>) o);
			m.put("gmtCreateTime", now());
			s.tellActives.add(m);
		}
		Map<String, Object> v = (Map<String, Object>) seed.get("clientVersion");
		s.clientVersion = (String) v.get("version");
		s.clientMessage = (String) v.get("message");
		s.clientUrl = s.url((String) v.get("apk"));
		return s;
	}

	private String url(String fileName) {
		return fileName == null ? null : BackendServer.HOST_URL + FILES + fileName;
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	private String save(Upload u) {
		String ext = ".png";
		int dot = u.fileName.lastIndexOf('.');
		if (dot >= 0 && u.fileName.length() - dot <= 5) {
			ext = u.fileName.substring(dot).toLowerCase();
		}
		String path = FILES + "u" + id() + ext;
		files.put(path, u.data);
		return BackendServer.HOST_URL + path;
	}

	// ---- lookups

	private User byMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** A user by the id string the server gave or by the real id inside it. */
	private User byId(String id) {
		for (User u : users) {
			if (u.id.equals(id) || String.valueOf(u.realId).equals(id)) {
				return u;
			}
		}
		return null;
	}

	private Company company(int id) {
		for (Company c : companies) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private Card card(int id, User owner, boolean priv) {
		Card c = cards.get(id);
		return c != null && !c.deleted && c.priv == priv && (owner == null || c.userId == owner.realId) ? c : null;
	}

	private Card firstCard(User u) {
		for (Card c : cards.values()) {
			if (c.userId == u.realId && !c.priv && !c.deleted) {
				return c;
			}
		}
		return null;
	}

	synchronized User authenticate(String header) {
		String[] pair = BackendServer.basic(header);
		User u = pair == null ? null : byId(pair[0]);
		return u != null && u.id.equals(pair[0]) && u.password.equals(pair[1]) ? u : null;
	}

	// ---- changes shared by several methods

	private User newUser(String mobile, String password, String name, String companyName) {
		User u = new User();
		u.realId = users.size() + 1;
		u.id = "100" + u.realId + "100";
		u.mobile = mobile;
		u.password = password;
		u.name = name;
		u.permission = "ordinary_user";
		if (companyName != null && companyName.trim().length() > 0) {
			for (Company c : companies) {
				if (c.name.equals(companyName.trim())) {
					u.company = c;
					u.permission = "company_employee";
				}
			}
			if (u.company == null) {
				u.company = new Company();
				u.company.id = companies.size() + 1;
				u.company.name = companyName.trim();
				companies.add(u.company);
				u.permission = "company_boss";
			}
		}
		users.add(u);
		return u;
	}

	private Card newCard(User u, boolean priv) {
		Card c = new Card();
		c.id = id();
		c.userId = u.realId;
		c.priv = priv;
		c.templateId = defaultTemplate(u);
		c.upd = tick();
		cards.put(c.id, c);
		return c;
	}

	/** The user's company template if it has one, else the first public horizontal one. */
	private int defaultTemplate(User u) {
		for (Template t : templates.values()) {
			if (t.priv && u.company != null && t.companyId == u.company.id) {
				return t.id;
			}
		}
		for (Template t : templates.values()) {
			if (!t.priv && !"vertical".equalsIgnoreCase(t.col2)) {
				return t.id;
			}
		}
		return 0;
	}

	/** Puts a card into a user's card book as new, and tells him with a card message. */
	private Entry deliver(Card c, User to, int sender, boolean message) {
		Entry e = null;
		for (Entry x : book) {
			if (x.owner == to.realId && x.cardId == c.id) {
				e = x;
			}
		}
		if (e == null) {
			e = new Entry();
			e.id = id();
			e.owner = to.realId;
			e.cardId = c.id;
			book.add(e);
		}
		e.deleted = false;
		e.col3 = "n";
		e.sender = sender;
		e.upd = tick();
		e.received = e.upd;
		if (message) {
			Fsend f = new Fsend();
			f.id = id();
			f.recipient = to.realId;
			f.cardId = c.id;
			f.sender = sender;
			f.time = now();
			fsends.add(f);
		}
		return e;
	}

	private boolean inBook(Card c, User u) {
		for (Entry e : book) {
			if (e.owner == u.realId && e.cardId == c.id && !e.deleted) {
				return true;
			}
		}
		return false;
	}

	/** After a card changed: its new version reaches the books that hold it. */
	private void changed(Card c) {
		c.upd = tick();
		for (Entry e : book) {
			if (e.cardId == c.id) {
				e.upd = c.upd;
			}
		}
	}

	private Fsend companyMessage(Company c, String title, String message, String imgPath) {
		Fsend f = new Fsend();
		f.id = id();
		f.companyId = c.id;
		f.from = c.name;
		f.title = title;
		f.message = message;
		f.imgPath = imgPath;
		f.time = now();
		fsends.add(f);
		return f;
	}

	/**
	 * A text message is only kept in this in-memory list for act's "sms" action to read back;
	 * nothing reaches a phone.
	 */
	private void sms(String mobile, String text) {
		sms.add(new String[] { mobile, text });
	}

	@SuppressWarnings("unchecked")
	private String cardText(Card c) {
		StringBuilder b = new StringBuilder();
		for (String k : Arrays.asList("name", "jobTitle", "companyName")) {
			if (c.f.get(k) != null) {
				b.append(c.f.get(k)).append(' ');
			}
		}
		Object mobiles = c.f.get("mobilephone");
		return b.append(mobiles instanceof List ? String.join(",", (List<String>) mobiles) : "").toString().trim();
	}

	/** Takes the detail.* fields, the logo and the slides of a card form. */
	private void fill(Card c, Request r) {
		if (r.get("card.templateId") != null) {
			c.templateId = num(r.get("card.templateId"));
		}
		for (String k : TEXT) {
			if (r.get("detail." + k) != null) {
				c.f.put(k, r.get("detail." + k));
			}
		}
		for (String k : LISTS) {
			if (r.get("detail." + k) != null) {
				c.f.put(k, list(r.get("detail." + k)));
			}
		}
		for (Upload u : r.files("logoImage")) {
			c.f.put("logoImage", save(u));
		}
		for (int n = 0; !r.files("cardLinkImages[" + n + "]").isEmpty(); n++) {
			c.links.put(num(r.get("cardLinks[" + n + "].few")), save(r.files("cardLinkImages[" + n + "]").get(0)));
		}
	}

	// ---- JSON shapes

	private Map<String, Object> cardJson(Card c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (c.priv) {
			m.put("id", c.id);
			m.put("belongUserId", c.userId);
		} else {
			m.put("cardId", c.id);
			m.put("userId", c.userId);
			m.put("companyId", c.companyId == null ? 0 : c.companyId);
		}
		m.put("cardTypeId", 1);
		m.put("templateId", c.templateId);
		m.put("version", c.version);
		m.put("isDelete", c.deleted ? "y" : "n");
		for (String k : TEXT) {
			if (c.f.get(k) != null) {
				m.put(k, c.f.get(k));
			}
		}
		if (c.f.get("logoImage") != null) {
			m.put("logoImage", c.f.get("logoImage"));
		}
		for (String k : LISTS) {
			m.put(k, c.f.getOrDefault(k, new ArrayList<Object>()));
		}
		if (!c.priv) {
			List<Object> links = new ArrayList<Object>();
			for (Map.Entry<Integer, String> e : c.links.entrySet()) {
				links.add(BackendServer.map("cardId", c.id, "few", e.getKey(), "linkUrl", e.getValue()));
			}
			m.put("cardLinkList", links);
		}
		return m;
	}

	private Map<String, Object> templateJson(Template t) {
		Map<String, Object> m = BackendServer.map("id", t.id, "imageUrl", t.imageUrl, "templateType",
				t.priv ? "private" : "public", "version", t.version, "isDelete", t.deleted ? "y" : "n", "col2",
				t.col2 == null ? "" : t.col2, "details", t.details);
		m.put("userId", t.priv ? t.companyId : 0);
		return m;
	}

	private Map<String, Object> entryJson(Entry e) {
		Card c = cards.get(e.cardId);
		return BackendServer.map("id", e.id, "card", cardJson(c), "version", c.version, "isDelete",
				e.deleted || c.deleted ? "y" : "n", "col3", e.col3);
	}

	private Map<String, Object> itemJson(Item it) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", it.id);
		m.put("userId", it.userId);
		m.put("version", it.version);
		m.putAll(it.f);
		m.put("isDelete", it.deleted ? "y" : "n");
		return m;
	}

	private Map<String, Object> planJson(Item it) {
		Map<String, Object> m = itemJson(it);
		m.remove("version");
		m.put("appendixs", it.appendixs);
		return m;
	}

	// ---- sync helpers

	/** The synTime a sync gives back, or -1 on a first sync. */
	private static long since(Request r, String name) {
		String v = r.get(name);
		try {
			return v == null || v.trim().isEmpty() ? -1 : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Changed after the given synTime; a first sync leaves out what is deleted. */
	private static boolean newer(long upd, boolean deleted, long since) {
		return since < 0 ? !deleted : upd > since;
	}

	private List<Object> myCards(User u, boolean priv, long since) {
		List<Object> l = new ArrayList<Object>();
		for (Card c : cards.values()) {
			if (c.userId == u.realId && c.priv == priv && newer(c.upd, c.deleted, since)) {
				l.add(cardJson(c));
			}
		}
		return l;
	}

	private List<Object> myTemplates(User u, long since) {
		List<Object> l = new ArrayList<Object>();
		for (Template t : templates.values()) {
			boolean mine = !t.priv || (u.company != null && t.companyId == u.company.id);
			if (mine && newer(t.upd, t.deleted, since)) {
				l.add(templateJson(t));
			}
		}
		return l;
	}

	/** The user's card-book entries after (lastUpdTime, lastCardbookId), oldest first. */
	private List<Entry> entriesAfter(User u, Request r) {
		long since = since(r, "lastUpdTime");
		int lastId = r.get("lastCardbookId") == null ? 0 : num(r.get("lastCardbookId"));
		List<Entry> l = new ArrayList<Entry>();
		for (Entry e : book) {
			boolean deleted = e.deleted || cards.get(e.cardId).deleted;
			if (e.owner == u.realId && (since < 0 ? !deleted
					: (e.upd > since || (e.upd == since && e.id > lastId)) && e.upd != e.listed)) {
				l.add(e);
			}
		}
		l.sort((a, b) -> a.upd != b.upd ? Long.compare(a.upd, b.upd) : Integer.compare(a.id, b.id));
		return l;
	}

	private Map<String, Object> synced(String listName, List<Object> list) {
		Map<String, Object> m = state(0);
		m.put("synTime", String.valueOf(clock));
		m.put(listName, list);
		return m;
	}

	// ---- the methods

	synchronized Map<String, Object> call(String method, Request r, boolean rest) throws InterruptedException {
		User u = r.user;
		if (method == null) {
			return state(-1);
		}
		if (!rest) {
			switch (method) {
			case "accountService.login":
				return login(r);
			case "accountService.registerAccountNew": {
				String mobile = r.get("accountNo");
				String password = des(r.get("userPassword"));
				if (mobile == null || mobile.trim().isEmpty() || password == null) {
					return state(-1);
				}
				if (byMobile(mobile) != null) {
					return state(-3);
				}
				return register(mobile, password, r.get("userName"), r.get("companyName"));
			}
			case "userPasswordService.resetPwd": {
				User who = byMobile(r.get("mobile"));
				if (who == null) {
					return state(-1);
				}
				long now = System.currentTimeMillis();
				if (who.resetAt > 0 && now - who.resetAt < 60000) {
					return state(-6);
				}
				who.resetAt = now;
				who.password = String.valueOf(100000 + new java.util.Random().nextInt(900000));
				sms(who.mobile, "您的新密码是 " + who.password);
				return state(0);
			}
			default:
				return state(-1);
			}
		}
		switch (method) {
		case "userPasswordService.updatePwd": {
			String oldPwd = des(r.get("oldPassword"));
			String newPwd = des(r.get("newPassword"));
			if (oldPwd == null || !oldPwd.equals(u.password)) {
				return state(-13);
			}
			if (newPwd == null || newPwd.isEmpty()) {
				return state(-1);
			}
			u.password = newPwd;
			return state(0);
		}
		case "userPasswordService.syncAllInfo": {
			long since = since(r, "lastUpdTime");
			Map<String, Object> m = synced("myCard", myCards(u, false, since));
			m.put("myPrivateCard", myCards(u, true, since));
			m.put("templatelist", myTemplates(u, since));
			List<Object> links = new ArrayList<Object>();
			if (u.company != null && u.company.slideUrl != null) {
				links.add(BackendServer.map("cardId", 0, "few", 1, "linkUrl", u.company.slideUrl));
			}
			m.put("linkList", links);
			return m;
		}
		case "kinghhEmployeeVisitCustomService.signInNew": {
			if (r.get("bean.cardId") == null) {
				return state(-1);
			}
			Map<String, Object> s = new LinkedHashMap<String, Object>(r.params);
			s.put("userId", u.realId);
			s.put("time", now());
			List<Object> imgs = new ArrayList<Object>();
			for (Upload up : r.files("imgFiles")) {
				imgs.add(save(up));
			}
			s.put("imgFiles", imgs);
			signIns.add(s);
			return state(0);
		}
		case "clientVersionService.syncClientVersion": {
			Map<String, Object> m = state(0);
			boolean newer = compareVersions(clientVersion, r.get("clientVersion")) > 0;
			m.put("result", newer ? 1 : 0);
			if (newer) {
				m.put("message", clientMessage);
				m.put("updateUrl", clientUrl);
			}
			return m;
		}
		case "kinghhCompanyService.getCompanyMessage": {
			for (Company c : companies) {
				if (c.name.equals(r.get("companyName")) && c.logoUrl != null) {
					Map<String, Object> m = state(0);
					m.put("companyLogo", c.logoUrl);
					return m;
				}
			}
			return state(-1);
		}

		// my cards and self-built cards
		case "kinghhCardService.synCard":
			return synced("myCard", myCards(u, false, since(r, "lastUpdTime")));
		case "kinghhCardService.create":
		case "kinghhPrivateCardService.create": {
			Card c = newCard(u, method.startsWith("kinghhPrivate"));
			fill(c, r);
			changed(c);
			Map<String, Object> m = state(0);
			m.put("id", c.id);
			return m;
		}
		case "kinghhCardService.update":
		case "kinghhPrivateCardService.update": {
			boolean priv = method.startsWith("kinghhPrivate");
			Card c = card(num(r.get(priv ? "card.Id" : "card.cardId")), u, priv);
			if (c == null) {
				return state(-1);
			}
			fill(c, r);
			c.version++;
			changed(c);
			return state(0);
		}
		case "kinghhUserLinkService.updateCardLink": {
			Card c = card(num(r.get("cardLink.id")), u, false);
			int few = num(r.get("cardLink.few"));
			if (c == null || few <= 0 || r.raw == null) {
				return state(-1);
			}
			c.links.put(few, save(new Upload("slide.png", r.raw)));
			c.version++;
			changed(c);
			return state(0);
		}
		case "kinghhCardService.delete":
		case "kinghhPrivateCardService.delete": {
			boolean priv = method.startsWith("kinghhPrivate");
			Card c = card(num(r.get(priv ? "card.id" : "card.cardId")), u, priv);
			if (c == null) {
				return state(-1);
			}
			c.deleted = true;
			changed(c);
			return state(0);
		}
		case "kinghhPrivateCardService.synCard":
			return synced("myPrivateCard", myCards(u, true, since(r, "lastUpdateDateStr")));

		// card book and exchange
		case "exchangeCardService.getReceiverCardBookSynCount": {
			Map<String, Object> m = state(0);
			m.put("count", entriesAfter(u, r).size());
			return m;
		}
		case "exchangeCardService.getReceiverCardBookSyn": {
			List<Entry> all = entriesAfter(u, r);
			int number = r.get("number") == null ? all.size() : num(r.get("number"));
			List<Object> page = new ArrayList<Object>();
			Map<String, Object> m = state(0);
			m.put("synTime", r.get("lastUpdTime") == null ? String.valueOf(clock) : r.get("lastUpdTime"));
			m.put("lastCardbookId", r.get("lastCardbookId") == null ? "0" : r.get("lastCardbookId"));
			for (Entry e : all.subList(0, Math.min(Math.max(number, 0), all.size()))) {
				page.add(entryJson(e));
				// the card has reached the user here: the message list does not hand it on again
				for (Fsend f : fsends) {
					if (f.cardId != null && f.cardId == e.cardId && f.recipient == u.realId) {
						f.consumed.add(u.realId);
					}
				}
				m.put("synTime", String.valueOf(e.upd));
				m.put("lastCardbookId", String.valueOf(e.id));
			}
			m.put("cardBookList", page);
			return m;
		}
		case "exchangeCardService.getReceiverCardBookLast": {
			Entry last = null;
			for (Entry e : book) {
				if (e.owner == u.realId && !e.deleted && !cards.get(e.cardId).deleted
						&& (last == null || e.received >= last.received)) {
					last = e;
				}
			}
			Map<String, Object> m = state(0);
			if (last != null) {
				m.put("cardBookVo", BackendServer.map("card", cardJson(cards.get(last.cardId)), "col3", last.col3,
						"isDelete", "n"));
			}
			return m;
		}
		case "relationGroupService.deleteCardBook": {
			Set<Integer> ids = new HashSet<Integer>();
			for (String s : split(r.get("cardBookVo.cardIds"), "[|,;]")) {
				ids.add(num(s));
			}
			for (Entry e : book) {
				if (e.owner == u.realId && ids.contains(e.cardId) && !e.deleted) {
					e.deleted = true;
					e.upd = tick();
				}
			}
			cardGroups.removeIf(g -> g.userId == u.realId && ids.contains(g.cardId) && "linkman".equals(g.cardType));
			return state(0);
		}
		case "sendCardService.updateReadState": {
			for (Entry e : book) {
				if (e.owner == u.realId && e.cardId == num(r.get("cardId")) && !e.deleted) {
					e.col3 = "y";
					e.upd = tick();
					return state(0);
				}
			}
			return state(-1);
		}
		case "sendCardService.sendCardByReceiverId": {
			Card c = card(num(r.get("cardId")), u, false);
			User to = byId(r.get("receiverId"));
			if (c == null || to == null) {
				return state(-1);
			}
			deliver(c, to, u.realId, true);
			return state(0);
		}
		case "sendCardService.sendCard": {
			Card c = card(num(r.get("cardId")), u, false);
			List<String> mobiles = split(r.get("mobiles"), "[;,]");
			if (c == null || mobiles.isEmpty()) {
				return state(-1);
			}
			StringBuilder had = new StringBuilder();
			for (String mobile : mobiles) {
				User to = byMobile(mobile);
				if (to == null) {
					sms(mobile, u.name + " 给您发来名片: " + cardText(c));
				} else if (inBook(c, to)) {
					had.append(mobile).append(';');
				} else {
					deliver(c, to, u.realId, true);
				}
			}
			if (had.length() > 0) {
				Map<String, Object> m = state(1);
				m.put("note", had.toString());
				return m;
			}
			return state(0);
		}
		case "shakeExchangeCardService.shakeExchangeCardNew":
			return shake(u, r.get("shakeInfo.longitude"), r.get("shakeInfo.latitude"),
					num(r.get("shakeInfo.card.cardId")), num(r.get("shakeInfo.invalidTime")), true);

		// templates
		case "kinghhTemplateService.synTemplate":
			return synced("templatelist", myTemplates(u, since(r, "lastUpdateDateStr")));
		case "kinghhTemplateService.getOnlyTemplate": {
			Template t = templates.get(num(r.get("templateId")));
			if (t == null) {
				return state(-1);
			}
			Map<String, Object> m = state(0);
			m.put("templatelist", templateJson(t));
			return m;
		}
		case "kinghhTemplateService.getTemplateLisByIdAndVersion": {
			List<Object> l = new ArrayList<Object>();
			for (String pair : split(r.get("templateIdAndVersions"), "[|;,]")) {
				String[] iv = pair.split("-", 2);
				Template t = templates.get(num(iv[0]));
				if (t != null && iv.length == 2 && (t.deleted || num(iv[1]) != t.version)) {
					l.add(templateJson(t));
				}
			}
			Map<String, Object> m = state(0);
			m.put("templatelist", l);
			return m;
		}

		// groups
		case "groupService.getAllGroups": {
			List<Object> l = new ArrayList<Object>();
			for (Group g : groups) {
				if (g.userId == u.realId) {
					l.add(BackendServer.map("id", g.id, "groupName", g.name, "userId", g.userId));
				}
			}
			Map<String, Object> m = state(0);
			m.put("groupList", l);
			return m;
		}
		case "groupService.addGroup": {
			String name = groupName(r.get("group.groupName"));
			if (name == null || name.trim().isEmpty()) {
				return state(-1);
			}
			Group g = new Group();
			g.id = id();
			g.userId = u.realId;
			g.name = name;
			groups.add(g);
			Map<String, Object> m = state(0);
			m.put("id", g.id);
			return m;
		}
		case "groupService.updateGroup": {
			Group g = group(u, r.get("group.id"));
			String name = groupName(r.get("group.groupName"));
			if (g == null || name == null || name.trim().isEmpty()) {
				return state(-1);
			}
			g.name = name;
			return state(0);
		}
		case "groupService.deleteGroup": {
			Group g = group(u, r.get("group.id"));
			if (g == null) {
				return state(-1);
			}
			groups.remove(g);
			cardGroups.removeIf(cg -> cg.groupId == g.id);
			return state(0);
		}
		case "cardGroupService.getCardIdsByCurrUser": {
			List<Object> l = new ArrayList<Object>();
			for (CardGroup cg : cardGroups) {
				if (cg.userId == u.realId) {
					l.add(BackendServer.map("id", cg.id, "cardId", cg.cardId, "groupId", cg.groupId, "cardType",
							cg.cardType));
				}
			}
			Map<String, Object> m = state(0);
			m.put("cardGroupList", l);
			return m;
		}
		case "cardGroupService.addOrDelCardGroup": {
			boolean add = r.get("addGroupId") != null;
			Group g = group(u, add ? r.get("addGroupId") : r.get("delGroupId"));
			if (g == null) {
				return state(-1);
			}
			for (String pair : split(r.get("cardIdAndTypes"), "\\|")) {
				String[] ct = pair.split(";");
				int cardId = num(ct[0]);
				String type = ct.length > 1 ? ct[1] : "linkman";
				cardGroups.removeIf(cg -> cg.groupId == g.id && cg.cardId == cardId && cg.cardType.equals(type));
				if (add) {
					CardGroup cg = new CardGroup();
					cg.id = id();
					cg.userId = u.realId;
					cg.cardId = cardId;
					cg.groupId = g.id;
					cg.cardType = type;
					cardGroups.add(cg);
				}
			}
			return state(0);
		}

		// appraisals
		case "customerAppraiseService.synCustomerAppraise":
			return synced("customerAppraise", items(appraisals, u, since(r, "lastUpdTime"), false));
		case "customerAppraiseService.addCustomerAppraise":
		case "customerAppraiseService.updateCustomerAppraise": {
			Item a = method.endsWith("addCustomerAppraise") ? newItem(appraisals, u)
					: item(appraisals, u, r.get("customerAppraise.id"));
			if (a == null) {
				return state(-1);
			}
			for (String k : Arrays.asList("customCardId", "customCost", "relateDepth")) {
				if (r.get("customerAppraise." + k) != null) {
					a.f.put(k, num(r.get("customerAppraise." + k)));
				}
			}
			for (String k : Arrays.asList("customType", "knowAddress", "col1")) {
				if (r.get("customerAppraise." + k) != null) {
					a.f.put(k, r.get("customerAppraise." + k));
				}
			}
			if (r.get("knowTimeTemp") != null) {
				a.f.put("knowTime", r.get("knowTimeTemp"));
			}
			if (method.endsWith("updateCustomerAppraise")) {
				a.version++;
			}
			a.upd = tick();
			Map<String, Object> m = state(0);
			m.put("id", a.id);
			return m;
		}

		// messages
		case "customFsendService.list": {
			List<Object> list = new ArrayList<Object>();
			List<Object> cardList = new ArrayList<Object>();
			List<String> ids = new ArrayList<String>();
			for (Fsend f : fsends) {
				if (f.consumed.contains(u.realId)) {
					continue;
				}
				if (f.cardId != null && f.recipient == u.realId) {
					Map<String, Object> c = cardJson(cards.get(f.cardId));
					c.put("col3", "n");
					cardList.add(c);
					for (Entry e : book) {
						if (e.owner == u.realId && e.cardId == f.cardId) {
							e.listed = e.upd;
						}
					}
					ids.add(String.valueOf(f.id));
				} else if (f.companyId != null && u.company != null && f.companyId == u.company.id) {
					list.add(BackendServer.map("id", f.id, "col1", f.title, "col4", f.from, "companyName", f.from,
							"message", f.message, "imgPath", f.imgPath == null ? "" : f.imgPath, "gmtSendTime",
							f.time, "userId", f.sender));
				}
			}
			Map<String, Object> m = state(0);
			m.put("fsendList", list);
			m.put("cardBookList", cardList);
			m.put("fsendIds", String.join(",", ids));
			return m;
		}
		case "customFsendService.delete": {
			for (String s : split(r.get("ids"), "[,;|]")) {
				for (Fsend f : fsends) {
					if (f.id == num(s)) {
						f.consumed.add(u.realId);
					}
				}
			}
			return state(0);
		}
		case "tellActiveService.getTellActive": {
			Map<String, Object> m = state(0);
			m.put("tellActives", tellActives);
			return m;
		}
		case "hangPhoneMsgService.sendHangPhoneMsg": {
			Card c = firstCard(u);
			if (r.get("mobile") == null || r.get("mobile").isEmpty() || c == null) {
				return state(-1);
			}
			sms(r.get("mobile"), u.name + " 的名片: " + cardText(c));
			return state(0);
		}

		// visit plans
		case "kinghhVisitCustomPlanService.incList":
			return synced("planList", items(plans, u, since(r, "lastUpdTime"), true));
		case "kinghhVisitCustomPlanService.create":
		case "kinghhVisitCustomPlanService.update": {
			Item p = method.endsWith("create") ? newItem(plans, u) : item(plans, u, r.get("id"));
			if (p == null) {
				return state(-1);
			}
			for (String k : Arrays.asList("customCardIds", "customTypes", "customName", "visitContext", "province",
					"city", "address", "isRemind", "remindDate", "withPerson", "isFinished")) {
				if (r.get(k) != null) {
					p.f.put(k, r.get(k));
				}
			}
			if ("n".equals(p.f.get("isRemind"))) {
				p.f.put("remindDate", "");
			}
			if (r.get("planTimeTemp") != null) {
				p.f.put("planTime", r.get("planTimeTemp"));
			}
			appendixes(p, r);
			p.upd = tick();
			Map<String, Object> m = state(0);
			m.put("id", p.id);
			return m;
		}
		case "kinghhVisitCustomPlanService.uploadImg": {
			Item p = item(plans, u, r.get("id"));
			if (p == null) {
				return state(-1);
			}
			appendixes(p, r);
			p.upd = tick();
			return state(0);
		}
		case "kinghhVisitCustomPlanService.delImg": {
			Item p = item(plans, u, r.get("id"));
			if (p == null) {
				return state(-1);
			}
			for (String s : split(r.get("appendixIds"), "[;,|]")) {
				for (Map<String, Object> a : p.appendixs) {
					if (a.get("id").equals(num(s))) {
						a.put("isDelete", "y");
					}
				}
			}
			p.upd = tick();
			return state(0);
		}
		case "kinghhVisitCustomPlanService.delete": {
			Item p = item(plans, u, r.get("id"));
			if (p == null) {
				return state(-1);
			}
			p.deleted = true;
			p.upd = tick();
			return state(0);
		}
		default:
			return state(-1);
		}
	}

	private Map<String, Object> login(Request r) {
		String type = r.get("loginType");
		User u = "ID".equalsIgnoreCase(type) ? byId(r.get("accountNo")) : byMobile(r.get("accountNo"));
		if (u == null) {
			return state(-5);
		}
		if (!u.password.equals(des(r.get("userPassword")))) {
			return state(-1);
		}
		if (u.expired) {
			return state(-4);
		}
		Map<String, Object> m = state(0);
		m.put("id", u.id);
		m.put("mobile", u.mobile);
		if (u.company != null) {
			m.put("companyId", u.company.id);
		}
		m.put("permissionName", u.permission);
		return m;
	}

	/** A new account with its own card made from the name, mobile and company given. */
	private Map<String, Object> register(String mobile, String password, String name, String companyName) {
		User u = newUser(mobile, password, name, companyName);
		Card c = newCard(u, false);
		if (name != null) {
			c.f.put("name", name);
		}
		c.f.put("mobilephone", new ArrayList<Object>(Arrays.asList(mobile)));
		if (u.company != null) {
			c.f.put("companyName", u.company.name);
			c.companyId = u.company.id;
		}
		Map<String, Object> m = state(0);
		m.put("id", u.id);
		return m;
	}

	/** The shake of a user: pairs it with a waiting shake near by, or waits invalidTime for one. */
	private Map<String, Object> shake(User u, String lonText, String latText, int cardId, int invalid, boolean wait)
			throws InterruptedException {
		double lon = dbl(lonText);
		double lat = dbl(latText);
		if (lon == 0 && lat == 0) {
			return state(-14);
		}
		Card mine = card(cardId, u, false);
		if (mine == null) {
			mine = firstCard(u);
		}
		if (mine == null) {
			return state(-1);
		}
		long now = System.currentTimeMillis();
		shakes.removeIf(s -> s.at + s.invalid < now);
		for (Shake s : shakes) {
			if (s.partnerCard == 0 && s.userId != u.realId && Math.abs(s.lon - lon) < 0.01
					&& Math.abs(s.lat - lat) < 0.01) {
				s.partnerCard = mine.id;
				User other = byId(String.valueOf(s.userId));
				deliver(mine, other, u.realId, true);
				deliver(cards.get(s.cardId), u, other.realId, true);
				notifyAll();
				Map<String, Object> m = state(0);
				m.put("sendCardId", String.valueOf(s.cardId));
				return m;
			}
		}
		Shake me = new Shake();
		me.userId = u.realId;
		me.cardId = mine.id;
		me.lon = lon;
		me.lat = lat;
		me.at = now;
		me.invalid = invalid > 0 ? invalid : 10000;
		shakes.add(me);
		if (!wait) {
			return state(0);
		}
		long end = now + me.invalid;
		while (me.partnerCard == 0 && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		shakes.remove(me);
		if (me.partnerCard == 0) {
			return state(-21);
		}
		Map<String, Object> m = state(0);
		m.put("sendCardId", String.valueOf(me.partnerCard));
		return m;
	}

	private Group group(User u, String id) {
		for (Group g : groups) {
			if (g.userId == u.realId && String.valueOf(g.id).equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** The app URL-encodes group names itself before they go into the query: undo that too. */
	private static String groupName(String v) {
		return v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*") ? BackendServer.decode(v) : v;
	}

	private Item newItem(List<Item> list, User u) {
		Item it = new Item();
		it.id = id();
		it.userId = u.realId;
		list.add(it);
		return it;
	}

	private Item item(List<Item> list, User u, String id) {
		for (Item it : list) {
			if (it.userId == u.realId && !it.deleted && String.valueOf(it.id).equals(id)) {
				return it;
			}
		}
		return null;
	}

	private List<Object> items(List<Item> list, User u, long since, boolean plan) {
		List<Object> l = new ArrayList<Object>();
		for (Item it : list) {
			if (it.userId == u.realId && newer(it.upd, it.deleted, since)) {
				l.add(plan ? planJson(it) : itemJson(it));
			}
		}
		return l;
	}

	private void appendixes(Item p, Request r) {
		for (Upload up : r.files("imgs")) {
			p.appendixs.add(BackendServer.map("id", id(), "fileUrl", save(up), "fileName", up.fileName, "dataId", p.id,
					"isDelete", "n"));
		}
	}

	// ---- what tests make the server do (BackendServer's helpers)

	synchronized Map<String, Object> act(Request r) throws InterruptedException {
		switch (String.valueOf(r.get("action"))) {
		case "register":
			if (byMobile(r.get("mobile")) != null) {
				return state(-3);
			}
			return register(r.get("mobile"), r.get("password"), r.get("name"), r.get("companyName"));
		case "sendCard": {
			User from = byMobile(r.get("from"));
			User to = byMobile(r.get("to"));
			Card c = from == null ? null : firstCard(from);
			if (c == null || to == null) {
				return state(-1);
			}
			deliver(c, to, from.realId, true);
			return state(0);
		}
		case "companyMessage":
			for (Company c : companies) {
				if (c.name.equals(r.get("companyName"))) {
					Map<String, Object> m = state(0);
					m.put("id", companyMessage(c, r.get("title"), r.get("message"), null).id);
					return m;
				}
			}
			return state(-1);
		case "shake": {
			User u = byMobile(r.get("mobile"));
			return u == null ? state(-1) : shake(u, r.get("longitude"), r.get("latitude"), 0,
					num(r.get("invalidTime")), false);
		}
		case "sms": {
			Map<String, Object> m = state(0);
			for (String[] s : sms) {
				if (s[0].equals(r.get("mobile"))) {
					m.put("text", s[1]);
				}
			}
			return m;
		}
		default:
			return state(-1);
		}
	}

	// ---- small helpers

	/** A password the app sent: Base64 of DES/ECB/PKCS5Padding with the key "12345678". */
	static String des(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("12345678".getBytes(StandardCharsets.US_ASCII), "DES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(text.replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Dotted version numbers compared part by part: "1.10" is newer than "1.9". */
	static int compareVersions(String a, String b) {
		String[] pa = (a == null ? "0" : a).split("\\.");
		String[] pb = (b == null ? "0" : b).split("\\.");
		for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
			int x = k < pa.length ? num(pa[k]) : 0;
			int y = k < pb.length ? num(pb[k]) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	static int num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? -1 : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static double dbl(String v) {
		try {
			return v == null ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The non-blank pieces of a joined list, e.g. "a;b;" gives [a, b]. */
	static List<String> split(String v, String regex) {
		List<String> l = new ArrayList<String>();
		if (v != null) {
			for (String s : v.split(regex)) {
				if (!s.trim().isEmpty()) {
					l.add(s.trim());
				}
			}
		}
		return l;
	}

	private static List<Object> list(String v) {
		return new ArrayList<Object>(split(v, "[;,]"));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
