/*
 * Two-level picker that returns a chosen city to the calling activity. On create, it posts id 0 to
 * the region servlet to fetch provinces. The handler parses the data array into name/id maps,
 * creates one empty city list per province and installs the adapter. Expanding a province posts
 * that province's id, and the reply is appended to its list, so cities load lazily. Tapping a city
 * finishes the screen with RESULT_OK, carrying city and id extras.
 */
package com.galrono.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Constant;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.city_select)
public class CitySelectActivity extends MyBase {
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.expandableListView1)
	private ExpandableListView mExpandView;
	private LayoutInflater mInflater;
    @ViewInject(R.id.it_name)
    private TextView tname;
    static final int PROVINCES=10;
	static final int CITIES=10;
	/**
	 * Indexed like provinces: cities.get(i) holds the loaded cities of provinces.get(i) and stays
	 * empty until that group is first expanded.
	 */
	private List<List<Map<String,String>>> cities;
	private MyExpandAdapter mAdapter;
	private ArrayList<Map<String,String>> provinces;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
		mInflater = getLayoutInflater();
		provinces = new ArrayList<Map<String,String>>();
		cities = new ArrayList<List<Map<String,String>>>();
		// Initial request; with id "0" the callback leaves msg.what at its default 0, which the
		// handler treats as the province reply.
		getProvince("0", 0);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
        tname.setText("选择城市");
	}
	// id "0" loads the provinces; any other id loads the cities of that group
	private void getProvince(final String id,final int groupPosition){
		HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("type", "query");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_CITIES, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	Message msg = new Message();
            	// Only city replies are tagged with CITIES and carry their group index in arg1, so
            	// the handler knows which list to fill. For example, expanding group 3 sends arg1
            	// = 3.
            	if(!id.equals("0")){
            		msg.what = CITIES;
            		msg.arg1 = groupPosition;
            	}
                msg.obj = responseInfo.result;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
	}
	static class MyHandler extends Handler{ }
    /**
     * Reads the data array of each reply into maps keyed name and id. optString turns a missing
     * field into an empty string rather than an exception.
     */
    private MyHandler handler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(msg.what + "");
            JSONArray ja;
			try {
				JSONObject jo = new JSONObject((String)msg.obj);
				ja = jo.getJSONArray("data");
				int length = ja.length();		
				for(int i=0; i<length; i++){
					JSONObject entry = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name",  entry.optString("name"));
					map.put("id",  entry.optString("id"));
					if(msg.what == CITIES){
						// Relies on cities already holding a list at index arg1; the province
						// branch creates these lists before any group can be expanded.
						cities.get(msg.arg1).add(map);
					}else{
						provinces.add(map);
					}
				}
				if(msg.what == CITIES){
					// The adapter exists by now, because groups can only be expanded after the
					// province reply has installed it.
					mAdapter.notifyDataSetChanged();
				}else{
					// One empty list per province keeps cities index-aligned with provinces; for
					// example, 31 provinces give 31 empty lists.
					int size = provinces.size();
					for(int j=0; j<size; j++){
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						cities.add(list);
					}
					// The adapter is created only here, so the list view has no adapter until the
					// province reply parses successfully.
					mAdapter = new MyExpandAdapter();
					mExpandView.setAdapter(mAdapter);
					mExpandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
							// Returns the tapped city's name and id as the extras city and id,
							// then closes the screen.
							Intent intent = new Intent();
							intent.putExtra("city", cities.get(groupPosition).get(childPosition).get("name"));
							intent.putExtra("id", cities.get(groupPosition).get(childPosition).get("id"));
							setResult(Activity.RESULT_OK, intent);
							finish();
							return true;
						}
					});
					mExpandView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							String id = provinces.get(groupPosition).get("id");
							// A group is fetched only while its list is empty, so re-expanding a
							// loaded province sends no request. A province whose reply contained
							// no cities is requested again on every expand.
							if(cities.get(groupPosition).size()==0)getProvince(id, groupPosition);
						}
					});
					LogUtils.d("cities, " + provinces);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };

    /**
     * Shows provinces as groups and cities as children, reading the activity's lists directly. It
     * keeps no copy, so changes appear after notifyDataSetChanged.
     */
    class MyExpandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return  provinces.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return cities.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return provinces.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return cities.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list supplies one, and a new row is inflated only
            // otherwise. The text is reset every time, because a reused row still shows its old
            // name.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_epandble_group, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text1);
            tv.setText(provinces.get(groupPosition).get("name"));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_expandble_child, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.text2);
            tv.setText(cities.get(groupPosition).get(childPosition).get("name"));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
