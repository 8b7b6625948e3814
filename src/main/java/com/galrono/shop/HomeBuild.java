/*
 * Shows a paged product list for a category id or a search key, with a brand filter and price or
 * sales sorting, fetched from the server by POST. onCreate reads the intent extras, starts the
 * brand request and queues a first refresh. Both the pull-down item and the scroll item call
 * getData, which fills newList through setData. Their update callbacks then move newList into
 * mList, the list the adapter draws. The two items share page, newList and failed, so each get()
 * resets failed and clears newList before fetching.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is set by this xUtils annotation and bound when onCreate calls ViewUtils.inject; the
 * injected views are null before that call.
 */
@ContentView(R.layout.home_build_list_main)
public class HomeBuild extends MyBase {
	/*
	 * 加载数据
	 */
	private AbHttpQueue mAbHttpQueu;// 队列
	/**
	 * Page size, sent as the rows parameter of every list request.
	 */
	private int rows = 20;
	/**
	 * Current page, starting at 1; a refresh sets it to 1, and a scroll raises it before fetching
	 * and lowers it again on failure or an empty page.
	 */
	private int page = 1;
	/** Set when the last fetch failed, so update() keeps the shown rows. */
	private boolean failed;
	/**
	 * Category id, query key and title are replaced by the intent extras in onCreate and become
	 * null when an extra is missing.
	 */
	private String id = "";
	private String key = "";
	private String titleText = "";
	/**
	 * Selected brand filter; it stays empty until a brand is picked in the dialog, and nothing in
	 * this class clears it afterwards.
	 */
	private String brand = "";
	/**
	 * Sort orders sent to the server, each "", "asc" or "desc"; a price tap empties salesVolume
	 * and a sales tap empties priceLevel, so after any sort tap at most one is set.
	 */
	private String priceLevel = "";
	private String salesVolume = "";
	/**
	 * Brand names from getBrands, in server order; null until that request parses, which keeps the
	 * brand dialog from opening.
	 */
	private String[] brandList;

	private boolean priceSort;
	/*
	 * 加载视图
	 */
	private Context mContext;
	private LayoutInflater mInflate;
	/**
	 * Rows the adapter shows; they change only in the update callbacks.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Rows parsed from the latest fetch; each get() clears them before getData refills them.
	 */
	private List<Map<String, String>> newList;

