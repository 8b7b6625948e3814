// Stand-in for the app's HTTP backend: home ads, app version, regions, houses and flats, combos,
// cases, bookings, and site projects with their steps and questionnaires.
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HomeHandlers {

	private static final String[] HOUSE_KEYS = { "character", "city", "district", "houseId", "houseName", "houseNew", "houseType",
			"imageurl", "limited", "orderCount", "price", "province", "score", "scoreCount", "stratDate", "street" };
	private static final String[] COMBO_KEYS = { "comboId", "comboName", "comboDescription", "price", "url" };
	private static final String[] STEP_KEYS = { "stepId", "stepName", "status", "startDate", "endDate", "score", "userConfirm", "images" };

	private final BackendServer s;

	HomeHandlers(BackendServer s) {
		this.s = s;
	}

	Object handle(String servlet, BackendServer.Req r) throws JSONException {
		switch (servlet) {
		case "AppHomeAdServlet": return list("home_ads", "id", "type", "entityId", "url");
		case "AppHousePicAdServlet": return list("house_ads", "id", "type", "houseId", "url");
		case "AppHousePicUrlServlet": return banner();
		case "AppVersionServlet": return version(r);
		case "AppRegionServlet": return regions(r);
		case "AppHouseAdServlet": return houses(s.where("houses", "featured", "1"), null);
		case "AppHouseListServlet": return houses(s.table("houses"), null);
		case "AppHouseListPageServlet": return houses(s.table("houses"), r);
		case "AppHouseDetailServlet": return houseDetail(r);
		case "AppHouseImagesServlet": return houseImages(r);
		case "AppHouseSpecialRoomListServlet": return flats(r);
		case "AppHouseSpecialRoomDataServlet": return reserve(r);
		case "AppConboAdServlet": return combos(s.where("combos", "featured", "1"), null);
		case "AppComboServlet": return combos(s.table("combos"), r);
		case "AppComboDetailServlet": return comboDetail(r);
		case "AppInsertComboDataServlet": return comboOrder(r);
		case "AppComboDataListPageServlet": return myCombos(r);
		case "AppUpdateComboDataServlet": return comboCancel(r);
		case "AppHomeCaseAdServlet": return featuredCases();
		case "AppHouseCaseServlet": return cases(r);
		case "AppHouseCaseDetailServlet": return caseDetail(r);
		case "AppAppointServlet": return "query".equals(r.param("type")) ? bookings(r) : book(r);
		case "AppHouseProjectServlet": return projects(r);
		case "AppAddProjectServlet": return addProject(r);
		case "AppHouseProjectFlowServlet": return steps(r);
		case "AppUpdateHpFlowServlet": return r.params.containsKey("userConfirm") && r.id("type").isEmpty() ? affirm(r) : updateStep(r);
		case "AppHouseProjectFlowImageServlet": return stepImages(r);
		case "AppHouseQuestionnaireServlet": return questionnaire(r);
		default: return null;
		}
	}

	// ---- ads, version, regions ----

	private JSONObject list(String table, String... keys) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : s.table(table)) {
			rows.add(pick(a, keys));
		}
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject banner() throws JSONException {
		List<JSONObject> b = s.table("banners");
		return b.isEmpty() ? refuse("暂无广告") : ok("查询成功").put("o", pick(b.get(0), "url"));
	}

	private JSONObject version(BackendServer.Req r) throws JSONException {
		String type = r.id("type").isEmpty() ? "android" : r.id("type");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : s.where("versions", "type", type)) {
			rows.add(pick(v, "versionCode", "versionName", "url", "description"));
		}
		return ok("查询成功").put("o", array(rows));
	}

	private JSONObject regions(BackendServer.Req r) throws JSONException {
		String id = r.id("id").isEmpty() ? "0" : r.id("id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : s.where("regions", "parentId", id)) {
			rows.add(pick(g, "id", "name"));
		}
		return ok("查询成功").put("data", array(rows));
	}

	// ---- houses ----

	/** Whether value lies in a band "a-b" (or "a" = a and above); blank band = any. */
	private static boolean inBand(String band, double value) {
		if (band.isEmpty()) {
			return true;
		}
		String[] ab = band.split("-");
		try {
			return value >= Double.parseDouble(ab[0]) && (ab.length < 2 || value < Double.parseDouble(ab[1]));
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private JSONObject houses(List<JSONObject> all, BackendServer.Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject h : all) {
			if (r == null || (inBand(r.id("priceLevel"), h.optDouble("price", 0)) && inBand(r.id("acreage"), h.optDouble("acreage", 0))
					&& (r.id("city").isEmpty() || h.optString("city").equals(r.id("city")))
					&& (r.id("district").isEmpty() || h.optString("district").equals(r.id("district")))
					&& (r.id("houseType").isEmpty() || h.optString("houseType").equals(r.id("houseType"))))) {
				rows.add(pick(h, HOUSE_KEYS));
			}
		}
		return r == null ? ok("查询成功").put("data", array(rows)) : page(rows, r);
	}

	private JSONObject houseDetail(BackendServer.Req r) throws JSONException {
		JSONObject h = s.find("houses", "houseId", r.id("houseId"));
		if (h == null) {
			return refuse("楼盘不存在").put("data", new JSONArray());
		}
		JSONObject o = pick(h, HOUSE_KEYS);
		for (String k : new String[] { "possessionDate", "propertyRightLife", "decorationLevel", "propertyFee", "new", "startDate" }) {
			o.put(k, h.optString(k));
		}
		JSONArray images = new JSONArray();
		for (JSONObject i : s.where("house_images", "houseId", h.optString("houseId"))) {
			images.put(pick(i, "url"));
		}
		return ok("查询成功").put("data", new JSONArray().put(o.put("houseImages", images)));
	}

	private JSONObject houseImages(BackendServer.Req r) throws JSONException {
		String kind = r.id("type").isEmpty() ? "plan" : r.id("type");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject i : s.where("house_images", "houseId", r.id("houseId"))) {
			if (i.optString("kind").equals(kind)) {
				rows.add(pick(i, "id", "url", "houseType", "acreage", "description", "room"));
			}
		}
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject flats(BackendServer.Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : s.where("flats", "houseId", r.id("Houseid"))) {
			if (s.find("reservations", "homeId", f.optString("homeId")) == null) {
				rows.add(pick(f, "homeId", "price", "AVGPrice", "firstPay", "orientation", "houseType", "houseNumber", "unit", "floor",
						"acreage", "houseTypeImage", "community"));
			}
		}
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject reserve(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber");
		if (s.find("users", "phoneNumber", phone) == null) {
			return refuse("请先登录");
		}
		JSONObject f = s.find("flats", "homeId", r.id("homeId"));
		if (f == null) {
			return refuse("房源不存在");
		}
		if (s.find("reservations", "homeId", f.optString("homeId")) != null) {
			return refuse("该房源已被预订");
		}
		s.table("reservations").add(new JSONObject().put("id", s.nextId()).put("phoneNumber", phone)
				.put("homeId", f.optString("homeId")).put("date", now()));
		JSONObject h = s.find("houses", "houseId", f.optString("houseId"));
		if (h != null) {
			h.put("orderCount", String.valueOf(h.optInt("orderCount", 0) + 1));
		}
		return ok("预订成功，稍后会有专人与您联系");
	}

	// ---- combos ----

	private JSONObject combos(List<JSONObject> all, BackendServer.Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : all) {
			if (r == null || (inBand(r.id("priceLevel"), c.optDouble("price", 0))
					&& (r.id("houseType").isEmpty() || c.optString("houseType").equals(r.id("houseType"))))) {
				rows.add(pick(c, COMBO_KEYS));
			}
		}
		return r == null ? ok("查询成功").put("data", array(rows)) : page(rows, r);
	}

	private JSONObject comboDetail(BackendServer.Req r) throws JSONException {
		JSONObject c = s.find("combos", "comboId", r.id("id"));
		if (c == null) {
			return refuse("套餐不存在");
		}
		return ok("查询成功").put("url", c.optString("url")).put("price", c.optString("price"))
				.put("comboName", c.optString("comboName")).put("styles", new JSONArray(c.optJSONArray("styles").toString()));
	}

	private JSONObject comboOrder(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber");
		if (s.find("users", "phoneNumber", phone) == null) {
			return refuse("请先登录");
		}
		if (s.find("combos", "comboId", r.id("comboId")) == null) {
			return refuse("套餐不存在");
		}
		if (activeCombo(phone, r.id("comboId")) != null) {
			return refuse("您已预订该套餐");
		}
		s.table("combo_orders").add(new JSONObject().put("id", s.nextId()).put("phoneNumber", phone).put("comboId", r.id("comboId"))
				.put("redPacketId", r.id("redPacketId")).put("status", "0").put("reason", "").put("date", now()));
		return ok("套餐预订成功");
	}

	private JSONObject activeCombo(String phone, String comboId) {
		for (JSONObject o : s.where("combo_orders", "phoneNumber", phone)) {
			if (o.optString("comboId").equals(comboId) && o.optString("status").equals("0")) {
				return o;
			}
		}
		return null;
	}

	private JSONObject myCombos(BackendServer.Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : s.where("combo_orders", "phoneNumber", r.id("phoneNumber"))) {
			JSONObject c = s.find("combos", "comboId", o.optString("comboId"));
			if (c != null && !o.optString("status").equals("-1")) {
				rows.add(pick(c, COMBO_KEYS).put("status", o.optString("status")));
			}
		}
		return page(rows, r);
	}

	private JSONObject comboCancel(BackendServer.Req r) throws JSONException {
		JSONObject o = activeCombo(r.id("phoneNumber"), r.id("comboId"));
		if (o == null) {
			return refuse("没有可退订的套餐预约");
		}
		o.put("status", "-1").put("reason", r.param("reason"));
		return ok("退订成功");
	}

	// ---- cases ----

	private JSONObject featuredCases() throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : s.where("cases", "featured", "1")) {
			rows.add(pick(c, "exampleId", "exampleName", "exampleDescription", "url"));
		}
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject cases(BackendServer.Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : s.table("cases")) {
			if (inBand(r.id("priceLevel"), c.optDouble("price", 0)) && (r.id("houseType").isEmpty() || c.optString("comboHouseType").equals(r.id("houseType")))
					&& (r.id("province").isEmpty() || c.optString("province").equals(r.id("province")))
					&& (r.id("city").isEmpty() || c.optString("city").equals(r.id("city")))
					&& (r.id("district").isEmpty() || c.optString("district").equals(r.id("district")))) {
				rows.add(pick(c, "comboHouseAcreage", "comboHouseType", "price", "url", "realImgs", "generalView360urls")
						.put("comboId", c.optString("exampleId")).put("comboName", c.optString("exampleName"))
						.put("comboDescription", c.optString("exampleDescription")));
			}
		}
		return page(rows, r);
	}

	private JSONObject caseDetail(BackendServer.Req r) throws JSONException {
		JSONObject c = s.find("cases", "exampleId", r.id("exampleId"));
		if (c == null) {
			return refuse("案例不存在").put("data", new JSONArray());
		}
		return ok("查询成功").put("data", new JSONArray().put(pick(c, "exampleId", "exampleName", "exampleDescription", "url",
				"comboHouseAcreage", "comboHouseType", "price", "realImgs", "generalView360urls")));
	}

	// ---- bookings ----

	private static final String[][] BOOK_KINDS = { { "type1", "免费设计" }, { "type2", "免费量房" }, { "type3", "免费报价" }, { "type4", "免费预约" } };
	private static final String[] BOOK_STATUS = { "待审核", "已通过", "已过期" };

	/** The typed booking time as "yyyy-MM-dd HH:mm:ss", or null when it holds no date. */
	static String dateTime(String text) {
		Matcher m = Pattern.compile("\\d+").matcher(text);
		int[] v = { 0, 0, 0, 0, 0, 0 };
		int n = 0;
		while (n < 6 && m.find()) {
			v[n++] = Integer.parseInt(m.group());
		}
		if (n < 3 || v[0] < 1900 || v[1] < 1 || v[1] > 12 || v[2] < 1 || v[2] > 31) {
			return null;
		}
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	private JSONObject book(BackendServer.Req r) throws JSONException {
		String name = r.id("contactsName");
		if (name.isEmpty()) {
			return refuse("请填写联系人");
		}
		if (!r.id("contacts").matches(ShopHandlers.PHONE)) {
			return refuse("手机号码格式不正确");
		}
		if (r.id("houseAddress").isEmpty()) {
			return refuse("请填写房屋地址");
		}
		String date = dateTime(r.param("bookDate"));
		if (date == null) {
			return refuse("请选择预约时间");
		}
		String kind = r.id("type").isEmpty() ? "type4" : r.id("type");
		String title = null;
		for (String[] k : BOOK_KINDS) {
			if (k[0].equals(kind)) {
				title = k[1];
			}
		}
		if (title == null) {
			return refuse("预约类型不正确");
		}
		s.table("bookings").add(new JSONObject().put("id", s.nextId()).put("phoneNumber", r.id("phoneNumber")).put("contactName", name)
				.put("contacts", r.id("contacts")).put("city", r.id("city")).put("houseAddress", r.id("houseAddress"))
				.put("bookDate", date).put("type", kind).put("bookType", title).put("bookStatusId", "0").put("bookStatus", BOOK_STATUS[0])
				.put("date", now()));
		return ok("预约成功，稍后客服会与您联系");
	}

	private JSONObject bookings(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject b : phone.isEmpty() ? new ArrayList<JSONObject>() : s.where("bookings", "phoneNumber", phone)) {
			rows.add(pick(b, "id", "bookType", "bookDate", "bookStatusId", "bookStatus", "contactName", "contacts", "city", "houseAddress"));
		}
		rows.sort(Comparator.comparing((JSONObject b) -> b.optString("bookDate")).reversed());
		return ok("查询成功").put("data", array(rows));
	}

	// ---- projects and steps ----

	/** Creates the steps of a project from the seed's step template (all not started). */
	void createSteps(String projectId) throws JSONException {
		addSteps(projectId, "0", s.stepTemplate);
	}

	private void addSteps(String projectId, String parentId, JSONArray names) throws JSONException {
		for (int i = 0; i < names.length(); i++) {
			JSONObject t = names.getJSONObject(i);
			String id = s.nextId();
			s.table("steps").add(new JSONObject().put("stepId", id).put("projectId", projectId).put("parentId", parentId)
					.put("stepName", t.getString("name")).put("status", "-1").put("startDate", "").put("endDate", "")
					.put("score", "-1").put("userConfirm", "-1").put("images", new JSONArray()));
			if (t.has("steps")) {
				addSteps(projectId, id, t.getJSONArray("steps"));
			}
		}
	}

	private String projectStatus(String projectId) {
		int done = 0, started = 0;
		List<JSONObject> top = new ArrayList<>();
		for (JSONObject st : s.where("steps", "projectId", projectId)) {
			if (st.optString("parentId").equals("0")) {
				top.add(st);
				done += st.optString("status").equals("1") ? 1 : 0;
				started += st.optString("status").equals("-1") ? 0 : 1;
			}
		}
		return started == 0 ? "未开工" : done == top.size() ? "已完工" : "施工中";
	}

	private String userName(String phone) {
		JSONObject u = s.find("users", "phoneNumber", phone);
		return u == null ? "" : u.optString("userName");
	}

	private JSONObject projects(BackendServer.Req r) throws JSONException {
		String phone = r.id("phoneNumber");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : s.table("projects")) {
			if (!phone.isEmpty() && (p.optString("comPN").equals(phone) || p.optString("customerPN").equals(phone))) {
				rows.add(pick(p, "projectId", "community", "houseType", "startDate", "comPN", "customerPN")
						.put("comName", userName(p.optString("comPN"))).put("customerName", userName(p.optString("customerPN")))
						.put("status", projectStatus(p.optString("projectId"))));
			}
		}
		rows.sort(Comparator.comparing((JSONObject p) -> p.optString("startDate")).reversed());
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject addProject(BackendServer.Req r) throws JSONException {
		String com = r.id("comPN"), customer = r.id("customerPN");
		if (com.isEmpty() || customer.isEmpty() || r.id("community").isEmpty() || r.id("houseType").isEmpty()) {
			return refuse("请填写完整的项目信息");
		}
		if (!com.matches(ShopHandlers.PHONE) || !customer.matches(ShopHandlers.PHONE)) {
			return refuse("手机号码格式不正确");
		}
		String id = s.nextId();
		s.table("projects").add(new JSONObject().put("projectId", id).put("comPN", com).put("customerPN", customer)
				.put("community", r.param("community")).put("houseType", r.param("houseType")).put("startDate", now()));
		createSteps(id);
		return ok("项目创建成功");
	}

	private JSONObject step(String projectId, String stepId) {
		JSONObject st = s.find("steps", "stepId", stepId);
		return st != null && st.optString("projectId").equals(projectId) ? st : null;
	}

	private JSONObject steps(BackendServer.Req r) throws JSONException {
		String projectId = r.id("projectId");
		String parent = r.params.containsKey("stepId") ? r.id("stepId") : r.id("parentId");
		if (!projectId.isEmpty() && s.find("projects", "projectId", projectId) == null) {
			return refuse("项目不存在");
		}
		if (parent.isEmpty()) {
			parent = "0";
		}
		List<JSONObject> rows = new ArrayList<>();
		// A blank projectId (ProjectFlows) asks for the steps of every project.
		for (JSONObject st : projectId.isEmpty() ? s.table("steps") : s.where("steps", "projectId", projectId)) {
			if (st.optString("parentId").equals(parent)) {
				rows.add(pick(st, STEP_KEYS));
			}
		}
		return ok("查询成功").put("data", array(rows));
	}

	private JSONObject updateStep(BackendServer.Req r) throws JSONException {
		String projectId = r.id("projectId");
		if (r.id("Type").equals("1") || (r.id("type").isEmpty() && r.params.containsKey("status"))) {
			JSONObject st = step(projectId, r.id("Type").equals("1") ? r.id("stepId") : r.id("id"));
			if (st == null) {
				return refuse("施工步骤不存在");
			}
			String status = r.id("status");
			if (status.equals("0")) {
				if (!st.optString("status").equals("-1")) {
					return refuse("该步骤已经开始");
				}
				st.put("status", "0").put("startDate", now());
				return ok("已开始施工");
			}
			if (status.equals("1")) {
				if (st.optString("status").equals("1")) {
					return refuse("该步骤已经完成");
				}
				if (st.optString("startDate").isEmpty()) {
					st.put("startDate", now());
				}
				st.put("status", "1").put("endDate", now()).put("userConfirm", "0");
				// A stage is accepted with its steps; the stage above it is finished once all its stages are finished and accepted.
				for (JSONObject up = st; up != null && accepted(up); up = step(projectId, up.optString("parentId"))) {
					up.put("status", "1").put("endDate", now()).put("userConfirm", "1");
				}
				return ok("已完成施工，等待业主验收");
			}
			if (status.equals("-1")) {
				st.put("status", "-1").put("startDate", "").put("endDate", "").put("userConfirm", "-1");
				return ok("已重置");
			}
			return refuse("状态不正确");
		}
		if (r.id("type").equals("2")) {
			return confirm(projectId, r.id("stepId"), r.id("userConfirm"));
		}
		if (r.id("type").equals("3")) {
			JSONObject st = step(projectId, r.id("id"));
			if (st == null) {
				return refuse("施工步骤不存在");
			}
			if (!r.id("score").matches("[012]")) {
				return refuse("请选择评价");
			}
			if (!st.optString("status").equals("1")) {
				return refuse("该步骤尚未完成，不能评价");
			}
			st.put("score", r.id("score"));
			return ok("评价成功");
		}
		return refuse("操作类型不正确");
	}

	/** Whether the step has steps of its own and all of them are finished and accepted. */
	private boolean accepted(JSONObject stage) {
		List<JSONObject> steps = s.where("steps", "parentId", stage.optString("stepId"));
		for (JSONObject st : steps) {
			if (!st.optString("status").equals("1") || !st.optString("userConfirm").equals("1")) {
				return false;
			}
		}
		return !steps.isEmpty();
	}

	private JSONObject confirm(String projectId, String stepId, String value) throws JSONException {
		JSONObject st = step(projectId, stepId);
		if (st == null) {
			return refuse("施工步骤不存在");
		}
		if (!st.optString("status").equals("1")) {
			return refuse("该步骤尚未完成，不能验收");
		}
		st.put("userConfirm", value.isEmpty() ? "1" : value);
		return ok("验收成功").put("o", pick(st, STEP_KEYS));
	}

	/** AffirmProject posts the customer's acceptance of a step with no type and the step under id. */
	JSONObject affirm(BackendServer.Req r) throws JSONException {
		return confirm(r.id("projectId"), r.id("id"), r.id("userConfirm"));
	}

	private JSONObject stepImages(BackendServer.Req r) throws JSONException {
		JSONObject st = step(r.id("projectId"), r.id("stepId"));
		if (st == null) {
			return refuse("施工步骤不存在");
		}
		int added = 0;
		for (String url : r.param("images").split(",")) {
			if (!url.trim().isEmpty()) {
				st.getJSONArray("images").put(new JSONObject().put("url", url.trim()));
				added++;
			}
		}
		return added == 0 ? refuse("没有图片") : ok("上传图片成功");
	}

	private JSONObject questionnaire(BackendServer.Req r) throws JSONException {
		JSONObject row = new JSONObject().put("id", s.nextId()).put("projectId", r.id("projectId")).put("date", now());
		boolean any = false;
		for (int i = 1; i <= 7; i++) {
			row.put("q" + i, r.param("q" + i));
			any |= !r.param("q" + i).trim().isEmpty();
		}
		if (!any) {
			return refuse("请先填写问卷");
		}
		s.table("questionnaires").add(row);
		return ok("感谢您的评价");
	}
}
