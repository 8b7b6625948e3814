// Stand-in for the app's HTTP backend: accounts, uploads, products and reviews, cart, orders,
// red packets, addresses, after-sales, consultations and messages.
package backend;

import static backend.BackendServer.array;
import static backend.BackendServer.now;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.pick;
import static backend.BackendServer.refuse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

class ShopHandlers {

	static final String PHONE = "1[3-9]\\d{9}";

	private final BackendServer s;
	private final Random random = new Random();

	ShopHandlers(BackendServer s) {
		this.s = s;
	}

	/** The reply of one servlet, or null when the servlet is not one of this file's. */
	Object handle(String servlet, BackendServer.Req r) throws JSONException {
		switch (servlet) {
		case "AppTelCodeServlet": return telCode(r);
		case "AppRegServlet": return register(r);
		case "AppCheckLoginServlet": return login(r);
		case "AppUserDetailServlet": return userDetail(r);
		case "AppUpdatePasswordServlet": return updatePassword(r);
		case "AppUploadImageServlet": return upload(r);
		case "AppHomeMaterialsServlet": return featuredProducts();
		case "AppProductClassServlet": return productClasses();
		case "AppProductBrandServlet": return brands(r);
		case "AppProductsServlet": return products(r);
		case "AppProductDetailServlet": return productDetail(r);
		case "AppProductScoreServlet": return reviews(r);
		case "AppShoppingListServlet": return cartList(r);
		case "AppAddShoppingServlet": return cartAdd(r);
		case "AppDelShoppingServlet": return cartDelete(r);
		case "AppCreateOrderServlet": return createOrder(r);
		case "AppMyOrdersServlet": return orders(r);
		case "GetRedBagApi": return redPackets(r);
		case "GetAddressApi": return addresses(r);
		case "AppAddAddressServlet": return addressWrite(r, null);
		case "UpdateAddressApi": return addressWrite(r, r.id("id"));
		case "DeleteAddressApi": return addressDelete(r);
		case "AppDefaultAddressServlet": return addressDefault(r);
		case "AppMaintenanceServlet": return maintenance(r);
		case "AppOnlineConsultationServlet": return consultation(r);
		case "GetMsgApi": return messages(r);
		default: return null;
		}
	}

	// ---- accounts ----

	private JSONObject telCode(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber");
		if (!phone.matches(PHONE)) {
			return refuse("手机号码格式不正确");
		}
		if (s.find("users", "phoneNumber", phone) != null) {
			return refuse("该手机号已注册");
		}
		int len = 4 + random.nextInt(3);
		String code = String.valueOf((int) Math.pow(10, len - 1) + random.nextInt(9 * (int) Math.pow(10, len - 1)));
		JSONObject row = s.find("sms_codes", "phoneNumber", phone);
		if (row == null) {
			row = new JSONObject().put("phoneNumber", phone);
			s.table("sms_codes").add(row);
		}
		row.put("code", code).put("date", now());
		System.out.println("[backend] SMS code for " + phone + ": " + code);
		return ok("验证码已发送，请注意查收");
	}

	private JSONObject register(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber"), userName = r.id("userName"), type = r.id("type");
		if (!phone.matches(PHONE)) {
			return refuse("手机号码格式不正确");
		}
		if (userName.isEmpty() || r.param("password").isEmpty()) {
			return refuse("用户名和密码不能为空");
		}
		if (!type.matches("[1-4]")) {
			return refuse("请选择用户类型");
		}
		JSONObject code = s.find("sms_codes", "phoneNumber", phone);
		if (code == null || !code.optString("code").equals(r.id("Captcha"))) {
			return refuse("验证码错误");
		}
		if (s.find("users", "phoneNumber", phone) != null) {
			return refuse("该手机号已注册");
		}
		if (s.find("users", "userName", userName) != null) {
			return refuse("该用户名已被使用");
		}
		String id = s.nextId();
		s.table("users").add(new JSONObject().put("userId", id).put("phoneNumber", phone).put("userName", userName)
				.put("password", r.param("password")).put("realName", r.param("realName")).put("type", type)
				.put("face", s.img("face" + id)).put("nickname", "").put("sex", "").put("birthday", ""));
		s.table("sms_codes").remove(code);
		return ok("注册成功");
	}

