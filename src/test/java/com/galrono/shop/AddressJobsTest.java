/*
 * Robolectric tests of the address book, the message list and the notices. The address checks
 * compare the list's adapter items with the server's stored addresses for the logged-in phone,
 * formatted the same way. That lets a test both wait for the screen to catch up and assert its
 * exact content.
 */
package com.galrono.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AddressJobsTest extends ShopTestBase {

	private View row(Activity a, int pos) {
		return row((ListView) a.findViewById(R.id.abPullToRefreshListView1), pos);
	}

	/** The listed addresses as "name phone address isDefault" lines. */
	private static String rows(MyAddres a) {
		ListView list = a.findViewById(R.id.abPullToRefreshListView1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
			sb.append(m.get("contacts") + " " + m.get("contactsNumber") + " " + m.get("address") + " " + m.get("isDefault") + "\n");
		}
		return sb.toString();
	}

	private MyAddres addresses() {
		login("13800000001");
		return start(MyAddres.class);
	}

	private String stored() {
		StringBuilder sb = new StringBuilder();
		// Only the logged-in account's addresses are kept, in stored order and in the same line
		// format as rows.
		for (JSONObject a : server.records("addresses")) {
			if (a.optString("phoneNumber").equals("13800000001")) {
				sb.append(a.optString("contacts")).append(' ').append(a.optString("contactsNumber")).append(' ')
						.append(a.optString("address")).append(' ').append(a.optString("isDefault")).append('\n');
			}
		}
		return sb.toString();
	}

	/** Waits until the list shows what the stand-in holds, and returns it. */
	private String shown(MyAddres list) {
		waitFor(() -> rows(list).equals(stored()));
		return rows(list);
	}

	@Test
	public void addressListMarksTheDefault() {
		MyAddres list = addresses();
		// The default address is listed first with isDefault 1; the other row has 0.
		assertEquals("张伟 13800000001 广州市天河区中山大道88号翠湖花园8栋1202 1\n张伟 13900000011 广州市海珠区新港西路6号 0\n", shown(list));
		assertTrue(text(row(list, 0)).startsWith("张伟\n13800000001\n收货地址：\n广州市天河区中山大道88号翠湖花园8栋1202\n"));
		assertEquals(R.drawable.shouhuodizhi_moren, mark(list, 0));
		assertEquals(R.drawable.shouhuodi, mark(list, 1));
	}

	private int mark(MyAddres list, int pos) {
		TextView def = row(list, pos).findViewById(R.id.tv_default);
		// Index 0 of getCompoundDrawables is the left drawable, and its resource id tells the
		// default mark apart from the plain one.
		return shadowOf(def.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void addAddressChecksFieldsAndStoresIt() {
		MyAddres list = addresses();
		list.findViewById(R.id.add_addres).performClick();
		MyAddAddress a = start(MyAddAddress.class, nextStarted());
		// Each row holds contact, phone, address and the expected toast, checked in that order. An
		// address of one space counts as empty.
		String[][] steps = { { "", "", "", "请输入联系人名字" }, { "小李", "", "", "请输入手机号码" }, { "小李", "1390000", "", "请输入正确的手机号码" },
				{ "小李", "13900000022", " ", "请输入地址" } };
		for (String[] s : steps) {
			fill(a, new int[] { R.id.ed_linkman, R.id.ed_link_phone, R.id.ed_addres }, s[0], s[1], s[2]);
			a.findViewById(R.id.commit).performClick();
			assertEquals(s[3], toast());
		}
		// Only the address changes; contact and phone stay from the last row.
		type(a, R.id.ed_addres, "广州市越秀区北京路1号");
		a.findViewById(R.id.commit).performClick();
		waitFor(a::isFinishing);
		assertEquals("地址添加成功", toast());
		// The new entry is appended at the end and is not made the default.
		assertTrue(shown(start(MyAddres.class)).endsWith("小李 13900000022 广州市越秀区北京路1号 0\n"));
	}

	@Test
	public void editAddressChecksFieldsAndStoresIt() {
		MyAddres list = addresses();
		shown(list);
		row(list, 1).findViewById(R.id.tv_update).performClick();
		MyAddressUpdate u = start(MyAddressUpdate.class, nextStarted());
		assertTrue(text(u).contains("张伟\n13900000011\n广州市海珠区新港西路6号\n"));
		// An empty phone gets the general empty-field message, while a short phone gets the format
		// message.
		type(u, R.id.ed_phone, "");
		u.findViewById(R.id.tj_xiugai_addres).performClick();
		assertEquals("信息不能为空", toast());
		type(u, R.id.ed_phone, "1390000");
		u.findViewById(R.id.tj_xiugai_addres).performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(u, R.id.ed_phone, "13900000033");
		type(u, R.id.ed_xiugai_addres, "广州市海珠区新港西路8号");
		u.findViewById(R.id.tj_xiugai_addres).performClick();
		waitFor(u::isFinishing);
		assertEquals("地址修改成功", toast());
		assertTrue(shown(start(MyAddres.class)).endsWith("张伟 13900000033 广州市海珠区新港西路8号 0\n"));
	}

	@Test
	public void setDefaultAndDeleteChangeTheList() {
		MyAddres list = addresses();
		shown(list);
		row(list, 1).findViewById(R.id.tv_default).performClick();
		waitFor(() -> "已设为默认地址".equals(toast()));
		// After row 1 is set as default, the old default must read 0 and row 1 must read 1, so
		// only one default remains.
		assertTrue(shown(list).matches(".* 0\n.*新港西路6号 1\n"));
		// Row 0 is now the non-default entry, and deleting it leaves only the new default.
		row(list, 0).findViewById(R.id.tv_remove).performClick();
		waitFor(() -> "地址已删除".equals(toast()));
		assertEquals("张伟 13900000011 广州市海珠区新港西路6号 1\n", shown(list));
	}

	@Test
	public void messagesListAndDetails() {
		login("13800000001");
		MyNews n = start(MyNews.class);
		waitFor(() -> text(n).contains("装修节活动"));
		ListView list = n.findViewById(R.id.abPullToRefreshListView1);
		assertEquals(3, list.getAdapter().getCount());
		// The row shows the first 16 characters of the stored date. Row 0 of the list is stored
		// message 1, so list order differs from storage order.
		String date = server.records("messages").get(1).optString("date").substring(0, 16);
		View r = row(n, 0);
		assertEquals(date + "\n工地进度提醒\n工地管家\n", text(r));
		r.findViewById(R.id.my_ns_relat).performClick();
		MySystemDetails d = start(MySystemDetails.class, nextStarted());
		assertTrue(text(d), text(d).contains("工地进度提醒") && text(d).contains("工地管家") && text(d).contains(date)
				&& text(d).contains("水电改造已完成，请及时验收。"));
	}

	@Test
	public void noticeOpensItsDetails() {
		// Notices open without logging in.
		MySystem s = start(MySystem.class);
		ListView list = s.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		View r = row(list, 0);
		assertTrue(text(r).contains("爱家管家家装节"));
		r.findViewById(R.id.Relat).performClick();
		MySystemDetails d = start(MySystemDetails.class, nextStarted());
		assertTrue(text(d).contains("爱家管家家装节"));
	}
}