	@ViewInject(R.id.brand)
	private TextView brandTv;
	@ViewInject(R.id.priceLevel)
	private TextView priceTv;
	@ViewInject(R.id.saleVolume)
	private TextView salesTv;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.it_name)
	private TextView tname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	/*
	 * 以下是网络更新
	 */
	private AbHttpItem refreshItem;
	/**
	 * Both items are registered with the list view in onCreate, after their callbacks are built.
	 */
	private AbHttpItem scrollItem;

	/**
	 * The first tap sets "asc" because priceLevel starts empty; later taps alternate. Each tap sends
	 * its own order only: the other one is emptied.
	 */
	@OnClick(R.id.priceLayout)
	public void layoutPrice(View v) {
		if ("asc".equals(priceLevel)) {
			priceLevel = "desc";
		} else {
			priceLevel = "asc";
		}
		salesVolume = "";
		// Highlights the price header and sets the sales header back to the normal text colour.
		priceTv.setTextColor(getResources().getColor(R.color.titleBar));
		salesTv.setTextColor(getResources().getColor(R.color.abc_primary_text_material_light));
		// Re-runs the refresh item, so the new order is fetched from page 1 and replaces the shown
		// rows.
		mAbHttpQueu.downloadBeforeClean(refreshItem);
	}

	@OnClick(R.id.saleLayout)
	public void layoutSale(View v) {
		// Same toggle as the price header: "" or "desc" becomes "asc", and "asc" becomes "desc".
		if ("asc".equals(salesVolume)) {
			salesVolume = "desc";
		} else {
			salesVolume = "asc";
		}
		priceLevel = "";
		salesTv.setTextColor(getResources().getColor(R.color.titleBar));
		priceTv.setTextColor(getResources().getColor((R.color.abc_primary_text_material_light)));
		mAbHttpQueu.downloadBeforeClean(refreshItem);
	}

	@OnClick(R.id.brandLayout)
	public void layout(View v) {
		// brandList stays null until getBrands parses a reply, so taps before that, or after its
		// request fails, do nothing.
		if (brandList == null) {
			return;
		}
		new AlertDialog.Builder(this).setItems(brandList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's index in brandList; the chosen name is both shown and
				// sent as the brand filter, and the sort fields are left as they were.
				brand = brandList[which];
				brandTv.setText(brand);

				mAbHttpQueu.downloadBeforeClean(refreshItem);
			}
		}).show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent-status flag is set and then cleared, so the window ends with that flag
		// off whatever it was before.
		Window window = getWindow();  
		WindowManager.LayoutParams winParams = window.getAttributes();  
		winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
		winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
		window.setAttributes(winParams);  
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and @OnClick methods; the views used below are null until
		// this runs.
		ViewUtils.inject(this); // 注入
		// mContext must be set before getBrands, which builds its ProgressDialog from it.
		mContext = this;
		mInflate = LayoutInflater.from(this);

		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		key = intent.getStringExtra("key");
		titleText = intent.getStringExtra("titleText"); // 标题栏更新
		// Sends the brand request with the intent's id; its result arrives later through
		// callbacks, independently of the list fetch.
		getBrands();
		// isBlank also covers a missing id extra, e.g. id null and key "sofa" gives the title
		// "搜索sofa".
		if (StringUtils.isBlank(id)) {
			titleText = "搜索" + key;

		}
		tname.setText(titleText);

		mAbHttpQueu = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		// brandSet must exist before the first fetch below reaches setData.
		brandSet = new HashSet<String>();
		/*
		 * *************下拉刷新******************
		 */
		// 初始化一个AbHttpItem
		refreshItem = new AbHttpItem();

		// get() restarts at page 1. update() replaces mList unless the fetch failed, so an empty
		// result empties the list and a failed refresh leaves the old rows visible.
		refreshItem.callback = new AbHttpCallback() {

			// get实体到get方法内的newList集合里。
			@Override
			public void get() {
				// failed is shared with scrollItem and set by getData and setData, so it is
				// cleared before each fetch.
				failed = false;
				newList.clear();
				page = 1;
				getData();
			}

			// 请求成功时清空mList，再从newList里add进mList容器。
			@Override
			public void update() {
				if (failed) {
					showToast("网络不给力，请稍后再试...");
				} else {
					mList.clear();
					mList.addAll(newList);
				}
				mListView.onRefreshComplete();
			}
		};
		/*
		 * ***********上拉加载**************
		 */
		scrollItem = new AbHttpItem();
		// page is raised before the fetch, so each scroll asks for the next page. update() lowers
		// it again when the fetch failed or nothing came back, and reports 0 when nothing came
		// back and 1 otherwise.
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void get() {
				failed = false;
				// Example: after the first refresh page is 1, so this fetch asks for page 2; if
				// page 2 comes back empty, update() puts page back to 1 and the next scroll asks
				// for page 2 again.
				page++;
				newList.clear();
				getData();
			}

			@Override
			public void update() {
				if (failed) {
					page--;
					showToast("网络不给力，请稍后再试...");
					mListView.onScrollComplete(1);
				} else if (newList.size() == 0) {
					page--;
					mListView.onScrollComplete(0);
				} else {
					mList.addAll(newList);
					mListView.onScrollComplete(1);
				}
			}
		};
		// Queues the first load of page 1 once both items and both lists exist.
		mAbHttpQueu.download(refreshItem);

		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
		// Row taps are handled by the listener that getView sets on each row's layout.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	/**
	 * Fetches the brand names for the category id into brandList, behind a progress dialog that
	 * both callbacks dismiss. A reply that is not a JSON array leaves brandList null; an entry
	 * that is not an object stops the loop with the remaining slots null.
	 */
	private void getBrands() {
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setTitle("加载中...");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.BRANDS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						LogUtils.d(result);
						if (dialog != null) {
							dialog.dismiss();
						}
						try {
							JSONArray ja = new JSONArray(result);
							brandList = new String[ja.length()];
							JSONObject jo;
							for (int i = 0; i < ja.length(); i++) {
								jo = ja.optJSONObject(i);
								brandList[i] = jo.optString("brand_name");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						error.printStackTrace();
						LogUtils.d(msg);
					}
				});
	}

	/**
	 * Builds the form for the current page, filters and sort orders, posts it as UTF-8 and passes
	 * the body to setData. The call blocks until the server answers, and a network or encoding
	 * error sets failed with newList left empty.
	 */
	private void getData() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// 添加拟提交的表单数据，设置好编码方式，就相当于页面的form表单的提交数据
		params.add(new BasicNameValuePair("rows", rows + ""));
		params.add(new BasicNameValuePair("page", page + ""));
		// Filters that are not set go out as they stand, e.g. brand "" before any brand is chosen.
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("brand", brand));
		params.add(new BasicNameValuePair("priceLevel", priceLevel));
		params.add(new BasicNameValuePair("salesVolume", salesVolume));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_HOME_BUILD_LIST);
			// 更换这个实体的编码方式。
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			// Every exception here is printed and sets failed, so update() keeps the shown rows.
			HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
			// 成功返回的是一个String，在setData中被转换成JSON。
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			setData(result);
		} catch (UnsupportedEncodingException e) {
			failed = true;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			failed = true;
			e.printStackTrace();
		} catch (IOException e) {
			failed = true;
			e.printStackTrace();
		}

	}

	/**
	 * Parses one response into newList rows, keeping every value as a string. Any status other
	 * than "0" leaves newList empty with failed still false, so a refresh clears the list and a
	 * scroll treats it as no further pages.
	 */
	private void setData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// Rows are read only when status is "0". getString() throws if a field is missing,
			// which marks the fetch failed.
			if (jo.getString("status").equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					// A row missing a field throws after earlier rows were added; e.g. if the 5th
					// of 20 rows lacks url, 4 rows sit in newList but failed is set, so refresh
					// keeps the old rows and scroll drops this page.
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("productId", jo1.getString("productId"));
					map.put("productName", jo1.getString("productName"));
					map.put("productDescription", jo1.getString("productDescription"));
					map.put("productPrice", jo1.getString("productPrice"));
					map.put("url", jo1.getString("url"));
					map.put("salesVolume", jo1.getString("salesVolume"));
					map.put("scoreId", jo1.getString("scoreId"));
					map.put("scoreCount", jo1.getString("scoreCount"));
					map.put("brand",jo1.getString("brand"));
					// The set drops duplicate brands and keeps growing across every fetch.
					brandSet.add(jo1.optString("brand"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			failed = true;
			e.printStackTrace();
		}
	}

	/*
	 * **************!!!更新视图！！！！！**********************
	 */
	class MyListAdapter extends BaseAdapter {
		/**
		 * The adapter reads mList directly, so its count and items follow whatever the update
		 * callbacks put there.
		 */
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared by all rows and overwritten on every getView call, which is why the click
		 * listener captures the local copy itemName.
		 */
		private String productName;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A reused row keeps its ViewHolder in the tag, so inflation and injection run once
			// per row view.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.home_build_list_main_view, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView); // 注入
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Map中数字被定为string。
			Map<String, String> map = mList.get(position);
			// Loads the product image from the row's url into the image view.
			BitmapUtils bUtils = new BitmapUtils(mContext);
			bUtils.display(holder.img, map.get("url"));
			productName = map.get("productName");
			final String itemName = productName;
			holder.title.setText(productName);
			holder.state.setText(map.get("productDescription"));
			holder.price.setText("￥" + map.get("productPrice"));
			// A blank or "0" sales count is shown as 0, e.g. null gives "(已售0件)" and "35" gives
			// "(已售35件)".
			String salesVolume = "0";
			String sold = map.get("salesVolume");
			if (StringUtils.isBlank(sold) || sold.equals("0")) {
				sold = salesVolume;
			}
			holder.amount.setText("(已售" + sold + "件)");
			String scoreCount = map.get("scoreCount");
			// num falls back to "0" for a blank score count, while percentage below shows the raw
			// value.
			holder.num.setText(StringUtils.isBlank(scoreCount) ? "0" : scoreCount);
			final String productId = map.get("productId");
			holder.percentage.setText(map.get("scoreCount"));
			// Tapping a row opens HomeBuildDetails with that row's productId and name; the
			// listener is replaced whenever the view is reused for another position.
			holder.relat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, HomeBuildDetails.class)
							.putExtra("productId", productId)
							.putExtra("productName",itemName));
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's views, filled by ViewUtils.inject from the row layout in getView.
	 */
	class ViewHolder {
		@ViewInject(R.id.bu_list_percentage)
		public TextView percentage;
		@ViewInject(R.id.bu_list_state)
		public TextView state;
		@ViewInject(R.id.bu_list_title)
		public TextView title;
		@ViewInject(R.id.bu_lsit_price)
		public TextView price;
		@ViewInject(R.id.bu_list_num)
		public TextView num;
		@ViewInject(R.id.bu_list_sell)
		public TextView amount;
		@ViewInject(R.id.bu_list_img)
		public ImageView img;
		@ViewInject(R.id.bu_list_relat)
		public RelativeLayout relat;
	}

	/**
	 * Created in onCreate and filled in setData with each fetched row's brand.
	 */
	private Set<String> brandSet;

}