	private JSONObject login(BackendServer.Req r) throws JSONException {
		String name = r.id("phoneNumber");
		for (JSONObject u : s.table("users")) {
			if ((u.optString("phoneNumber").equals(name) || u.optString("userName").equals(name))
					&& u.optString("password").equals(r.id("password"))) {
				return ok("登录成功").put("o", pick(u, "userId", "phoneNumber", "realName", "type", "face"));
			}
		}
		return refuse("用户名或密码错误");
	}

	private JSONObject userDetail(BackendServer.Req r) throws JSONException {
		JSONObject u = s.find("users", "phoneNumber", r.id("phoneNumber"));
		if ("update".equals(r.param("type"))) {
			if (u == null) {
				return refuse("用户不存在");
			}
			for (String k : new String[] { "nickname", "birthday", "face", "sex" }) {
				u.put(k, r.param(k));
			}
			// The posted userName is the name the app holds for the user (realName), not the login name.
			u.put("realName", r.param("userName"));
			return ok("保存成功");
		}
		JSONArray o = new JSONArray();
		if (u != null) {
			o.put(pick(u, "birthday", "face", "nickname", "phoneNumber", "sex", "userName"));
		}
		return (u == null ? refuse("用户不存在") : ok("查询成功")).put("o", o);
	}

	private JSONObject updatePassword(BackendServer.Req r) throws JSONException {
		JSONObject u = s.find("users", "phoneNumber", r.id("phoneNumber"));
		if (u == null) {
			return refuse("用户不存在");
		}
		if (!u.optString("password").equals(r.param("password"))) {
			return refuse("原密码错误");
		}
		if (r.param("passwordNew").trim().isEmpty()) {
			return refuse("新密码不能为空");
		}
		u.put("password", r.param("passwordNew"));
		return ok("密码修改成功");
	}

	private JSONObject upload(BackendServer.Req r) throws JSONException {
		if (r.files.isEmpty() || r.files.get(0).length == 0) {
			return refuse("没有收到图片，请选择图片后上传");
		}
		String url = s.storeUpload(r.fileNames.get(0)[1], r.files.get(0));
		return ok("上传成功").put("o", new JSONObject().put("url", url));
	}

	// ---- products and reviews ----

	private JSONObject productRow(JSONObject p) throws JSONException {
		JSONObject o = pick(p, "productId", "productName", "productDescription", "productPrice", "url", "salesVolume", "brand");
		List<JSONObject> rv = s.where("reviews", "productId", p.optString("productId"));
		o.put("scoreId", rv.isEmpty() ? "" : rv.get(rv.size() - 1).optString("id"));
		o.put("scoreCount", String.valueOf(rv.size()));
		return o;
	}

