/**
 * Stand-in for the app's backend actions (/m/m.aspx and /m/m2.aspx ?action=…), see BackendServer.
 * One method per action; every reply is computed from the seed tables and from what earlier calls
 * stored. GUIDs (messages, inquiries, quotes, selections) come from one counter that only grows, so
 * a poll that sends the largest GUID it has seen gets only what is newer.
 */
package sup.yao.server;

import static sup.yao.server.Data.arr;
import static sup.yao.server.Data.obj;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sup.yao.server.Data.Row;

final class Backend {
	/** Page size where the request sends none (the app's lists load 10 rows a page). */
	private static final int PAGE = 10;
	/** How near a store must be for its messages to reach a phone (get_ad_mess sends no distance). */
	private static final int AD_RADIUS = 5000;

	private final List<Row> stores, categories, medicines, offers, members, orders, messages, comments, news, faq, ads;
	private final List<Inquiry> inquiries = new ArrayList<Inquiry>();
	private int guid;

	/** A purchase inquiry (submit_iquiry) and the quotes of stores on it. */
	private static final class Inquiry {
		int id, userId, distriStyle, validScale, fare, status, guid, views, selected;
		String name, address, tele, remark, expireTime, createDate;
		double lat, lon;
		final List<String[]> items = new ArrayList<String[]>(); // product ID, count
		final Map<Integer, Quote> quotes = new LinkedHashMap<Integer, Quote>(); // by store ID
	}

	private static final class Quote {
		int store, guid, selectGuid;
		String remark;
		final List<String[]> items = new ArrayList<String[]>(); // product ID, count, price
	}

	Backend(Map<String, List<Row>> seed) {
		stores = seed.get("store");
		categories = seed.get("category");
		medicines = seed.get("medicine");
		offers = seed.get("offer");
		members = seed.get("member");
		orders = seed.get("order");
		messages = seed.get("message");
		comments = seed.get("comment");
		news = seed.get("news");
		faq = seed.get("faq");
		ads = seed.get("ad");
		for (Row m : messages)
			m.set("GuidLasted", ++guid);
	}

	/** The reply text of an action, or null when the script has no such action. */
	synchronized String answer(String script, String action, Map<String, String> q) {
		if (script.equals("m.aspx")) {
			switch (action) {
			case "add_message": return addMessage(q);
			case "add_score": return addScore(q);
			case "del_mess": return delMess(q);
			case "exist_member": return existMember(q);
			case "exists_tel": return existsTel(q);
			case "get_ad_mess": return getAdMess(q);
			case "get_category": return getCategory(q);
			case "get_iyao_byiid": return getIyaoByIid(q);
			case "get_near_inquiry": return getNearInquiry(q);
			case "get_order": return getOrder(q);
			case "get_orders": return getOrders(q);
			case "get_selfiquiries": return getSelfInquiries(q);
			case "get_store": return getStore(q);
			case "get_store_mess": return getStoreMess(q);
			case "get_store_public": return getStorePublic(q);
			case "get_user_mess": return getUserMess(q);
			case "get_yao": return getYao(q);
			case "login": return login(q);
			case "register": return register(q);
			case "search_near_yao": return searchNearYao(q);
			case "search_store": return searchStore(q);
			case "search_store_position": return searchStorePosition(q);
			case "search_store_yao": return searchStoreYao(q);
			case "search_yao": return searchYao(q);
			case "SearchVipAD": return searchVipAD(q);
			case "stop_iquiry": return stopInquiry(q);
			case "submit_iquiry": return submitInquiry(q);
			case "update_memberinfo": return updateMemberInfo(q);
			}
		} else if (script.equals("m2.aspx")) {
			switch (action) {
			case "comment_store": return commentStore(q);
			case "exist_selected": return existSelected(q);
			case "get_competing_store": return getCompetingStore(q);
			case "get_competing_yao": return getCompetingYao(q);
			case "get_newsinfo_key": return getNewsInfoKey(q);
			case "get_store_comment_list": return getStoreCommentList(q);
			case "select_competing_store": return selectCompetingStore(q);
			case "update_competing_sale": return updateCompetingSale(q);
			}
		}
		return null;
	}

	// ---------------- drugs and stores ----------------

