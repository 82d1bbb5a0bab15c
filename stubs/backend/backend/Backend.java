/*
 * Stand-in backend: the in-memory state and the "do=" endpoints the app calls (see
 * BackendServer for the server itself). Seeded with open cities, regions, carers of the four
 * service types with their goods and reviews, banners, articles, service introductions and news;
 * users, SMS codes, addresses, orders, reviews and feedback are kept as the app sends them.
 * Every answer is {"code","message","data"}: "000" is success, any other code carries a message
 * that the app shows (100 sign, 101 login, 102 bad input, 103 not found, 104 wrong state).
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Backend {

	/** The field of the topay answer that carries the Alipay order string (read by ToAlipay). */
	static final String ALIPAY_FIELD = "orderinfo";
	static final String IMG = "http://app.example/img/";
	static final String[] CATE_NAMES = { "", "医院陪护", "家庭陪护", "育婴陪护", "健康顾问" };
	static final String[] STATUS_TXT = { "待付款", "待接单", "已接单", "已派单", "待评价", "已评价", "已取消" };
	static final String CANCELLED = "6";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Goods {
		String id, name, price, suitable, introduction, type, unit;
	}

	static class Carer {
		String id, cateid, cityid, name, gender, hometown, isfree, auth, impression;
		int age, careday;
		List<String> regions;
		List<Goods> goods = new ArrayList<Goods>();
	}

	static class Review {
		String storeId, mobile, point, time, content;
	}

	private static final Map<String, String> cities = new LinkedHashMap<String, String>();
	private static final Map<String, String[]> regions = new LinkedHashMap<String, String[]>(); // id -> {cityid, name}
	private static final Map<String, Carer> carers = new LinkedHashMap<String, Carer>();
	private static final List<Review> reviews = new ArrayList<Review>(); // newest first
	private static final Map<String, String[]> articles = new HashMap<String, String[]>();
	private static final Map<String, String> intros = new HashMap<String, String>();
	private static final List<String[]> news = new ArrayList<String[]>(); // {id, title, html}, newest first
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, String> userOf = new HashMap<String, String>(); // mobile -> userid
	private static final Map<String, String> mobileOf = new HashMap<String, String>(); // userid -> mobile
	private static final Map<String, Map<String, String>> addresses = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private static final Random random = new Random();
	private static int nextId = 100;

	static Map<String, Object> answer(String code, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		m.put("data", data);
		return m;
	}

	static synchronized Map<String, Object> handle(Map<String, String> p) {
		try {
			return answer("000", "操作成功", route(p.getOrDefault("do", ""), p));
		} catch (Fail f) {
			return answer(f.code, f.getMessage(), "");
		}
	}

	private static Object route(String act, Map<String, String> p) {
		switch (act) {
		case "opencity": {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, String> c : cities.entrySet()) {
				list.add(obj("region_name", c.getValue(), "region_id", c.getKey()));
			}
			return list;
		}
		case "app":
			return obj("app_version", "1.0", "app_url", "http://app.example/download/aixinpeihu.apk");
		case "index": {
			List<Object> list = new ArrayList<Object>();
			for (int i = 1; i <= 3; i++) {
				list.add(obj("image", IMG + "banner" + i + ".png"));
			}
			return list;
		}
		case "code": {
			String mobile = p.getOrDefault("mobile", "");
			if (!mobile.matches("1\\d{10}")) {
				throw new Fail("102", "手机号码格式错误");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.setProperty("backend.sms." + mobile, code);
			System.out.println("[SMS] " + mobile + " 验证码: " + code);
			return "";
		}
		case "login": {
			String mobile = p.getOrDefault("mobile", "");
			if (!codes.containsKey(mobile)) {
				throw new Fail("102", "请先获取验证码");
			}
			if (!codes.get(mobile).equals(p.getOrDefault("code", ""))) {
				throw new Fail("102", "验证码错误");
			}
			String userid = userOf.get(mobile);
			if (userid == null) {
				userid = String.valueOf(10000 + userOf.size() + 1);
				userOf.put(mobile, userid);
				mobileOf.put(userid, mobile);
				seedOrder(userid);
			}
			return obj("userid", userid);
		}
		case "artile": {
			String[] a = articles.get(p.getOrDefault("todo", ""));
			if (a == null) {
				throw new Fail("103", "文章不存在");
			}
			return obj("title", a[0], "value", a[1]);
		}
		case "cate": {
			String html = intros.get(p.getOrDefault("cateid", ""));
			if (html == null) {
				throw new Fail("103", "服务类型不存在");
			}
			return html;
		}
		case "condition": {
			List<Object> rl = new ArrayList<Object>();
			for (Map.Entry<String, String[]> r : regions.entrySet()) {
				if (r.getValue()[0].equals(p.getOrDefault("cityid", ""))) {
					rl.add(obj("region_name", r.getValue()[1], "region_id", r.getKey()));
				}
			}
			List<Object> price = Arrays.asList(obj("value", "0-100元", "pid", "1"),
					obj("value", "100-200元", "pid", "2"), obj("value", "200元以上", "pid", "3"));
			List<Object> age = Arrays.asList(obj("value", "30岁以下", "aid", "1"), obj("value", "30-40岁", "aid", "2"),
					obj("value", "40-50岁", "aid", "3"), obj("value", "50岁以上", "aid", "4"));
			return obj("regionlist", rl, "price", price, "age", age);
		}
		case "storelist":
			return storelist(p);
		case "storedetail": {
			Carer c = carer(p.get("storeid"));
			Map<String, Object> store = carerInfo(c);
			List<Object> rl = new ArrayList<Object>();
			for (String r : c.regions) {
				rl.add(obj("region_name", regions.get(r)[1]));
			}
			store.put("review", String.valueOf(reviewsOf(c.id).size()));
			store.put("region", rl);
			store.put("insurancein", "本平台为每笔订单免费赠送陪护意外险，保额10万元，无需另付保费。");
			store.put("insurance", "0");
			List<Object> goods = new ArrayList<Object>();
			for (Goods g : c.goods) {
				goods.add(obj("goods_name", g.name, "goods_id", g.id, "price", g.price, "suitable", g.suitable,
						"introduction", g.introduction, "price_all", g.price + "/" + g.unit, "goods_type", g.type));
			}
			return obj("store", store, "goods", goods);
		}
		case "reviewtostore":
			return carerInfo(carer(p.get("storeid")));
		case "review": {
			Carer c = carer(p.get("storeid"));
			List<Review> all = reviewsOf(c.id);
			List<Object> list = new ArrayList<Object>();
			for (Review r : page(all, p)) {
				list.add(obj("mobile", r.mobile, "rank_point", r.point, "time_post", r.time, "question_content", r.content));
			}
			return obj("point", String.format("%.2f", average(all)), "list", list);
		}
		case "toorder":
			return toorder(p);
		case "orderlist": {
			String userid = user(p);
			String status = p.getOrDefault("status", "");
			List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : orders.values()) {
				if (o.get("userid").equals(userid) && (status.isEmpty() || status.equals(o.get("status")))) {
					mine.add(0, o);
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> o : page(mine, p)) {
				Carer c = carers.get(o.get("store_id"));
				list.add(obj("avatar", IMG + "avatar" + c.id + ".png", "store_name", c.name, "cate_name",
						CATE_NAMES[Integer.parseInt(c.cateid)], "price", o.get("price"), "quantity", o.get("quantity"),
						"sdate", o.get("sdate"), "edate", o.get("edate"), "status", o.get("status"), "status_txt",
						STATUS_TXT[Integer.parseInt(o.get("status"))], "pay_amount", o.get("pay_amount"),
						"order_id", o.get("order_id")));
			}
			return list;
		}
		case "orderdetail": {
			Map<String, String> o = order(p);
			Carer c = carers.get(o.get("store_id"));
			Map<String, Object> d = obj();
			for (String k : new String[] { "order_sn", "otype", "store_id", "status", "add_time", "quantity", "days",
					"insurance", "price", "goods_amount", "pay_amount" }) {
				d.put(k, o.get(k));
			}
			d.put("avatar", IMG + "avatar" + c.id + ".png");
			d.put("store_name", c.name);
			d.put("sdate", o.get("sdate"));
			d.put("edate", o.get("edate"));
			d.put("cate_name", CATE_NAMES[Integer.parseInt(c.cateid)]);
			d.put("goods_name", o.get("goods_name"));
			d.put("impression", c.impression);
			d.put("hometown", c.hometown);
			d.put("birthdate", String.valueOf(c.age));
			d.put("careday", String.valueOf(c.careday));
			d.put("region", regionText(c));
			d.put("real_name", o.get("real_name"));
			d.put("age", o.get("age"));
			d.put("address", o.get("address"));
			return d;
		}
		case "outmyorder": {
			Map<String, String> o = order(p);
			if (!o.get("status").equals("0")) {
				throw new Fail("104", "只能取消未付款的订单");
			}
			o.put("status", CANCELLED);
			return "";
		}
		case "topay":
			return topay(p);
		case "togoodsreview": {
			String userid = user(p);
			Map<String, String> o = orders.get(p.getOrDefault("orderid", ""));
			if (o == null || !o.get("userid").equals(userid)) {
				throw new Fail("103", "订单不存在");
			}
			if (!o.get("store_id").equals(p.getOrDefault("storeid", ""))) {
				throw new Fail("102", "评价的护工与订单不符");
			}
			if (!o.get("status").equals("4")) {
				throw new Fail("104", "该订单暂不能评价");
			}
			String point = p.getOrDefault("rankpoint", "");
			if (!point.matches("[1-5]")) {
				throw new Fail("102", "请选择评分");
			}
			if (p.getOrDefault("review", "").isEmpty()) {
				throw new Fail("102", "请填写评价内容");
			}
			Review r = new Review();
			r.storeId = o.get("store_id");
			r.mobile = mobileOf.get(userid);
			r.point = point;
			r.time = LocalDateTime.now().format(TIME);
			r.content = p.get("review");
			reviews.add(0, r);
			o.put("status", "5");
			return "";
		}
		case "feedback": {
			String userid = user(p);
			if (p.getOrDefault("feedback", "").isEmpty()) {
				throw new Fail("102", "请填写反馈内容");
			}
			feedback.add(strs("userid", userid, "feedback", p.get("feedback"), "contact",
					p.getOrDefault("contact", ""), "time", LocalDateTime.now().format(TIME)));
			System.out.println("[feedback] " + userid + ": " + p.get("feedback"));
			return "";
		}
		case "addresslist": {
			String userid = user(p);
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> a : addresses.values()) {
				if (a.get("userid").equals(userid)) {
					list.add(obj("nick_name", a.get("nick_name"), "real_name", a.get("real_name"), "age",
							age(a.get("birthday")), "height", a.get("height"), "address", a.get("address"), "add_id",
							a.get("add_id")));
				}
			}
			return list;
		}
		case "addaddress": {
			Map<String, String> a = strs("add_id", String.valueOf(++nextId), "userid", user(p));
			fillAddress(a, p);
			addresses.put(a.get("add_id"), a);
			return "";
		}
		case "editaddress":
			fillAddress(address(p), p);
			return "";
		case "deladdress":
			addresses.remove(address(p).get("add_id"));
			return "";
		case "addressdetail": {
			Map<String, String> a = address(p);
			return obj("address", a.get("address"), "nick_name", a.get("nick_name"), "real_name", a.get("real_name"),
					"mobile", a.get("mobile"), "height", a.get("height"), "gender", a.get("gender"), "birthday",
					a.get("birthday"), "age", age(a.get("birthday")));
		}
		case "infolist": {
			List<Object> list = new ArrayList<Object>();
			for (String[] n : page(news, p)) {
				list.add(obj("title", n[1], "info_id", n[0]));
			}
			return list;
		}
		case "infodetail":
			for (String[] n : news) {
				if (n[0].equals(p.getOrDefault("infoid", ""))) {
					return obj("title", n[1], "description", n[2]);
				}
			}
			throw new Fail("103", "资讯不存在");
		default:
			throw new Fail("102", "未知的请求");
		}
	}

	private static List<Object> storelist(Map<String, String> p) {
		String cateid = p.getOrDefault("cateid", ""), cityid = p.getOrDefault("cityid", "");
		String price = p.getOrDefault("price", ""), age = p.getOrDefault("age", "");
		String region = p.getOrDefault("regionid", ""), ctype = p.getOrDefault("ctype", "");
		String keyword = p.getOrDefault("keyword", "");
		List<Carer> found = new ArrayList<Carer>();
		for (Carer c : carers.values()) {
			double min = Double.MAX_VALUE;
			for (Goods g : c.goods) {
				min = Math.min(min, Double.parseDouble(g.price));
			}
			boolean ok = (cateid.isEmpty() || cateid.equals(c.cateid)) && (cityid.isEmpty() || cityid.equals(c.cityid))
					&& (price.isEmpty() || price.equals(min < 100 ? "1" : min < 200 ? "2" : "3"))
					&& (age.isEmpty() || age.equals(c.age < 30 ? "1" : c.age < 40 ? "2" : c.age < 50 ? "3" : "4"))
					&& (region.isEmpty() || c.regions.contains(region)) && (!ctype.equals("1") || c.isfree.equals("1"))
					&& (keyword.isEmpty() || (c.name + c.hometown + c.impression + regionText(c)).contains(keyword));
			if (ok) {
				found.add(c);
			}
		}
		if (ctype.equals("2")) {
			found.sort(Comparator.comparingInt((Carer c) -> c.careday).reversed());
		} else if (ctype.equals("3")) {
			found.sort(Comparator.comparingDouble((Carer c) -> average(reviewsOf(c.id))).reversed());
		} else if (ctype.equals("4")) {
			found.sort(Comparator.comparingInt((Carer c) -> reviewsOf(c.id).size()).reversed());
		}
		List<Object> list = new ArrayList<Object>();
		for (Carer c : page(found, p)) {
			list.add(obj("avatar", IMG + "avatar" + c.id + ".png", "store_name", c.name, "birthdate",
					String.valueOf(c.age), "gender", c.gender, "hometown", c.hometown, "careday",
					String.valueOf(c.careday), "rankpoint", rank(c), "isfree", c.isfree, "auth", c.auth, "impression",
					c.impression, "region", regionText(c), "store_id", c.id));
		}
		return list;
	}

	private static Object toorder(Map<String, String> p) {
		String userid = user(p);
		Carer c = carer(p.get("storeid"));
		Goods g = null;
		for (Goods x : c.goods) {
			if (x.id.equals(p.getOrDefault("goodsid", ""))) {
				g = x;
			}
		}
		if (g == null) {
			throw new Fail("102", "陪护类型缺少无法下单");
		}
		String sdate = p.getOrDefault("sdate", ""), edate = p.getOrDefault("edate", "");
		if (!isTime(sdate)) {
			throw new Fail("102", "请选择开始时间");
		}
		if (g.type.equals("1")) {
			edate = sdate; // bought by quantity: the app sends the count in edate
		} else if (!isTime(edate) || edate.compareTo(sdate) <= 0) {
			throw new Fail("102", "请选择结束时间");
		}
		int num;
		try {
			num = Integer.parseInt(p.getOrDefault("num", ""));
		} catch (NumberFormatException e) {
			throw new Fail("102", "请选择陪护时间");
		}
		if (num < 1) {
			throw new Fail("102", "总天数为0");
		}
		Map<String, String> a = addresses.get(p.getOrDefault("addid", ""));
		if (a == null || !a.get("userid").equals(userid)) {
			throw new Fail("102", "请选择陪护地址");
		}
		String otype = p.getOrDefault("otype", "");
		if (!otype.matches("[012]")) {
			throw new Fail("102", "请选择支付方式");
		}
		Map<String, String> o = newOrder(userid, c, g, num, sdate, edate, "0", otype);
		o.put("real_name", a.get("real_name"));
		o.put("age", age(a.get("birthday")));
		o.put("address", a.get("address"));
		return obj("orderid", o.get("order_id"));
	}

	private static Object topay(Map<String, String> p) {
		Map<String, String> o = order(p);
		if (!"pay".equals(p.get("todo"))) {
			throw new Fail("102", "未知的支付请求");
		}
		if (!o.get("status").equals("0")) {
			throw new Fail("104", "订单已支付或已取消，无需支付");
		}
		Carer c = carers.get(o.get("store_id"));
		String subject = CATE_NAMES[Integer.parseInt(c.cateid)] + "-" + o.get("goods_name");
		if (o.get("otype").equals("2")) {
			Map<String, String> wx = new java.util.TreeMap<String, String>();
			wx.put("appid", "wx5a8c2e7d1b3f4960");
			wx.put("partnerid", "1900000109");
			wx.put("prepayid", "wx" + o.get("order_sn") + String.format("%04d", random.nextInt(10000)));
			wx.put("noncestr", BackendServer.md5(String.valueOf(random.nextLong())));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.put("package", "Sign=WXPay");
			StringBuilder s = new StringBuilder();
			for (Map.Entry<String, String> e : wx.entrySet()) {
				s.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			wx.put("sign", BackendServer.md5(s + "key=" + BackendServer.SIGN_SALT).toUpperCase());
			return obj("appid", wx.get("appid"), "partnerid", wx.get("partnerid"), "prepayid", wx.get("prepayid"),
					"noncestr", wx.get("noncestr"), "timestamp", wx.get("timestamp"), "package", wx.get("package"),
					"sign", wx.get("sign"));
		}
		if (o.get("otype").equals("1")) {
			String info = "partner=2088000000000000&seller_id=pay@app.example&out_trade_no=" + o.get("order_sn")
					+ "&subject=" + subject + "&body=" + subject + "&total_fee=" + o.get("pay_amount")
					+ "&notify_url=https://app.example/alipay.php&service=mobile.securitypay.pay&payment_type=1"
					+ "&_input_charset=utf-8&it_b_pay=30m";
			info += "&sign=" + BackendServer.md5(info + BackendServer.SIGN_SALT) + "&sign_type=MD5";
			return obj(ALIPAY_FIELD, info);
		}
		throw new Fail("104", "现金订单无需在线支付");
	}

	private static Map<String, String> newOrder(String userid, Carer c, Goods g, int num, String sdate, String edate,
			String status, String otype) {
		String id = String.valueOf(++nextId);
		BigDecimal amount = new BigDecimal(g.price).multiply(new BigDecimal(num)).setScale(2, RoundingMode.HALF_UP);
		Map<String, String> o = strs("order_id", id, "order_sn",
				LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", Integer.parseInt(id)),
				"userid", userid, "store_id", c.id, "goods_name", g.name, "otype", otype, "status", status, "add_time",
				LocalDateTime.now().format(TIME), "sdate", sdate, "edate", edate, "quantity", String.valueOf(num),
				"days", String.valueOf(num), "insurance", "0", "price", g.price, "goods_amount", amount.toPlainString(),
				"pay_amount", amount.toPlainString());
		orders.put(id, o);
		return o;
	}

	/** Each new user starts with one served order (status 4) that waits for a review. */
	private static void seedOrder(String userid) {
		Carer c = carers.get("1");
		LocalDateTime start = LocalDate.now().minusDays(10).atTime(8, 0);
		Map<String, String> o = newOrder(userid, c, c.goods.get(0), 3, start.format(TIME),
				start.plusDays(3).format(TIME), "4", "0");
		o.put("add_time", start.minusDays(1).format(TIME));
		o.put("real_name", "王秀英");
		o.put("age", "78");
		o.put("address", "南京市鼓楼区中山北路100号");
	}

	private static String user(Map<String, String> p) {
		String userid = p.getOrDefault("userid", "");
		if (!mobileOf.containsKey(userid)) {
			throw new Fail("101", "请先登录");
		}
		return userid;
	}

	private static Carer carer(String id) {
		Carer c = carers.get(id == null ? "" : id);
		if (c == null) {
			throw new Fail("103", "护工不存在");
		}
		return c;
	}

	private static Map<String, String> order(Map<String, String> p) {
		String userid = user(p);
		Map<String, String> o = orders.get(p.getOrDefault("orderid", ""));
		if (o == null || !o.get("userid").equals(userid)) {
			throw new Fail("103", "订单不存在");
		}
		return o;
	}

	private static Map<String, String> address(Map<String, String> p) {
		String userid = user(p);
		Map<String, String> a = addresses.get(p.getOrDefault("addid", ""));
		if (a == null || !a.get("userid").equals(userid)) {
			throw new Fail("103", "地址不存在");
		}
		return a;
	}

	private static void fillAddress(Map<String, String> a, Map<String, String> p) {
		if (p.getOrDefault("address", "").isEmpty()) {
			throw new Fail("102", "缺少地址内容");
		}
		if (p.getOrDefault("realname", "").isEmpty()) {
			throw new Fail("102", "未填写姓名");
		}
		a.put("address", p.get("address"));
		a.put("nick_name", p.getOrDefault("nickname", ""));
		a.put("real_name", p.get("realname"));
		a.put("gender", p.getOrDefault("gender", ""));
		a.put("birthday", p.getOrDefault("birthday", ""));
		a.put("mobile", p.getOrDefault("mobile", ""));
		a.put("height", p.getOrDefault("height", ""));
	}

	private static Map<String, Object> carerInfo(Carer c) {
		return obj("store_name", c.name, "avatar", IMG + "avatar" + c.id + ".png", "rating", rank(c), "hometown",
				c.hometown, "birthdate", String.valueOf(c.age), "careday", String.valueOf(c.careday), "impression",
				c.impression);
	}

	private static List<Review> reviewsOf(String storeId) {
		List<Review> list = new ArrayList<Review>();
		for (Review r : reviews) {
			if (r.storeId.equals(storeId)) {
				list.add(r);
			}
		}
		return list;
	}

	private static double average(List<Review> list) {
		double sum = 0;
		for (Review r : list) {
			sum += Integer.parseInt(r.point);
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	/** Whole stars 1-5 from the average review point, "0" without reviews. */
	private static String rank(Carer c) {
		return String.valueOf(Math.round(average(reviewsOf(c.id))));
	}

	private static String regionText(Carer c) {
		StringBuilder sb = new StringBuilder();
		for (String r : c.regions) {
			sb.append(sb.length() > 0 ? " " : "").append(regions.get(r)[1]);
		}
		return sb.toString();
	}

	private static String age(String birthday) {
		try {
			return String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static boolean isTime(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		try {
			f.parse(s);
			return s.length() == 19;
		} catch (ParseException e) {
			return false;
		}
	}

	/** Page "page" (from 1) of 10 rows. */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int from = Math.min(all.size(), (page - 1) * 10);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + 10)));
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> strs(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- seed data ----

	static {
		String[][] cityRegions = {
				{ "1", "南京", "秦淮区", "玄武区", "雨花台区", "鼓楼区", "六合区", "江宁区", "建邺区", "白下区", "浦口区", "栖霞区", "下关区" },
				{ "2", "上海", "黄浦区", "徐汇区", "浦东新区" }, { "3", "北京", "朝阳区", "海淀区", "东城区" },
				{ "4", "苏州", "姑苏区", "吴中区" }, { "5", "杭州", "西湖区", "上城区" } };
		for (String[] c : cityRegions) {
			cities.put(c[0], c[1]);
			for (int i = 2; i < c.length; i++) {
				// 南京 keeps the region ids 1-11; other cities use 21, 22, ... 31, ...
				String id = c[0].equals("1") ? String.valueOf(i - 1) : c[0] + (i - 1);
				regions.put(id, new String[] { c[0], c[i] });
			}
		}
		// {cateid, cityid, name, gender (1 female)}
		String[][] people = { { "1", "1", "王秀兰", "1" }, { "1", "1", "李桂英", "1" }, { "1", "1", "张玉梅", "1" },
				{ "1", "1", "刘淑珍", "1" }, { "1", "1", "陈美华", "1" }, { "1", "1", "杨丽娟", "1" },
				{ "1", "1", "赵春燕", "1" }, { "1", "1", "黄凤英", "1" }, { "1", "1", "周建国", "0" },
				{ "1", "1", "吴海燕", "1" }, { "1", "1", "徐红梅", "1" }, { "1", "1", "孙志强", "0" },
				{ "2", "1", "朱丽萍", "1" }, { "2", "1", "胡金凤", "1" }, { "2", "1", "郭晓红", "1" },
				{ "2", "1", "何淑芬", "1" }, { "2", "1", "高玉兰", "1" }, { "2", "1", "林永刚", "0" },
				{ "3", "1", "马丽", "1" }, { "3", "1", "罗晓燕", "1" }, { "3", "1", "梁静", "1" },
				{ "4", "1", "宋文华", "1" }, { "4", "1", "郑海涛", "0" }, { "4", "1", "谢敏", "1" },
				{ "1", "2", "韩雪梅", "1" }, { "1", "2", "唐建华", "0" } };
		String[] towns = { "江苏", "安徽", "山东", "河南", "四川", "湖北" };
		int[] ages = { 45, 38, 52, 29, 56, 41, 33, 48, 27, 50 };
		int[] bases = { 90, 120, 160, 210, 260 };
		String[] auths = { "健康证 身份证 中级陪护资格证", "健康证 身份证", "健康证 身份证 保姆证", "健康证 身份证 育婴师证" };
		String[] impressions = { "从事陪护行业多年，是一个有责任心、踏实的人", "细心耐心，擅长术后护理", "性格开朗，做事麻利，老人都很喜欢",
				"经验丰富，懂得基础康复训练" };
		String dayRule = "客户下单时间：一天内任何时间都记为一天；订单结束日：当天12:00前结束不计费，12:00后结束按一天计算";
		int goodsId = 0;
		for (int k = 0; k < people.length; k++) {
			Carer c = new Carer();
			c.id = String.valueOf(k + 1);
			c.cateid = people[k][0];
			c.cityid = people[k][1];
			c.name = people[k][2];
			c.gender = people[k][3];
			c.hometown = towns[k % towns.length];
			c.age = ages[k % ages.length];
			c.careday = 1 + (k * 7) % 15;
			c.isfree = k % 3 == 2 ? "0" : "1";
			c.auth = auths[c.cateid.equals("3") ? 3 : k % 3];
			c.impression = impressions[k % impressions.length];
			c.regions = new ArrayList<String>();
			for (Map.Entry<String, String[]> r : regions.entrySet()) {
				if (r.getValue()[0].equals(c.cityid) && (Integer.parseInt(r.getKey()) + k) % 3 == 0) {
					c.regions.add(r.getKey());
				}
			}
			int base = bases[k % bases.length];
			String[][] goods;
			if (c.cateid.equals("1")) {
				goods = new String[][] { { "日间陪护", "" + base, "生活能自理老人、半自理老人", "0", "天" },
						{ "全天陪护", "" + (base + 50), "生活不能自理、半自理老人", "0", "天" } };
			} else if (c.cateid.equals("2")) {
				goods = new String[][] { { "家庭陪护", "" + (base + 20), "居家养老、术后休养的老人", "0", "天" },
						{ "钟点陪护", "40", "需要短时照料的老人", "1", "时" } };
			} else if (c.cateid.equals("3")) {
				goods = new String[][] { { "育婴护理", "" + (base + 80), "0-3岁婴幼儿家庭", "0", "天" } };
			} else {
				goods = new String[][] { { "健康咨询", "" + (base / 2), "需要健康指导的家庭", "1", "次" } };
			}
			for (String[] g : goods) {
				Goods x = new Goods();
				x.id = String.valueOf(++goodsId);
				x.name = g[0];
				x.price = g[1];
				x.suitable = g[2];
				x.type = g[3];
				x.unit = g[4];
				x.introduction = x.type.equals("1") ? "按" + x.unit + "计费，下单时选择购买数量" : dayRule;
				c.goods.add(x);
			}
			carers.put(c.id, c);
		}
		String[] comments = { "护工阿姨很细心，照顾得很周到", "服务态度好，准时到岗", "专业又耐心，家人很放心", "总体满意，沟通顺畅",
				"做事认真负责，值得推荐" };
		for (Carer c : carers.values()) {
			int n = c.id.equals("1") ? 12 : Integer.parseInt(c.id) % 4;
			for (int i = 0; i < n; i++) {
				Review r = new Review();
				r.storeId = c.id;
				r.mobile = "1390000" + String.format("%04d", Integer.parseInt(c.id) * 100 + i);
				r.point = String.valueOf(5 - (i + Integer.parseInt(c.id)) % 3);
				r.time = LocalDate.now().minusDays(30 - i).atTime(10, i).format(TIME);
				r.content = comments[(i + Integer.parseInt(c.id)) % comments.length];
				reviews.add(0, r);
			}
		}
		String img = "<p><img src=\"" + IMG + "article.png\"/></p>";
		articles.put("disclaimer", new String[] { "免责申明", "<h3>免责申明</h3><p>本平台仅为用户与陪护人员提供信息撮合服务，"
				+ "陪护过程中请遵守医院及家庭的安全规定。</p>" + img });
		articles.put("help", new String[] { "使用帮助", "<h3>如何预约陪护</h3><ol><li>在首页选择服务类型</li>"
				+ "<li>挑选护工并选择服务时间与地址</li><li>提交订单并完成支付</li></ol>" + img });
		articles.put("registration", new String[] { "用户陪护协议", "<h3>用户陪护协议</h3><p>用户注册即表示同意本协议。"
				+ "用户应如实填写被陪护人信息，并按约定支付服务费用。</p>" });
		articles.put("aboutus", new String[] { "关于我们", "<h3>关于我们</h3><p>爱心陪护致力于为家庭提供安心、专业的陪护服务。"
				+ "客服电话：4000000000</p>" + img });
		articles.put("profile", new String[] { "公司简介", "<h3>公司简介</h3><p>公司成立于南京，拥有经过培训与认证的陪护团队，"
				+ "服务覆盖医院陪护、家庭陪护、育婴与健康顾问。</p>" + img });
		articles.put("graphic", new String[] { "合作伙伴", "<h3>合作伙伴</h3><p>客户满意度 98%，了解更多请访问 <a href=\"http://app.example/\">"
				+ "爱心陪护官网</a>。</p>" + img });
		intros.put("1", "<h3>医院陪护</h3><p>为住院病人提供日间或全天陪护：生活照料、协助就医、术后看护。</p>" + img);
		intros.put("2", "<h3>家庭陪护</h3><p>上门照顾居家老人与病人，可按天或按小时预约。</p>" + img);
		intros.put("3", "<h3>育婴陪护</h3><p>持证育婴师上门照料0-3岁婴幼儿，兼顾辅食与早教。</p>" + img);
		intros.put("4", "<h3>健康顾问</h3><p>专业健康顾问提供慢病管理、用药与饮食建议，按次计费。</p>" + img);
		String[] topics = { "冬季老人保暖注意事项", "术后护理的五个要点", "如何挑选合适的陪护人员", "高血压老人饮食指南", "婴儿夜醒怎么办",
				"预防跌倒：居家安全改造", "糖尿病患者的日常护理", "陪护人员岗前培训开班", "医院陪护服务新增城市", "老人心理关怀小贴士",
				"春季过敏预防建议", "平台服务升级公告" };
		for (int i = 0; i < topics.length; i++) {
			news.add(0, new String[] { String.valueOf(i + 1), topics[i], "<p>" + topics[i] + "：本文由爱心陪护健康团队整理，"
					+ "供家属参考。</p><p><img src=\"" + IMG + "news" + (i + 1) + ".png\"/></p><p>如需帮助请拨打4000000000。</p>" });
		}
	}
}