	private JSONObject featuredProducts() throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject p : s.where("products", "featured", "1")) {
			data.put(pick(p, "productId", "productName", "productDescription", "productPrice").put("productUrl", p.optString("url")));
		}
		return ok("查询成功").put("data", data);
	}

	private JSONObject productClasses() throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject c : s.where("product_classes", "parentId", "0")) {
			JSONArray sub = new JSONArray();
			for (JSONObject k : s.where("product_classes", "parentId", c.optString("id"))) {
				sub.put(pick(k, "id", "name", "image"));
			}
			data.put(pick(c, "id", "name").put("data", sub));
		}
		return ok("查询成功").put("data", data);
	}

	private JSONArray brands(BackendServer.Req r) throws JSONException {
		String cls = r.id("classid");
		Set<String> names = new LinkedHashSet<>();
		for (JSONObject p : s.table("products")) {
			if (cls.isEmpty() || p.optString("classId").equals(cls)) {
				names.add(p.optString("brand"));
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject b : s.table("brands")) {
			if (names.contains(b.optString("brand_name"))) {
				out.put(pick(b, "brand_name"));
			}
		}
		return out;
	}

	private JSONObject products(BackendServer.Req r) throws JSONException {
		String cls = r.id("id"), key = r.id("key"), brand = r.id("brand");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : s.table("products")) {
			if ((cls.isEmpty() || p.optString("classId").equals(cls)) && (brand.isEmpty() || p.optString("brand").equals(brand))
					&& (key.isEmpty() || p.optString("productName").contains(key) || p.optString("productDescription").contains(key)
							|| p.optString("brand").contains(key))) {
				rows.add(p);
			}
		}
		sort(rows, "salesVolume", r.id("salesVolume"));
		sort(rows, "productPrice", r.id("priceLevel"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : rows) {
			out.add(productRow(p));
		}
		return page(out, r);
	}

	private static void sort(List<JSONObject> rows, String key, String dir) {
		Comparator<JSONObject> c = Comparator.comparingDouble(p -> p.optDouble(key, 0));
		if (dir.equals("asc")) {
			rows.sort(c);
		} else if (dir.equals("desc")) {
			rows.sort(c.reversed());
		}
	}

	private JSONObject productDetail(BackendServer.Req r) throws JSONException {
		JSONObject p = s.find("products", "productId", r.id("product"));
		if (p == null) {
			return refuse("商品不存在").put("data", new JSONArray());
		}
		JSONObject o = pick(p, "productId", "productName", "productDescription", "productPrice", "salesVolume", "offPrice",
				"specification", "productPrice1", "productPrice2", "productPrice3", "url", "brand");
		o.put("scoreCount", String.valueOf(s.where("reviews", "productId", p.optString("productId")).size()));
		return ok("查询成功").put("data", new JSONArray().put(o));
	}

	/** Review level of a score: "1" high (4-5), "2" middle (2-3), "3" low (0-1). */
	private static String level(JSONObject review) {
		int score = review.optInt("score", 0);
		return score >= 4 ? "1" : score >= 2 ? "2" : "3";
	}

	private JSONObject reviews(BackendServer.Req r) throws JSONException {
		String productId = r.id("productId");
		if ("insert".equals(r.param("type"))) {
			if (s.find("users", "phoneNumber", r.id("phoneNumber")) == null) {
				return refuse("请先登录");
			}
			if (s.find("products", "productId", productId) == null) {
				return refuse("商品不存在");
			}
			if (!r.id("score").matches("[0-5]")) {
				return refuse("请为商品打分");
			}
			if (r.param("content").trim().isEmpty()) {
				return refuse("评价内容不能为空");
			}
			s.table("reviews").add(new JSONObject().put("id", s.nextId()).put("productId", productId)
					.put("phoneNumber", r.id("phoneNumber")).put("score", r.id("score")).put("content", r.param("content").trim())
					.put("scoreDate", now()));
			return ok("评价成功");
		}
		List<JSONObject> all = s.where("reviews", "productId", productId);
		all.sort(Comparator.comparing((JSONObject v) -> v.optString("scoreDate")).reversed());
		String lv = r.id("level");
		int[] counts = new int[4];
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : all) {
			counts[Integer.parseInt(level(v))]++;
			if (lv.isEmpty() || lv.equals("0") || lv.equals(level(v))) {
				JSONObject user = s.find("users", "phoneNumber", v.optString("phoneNumber"));
				rows.add(pick(v, "id", "content", "score", "scoreDate", "phoneNumber").put("face", user == null ? "" : user.optString("face")));
			}
		}
		if ("query".equals(r.param("type"))) {
			return page(rows, r);
		}
		return ok("查询成功").put("data", array(rows))
				.put("highScorePercent", all.isEmpty() ? "100%" : (counts[1] * 100 / all.size()) + "%")
				.put("highScoreCount", String.valueOf(counts[1])).put("midScoreCount", String.valueOf(counts[2]))
				.put("lowScoreCount", String.valueOf(counts[3]));
	}

	// ---- cart and orders ----

	private JSONObject cartList(BackendServer.Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject line : s.where("cart", "phoneNumber", r.id("phoneNumber"))) {
			JSONObject p = s.find("products", "productId", line.optString("productId"));
			if (p != null) {
				rows.add(pick(line, "id", "productAmount", "productId")
						.put("productName", p.optString("productName")).put("productDescription", p.optString("productDescription"))
						.put("productPrice", p.optString("productPrice")).put("productUrl", p.optString("url")));
			}
		}
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject cartLine(String phone, String productId) {
		for (JSONObject line : s.where("cart", "phoneNumber", phone)) {
			if (line.optString("productId").equals(productId)) {
				return line;
			}
		}
		return null;
	}

	private JSONObject cartAdd(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber"), productId = r.id("product");
		if (s.find("users", "phoneNumber", phone) == null) {
			return refuse("请先登录");
		}
		if (s.find("products", "productId", productId) == null) {
			return refuse("商品不存在");
		}
		int delta = r.num("shopping_num", 1);
		JSONObject line = cartLine(phone, productId);
		int amount = (line == null ? 0 : line.optInt("productAmount")) + delta;
		if (line == null && amount > 0) {
			line = new JSONObject().put("id", s.nextId()).put("phoneNumber", phone).put("productId", productId);
			s.table("cart").add(line);
		}
		if (line != null && amount <= 0) {
			s.table("cart").remove(line);
		} else if (line != null) {
			line.put("productAmount", String.valueOf(amount));
		}
		return ok("加入购物车成功");
	}

	private JSONObject cartDelete(BackendServer.Req r) throws JSONException {
		JSONObject line = cartLine(r.id("phoneNumber"), r.id("productId"));
		if (line == null) {
			return refuse("购物车中没有该商品");
		}
		s.table("cart").remove(line);
		return ok("已从购物车移除");
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private JSONObject createOrder(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber");
		if (s.find("users", "phoneNumber", phone) == null) {
			return refuse("请先登录");
		}
		List<JSONObject> lines = new ArrayList<>();
		JSONArray products = new JSONArray();
		double total = 0;
		int pieces = 0;
		for (String item : r.param("prolist").split(",")) {
			if (item.trim().isEmpty()) {
				continue;
			}
			String[] kv = item.trim().split(":");
			JSONObject line = s.find("cart", "id", kv[0]);
			if (line == null || !line.optString("phoneNumber").equals(phone)) {
				return refuse("购物车商品不存在");
			}
			int amount = kv.length > 1 ? Integer.parseInt(kv[1].trim()) : line.optInt("productAmount");
			JSONObject p = s.find("products", "productId", line.optString("productId"));
			total += p.optDouble("productPrice", 0) * amount;
			pieces += amount;
			lines.add(line);
			products.put(new JSONObject().put("productId", p.optString("productId")).put("productName", p.optString("productName"))
					.put("price", p.optString("productPrice")).put("amount", String.valueOf(amount)).put("image", p.optString("url")));
		}
		if (lines.isEmpty()) {
			return refuse("请选择要购买的商品");
		}
		JSONObject address = s.find("addresses", "id", r.id("addressid"));
		if (address == null || !address.optString("phoneNumber").equals(phone)) {
			return refuse("请选择收货地址");
		}
		double cut = 0;
		String packetId = r.id("redPacketId");
		if (!packetId.isEmpty()) {
			JSONObject packet = s.find("red_packets", "id", packetId);
			if (packet == null || !packet.optString("phoneNumber").equals(phone) || !packet.optString("status").equals("1")
					|| packet.optString("date").compareTo(now()) < 0 || packet.optDouble("limit", 0) > total) {
				return refuse("该红包不可用");
			}
			cut = packet.optDouble("string", 0);
			packet.put("status", "2");
		}
		String payment = r.param("paymentMethod");
		JSONObject order = new JSONObject().put("orderId", s.nextId()).put("phoneNumber", phone).put("PADDate", now())
				.put("address", address.optString("address") + " " + address.optString("contacts") + " " + address.optString("contactsNumber"))
				.put("expressCompany", r.param("expressCompany")).put("paymentMethod", payment.isEmpty() ? "在线支付" : payment)
				.put("status", "0").put("sum", money(Math.max(0, total - cut))).put("orderAmount", String.valueOf(pieces))
				.put("redPacketId", packetId).put("cjamt", money(cut)).put("products", products);
		s.table("orders").add(order);
		s.table("cart").removeAll(lines);
		return ok("下单成功").put("data", new JSONArray().put(pick(order, "orderId", "orderAmount", "sum")));
	}

	private static final String[] ORDER_KEYS = { "PADDate", "address", "expressCompany", "orderId", "paymentMethod", "status", "sum", "products" };

	private JSONObject orders(BackendServer.Req r) throws JSONException {
		String type = r.param("type");
		if (type.equals("detail") || type.equals("delete")) {
			JSONObject order = s.find("orders", "orderId", r.id("orderId"));
			if (order == null) {
				return refuse("订单不存在").put("data", new JSONArray());
			}
			if (type.equals("detail")) {
				return ok("查询成功").put("data", new JSONArray().put(pick(order, ORDER_KEYS)));
			}
			if (!order.optString("status").equals("0")) {
				return refuse("该订单已付款，不能取消");
			}
			s.table("orders").remove(order);
			return ok("订单已取消");
		}
		String status = r.param("status").trim(); // 全部 sends one space
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : s.where("orders", "phoneNumber", r.id("phoneNumber"))) {
			if (status.isEmpty() || o.optString("status").equals(status)) {
				rows.add(pick(o, ORDER_KEYS));
			}
		}
		rows.sort(Comparator.comparing((JSONObject o) -> o.optString("PADDate")).reversed());
		return page(rows, r);
	}

	private JSONObject redPackets(BackendServer.Req r) throws JSONException {
		String status = r.id("status"), date = r.id("date"), limit = r.id("limit");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : s.where("red_packets", "phoneNumber", r.id("phoneNumber"))) {
			if ((status.isEmpty() || p.optString("status").equals(status))
					&& (date.isEmpty() || p.optString("date").compareTo(date) >= 0)
					&& (limit.isEmpty() || p.optDouble("limit", 0) <= Double.parseDouble(limit))) {
				rows.add(pick(p, "id", "title", "description", "string", "limit", "date", "status"));
			}
		}
		return ok("查询成功").put("data", array(rows));
	}

	// ---- addresses ----

	private JSONObject addresses(BackendServer.Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : s.where("addresses", "phoneNumber", r.id("phoneNumber"))) {
			rows.add(pick(a, "id", "isDefault", "contacts", "contactsNumber", "address"));
		}
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject ownAddress(BackendServer.Req r) {
		JSONObject a = s.find("addresses", "id", r.id("id"));
		return a != null && a.optString("phoneNumber").equals(r.id("phoneNumber")) ? a : null;
	}

	private JSONObject addressWrite(BackendServer.Req r, String id) throws JSONException {
		String phone = r.id("phoneNumber");
		if (s.find("users", "phoneNumber", phone) == null) {
			return refuse("请先登录");
		}
		if (r.id("contacts").isEmpty() || r.id("address").isEmpty()) {
			return refuse("请填写收货人和地址");
		}
		if (!r.id("contactNumber").matches(PHONE)) {
			return refuse("手机号码格式不正确");
		}
		JSONObject a;
		if (id == null) {
			a = new JSONObject().put("id", s.nextId()).put("phoneNumber", phone).put("isDefault", r.id("isDefault").equals("1") ? "1" : "0");
			s.table("addresses").add(a);
		} else if ((a = ownAddress(r)) == null) {
			return refuse("地址不存在");
		}
		a.put("contacts", r.id("contacts")).put("contactsNumber", r.id("contactNumber")).put("address", r.id("address"));
		return ok(id == null ? "地址添加成功" : "地址修改成功");
	}

	private JSONObject addressDelete(BackendServer.Req r) {
		JSONObject a = ownAddress(r);
		if (a == null) {
			return refuse("地址不存在");
		}
		s.table("addresses").remove(a);
		return ok("地址已删除");
	}

	private JSONObject addressDefault(BackendServer.Req r) throws JSONException {
		JSONObject a = ownAddress(r);
		if (a == null) {
			return refuse("地址不存在");
		}
		for (JSONObject other : s.where("addresses", "phoneNumber", r.id("phoneNumber"))) {
			other.put("isDefault", other == a ? "1" : "0");
		}
		return ok("已设为默认地址");
	}

	// ---- after-sales, consultations, messages ----

	private JSONObject maintenance(BackendServer.Req r) throws JSONException {
		JSONObject order = s.find("orders", "orderId", r.id("orderId"));
		if (order == null) {
			return refuse("订单号不存在");
		}
		if (r.id("contacts").isEmpty() || r.id("address").isEmpty() || r.param("description").trim().isEmpty()) {
			return refuse("请填写完整的售后信息");
		}
		if (!r.id("contactNumber").matches(PHONE)) {
			return refuse("手机号码格式不正确");
		}
		JSONObject row = new JSONObject().put("id", s.nextId()).put("date", now());
		for (String k : new String[] { "phoneNumber", "orderId", "contacts", "contactNumber", "address", "goodsNum", "description" }) {
			row.put(k, r.param(k).trim());
		}
		s.table("maintenance").add(row);
		return ok("售后申请已提交");
	}

	private JSONObject consultation(BackendServer.Req r) throws JSONException {
		if (r.id("phoneNumber").isEmpty()) {
			return refuse("请先登录");
		}
		JSONObject row = new JSONObject().put("id", s.nextId()).put("date", now());
		for (String k : new String[] { "phoneNumber", "realName", "type", "consultType", "entityId" }) {
			row.put(k, r.param(k));
		}
		s.table("consultations").add(row);
		return ok("提交成功");
	}

	private JSONObject messages(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : s.table("messages")) {
			if (m.optString("phoneNumber").isEmpty() || (!phone.isEmpty() && m.optString("phoneNumber").equals(phone))) {
				rows.add(pick(m, "msgid", "theme", "content", "from", "date", "imgUrl", "mobile"));
			}
		}
		rows.sort(Comparator.comparing((JSONObject m) -> m.optString("date")).reversed());
		return ok("查询成功").put("data", array(rows));
	}
}
