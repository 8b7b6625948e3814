/*
 * Shows one home-decoration combo by posting the combo id from the intent and turning the reply
 * into three linked lists: styles on radio buttons, rooms in a list view and pictures in a grid.
 * getData sends the request and hands the raw reply to handler, which fills mList1 with styles and
 * then picks the first style's first room through setRoomData and setData. setRoomData rebuilds
 * mList2 from a style's rooms JSON and setData rebuilds mList3 from a room's images JSON. The two
 * adapters only read those lists, so each change is followed by notifyDataSetChanged on both.
 * selectedRoomPosition is shared by the room click handler, the style switcher and MyAdapter's
 * check marks.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.home_meal_details)
public class HomeMealDetails extends MyBase {
    @ViewInject(R.id.fanhui)
    private ImageView fanhui;
    @ViewInject(R.id.it_name)
    private TextView tname;
    @ViewInject(R.id.radioGroup1)
    private RadioGroup group;
    @ViewInject(R.id.listView1)
    private ListView mListView;
    @ViewInject(R.id.gridView1)
    private GridView mGridView;
    /**
     * Grid labels chosen by index in MyGridAdapter: 0 for houseType, 1 for softEffect, 2 for
     * hardEffect and 3 for generalView360. The chosen label is also passed on to ComboImageShow.
     */
    private String[] names = new String[]{"户型图", "软装效果", "硬装效果", "360度全景图"};

    @ViewInject(R.id.comboImg)
    private ImageView comboImg;
    @ViewInject(R.id.priceLevel)
    private TextView priceTV;
    @ViewInject(R.id.room)
    private TextView room;
    @ViewInject(R.id.saloon)
    private TextView saloon;
    @ViewInject(R.id.toilet)
    private TextView toilet;
    @ViewInject(R.id.child)
    private TextView child;
    @ViewInject(R.id.master)
    private TextView master;
    @ViewInject(R.id.kitchen)
    private TextView kitchen;

    private LayoutInflater mInflater;
    /**
     * mList1 holds one map per style with its rooms as a JSON string, mList2 one map per room of
     * the chosen style with its images as a JSON string, and mList3 one map per image of the
     * chosen room. newList2 and newList3 are scratch lists that setRoomData and setData fill
     * before copying into the shown lists.
     */
    private List<Map<String, String>> mList1, mList2, mList3, newList2, newList3;
    private String comboId, comboName;
    private MyAdapter adapter;
    private MyGridAdapter gridAdapter;

    /**
     * Index into mList2 of the room drawn as checked; a room click sets it, and a style change
     * clamps it.
     */
    private int selectedRoomPosition;
    private String userId, phoneStr;

    private String redPacketId = "1";

    @OnClick(R.id.submit)// 提交订单
    private void order(View view) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneNumber", phoneStr);
        params.addBodyParameter("comboId", comboId);
        params.addBodyParameter("redPacketId", redPacketId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_COMBO_ORDER, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                showToast("套餐预订成功！");
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        fanhui.setVisibility(View.VISIBLE);
        tname.setVisibility(View.VISIBLE);
        // Missing values default to empty strings; the phone number is read under the key
        // phomeStr, and order sends that value.
        preference = this.getSharedPreferences("IJian1gou",
                MODE_PRIVATE);
        userId = preference.getString("userId", "");
        phoneStr = preference.getString("phomeStr", "");

        mList1 = new ArrayList<>();
        mList2 = new ArrayList<>();
        mList3 = new ArrayList<>();

        newList2 = new ArrayList<>();
        newList3 = new ArrayList<>();

        comboId = getIntent().getStringExtra("comboId");
        comboName = getIntent().getStringExtra("comboName");
        tname.setText(comboName);

        // The request goes out before the adapters exist, and handler dereferences both adapters,
        // so they must be assigned before the reply is handled.
        getData();

        mInflater = this.getLayoutInflater();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A room click reloads the grid with that room's images and refreshes the list so
                // the check moves to the clicked row.
                selectedRoomPosition = position;
                setData(mList2.get(position).get("data"));
                adapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            }
        });
        gridAdapter = new MyGridAdapter();
        mGridView.setAdapter(gridAdapter);
    }

    ;

    /**
     * 处理获取到的数据
     */
    MyBase.MyHandler handler = new MyBase.MyHandler() {

        // On status 0 this shows the combo picture and price, fills mList1 from styles, labels and
        // reveals one radio button per style, installs the style switcher and selects the first
        // style's first room. Any exception, including a reply that is not JSON, is printed, and
        // the lists keep whatever was added before it.
        @Override
        public void handleMessage(Message msg) {

            try {
                String result = (String) msg.obj;

                JSONObject jo = new JSONObject(result);

                // Any other status skips parsing but still reaches the notify calls below.
                if (jo.optString("status").equals("0")) {// 成功
                    JSONArray ja = jo.getJSONArray("styles");
                    BitmapUtils utils = new BitmapUtils(mContext);
                    utils.display(comboImg, jo.getString("url"));
                    priceTV.setText("套餐优惠价： ￥" + jo.optString("price"));
                    int length = ja.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo1 = ja.getJSONObject(i);
                        Map<String, String> map = new HashMap<String, String>();
                        // Rooms stay a JSON string so a style switch can reparse them with
                        // setRoomData; a style with no rooms array makes toString throw, which
                        // ends handling through the catch.
                        map.put("rooms", jo1.optJSONArray("rooms").toString());
                        map.put("style", jo1.optString("style"));
                        mList1.add(map);
                        ((RadioButton) group.findViewById(R.id.radio0 + i))
                                .setText(jo1.optString("style"));
                        // Style i is written on the button whose id is radio0 plus i; the switch
                        // below handles only radio0, radio1 and radio2, so only the first three
                        // styles can be selected.
                        group.findViewById(R.id.radio0 + i)
                                .setVisibility(View.VISIBLE);
                        LogUtils.d(jo1.optJSONArray("rooms").toString());
                    }
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Each case needs mList1 to hold that style before it swaps in the
                            // style's rooms and images. For example, with room 3 checked and a new
                            // style of two rooms, the index falls back to 0.
                            switch (checkedId) {
                                case R.id.radio0:
                                    if (mList1.size() > 0) {

                                        setRoomData(mList1.get(0).get("rooms"));
                                        // The index is clamped so a room chosen under a larger
                                        // style still points inside the new room list; a style
                                        // without rooms shows no pictures.
                                        selectedRoomPosition = selectedRoomPosition < mList2
                                                .size() ? selectedRoomPosition : 0;
                                        setData(mList2.isEmpty() ? "[]" : mList2.get(selectedRoomPosition).get(
                                                "data"));
                                        adapter.notifyDataSetChanged();
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case R.id.radio1:
                                    // Same steps as radio0 for the second style, skipped when
                                    // fewer than two styles arrived.
                                    if (mList1.size() > 1) {
                                        setRoomData(mList1.get(1).get("rooms"));
                                        selectedRoomPosition = selectedRoomPosition < mList2
                                                .size() ? selectedRoomPosition : 0;
                                        setData(mList2.isEmpty() ? "[]" : mList2.get(selectedRoomPosition).get(
                                                "data"));
                                        adapter.notifyDataSetChanged();
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case R.id.radio2:
                                    // Same steps for the third style, skipped when fewer than
                                    // three styles arrived.
                                    if (mList1.size() > 2) {
                                        setRoomData(mList1.get(2).get("rooms"));
                                        selectedRoomPosition = selectedRoomPosition < mList2
                                                .size() ? selectedRoomPosition : 0;
                                        setData(mList2.isEmpty() ? "[]" : mList2.get(selectedRoomPosition).get(
                                                "data"));
                                        adapter.notifyDataSetChanged();
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                        }
                    });
                    // Initial selection of the first style and its first room. An empty styles
                    // array, or a first style with no rooms, makes get(0) throw, and the catch
                    // prints it before the notify calls run.
                    setRoomData(mList1.get(0).get("rooms"));

                    setData(mList2.get(0).get("data"));

                }
                LogUtils.d("mList1, " + mList1);
                LogUtils.d("mList2, " + mList2);
                LogUtils.d("mList3, " + mList3);
                // The room list and grid read mList2 and mList3 directly, so they show the parsed
                // data only after these refreshes.
                adapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keys missing from an image object are read as empty strings, and an empty name gets the
     * names[0] label. mList3 is replaced only after the whole array has parsed, so bad input
     * leaves the previous images shown, while "[]" empties the grid.
     */
    private void setData(String imagesJson) {
        try {
            JSONArray ja3 = new JSONArray(imagesJson);
            int length = ja3.length();
            newList3.clear();
            for (int i = 0; i < length; i++) {
                JSONObject jo3 = ja3.optJSONObject(i);
                Map<String, String> map3 = new HashMap<>();
                map3.put("url", jo3.optString("url"));
                map3.put("name", jo3.optString("name"));
                map3.put("generalView360url",
                        jo3.optString("generalView360url"));
                newList3.add(map3);
            }
            mList3.clear();
            mList3.addAll(newList3);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps each room's name plus its data array as a JSON string for setData. mList2 is replaced
     * only after every entry has parsed, so a room lacking a data array throws on toString and
     * leaves the old rooms in place. selectedRoomPosition is left alone, so callers clamp it.
     */
    private void setRoomData(String roomsJson) {
        try {
            JSONArray ja2 = new JSONArray(roomsJson);
            int length = ja2.length();
            newList2.clear();
            for (int i = 0; i < length; i++) {
                JSONObject jo2 = ja2.optJSONObject(i);
                Map<String, String> map2 = new HashMap<>();
                map2.put("data", jo2.optJSONArray("data").toString());
                map2.put("room", jo2.optString("room"));
                newList2.add(map2);
            }
            mList2.clear();
            mList2.addAll(newList2);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the combo id taken from the intent. A successful reply string reaches handler as the
     * message object; a failure is ignored.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", comboId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOME_MEAL_DETAIL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.d("result " + result);
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }

    /**
     * Room list with one radio-button row per entry of mList2, labelled with its room name.
     */
    class MyAdapter extends BaseAdapter {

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

        /**
         * Each call inflates a fresh row and injects a new holder, so the checked state is set
         * from selectedRoomPosition every time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_radio, null);
            } else {
                view = mInflater.inflate(R.layout.item_radio, null);
            }
            ViewUtils.inject(holder, view);
            holder.button.setText(mList2.get(position).get("room"));
            if (position == selectedRoomPosition) {
                holder.button.setChecked(true);

            } else {
                holder.button.setChecked(false);
            }

            return view;
        }

    }

    /**
     * Picture grid over mList3; each cell shows the image at url with a label from names, and a
     * click opens ComboImageShow.
     */
    class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList3.size();
        }

        @Override
        public Object getItem(int position) {
            return mList3.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder gridViewHolder = new GridViewHolder();
            View view = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_gridview, null);
                ViewUtils.inject(gridViewHolder, view);
            } else {
                view = mInflater.inflate(R.layout.item_gridview, null);
                ViewUtils.inject(gridViewHolder, view);
            }
            BitmapUtils utils = new BitmapUtils(mContext);
            int length = names.length;
            int index = 0;
            // An unknown name leaves index at 0 and is labelled with names[0]. A null name throws
            // NullPointerException, because switching on a String dereferences it.
            switch (mList3.get(position).get("name")) {
                case  "hardEffect":
                    index = 2;
                    break;
                case "softEffect" :
                    index = 1;
                    break;
                case "houseType" :
                    index = 0;
                    break;
                case "generalView360" :
                    index = 3;
                    break;
            }
            gridViewHolder.name.setText(names[index]);
            // A final copy is needed because index is reassigned and the click listener can
            // capture only effectively final locals. For softEffect it holds 1, so names[1] is
            // passed on.
            final int labelIndex = index;

            utils.display(gridViewHolder.img, mList3.get(position).get("url"));
            gridViewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mList3 is read at click time with the captured position, so the extras
                    // describe whatever image sits at that position when tapped.
                    startActivity(new Intent(mContext, ComboImageShow.class)
                            .putExtra("generalView360url", mList3.get(position).get("generalView360url"))
                            .putExtra("url", mList3.get(position).get("url"))
                            .putExtra("name", names[labelIndex]));

                }
            });
            return view;
        }
    }

    class GridViewHolder {
        @ViewInject(R.id.textView1)
        private TextView name;

        @ViewInject(R.id.img)
        private ImageView img;

    }

    class ViewHolder {
        @ViewInject(R.id.ddd)
        RadioButton button;
    }

    /**
     * ViewUtils.inject(this) binds this to the view with id ddd in the activity's content, the
     * same id the room rows use for their buttons. It opens ImageShower without extras.
     */
    @OnClick(R.id.ddd)
    public void show(View v) {
        startActivity(new Intent(this, ImageShower.class));
    }

    /**
     * Only shows a booking toast; unlike order, it sends no request.
     */
    @OnClick(R.id.yuding)
    public void yudingClick(View view) {
        showToast("预定成功,客服将会很快跟您联系");
    }

}
