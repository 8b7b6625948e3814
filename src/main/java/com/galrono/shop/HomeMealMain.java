/*
 * Lists home-decoration combos in a grid and opens HomeMealDetails for the one tapped. onCreate
 * runs getPhoto, which requests page 1 of 20 unfiltered combos and parses the reply into mList. A
 * message to buildHand then attaches the adapter and the click listener. The adapter shows at most
 * the first four entries, and each tap passes the combo's id and name on through the intent.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家装套餐首页
 */
@ContentView(R.layout.home_meal_list)
public class HomeMealMain extends MyBase {
    @ViewInject(R.id.fanhui)
    private ImageView fanhui;
    @ViewInject(R.id.it_name)
    private TextView tname;
    @ViewInject(R.id.gridView1)
    private GridView mGrid;

    private List<Map<String, String>> mList;
    private LayoutInflater inflater;

    /**
     * Sent as rows and page; neither value changes after construction, so only the first page is
     * ever requested.
     */
    private int row = 20; // 一页显示的个数
    private int page = 1; // 第几页


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        inflater = LayoutInflater.from(mContext);
        fanhui.setVisibility(View.VISIBLE);
        tname.setVisibility(View.VISIBLE);
        tname.setText("家装套餐");

        mList = new ArrayList<>();
        getPhoto();

    }

    ;

    /**
     * 获取数据
     */
    public void getPhoto() {
        // Posts the paging values with empty district, houseType and priceLevel filters.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("rows", row + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("district", "");
        params.addBodyParameter("houseType", "");
        params.addBodyParameter("priceLevel", "");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOME_PHOTO, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.d("result----->" + result);

                JSONObject jo;
                try {
                    jo = new JSONObject(result);
                    // getString throws if status or any combo field is missing; the catch then
                    // prints the error and skips the message, so the grid gets no adapter. A
                    // status other than 0 still sends the message and yields an empty grid.
                    if (jo.getString("status").equals("0")) {// 成功

                        JSONArray ja = jo.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo1 = ja.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("comboId", jo1.getString("comboId"));
                            map.put("comboName", jo1.getString("comboName"));
                            map.put("comboDescription", jo1.getString("comboDescription"));
                            map.put("price", jo1.getString("price"));
                            map.put("url", jo1.getString("url"));
                            mList.add(map);
                        }

                    }
                    // The adapter is installed only after parsing ends, so it never sees a partly
                    // filled mList.
                    buildHand.sendMessage(new Message());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    /**
     * Created while the activity is constructed, so the no-argument Handler constructor ties it to
     * that thread's looper. Each handled message installs a new adapter and listener.
     */
    MyHandler buildHand = new MyHandler() {

        @Override
        public void handleMessage(Message msg) {

            final MySimpleAdapter mSimpleAdapter = new MySimpleAdapter();
            mGrid.setAdapter(mSimpleAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getApplicationContext(), HomeMealDetails.class);
                    // comboId and comboName are put in the intent.
                    intent.putExtra("comboId", ((Map<String, String>) mSimpleAdapter.getItem(position)).get("comboId") + "");
                    // Concatenation turns a null value into the string "null", so a missing
                    // comboName arrives as "null".
                    intent.putExtra("comboName", ((Map<String, String>) mSimpleAdapter.getItem(position)).get("comboName") + "");
                    LogUtils.d("ID----》" + ((Map<String, String>) mSimpleAdapter.getItem(position)).get("comboId"));
                    startActivity(intent);
                }
            });

        }
    };

    /**
     * Grid adapter over mList; the click listener passes on the same maps this adapter returns
     * from getItem.
     */
    class MySimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // at most four combos are shown
            return mList.size() < 4 ? mList.size() : 4;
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
         * Reuses a recycled cell and its holder through the view tag and inflates and injects only
         * when no view is given. Each call loads the image at url and sets the combo name.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.home_meal_list_grid, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map<String, String> map = mList.get(position);

            BitmapUtils utils = new BitmapUtils(mContext);
            utils.display(holder.itemImage, map.get("url"));

            holder.itemName.setText(map.get("comboName"));
            return view;
        }
    }

    ;

    /**
     * Plain Handler subclass with no overrides of its own, used as the base for buildHand.
     */
    private static class MyHandler extends Handler {
    }

    class ViewHolder {
        @ViewInject(R.id.image)
        ImageView itemImage;
        @ViewInject(R.id.tv_content)
        TextView itemName;
    }
}
