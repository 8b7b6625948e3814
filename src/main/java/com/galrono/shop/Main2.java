/*
 * Building-materials browser: a left list of top-level categories and a right grid of the
 * subcategories of the selected one, all loaded by one POST. getAllData fills mList with each
 * category's id and name, and fills mData at the same index with the JSON text of its
 * subcategories. setSecond turns one mData entry into mList2 and rebinds the grid. The handler
 * allHand then attaches the left list with row 0 marked, and each row tap moves the highlight and
 * calls setSecond again. Grid taps and the search button open HomeBuild with a category id or a
 * search key.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家居建材
 */
public class Main2 extends Fragment {
	// 一级分类id
	private List<Map<String, String>> mList;
	// 二级分类id
	private List<Map<String, String>> mList2;
	// 一级分类id与二级分类id集合
	private List<String> mData;
	@ViewInject(R.id.listView)
	private ListView mListView1;
	@ViewInject(R.id.bu_grid)
	private GridView mGrid;
	@ViewInject(R.id.it_name)
	private TextView itName;

	private View view;
	private LayoutInflater mInflater;

	@ViewInject(R.id.ed_bu_input)
	private EditText searchEt;
	// 搜索点击事件
	@OnClick(R.id.bu_btn)
	private void search(View view) {
		// The search text is passed untrimmed, and possibly empty, as the "key" extra.
		startActivity(new Intent(getActivity(), HomeBuild.class).putExtra("key",
				searchEt.getText().toString()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.home_build, null);
		ViewUtils.inject(this, view);
		itName.setVisibility(View.VISIBLE);
		itName.setText("家居建材");

		// New empty lists on each view creation, because getAllData only appends to them.
		mList = new ArrayList<Map<String, String>>();
		mList2 = new ArrayList<Map<String, String>>();
		mData = new ArrayList<String>();

		getAllData();

		return view;
	}

	private void setSecond(int position) {
		try {
			// position indexes mData and mList alike; getAllData keeps them in step by adding to
			// both in the same loop pass.
			JSONArray js = new JSONArray(mData.get(position));
			LogUtils.d(mList.get(position).get("name") + " ==== " + "\n" + js);
			// Cleared before parsing, so a JSON error midway leaves only the entries read so far,
			// and the grid is still rebuilt with them below.
			mList2.clear();
			for (int j = 0; j < js.length(); j++) {
				JSONObject jb = js.getJSONObject(j);
				Map<String, String> inMap = new HashMap<String, String>();
				inMap.put("id", jb.getString("id"));
				inMap.put("name", jb.getString("name"));
				inMap.put("image", jb.getString("image"));
				mList2.add(inMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new adapter and listener are installed on every call instead of notifying the old one;
		// the listener reads mList2 at tap time.
		MySimpleAdapter simpleAdapter = new MySimpleAdapter();
		mGrid.setAdapter(simpleAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = mList2.get(position);
				startActivity(new Intent(getActivity(), HomeBuild.class)
				.putExtra("titleText", map.get("name"))
				.putExtra("id", map.get("id")));
			}
		});
	}

	/**
	 * Only status "0" fills the lists. Any other status leaves them empty, setSecond is skipped,
	 * and the handler still installs an empty left list.
	 */
	private void getAllData() {

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOME_BUILD_MAIN, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("status").equals("0")) {
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", jo1.getString("id"));
							map.put("name", jo1.getString("name"));
							JSONArray js = jo1.getJSONArray("data");
							// Kept as text and parsed again in setSecond only when its category is
							// selected.
							mData.add(js.toString());
							mList.add(map);
						}
					}

					// Fills the grid with the first category before the left list exists, matching
					// the row the handler marks as selected.
					if (mData.size() > 0) {
						setSecond(0);
					}
					// The message carries nothing; it only makes allHand build the left list on
					// its looper after this callback returns.
					allHand.sendMessage(new Message());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	private void getData() {
		for (int i = 0; i < 9; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", "建材五金");
			mList.add(map);
		}
	}

	private void getRightData() {
		for (int i = 0; i < 9; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", "分水器");
			mList2.add(map);
		}
	}

	/**
	 * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
	 * constructs the fragment.
	 */
	MyHandler allHand = new MyHandler() {
		public void handleMessage(Message msg) {
			mListView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			final MyListAdapter adapter = new MyListAdapter(getActivity());;
			mListView1.setAdapter(adapter);
			adapter.setSelectedItem(0);
			mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Moves the highlight and redraws the rows first, then swaps the grid contents
					// for the tapped category.
					adapter.setSelectedItem(position);
					adapter.notifyDataSetChanged();

					setSecond(position);
				}
			});

		};
	};

	private static class MyHandler extends Handler {

	}

	/**
	 * Left-list adapter over mList. Selection is kept in a SparseBooleanArray keyed by row, and
	 * old holds the last selected row, -1 before any.
	 */
	class MyListAdapter extends BaseAdapter {

		Context context;
		int old = -1;
		int size = mList.size();
		boolean hadSelection = true;
		SparseBooleanArray selected;

		public MyListAdapter(Context context) {
			super();
			this.context = context;
			selected = new SparseBooleanArray();
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a view is inflated and its holder injected only when none is
			// offered; otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_build_list_left,
						null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			  Map<String, String> map = mList.get(position);
			  holder.title.setText(map.get("name")); 
			
			if(selected.get(0)){
				convertView.setBackgroundResource(R.color.font_home);
				holder.title.setTextColor(getResources().getColor(R.color.hongbao_num));
			}

			// SparseBooleanArray.get returns false for unset keys, so rows never selected get the
			// normal colors. Both branches set background and text color, so a recycled view never
			// keeps an earlier highlight.
			if (selected.get(position)) {
				convertView.setBackgroundResource(R.color.font_home);
				holder.title.setTextColor(getResources().getColor(R.color.hongbao_num));
			} else {
				convertView.setBackgroundResource(R.color.moder_bg);
				holder.title.setTextColor(getResources().getColor(R.color.hei));
			}

			return convertView;
		}

		/**
		 * Example: the first call with 0 finds old at -1, sets 0 true and old to 0; a later call
		 * with 2 sets 0 false, 2 true and old to 2, so at most one row is ever true.
		 */
		public void setSelectedItem(int selected) {
			hadSelection = (old != -1); 
			if (hadSelection)
				this.selected.put(old, false);
			this.selected.put(selected, true);
			old = selected;
		}

	}

	class ViewHolder {
		@ViewInject(R.id.bu_list_linear)
		LinearLayout linear;
		@ViewInject(R.id.tv_bu_title)
		TextView title;
	}

	/**
	 * Grid adapter over mList2, given a new instance by setSecond each time the category changes.
	 */
	class MySimpleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList2.size();
		}

		@Override
		public Object getItem(int position) {
			return mList2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_build_grid, null);
				holder = new ViewHolder2();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			Map<String, String> map = mList2.get(position);
			holder.name.setText(map.get("name"));
			// A new BitmapUtils is made for each cell drawn; the callback shows the loaded bitmap,
			// or the zw drawable when loading fails.
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			// Copied into a final local so the anonymous callback can reach the holder.
			final ViewHolder2 holder2 = holder;
			bitmapUtils.display(holder.bu_img,
					map.get("image"), new BitmapLoadCallBack<View>(){

						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							holder2.bu_img.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							holder2.bu_img.setImageResource(R.drawable.zw);
						}
						
					});

			return convertView;
		}
	}

	class ViewHolder2 {
		@ViewInject(R.id.bu_img)
		ImageView bu_img;
		@ViewInject(R.id.bu_name)
		TextView name;
	}
}