	/** search_yao&key&scqy&pi&default: products whose name or common name holds key, maker holds scqy. */
	private String searchYao(Map<String, String> q) {
		List<String> rows = new ArrayList<String>();
		for (Row o : offers)
			if (matches(medicine(o.i("Medicine")), p(q, "key"), p(q, "scqy")))
				rows.add(yaoRow(o, null));
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/**
	 * search_near_yao&yaoname&scqy&pi&lat&lon&distance&every: nearest first. every=true: the daily
	 * specials, as medicine rows (the list of specials); every=false: the stores that sell it, as store
	 * rows with the price (the map of the stores nearby that sell a medicine).
	 */
	private String searchNearYao(Map<String, String> q) {
		final double lat = f(q, "lat"), lon = f(q, "lon");
		int distance = n(q, "distance", 0);
		boolean every = p(q, "every").equalsIgnoreCase("true");
		List<Row> found = new ArrayList<Row>();
		for (Row o : offers)
			if (matches(medicine(o.i("Medicine")), p(q, "yaoname"), p(q, "scqy")) && (!every || o.i("Special") == 1)
					&& metres(store(o.i("Store")), lat, lon) <= distance)
				found.add(o);
		found.sort(Comparator.comparingInt((Row o) -> metres(store(o.i("Store")), lat, lon)));
		List<String> rows = new ArrayList<String>();
		for (Row o : found) {
			Row s = store(o.i("Store"));
			rows.add(every ? yaoRow(o, metres(s, lat, lon))
					: obj("ID", s.i("ID"), "Name", s.s("Name"), "Address", s.s("Address"), "StoreDiscription", s.s("Description"),
							"ImagePath", s.s("ImagePath"), "Tele", s.s("Tele"), "VIPID", s.i("VIPID"), "Longitude", s.d("Lon"),
							"Latigude", s.d("Lat"), "Flag", s.i("Flag"), "Score", s.i("Score"), "Discount", s.s("Discount"),
							"YaoPrice", o.s("Price")));
		}
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/**
	 * search_store_yao&storecode&key&cid&pi&every: one store's products; cid -1 = all categories, else
	 * the category and those under it; every=1, daily specials only.
	 */
	private String searchStoreYao(Map<String, String> q) {
		Row s = store(n(q, "storecode", 0));
		int cid = n(q, "cid", -1);
		List<String> rows = new ArrayList<String>();
		if (s != null)
			for (Row o : offers) {
				Row m = medicine(o.i("Medicine"));
				if (o.i("Store") == s.i("ID") && matches(m, p(q, "key"), "") && (cid <= 0 || inCategory(m.i("Category"), cid))
						&& (n(q, "every", 0) != 1 || o.i("Special") == 1))
					rows.add(yaoRow(o, null));
			}
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/** get_yao&yaocode: one product. */
	private String getYao(Map<String, String> q) {
		Row o = find(offers, "ID", n(q, "yaocode", 0));
		if (o == null)
			return "{}";
		Row m = medicine(o.i("Medicine")), s = store(o.i("Store"));
		return obj("Name", m.s("Name"), "Format", m.s("Format"), "YaoCompany", m.s("YaoCompany"), "Title", m.s("Title"),
				"YaoDiscription", m.s("Description"), "StoreName", s.s("Name"), "Content", m.s("Content"),
				"YaoImage", m.s("YaoImage"), "VIPID", s.i("VIPID") > 0, "YaoPrice", o.s("Price"));
	}

	/** get_category&fid&level: the categories under fid. */
	private String getCategory(Map<String, String> q) {
		List<Row> found = new ArrayList<Row>();
		for (Row c : categories)
			if (c.i("FatherID") == n(q, "fid", 0))
				found.add(c);
		found.sort(Comparator.comparingInt((Row c) -> c.i("Order")));
		List<String> rows = new ArrayList<String>();
		for (Row c : found)
			rows.add(obj("ID", c.i("ID"), "FatherID", c.i("FatherID"), "Title", c.s("Title"), "Order", c.i("Order")));
		return arr(rows);
	}

	/** search_store&store&pi&lat&lon&distance: stores whose name holds store, within distance, nearest first. */
	private String searchStore(Map<String, String> q) {
		return storesNear(p(q, "store"), q);
	}

	/** search_store_position&lat&lon&pi&distance: every store within distance, nearest first. */
	private String searchStorePosition(Map<String, String> q) {
		return storesNear("", q);
	}

	private String storesNear(String key, Map<String, String> q) {
		final double lat = f(q, "lat"), lon = f(q, "lon");
		List<Row> found = new ArrayList<Row>();
		for (Row s : stores)
			if (s.s("Name").contains(key) && metres(s, lat, lon) <= n(q, "distance", 0))
				found.add(s);
		found.sort(Comparator.comparingInt((Row s) -> metres(s, lat, lon)));
		List<String> rows = new ArrayList<String>();
		for (Row s : found)
			rows.add(obj("ImagePath", s.s("ImagePath"), "ID", s.i("ID"), "Name", s.s("Name"), "Longitude", s.d("Lon"),
					"Latigude", s.d("Lat"), "Tele", s.s("Tele"), "StoreDiscription", s.s("Description"), "Address", s.s("Address"),
					"Phone", s.s("Phone"), "Discount", s.s("Discount"), "Distince", metres(s, lat, lon), "Score", s.i("Score"),
					"WeiXin", s.s("WeiXin"), "VIPID", s.i("VIPID"), "Flag", s.i("Flag"), "Day", s.i("Day"),
					"Medicare", s.i("Medicare")));
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/** get_store&storecode: one store (storecode is its ID or its VIPID). */
	private String getStore(Map<String, String> q) {
		Row s = store(n(q, "storecode", 0));
		if (s == null)
			return "{}";
		return obj("Latigude", s.d("Lat"), "Longitude", s.d("Lon"), "ID", s.i("ID"), "Name", s.s("Name"), "Phone", s.s("Phone"),
				"Email", s.s("Email"), "Tele", s.s("Tele"), "Address", s.s("Address"), "StoreDiscription", s.s("Description"),
				"ImagePath", s.s("ImagePath"), "Score", s.i("Score"), "Flag", s.i("Flag"), "Discount", s.s("Discount"),
				"SendTime", s.s("SendTime"), "WeiXin", s.s("WeiXin"), "Day", s.i("Day"), "Medicare", s.i("Medicare"),
				"VIPID", s.i("VIPID"));
	}

	/** get_store_public&reg: the store's announcement (HTML). */
	private String getStorePublic(Map<String, String> q) {
		Row s = store(n(q, "reg", 0));
		return s == null ? "{}" : obj("Contentty", s.s("Public"));
	}

	/** SearchVipAD&lat&lon&distance: banner ads of the stores within distance, nearest first. */
	private String searchVipAD(Map<String, String> q) {
		final double lat = f(q, "lat"), lon = f(q, "lon");
		List<Row> found = new ArrayList<Row>();
		for (Row a : ads)
			if (metres(store(a.i("Store")), lat, lon) <= n(q, "distance", 0))
				found.add(a);
		found.sort(Comparator.comparingInt((Row a) -> metres(store(a.i("Store")), lat, lon)));
		List<String> rows = new ArrayList<String>();
		for (Row a : found)
			rows.add(obj("Url", a.s("Url"), "ImagePath", a.s("ImagePath")));
		return arr(rows);
	}

	/** add_score&vipid&service&other&quality&enviroment&userid: the store's score becomes the mean of its ratings. */
	private String addScore(Map<String, String> q) {
		Row s = store(n(q, "vipid", 0));
		if (s == null)
			return "0";
		double rating = (n(q, "service", 0) + n(q, "other", 0) + n(q, "quality", 0) + n(q, "enviroment", 0)) / 4.0;
		int raters = s.i("Raters");
		s.set("Score", (int) Math.round((s.i("Score") * raters + rating) / (raters + 1)));
		s.set("Raters", raters + 1);
		return "1";
	}

	// ---------------- members ----------------

	/** login&username&password: username is the e-mail, the phone or the name; "-1" when nothing matches. */
	private String login(Map<String, String> q) {
		String user = p(q, "username");
		for (Row m : members)
			if (!user.isEmpty() && (user.equals(m.s("Email")) || user.equals(m.s("Tel")) || user.equals(m.s("Name")))
					&& p(q, "password").equals(m.s("Password")))
				return obj("Name", m.s("Name"), "Email", m.s("Email"), "Password", m.s("Password"), "Sate", m.i("Sate"),
						"StoreID", m.i("StoreID"), "Address", m.s("Address"), "UnId", m.i("UnId"), "CreateTime", m.s("CreateTime"),
						"reddate", m.s("reddate"), "Tel", m.s("Tel"), "Sex", m.s("Sex"), "Card", m.s("Card"),
						"TotalScore", String.valueOf(m.i("TotalScore")), "Verify", m.s("Verify"), "IsPay", m.s("IsPay"));
		return "-1";
	}

	/** exist_member&email: "false" when the e-mail is taken (as the app reads it), else "true". */
	private String existMember(Map<String, String> q) {
		return !p(q, "email").isEmpty() && find(members, "Email", p(q, "email")) != null ? "false" : "true";
	}

	/** exists_tel&tel: "True" when the phone is taken, else "False". */
	private String existsTel(Map<String, String> q) {
		return !p(q, "tel").isEmpty() && find(members, "Tel", p(q, "tel")) != null ? "True" : "False";
	}

	/**
	 * register&email&pass&phone&mtype&address&username: the new UnId, or 0 when the e-mail or phone is
	 * taken. A store account (mtype 1) waits for the operator's check (Verify "0") and has no store yet.
	 */
	private String register(Map<String, String> q) {
		String email = p(q, "email").equals("null") ? "" : p(q, "email"), phone = p(q, "phone");
		if ((!email.isEmpty() && find(members, "Email", email) != null) || (!phone.isEmpty() && find(members, "Tel", phone) != null))
			return "0";
		int id = 0;
		for (Row m : members)
			id = Math.max(id, m.i("UnId"));
		id++;
		int type = n(q, "mtype", 0) == 1 ? 1 : 0;
		Row m = new Row();
		m.set("UnId", id).set("Name", p(q, "username")).set("Email", email).set("Tel", phone).set("Password", p(q, "pass"))
				.set("Sate", type).set("StoreID", type == 1 ? 0 : -1).set("Address", p(q, "address")).set("Sex", "1").set("Card", "M" + id)
				.set("TotalScore", 0).set("Verify", type == 1 ? "0" : "1").set("IsPay", "0").set("CreateTime", now()).set("reddate", now());
		members.add(m);
		return String.valueOf(id);
	}

	/** update_memberinfo&user_id&user_name&user_tel&user_sex&address: "1", or "0" for an unknown member. */
	private String updateMemberInfo(Map<String, String> q) {
		Row m = member(n(q, "user_id", 0));
		if (m == null)
			return "0";
		m.set("Name", p(q, "user_name")).set("Tel", p(q, "user_tel")).set("Sex", p(q, "user_sex")).set("Address", p(q, "address"))
				.set("reddate", now());
		return "1";
	}

	/** get_orders&userID&pi: the member's orders, newest first. */
	private String getOrders(Map<String, String> q) {
		int user = n(q, "userID", 0);
		List<Row> found = new ArrayList<Row>();
		for (Row o : orders)
			if (o.i("UserId") == user)
				found.add(o);
		found.sort(Comparator.comparing((Row o) -> o.s("Creatime")).reversed());
		List<String> rows = new ArrayList<String>();
		for (Row o : found)
			rows.add(orderRow(o));
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/** get_order&ordercode: one order. */
	private String getOrder(Map<String, String> q) {
		Row o = find(orders, "UnId", n(q, "ordercode", 0));
		return o == null ? "{}" : orderRow(o);
	}

	private String orderRow(Row o) {
		Row p = find(offers, "ID", o.i("Offer")), m = medicine(p.i("Medicine")), s = store(p.i("Store"));
		String money = String.format("%.2f", Double.parseDouble(p.s("Price")) * o.i("Sum"));
		return obj("UnId", o.i("UnId"), "UserId", o.i("UserId"), "Name", m.s("Name"), "Sum", o.i("Sum"), "Money", money,
				"Creatime", o.s("Creatime"), "StoreName", s.s("Name"), "VID", s.i("ID"), "pId", p.i("ID"), "ImagePath", m.s("YaoImage"));
	}

	// ---------------- inquiries and quotes ----------------

	/**
	 * submit_iquiry&address&disrtistyle&expiretime&lat&lon&name&remark&userID&yao_list&store_list&tele
	 * &validScale&fromtime&fare: stores the inquiry; yao_list is "ID:0:Count|…". "true" or "false".
	 */
	private String submitInquiry(Map<String, String> q) {
		if (member(n(q, "userID", 0)) == null)
			return "false";
		Inquiry in = new Inquiry();
		for (String item : p(q, "yao_list").split("\\|")) {
			String[] f = item.split(":");
			if (f.length == 3 && find(offers, "ID", Data.toInt(f[0], 0)) != null)
				in.items.add(new String[] { f[0].trim(), f[2].trim() });
		}
		if (in.items.isEmpty())
			return "false";
		in.id = inquiries.isEmpty() ? 1 : inquiries.get(inquiries.size() - 1).id + 1;
		in.userId = n(q, "userID", 0);
		in.name = p(q, "name");
		in.address = p(q, "address");
		in.tele = p(q, "tele");
		in.remark = p(q, "remark");
		in.distriStyle = n(q, "disrtistyle", 0);
		in.lat = f(q, "lat");
		in.lon = f(q, "lon");
		in.validScale = n(q, "validScale", 3000);
		in.fare = n(q, "fare", 0);
		in.expireTime = seconds(p(q, "expiretime"));
		in.createDate = now();
		in.guid = ++guid;
		inquiries.add(in);
		return "true";
	}

	/** get_selfiquiries&userID&pi: the member's inquiries, newest first. */
	private String getSelfInquiries(Map<String, String> q) {
		List<String> rows = new ArrayList<String>();
		for (int i = inquiries.size() - 1; i >= 0; i--) {
			Inquiry in = inquiries.get(i);
			if (in.userId == n(q, "userID", 0))
				rows.add(obj("Name", in.name, "AccessStoreSum", in.views, "UserID", in.userId, "Address", in.address,
						"CreateDate", in.createDate, "ExpireTime", in.expireTime, "ID", in.id, "Remark", in.remark,
						"Status", in.status, "Lat", in.lat, "Lon", in.lon, "Tele", in.tele, "ViewCompentCount", in.quotes.size(),
						"DistriStyle", in.distriStyle));
		}
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/** stop_iquiry&userID&status&iid: the owner ends the inquiry; "True" or "False". */
	private String stopInquiry(Map<String, String> q) {
		Inquiry in = inquiry(n(q, "iid", 0));
		if (in == null || in.userId != n(q, "userID", 0))
			return "False";
		in.status = n(q, "status", 1);
		return "True";
	}

	/**
	 * get_near_inquiry&userID&distinct&pi&ps[&guid]: the inquiries that the seller's store may see (those
	 * that their buyer stopped too, with Status 1): it lies within the inquiry's distance (validScale) and
	 * within distinct; newest first; with guid, only those newer than it.
	 */
	private String getNearInquiry(Map<String, String> q) {
		Row m = member(n(q, "userID", 0));
		Row s = m == null ? null : store(m.i("StoreID"));
		List<String> rows = new ArrayList<String>();
		if (s != null)
			for (int i = inquiries.size() - 1; i >= 0; i--) {
				Inquiry in = inquiries.get(i);
				int d = metres(s, in.lat, in.lon);
				if (d > in.validScale || d > n(q, "distinct", Integer.MAX_VALUE) || in.guid <= n(q, "guid", 0))
					continue;
				int state = 0;
				if (in.selected == s.i("ID"))
					state = 2;
				else if (in.selected != 0)
					state = 3;
				else if (in.quotes.containsKey(s.i("ID")))
					state = 1;
				Row buyer = member(in.userId), chosen = store(in.selected);
				rows.add(obj("ID", in.id, "Name", in.name, "Status", in.status, "ExpireTime", in.expireTime, "CreateDate", in.createDate,
						"DistriStyle", in.distriStyle, "CompentSaleStatus", state, "SelectStoreName", chosen == null ? "" : chosen.s("Name"),
						"Lat", in.lat, "Lon", in.lon, "Tele", in.tele, "Address", in.address, "Remark", in.remark,
						"UserName", buyer == null ? "" : buyer.s("Name"), "Fare", in.fare, "GUID", in.guid));
			}
		return page(rows, n(q, "pi", 1), n(q, "ps", 20));
	}

	/**
	 * get_iyao_byiid&inquiryid&storeid&isrecord: the drugs asked for, with the price of storeid's quote
	 * when it has one, else the listed price; isrecord=1 counts a store's look (AccessStoreSum).
	 */
	private String getIyaoByIid(Map<String, String> q) {
		Inquiry in = inquiry(n(q, "inquiryid", 0));
		if (in == null)
			return "[]";
		if (n(q, "isrecord", 0) == 1)
			in.views++;
		Quote mine = in.quotes.get(n(q, "storeid", 0));
		List<String> rows = new ArrayList<String>();
		for (String[] item : in.items) {
			Row o = find(offers, "ID", Data.toInt(item[0], 0)), m = medicine(o.i("Medicine"));
			String count = item[1], price = o.s("Price");
			if (mine != null)
				for (String[] quoted : mine.items)
					if (quoted[0].equals(item[0])) {
						count = quoted[1];
						price = quoted[2];
					}
			rows.add(obj("Name", m.s("Name"), "Count", count, "YaoPrice", price, "YaoImage", m.s("YaoImage"), "Format", m.s("Format"),
					"YaoCompany", m.s("YaoCompany"), "ID", o.i("ID")));
		}
		return arr(rows);
	}

	/**
	 * update_competing_sale&iid&sid&compet_list&remark: store sid quotes "ID,Count,Price|…" on a running
	 * inquiry (a new quote replaces its earlier one); 1, or 0 when the inquiry is over.
	 */
	private String updateCompetingSale(Map<String, String> q) {
		Inquiry in = inquiry(n(q, "iid", 0));
		Row s = find(stores, "ID", n(q, "sid", 0));
		if (in == null || s == null || in.status == 1 || in.selected != 0 || expired(in))
			return "0";
		Quote quote = new Quote();
		quote.store = s.i("ID");
		quote.remark = p(q, "remark");
		for (String item : p(q, "compet_list").split("\\|")) {
			String[] f = item.split(",");
			if (f.length == 3 && find(offers, "ID", Data.toInt(f[0], 0)) != null)
				quote.items.add(new String[] { f[0].trim(), f[1].trim(), f[2].trim() });
		}
		quote.guid = ++guid;
		in.quotes.remove(quote.store);
		in.quotes.put(quote.store, quote);
		return "1";
	}

	/**
	 * get_competing_store&iid&pi&pz&uid&guid&flag&lat&lon&type: the quotes as rows of their stores.
	 * type 0: on inquiry iid, or with iid 0 on every inquiry of member uid; type 1: the quotes of store
	 * uid. flag 1: only the chosen stores. cGUID is the quote's GUID, for type 1 the GUID of the
	 * buyer's choice once there is one; with guid, only rows newer than it; newest first.
	 */
	private String getCompetingStore(Map<String, String> q) {
		int iid = n(q, "iid", 0), uid = n(q, "uid", 0), type = n(q, "type", 0);
		final List<Object[]> found = new ArrayList<Object[]>(); // inquiry, quote, cGUID
		for (Inquiry in : inquiries)
			for (Quote c : in.quotes.values()) {
				boolean mine = type == 1 ? c.store == uid : (iid != 0 ? in.id == iid : in.userId == uid);
				int cguid = type == 1 ? Math.max(c.guid, c.selectGuid) : c.guid;
				if (mine && (n(q, "flag", 0) != 1 || in.selected == c.store) && cguid > n(q, "guid", 0))
					found.add(new Object[] { in, c, cguid });
			}
		found.sort(Comparator.comparingInt((Object[] r) -> (Integer) r[2]).reversed());
		double lat = f(q, "lat"), lon = f(q, "lon");
		List<String> rows = new ArrayList<String>();
		for (Object[] r : found) {
			Inquiry in = (Inquiry) r[0];
			Quote c = (Quote) r[1];
			Row s = store(c.store);
			int state = in.selected == c.store ? 2 : in.selected != 0 ? 3 : 1;
			int d = lat != 0 || lon != 0 ? metres(s, lat, lon) : metres(s, in.lat, in.lon);
			rows.add(obj("ID", s.i("ID"), "Name", s.s("Name"), "Tele", s.s("Tele"), "Address", s.s("Address"), "Discount", s.s("Discount"),
					"Distince", d, "CompetStatus", String.valueOf(state), "Flag", s.i("Flag"), "Score", s.i("Score"), "Day", s.i("Day"),
					"Medicare", s.i("Medicare"), "Other1", String.valueOf(in.id), "cGUID", String.valueOf(r[2]), "C_Status", state));
		}
		return page(rows, n(q, "pi", 1), n(q, "pz", PAGE));
	}

	/** get_competing_yao&iid&sid: what store sid quoted on the inquiry. */
	private String getCompetingYao(Map<String, String> q) {
		Inquiry in = inquiry(n(q, "iid", 0));
		Quote c = in == null ? null : in.quotes.get(n(q, "sid", 0));
		List<String> rows = new ArrayList<String>();
		if (c != null)
			for (String[] item : c.items) {
				Row m = medicine(find(offers, "ID", Data.toInt(item[0], 0)).i("Medicine"));
				rows.add(obj("YaoName", m.s("Name"), "Num", item[1], "Money", item[2], "YaoImg", m.s("YaoImage"), "GuiGe", m.s("Format"),
						"SCQY", m.s("YaoCompany")));
			}
		return arr(rows);
	}

	/** exist_selected&iid&sid: "true" when the inquiry's buyer has already chosen a store. */
	private String existSelected(Map<String, String> q) {
		Inquiry in = inquiry(n(q, "iid", 0));
		return String.valueOf(in != null && in.selected != 0);
	}

	/** select_competing_store&iid&sid&fare&store_name: the buyer takes store sid's quote; 1, or 0 when that cannot be. */
	private String selectCompetingStore(Map<String, String> q) {
		Inquiry in = inquiry(n(q, "iid", 0));
		Quote c = in == null ? null : in.quotes.get(n(q, "sid", 0));
		if (c == null || in.selected != 0 || in.status == 1)
			return "0";
		in.selected = c.store;
		c.selectGuid = ++guid;
		return "1";
	}

	// ---------------- comments ----------------

	/** comment_store&iid&sid&uid&score&comment: the new comment's ID, or 0. */
	private String commentStore(Map<String, String> q) {
		if (find(stores, "ID", n(q, "sid", 0)) == null || p(q, "comment").isEmpty())
			return "0";
		int id = 0;
		for (Row c : comments)
			id = Math.max(id, c.i("ID"));
		Row c = new Row();
		c.set("ID", id + 1).set("Store", n(q, "sid", 0)).set("User", n(q, "uid", 0)).set("Inquiry", n(q, "iid", 0))
				.set("Score", n(q, "score", 0)).set("Content", p(q, "comment")).set("CreateTime", now());
		comments.add(c);
		return String.valueOf(id + 1);
	}

	/** get_store_comment_list&iid&sid&uid&pi&pz: comments, narrowed by each id that is not 0; newest first. */
	private String getStoreCommentList(Map<String, String> q) {
		List<String> rows = new ArrayList<String>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Row c = comments.get(i);
			if (!same(c.i("Store"), n(q, "sid", 0)) || !same(c.i("Inquiry"), n(q, "iid", 0)) || !same(c.i("User"), n(q, "uid", 0)))
				continue;
			Row u = member(c.i("User"));
			rows.add(obj("RegName", u == null ? "" : u.s("Name"), "CreateTime", c.s("CreateTime"), "Content", c.s("Content"),
					"sID", c.i("Store"), "Score", c.i("Score"), "uID", c.i("User"), "iID", c.i("Inquiry"), "Status", 1, "Flag", 0,
					"StoreName", store(c.i("Store")).s("Name")));
		}
		return page(rows, n(q, "pi", 1), n(q, "pz", PAGE));
	}

	// ---------------- messages ----------------

	/**
	 * add_message&userID&title&content&storeID: a new message to a store (storeID -1: to the operator;
	 * a store account writing to its own store: a message to the people near it).
	 * add_message&userID&title&content&flag=1&messid: the reply to message messid; from a store account
	 * with messid = its own store (written on its store page), a message to the people near it as above.
	 * "true" or "false".
	 */
	private String addMessage(Map<String, String> q) {
		if (p(q, "flag").equals("1")) {
			Row m = find(messages, "ID", n(q, "messid", 0)), owner = member(n(q, "userID", 0));
			if (owner == null || owner.i("StoreID") <= 0 || owner.i("StoreID") != n(q, "messid", 0)
					|| (m != null && m.i("UserID") == owner.i("UnId"))) {
				if (m == null || p(q, "content").isEmpty())
					return "false";
				m.set("ReplyTitle", p(q, "title")).set("ReplyContent", p(q, "content")).set("ReplyTime", now());
				return "true";
			}
			q.put("storeID", q.get("messid"));
		}
		Row sender = member(n(q, "userID", 0));
		int to = n(q, "storeID", 0);
		if (sender == null || p(q, "content").isEmpty() || (to != -1 && find(stores, "ID", to) == null))
			return "false";
		int id = 0;
		for (Row m : messages)
			id = Math.max(id, m.i("ID"));
		Row m = new Row();
		m.set("ID", id + 1).set("UserID", sender.i("UnId")).set("StoreID", to).set("Ad", to > 0 && sender.i("StoreID") == to ? 1 : 0)
				.set("Title", p(q, "title")).set("Content", p(q, "content")).set("CreateTime", now()).set("ReplyTitle", "")
				.set("ReplyContent", "").set("ReplyTime", "").set("GuidLasted", ++guid);
		messages.add(m);
		return "true";
	}

	/** get_store_mess&storeID&scrope&pi&guid: messages to the store (scrope 0: not yet answered), newest first. */
	private String getStoreMess(Map<String, String> q) {
		List<String> rows = new ArrayList<String>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Row m = messages.get(i);
			if (m.i("Ad") != 0 || m.i("StoreID") != n(q, "storeID", 0) || m.i("GuidLasted") <= n(q, "guid", 0)
					|| (n(q, "scrope", -2) == 0 && !m.s("ReplyContent").isEmpty()))
				continue;
			Row u = member(m.i("UserID"));
			rows.add(obj("ID", m.i("ID"), "CreateTime", m.s("CreateTime"), "Title", m.s("Title"), "Content", m.s("Content"),
					"UserName", u == null ? "" : u.s("Name"), "ReplyContent", m.s("ReplyContent"), "UserId", m.i("UserID"),
					"GuidLasted", m.i("GuidLasted")));
		}
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/** get_user_mess&uid&pi&status: the member's messages (to stores: VipID = the store's ID; to the operator: -1). */
	private String getUserMess(Map<String, String> q) {
		List<String> rows = new ArrayList<String>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Row m = messages.get(i);
			if (m.i("Ad") != 0 || m.i("UserID") != n(q, "uid", 0) || (n(q, "status", -2) == 0 && !m.s("ReplyContent").isEmpty()))
				continue;
			Row s = store(m.i("StoreID"));
			rows.add(obj("VipID", m.i("StoreID"), "ID", m.i("ID"), "CreateTime", m.s("CreateTime"), "Title", m.s("Title"),
					"Content", m.s("Content"), "StoreName", s == null ? "" : s.s("Name"), "ReplyContent", m.s("ReplyContent"),
					"ReplyTime", m.s("ReplyTime"), "ReplyTitle", m.s("ReplyTitle")));
		}
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/** get_ad_mess&lon&lat&pi&guid: messages of the stores near the phone, newer than guid, newest first. */
	private String getAdMess(Map<String, String> q) {
		List<String> rows = new ArrayList<String>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Row m = messages.get(i);
			Row s = store(m.i("StoreID"));
			if (m.i("Ad") != 1 || s == null || metres(s, f(q, "lat"), f(q, "lon")) > AD_RADIUS || m.i("GuidLasted") <= n(q, "guid", 0))
				continue;
			rows.add(obj("ID", m.i("ID"), "Title", m.s("Title"), "Content", m.s("Content"), "UserName", s.s("Name"),
					"CreateTime", m.s("CreateTime"), "GuidLasted", m.i("GuidLasted")));
		}
		return page(rows, n(q, "pi", 1), PAGE);
	}

	/** del_mess&userid&messid: the sender or the addressed store's account deletes a message; "1" or "0". */
	private String delMess(Map<String, String> q) {
		Row m = find(messages, "ID", n(q, "messid", 0)), u = member(n(q, "userid", 0));
		if (m == null || u == null || (m.i("UserID") != u.i("UnId") && (u.i("StoreID") <= 0 || m.i("StoreID") != u.i("StoreID"))))
			return "0";
		messages.remove(m);
		return "1";
	}

	// ---------------- news ----------------

	/**
	 * get_newsinfo_key&key&id&sort: with id, that item; else the first item (highest Orderdesc) of the
	 * sort whose Key words meet the search key. "null" when there is none.
	 */
	private String getNewsInfoKey(Map<String, String> q) {
		String key = p(q, "key").trim(), sort = p(q, "sort");
		Row best = null;
		for (Row n : news) {
			boolean hit;
			if (n(q, "id", 0) != 0)
				hit = n.i("UnId") == n(q, "id", 0);
			else {
				hit = false;
				for (String k : n.s("Key").split(","))
					if (!key.isEmpty() && !k.isEmpty() && (key.contains(k) || k.contains(key)))
						hit = true;
				hit = hit && (sort.isEmpty() || sort.equals(n.s("Sort")));
			}
			if (hit && (best == null || n.i("Orderdesc") > best.i("Orderdesc")))
				best = n;
		}
		if (best == null)
			return "null";
		return obj("CreateTime", best.s("CreateTime"), "DramaTxt", best.s("DramaTxt"), "Image", best.s("Image"), "Key", best.s("Key"),
				"Orderdesc", best.i("Orderdesc"), "Sort", best.s("Sort"), "title", best.s("title"), "Typid", best.i("Typid"),
				"UnId", best.i("UnId"));
	}

	synchronized void setPaid(int memberId) {
		member(memberId).set("IsPay", "1");
	}

	/** The page /news.aspx: every news item, newest first. */
	synchronized String newsPage() {
		StringBuilder sb = new StringBuilder();
		List<Row> all = new ArrayList<Row>(news);
		all.sort(Comparator.comparing((Row n) -> n.s("CreateTime")).reversed());
		for (Row n : all) {
			sb.append("<h3>").append(Data.html(n.s("title"))).append("</h3><p><small>").append(n.s("CreateTime")).append("</small></p>");
			if (!n.s("Image").isEmpty())
				sb.append("<img src=\"/admin/AdminPage/").append(n.s("Image")).append("\">");
			sb.append("<p>").append(Data.html(n.s("DramaTxt"))).append("</p>");
		}
		return htmlPage("新闻", sb.toString());
	}

	/** The page /problem.aspx: the questions and answers. */
	synchronized String problemPage() {
		StringBuilder sb = new StringBuilder();
		for (Row f : faq)
			sb.append("<h3>").append(Data.html(f.s("Question"))).append("</h3><p>").append(Data.html(f.s("Answer"))).append("</p>");
		return htmlPage("常见问题", sb.toString());
	}

	private static String htmlPage(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>"
				+ body + "</body></html>";
	}

	// ---------------- images ----------------

	/** Width and height of the image at this path, or null when no record names it. */
	synchronized int[] image(String path) {
		for (Row m : medicines)
			if (!m.s("YaoImage").isEmpty() && path.equals("/admin/AdminPage/" + m.s("YaoImage")))
				return new int[] { 80, 80 };
		for (Row n : news)
			if (!n.s("Image").isEmpty() && path.equals("/admin/AdminPage/" + n.s("Image")))
				return new int[] { 120, 80 };
		for (Row s : stores)
			if (!s.s("ImagePath").isEmpty() && path.equals("/" + s.s("ImagePath")))
				return new int[] { 80, 80 };
		for (Row a : ads)
			if (path.equals(a.s("ImagePath") + "_l.jpg"))
				return new int[] { 320, 80 };
		return null;
	}

	// ---------------- helpers ----------------

	private String yaoRow(Row o, Integer distance) {
		Row m = medicine(o.i("Medicine")), s = store(o.i("Store"));
		List<Object> kv = new ArrayList<Object>(List.of("YaoImage", m.s("YaoImage"), "ID", o.i("ID"), "Name", m.s("Name"),
				"Title", m.s("Title"), "Format", m.s("Format"), "StoreName", s.s("Name"), "YaoDiscription", m.s("Description"),
				"YaoCompany", m.s("YaoCompany"), "Latigude", s.d("Lat"), "Longitude", s.d("Lon"), "StoreID", s.i("ID")));
		if (distance != null)
			kv.addAll(List.of("Distance", distance));
		kv.addAll(List.of("YaoPrice", o.s("Price"), "VIPID", s.i("VIPID") > 0));
		return obj(kv.toArray());
	}

	private static boolean matches(Row m, String key, String maker) {
		key = key.trim().toLowerCase();
		return (m.s("Name").toLowerCase().contains(key) || m.s("Title").toLowerCase().contains(key))
				&& m.s("YaoCompany").contains(maker.trim());
	}

	private boolean inCategory(int category, int cid) {
		for (Row c = find(categories, "ID", category); c != null; c = find(categories, "ID", c.i("FatherID")))
			if (c.i("ID") == cid)
				return true;
		return false;
	}

	/** A store by its ID or by its VIPID (the two never overlap). */
	private Row store(int code) {
		if (code <= 0)
			return null;
		Row s = find(stores, "ID", code);
		return s != null ? s : find(stores, "VIPID", code);
	}

	private Row member(int id) {
		return find(members, "UnId", id);
	}

	private Row medicine(int id) {
		return find(medicines, "ID", id);
	}

	private Inquiry inquiry(int id) {
		for (Inquiry in : inquiries)
			if (in.id == id)
				return in;
		return null;
	}

	private static Row find(List<Row> table, String column, Object value) {
		for (Row r : table)
			if (r.s(column).equals(String.valueOf(value)))
				return r;
		return null;
	}

	private static boolean same(int value, int filter) {
		return filter == 0 || value == filter;
	}

	/** Rows of page pi (from 1); "[]" past the end. */
	private static String page(List<String> rows, int pi, int size) {
		int from = (Math.max(pi, 1) - 1) * Math.max(size, 1);
		if (from >= rows.size())
			return "[]";
		return arr(rows.subList(from, Math.min(rows.size(), from + Math.max(size, 1))));
	}

	/** Great-circle distance in whole metres. */
	private static int metres(Row store, double lat, double lon) {
		double la1 = Math.toRadians(store.d("Lat")), la2 = Math.toRadians(lat);
		double dla = la2 - la1, dlo = Math.toRadians(lon - store.d("Lon"));
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static String p(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null ? "" : v;
	}

	private static int n(Map<String, String> q, String k, int dflt) {
		return Data.toInt(p(q, k), dflt);
	}

	private static double f(Map<String, String> q, String k) {
		return Data.toDouble(p(q, k), 0);
	}

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static String now() {
		return new SimpleDateFormat(DATE_TIME).format(new Date());
	}

	/** The app sends expiretime as "yyyy-MM-dd HH:mm" and reads it back with seconds. */
	private static String seconds(String time) {
		try {
			return new SimpleDateFormat(DATE_TIME).format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	private static boolean expired(Inquiry in) {
		try {
			return new Date().after(new SimpleDateFormat(DATE_TIME).parse(in.expireTime));
		} catch (ParseException e) {
			return false;
		}
	}
}
