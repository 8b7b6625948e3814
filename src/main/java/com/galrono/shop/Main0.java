/*
 * Runs the shop's home screen fragment. It binds its views by annotation and fires HTTP requests
 * for an update check, the city list, banner ads, houses, meal combos, fitment cases and build
 * products, plus a raw thread that reads the ads URL line by line. Each section of the layout is
 * filled as its answer arrives. Request callbacks pass raw JSON to Handler subclasses inside
 * Message objects, and the message's what field picks the branch: 10 for cities, 11 for the
 * version check, 0 for list redraws. The four list fields are shared by the parsing callbacks and
 * the handlers, and they must exist before the requests start.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.AbPlayView;
import com.ab.view.MyPullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnScroll;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab fragment. Its injected view fields stay null until onCreateView has run
 * ViewUtils.inject on the inflated home layout.
 */
public class Main0 extends Fragment{
	/**
	 * Banner carousel. adsHandler adds one page per ad entry, then starts playback.
	 */
	@ViewInject(R.id.ads)private AbPlayView ads;
	@ViewInject(R.id.gridView)private GridView gridView;
	@ViewInject(R.id.mlogo)private ImageView mlogo;
	@ViewInject(R.id.tv_input)private TextView minput;
	@ViewInject(R.id.tv_location)private ImageView mlocation;
	@ViewInject(R.id.tv_city)private TextView city;
	/**
	 * The three house slots; homeHandler pairs index i of these images and the name labels with
	 * the i-th entry of mList.
	 */
	@ViewInject(R.id.image1)ImageView img1;
	@ViewInject(R.id.fa_image2)ImageView img2;
	@ViewInject(R.id.image3)ImageView img3;
	@ViewInject(R.id.tv_name1)TextView name1;
	@ViewInject(R.id.tv_name2)TextView name2;
	@ViewInject(R.id.tv_name3)TextView name3;
	/**
	 * The two meal combo slots, paired by index with home_price1/2 and news1/2.
	 */
	@ViewInject(R.id.hom_img1)ImageView home_img1;
	@ViewInject(R.id.hom_img2)ImageView home_img2;
	@ViewInject(R.id.news1)TextView news1;
	@ViewInject(R.id.news2)TextView news2;
	@ViewInject(R.id.hom_price1)TextView home_price1;
	@ViewInject(R.id.hom_price2)TextView home_price2;
	/**
	 * The four case slots, paired by index with ca_title1 to ca_title4.
	 */
	@ViewInject(R.id.case_img1)ImageView case_img1;
	@ViewInject(R.id.case_img2)ImageView case_img2;
	@ViewInject(R.id.case_img3)ImageView case_img3;
	@ViewInject(R.id.case_img4)ImageView case_img4;
	@ViewInject(R.id.ca_title1)TextView ca_title1;
	@ViewInject(R.id.ca_title2)TextView ca_title2;
	@ViewInject(R.id.ca_title3)TextView ca_title3;
	@ViewInject(R.id.ca_title4)TextView ca_title4;
	/**
	 * Product grid, given a MySimpleAdapter once buildHand receives a what of 0.
	 */
	@ViewInject(R.id.mgridView)private GridView mgridView;
	@ViewInject(R.id.linearLayout1)private LinearLayout linear;
	
	/**
	 * Kept from onCreateView so MySimpleAdapter and addPlayItem can inflate rows after the method
	 * has returned.
	 */
	private LayoutInflater inflater;
	private View view;
	/**
	 * Opened in onCreateView. onResume and onActivityResult both use it, so they rely on
	 * onCreateView having run first.
	 */
	private SharedPreferences preferences;
	private String userId;
	/**
	 * The field initializer is replaced in onCreateView by the stored cityName, or by that
	 * method's own default.
	 */
	private String cityName = "桂林";
	/**
	 * phoneStr, type and mrealName are refreshed in onResume and posted by OnekeyMethod.
	 */
	private String phoneStr;
	private String type;
	private String mrealName;
	/**
	 * Houses parsed by getHous; homeHandler shows at most the first three.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Meal combos parsed by getHome; homeHandler shows at most the first two.
	 */
	private List<Map<String, String>> newList;
	/**
	 * Cases parsed by getCase; homeHandler shows at most the first four.
	 */
	private List<Map<String, String>> nextList;
	/**
	 * Products parsed by getBuild and read by MySimpleAdapter.
	 */
	private List<Map<String, String>> builList;
	/**
	 * Opens the city picker with request code 10, the code that onActivityResult checks for.
	 */
	@OnClick(R.id.tv_location)
    private void location(View v){
    	startActivityForResult(new Intent(getActivity(), CitySelectActivity.class), 10);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the city picker that ended with RESULT_OK is handled; a cancelled
        // pick leaves the city unchanged.
        if (requestCode == 10 && getActivity().RESULT_OK==resultCode) {
        	cityName=data.getStringExtra("city");
        	// Stores both the name and the id, so the city chosen here is the one onCreateView
        	// reads back on the next launch.
        	SharedPreferences.Editor editor=preferences.edit();
        	editor.putString("cityName", cityName);
        	editor.putString("cityId", data.getStringExtra("id"));
        	editor.commit();
    		// Updates the label at once, without waiting for the view to be recreated.
    		city.setText(cityName);
        }
    }
    
    @OnClick(R.id.tv_home_more)
    private void houseMore(View v){
    	startActivity(new Intent(getActivity(), HouseChannel.class));
    }
    @OnClick(R.id.tv_meal_more)
    private void mealMore(View v){
    	startActivity(new Intent(getActivity(), HomeMealMain.class));
    }
    @OnClick(R.id.tv_fit_more)
    private void fitmentMore(View v){
    	startActivity(new Intent(getActivity(),FitmentCase.class));
    }
    /**
     * Opens MainTabHost with tag 2, the same target as the search box and the fifth grid item.
     */
    @OnClick(R.id.tv_build_more)
    private void buildMore(View v){
    	startActivity(new Intent(getActivity(),MainTabHost.class).putExtra("tag", 2));
    }
    /**
     * Logs the scroll offset. At the very top (offset 0) it builds a MyPullToRefreshScrollView
     * from the host activity.
     */
    @OnScroll(R.id.scrollView1)
    private void scroll(View v){
    	LogUtils.d("view.getScrollY() == "+v.getScrollY());
    	if (v.getScrollY()== 0) {
			new MyPullToRefreshScrollView(getActivity());
		}
    }
    @SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated with no parent; the fragment manager attaches the returned view.
		view=inflater.inflate(R.layout.home, null);
		// Binds the @ViewInject fields and the @OnClick/@OnScroll methods. Every view access below
		// depends on this running first.
		ViewUtils.inject(this,view);
		// Starts the version check; its answer reaches buildHand with what 11.
		appUpdate();
		
		// Must come before any read of userId or cityName. onResume and onActivityResult also use
		// this preferences object.
		preferences=getActivity().getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		userId=preferences.getString("userId", "");
		cityName = preferences.getString("cityName", "桂林市");
		mlogo.setVisibility(View.VISIBLE);
		minput.setVisibility(View.VISIBLE);
		// Tapping the search box opens the same MainTabHost tab (tag 2) as the fifth grid item.
		minput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainTabHost.class);
				intent.putExtra("tag", 2);
				startActivity(intent);
			}
		});
		
		       // Reads the ads URL on a background thread with a plain URLConnection and posts
		       // every response line to handler, which parses each line as a JSON object.
		       new Thread() {
		            @Override
		            public void run() {
		            	System.err.print("here");
		                try {
		                    URL u = new URL(Constant.HTTP_HOME + Constant.HTTP_ADS);
		                    URLConnection uc = u.openConnection();
		                    try {
		            			InputStream raw = uc.getInputStream();
		            			InputStream buffer = new BufferedInputStream(raw);
		            			// 读取流
		            			Reader reader = new InputStreamReader(buffer, "utf-8");
		            			BufferedReader bufferdReader = new BufferedReader(
		            					reader);
		            			String line;
		            			// Each line becomes its own message, so a JSON body split across
		            			// several lines reaches handler in pieces.
		            			while ((line = bufferdReader.readLine()) != null) {
		            				System.out.print(line);
		            				// 发送消息到UI线程
		            				Message msg = new Message();
		            				msg.obj = line;
		            				handler.sendMessage(msg);
		            			}
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            		}
		                } catch (MalformedURLException e) {
		                    // A malformed URL is only reported on stderr; the screen carries on
		                    // without this data.
		                    System.err.println(Constant.HTTP_HOME + Constant.HTTP_ADS + " is not a parseable URL");
		                } catch (IOException ex) {
		                    System.err.println(ex);
		                }
		            }
		        }.start();
		// The city list arrives in homeHandler with what 10, which allocates cities and cityIds.
		getCities();
		city.setVisibility(View.VISIBLE);
		city.setText(cityName);
		mlocation.setVisibility(View.VISIBLE);
		// The lists are created before the requests below are sent, so every callback has a list
		// to append to.
		newList = new ArrayList<Map<String,String>>();
		nextList = new ArrayList<Map<String,String>>();
		mList = new ArrayList<Map<String, String>>();
		builList = new ArrayList<Map<String, String>>();
		// Builds the eight fixed shortcut tiles. Their order must match the switch cases in the
		// click listener.
		List<Map<String, Object>> items = getData();
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(getActivity(), items,
				R.layout.item_brand, new String[] { "itemImage", "itemName" },
				new int[] { R.id.itemImage, R.id.itemName });
		gridView.setAdapter(mSimpleAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent;
				// The position is shifted to 1-based numbering; for example, the fourth tile
				// (position 3) reaches case 4 and opens MainTabHost with tag 1.
				switch (position + 1) {
					case 1:
						intent = new Intent(getActivity(), HouseChannel.class);
						startActivity(intent);
					break;
					case 2:
						intent = new Intent(getActivity(), HomeMealMain.class);
						startActivity(intent);
					break;
					case 3:
						intent = new Intent(getActivity(), FitmentCase.class);
						startActivity(intent);
					break;
					case 4:
						intent = new Intent(getActivity(), MainTabHost.class);
						intent.putExtra("tag", 1);
						startActivity(intent);
					break;
					case 5:
						intent = new Intent(getActivity(), MainTabHost.class);
						intent.putExtra("tag", 2);
						startActivity(intent);
					break;
					case 6:
						intent = new Intent(getActivity(), MainTabHost.class);
						intent.putExtra("tag", 3);
						startActivity(intent);
					break;
					case 7:
						// userId comes from preferences. When it is blank, the user is sent to
						// LoginActivity instead of the service screen.
						if (StringUtils.isBlank(userId)) {
							loginMode();
						} else {
							intent = new Intent(getActivity(), MyService.class);
							startActivity(intent);
						}
					break;
					case 8:
						if (StringUtils.isBlank(userId)) {
							loginMode();
						} else {
							// For a logged-in user, the eighth tile posts a one-key consult
							// request with the stored contact details.
							OnekeyMethod();
						}
					break;
				}
			}
		});
		// The five requests run independently. Each section fills when its own reply is handled,
		// in whatever order the replies arrive.
		getAds();
		getHous();
		getHome();
		getCase();
		getBuild();
		return view;
	}
	
	/**
	 * Posts type "android" and flag "query" to the version endpoint. A failure is ignored, so no
	 * update prompt appears.
	 */
	private void appUpdate(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams requestParams=new RequestParams();
		requestParams.addBodyParameter("type", "android");
		requestParams.addBodyParameter("flag", "query");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_VERSIONCODE, requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result=arg0.result;
				Message msg=new Message();
				msg.what=11;
				msg.obj=result;
				// dispatchMessage calls buildHand.handleMessage directly on the callback's thread
				// instead of queueing the message.
				buildHand.dispatchMessage(msg);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
    /**
     * Posts the values refreshed in onResume, with a fixed consultType and an entityId of "0".
     */
    private void OnekeyMethod(){
    	HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		params.addBodyParameter("realName", mrealName);
		params.addBodyParameter("type",type);
		params.addBodyParameter("consultType", "其它");
		params.addBodyParameter("entityId", "0");
		LogUtils.d("一键服务---》"+type);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_ONEKEY_SERVICE, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result=arg0.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					// Only a status of "0" gives feedback (a long toast quoting phoneStr); any
					// other status or a network failure stays silent.
					if (status.equals("0")) {
						LogUtils.d("一键服务result ——>"+jo);
						Toast.makeText(getActivity(), "谢谢您("+phoneStr+")的关注，稍后客服人员会为您服务", Toast.LENGTH_LONG).show();
					}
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
     * Filled by homeHandler from the city response. A new response replaces both arrays with ones
     * sized to its data array.
     */
    private String[] cities;
    private String[] cityIds;
	private void getCities(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams para = new RequestParams();
		para.addBodyParameter("id", "0");
		para.addBodyParameter("type", "query");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_CITIES, para, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Message msg = new Message();
				msg.what=10;
				msg.obj=arg0.result;
				// sendMessage returns whether the message was queued; that result is only logged.
				boolean flag = homeHandler.sendMessage(msg);
				String result=arg0.result;
				LogUtils.d(flag+", city, result"+result);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}
		});
	}
	/**
	 * The extra what=1 is passed to LoginActivity for its own use.
	 */
	private void loginMode(){
		startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("what", 1));
	}
	/**
	 * Reloads the login and contact values on every resume, so a login made in another screen
	 * applies on return. Note the preference key phomeStr.
	 */
	@Override
	public void onResume(){
		super.onResume();
		userId=preferences.getString("userId", "");
		phoneStr=preferences.getString("phomeStr", "");
		mrealName=preferences.getString("mrealName", "");
		type=preferences.getString("type", "");
	}
	
	/**
	 * Pairs each drawable with its label by index; both arrays hold eight entries, so the grid has
	 * eight tiles.
	 */
	private List<Map<String, Object>> getData(){
		List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
		int[] listImg = new int[]{R.drawable.ta,R.drawable.tb,R.drawable.tc,R.drawable.aswer,R.drawable.te,R.drawable.tf,R.drawable.tj,R.drawable.th};
		int[] listName = new int[]{R.string.home_house,R.string.home_meal,R.string.home_case,R.string.home_fit,R.string.home_build,R.string.home_field,R.string.home_serve,R.string.home_consult};
		for (int i = 0; i < listImg.length; i++) {
			Map<String , Object> item = new HashMap<String, Object>();
			item.put("itemImage", listImg[i]);
			item.put("itemName", getResources().getString(listName[i]));
			items.add(item);
		}
		return items;
	}
	/**
	 * Hands the raw ads body to adsHandler; a failed request leaves the banner empty.
	 */
	private void getAds(){
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, Constant.HTTP_HOME + Constant.HTTP_ADS, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Message msg = new Message();
				msg.obj = arg0.result;
				adsHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	/**
	 * Appends each house in the data array to mList, then sends an empty message (what 0) to
	 * homeHandler.
	 */
	private void getHous(){
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, Constant.HTTP_HOME + Constant.HTTP_HOUS, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result=arg0.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					// When the status is not "0", nothing is added, but the redraw message below
					// is still sent.
					if (status.equals("0")) {
						JSONArray ja=jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1=ja.getJSONObject(i);
							Map<String, String> map=new HashMap<String, String>();
							map.put("city", jo1.getString("city"));
							map.put("district", jo1.getString("district"));
							map.put("houseId", jo1.getString("houseId"));
							map.put("houseName", jo1.getString("houseName"));
							map.put("houseNew", jo1.getString("houseNew"));
							map.put("houseType", jo1.getString("houseType"));
							map.put("imageurl", jo1.getString("imageurl"));
							map.put("orderCount", jo1.getString("orderCount"));
							map.put("price", jo1.getString("price"));
							map.put("province", jo1.getString("province"));
							map.put("score", jo1.getString("score"));
							map.put("scoreCount", jo1.getString("scoreCount"));
							map.put("stratDate", jo1.getString("stratDate"));
							map.put("street", jo1.getString("street"));
							mList.add(map);
						}
					}
					// homeHandler redraws all three sections on each empty message, so the house,
					// meal and case replies each trigger a full pass over whatever lists have
					// filled so far.
					homeHandler.sendMessage(new Message());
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
	 * Same pattern as getHous, appending meal combos to newList.
	 */
	private void getHome(){
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOME_CHAN, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result=arg0.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					if (status.equals("0")) {
						JSONArray ja=jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1=ja.getJSONObject(i);
							Map<String, String> map=new HashMap<String, String>();
							map.put("comboDescription", jo1.getString("comboDescription"));
							map.put("comboId", jo1.getString("comboId"));
							map.put("comboName", jo1.getString("comboName"));
							map.put("price", jo1.getString("price"));
							map.put("url", jo1.getString("url"));
							newList.add(map);
						}
					}
					homeHandler.sendMessage(new Message());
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
	 * Same pattern, appending cases to nextList.
	 */
	private void getCase(){
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOME_CASE, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result=arg0.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					if (status.equals("0")) {
						JSONArray ja=jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1=ja.getJSONObject(i);
							Map<String, String> map=new HashMap<String, String>();
							map.put("exampleDescription", jo1.getString("exampleDescription"));
							map.put("exampleId", jo1.getString("exampleId"));
							map.put("exampleName", jo1.getString("exampleName"));
							map.put("url", jo1.getString("url"));
							nextList.add(map);
						}
					}
					homeHandler.sendMessage(new Message());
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
	 * Appends products to builList, then notifies buildHand instead of homeHandler.
	 */
	private void getBuild(){
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOME_BUILD, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result=arg0.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					if (status.equals("0")) {
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map<String , String> map = new HashMap<String, String>();
							map.put("productId", jo1.getString("productId"));
							map.put("productName", jo1.getString("productName"));
							map.put("productDescription", jo1.getString("productDescription"));
							map.put("productPrice", jo1.getString("productPrice"));
							map.put("productUrl", jo1.getString("productUrl"));
							builList.add(map);
						}
					}
					// An empty message has what 0, which takes buildHand's else branch and
					// installs the product adapter.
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
	 * Adapter over builList for the product grid.
	 */
	class MySimpleAdapter extends BaseAdapter{
		/**
		 * Caps the count at nine; for example, 12 products give 9 cells and 4 products give 4.
		 */
		@Override
		public int getCount() {
			// show at most 9 products
			return builList.size()<9?builList.size():9;
		}
		@Override
		public Object getItem(int arg0) {
			return builList.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Recycles rows. A new row is injected into a fresh ViewHolder stored as its tag; a
			// reused row takes the holder back from that tag.
			if (view==null) {
				view=inflater.inflate(R.layout.item_goods, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, view);
				view.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) view.getTag();
			}
			Map<String, String> map = builList.get(position);
			// A new BitmapUtils is created on every getView call, including calls for recycled
			// rows.
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(viewHolder.itemImage, map.get("productUrl"));
			viewHolder.itemName.setText(map.get("productName"));
			// The price is shown as the raw productPrice string with a yen sign in front.
			viewHolder.itemPrice.setText("￥"+map.get("productPrice"));
			return view;
		}
	}
	/**
	 * Row view holder, bound by ViewUtils.inject against item_goods.
	 */
	class ViewHolder{
		@ViewInject(R.id.itemImage)ImageView itemImage;
		@ViewInject(R.id.itemName)TextView itemName;
		@ViewInject(R.id.itemPrice)TextView itemPrice;
	}
	/**
	 * Receives the lines from the raw ads thread. It parses each as an object with a data array
	 * and writes name and id into cities and cityIds by index; any exception is printed and
	 * dropped.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			LogUtils.d(msg.what +", test == "+msg.obj);
			try {
				JSONObject json=new JSONObject((String) msg.obj);
				JSONArray ja=json.getJSONArray("data");
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo=ja.getJSONObject(i);
					cities[i] = jo.optString("name");
					cityIds[i] = jo.optString("id");
				}
				LogUtils.d("cities, " + Arrays.toString(cities));
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};
	/**
	 * Empty Handler subclass that the anonymous handlers below extend. Each handler is bound to
	 * the looper of the thread that constructs the fragment.
	 */
	private static class MyHandler extends Handler{
		
	}
	/**
	 * A what of 10 carries the city JSON; any other value means one of the house, meal or case
	 * lists has grown and the three sections are redrawn.
	 */
	private MyHandler homeHandler = new MyHandler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 10){
				LogUtils.d(msg.what+"");
				try{
					JSONObject json=new JSONObject((String) msg.obj);
					JSONArray ja=json.getJSONArray("data");
					int length = ja.length();
					// Both arrays are sized to the data array, so the names and ids stay aligned
					// by index.
					cities = new String[length];
					cityIds = new String[length];
					for (int i = 0; i < length; i++) {
						JSONObject jo=ja.getJSONObject(i);
						cities[i] = jo.optString("name");
						cityIds[i] = jo.optString("id");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// The counts are read at handling time. Lists still waiting for their reply are
				// empty, so their sections are skipped on this pass.
				int houseCount = mList.size();
				int mealCount = newList.size();
				int caseCount = nextList.size();
				/******房源=====*****/
				int i ;
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				final ImageView[] views ={img1,img2,img3};
				TextView[] tvs = {name1,name2,name3};
				for (i = 0; i < houseCount; i++) {
					// Stops after the third house because only three slots exist; with five
					// houses, indexes 0 to 2 are filled and the loop breaks at 3.
					if (i >2) {
						break;
					}
					final Map<String, String> map=mList.get(i);
					// The slot is captured as a final local so the load callback sets the bitmap
					// on this slot.
					final ImageView imageView = views[i];
					bitmapUtils.display(views[i], map.get("imageurl"), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View view, String arg1,
								Bitmap bitmap, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							imageView.setImageBitmap(bitmap);
						}
						@Override
						public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
						}
					});
					tvs[i].setText(map.get("houseName"));
					// The map is captured per slot, so each tap opens details for the house shown
					// there.
					views[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(getActivity(), HouseDetails.class).putExtra("houseId", map.get("houseId")).putExtra("houseName", map.get("houseName")));
						}
					});
				}
				/***** 房源 ********/
				
				/****** 家居 ******/
				ImageView[] views2 ={home_img1,home_img2};
				TextView[] pres2 = {home_price1,home_price2};
				TextView[] tvs2 = {news1,news2};
				for (i = 0; i < mealCount; i++) {
					// Only two meal slots exist, so the loop stops at index 2.
					if (i>1) {
						break;
					}
					final Map<String, String> map=newList.get(i);
					final ImageView imageView = views2[i];
					bitmapUtils.display(views2[i], map.get("url"),new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View view, String arg1,
								Bitmap bitmap, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							imageView.setImageBitmap(bitmap);
						}
						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
						}
					});
					pres2[i].setText(map.get("price"));
					tvs2[i].setText(map.get("comboDescription"));
					views2[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(getActivity(), HomeMealDetails.class)
							.putExtra("comboId", map.get("comboId"))
							.putExtra("comboName", map.get("comboName")));
						}
					});
				}
				/**** 家居 ****/
				
				/**** 案例 ****/
				ImageView[] views3 ={case_img1,case_img2,case_img3,case_img4};
				TextView[] tvs3 = new TextView[]{ca_title1,ca_title2,ca_title3,ca_title4};
				for (i = 0; i < caseCount; i++) {
					// Only four case slots exist, so the loop stops at index 4.
					if (i>3) {
						break;
					}
					final Map<String, String> map=nextList.get(i);
					// Cases with a blank url keep whatever the slot already shows, but still get
					// their title and click handler.
					if (!StringUtils.isBlank(map.get("url")))
						bitmapUtils.display(views3[i], map.get("url"));
					tvs3[i].setText(map.get("exampleName"));
					views3[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(getActivity(), FitmentDetails.class)
							.putExtra("exampleId", map.get("exampleId"))
							.putExtra("exampleName", map.get("exampleName")));
						}
					});
				}		
				/**** 案例 ****/
			}
		}
	};
	/**
	 * Builds one banner page per ad entry when the status is "0". Any parse failure is swallowed,
	 * leaving the banner as it is.
	 */
	Handler adsHandler = new MyHandler(){
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getString("status").equals("0")) {
					JSONArray ja = jo.getJSONArray("data");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo1 = ja.getJSONObject(i);
						Map<String , String> adsInfo = new HashMap<String , String>();
						adsInfo.put("entityId", jo1.optString("entityId"));
						adsInfo.put("id", jo1.optString("id"));
						adsInfo.put("type", jo1.optString("type"));
						adsInfo.put("url", jo1.optString("url"));
						addPlayItem(adsInfo);
					}
					// Playback starts only after all pages have been added.
					ads.startPlay();
				}
			} catch (Exception e) {
			}
		};
		// Inflates a home_roll page, loads the ad image into it and appends it to the banner.
		private void addPlayItem(final Map<String,String> adsInfo) {
			View adsView = null;
			adsView = inflater.inflate(R.layout.home_roll, null);
			ImageView mPlayImg = (ImageView)adsView.findViewById(R.id.mPlayImage);
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(mPlayImg, adsInfo.get("url"));
			adsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The entityId value, not the image url, is sent to ComboImageShow2 as
					// generalView360url. A missing or empty id makes the tap do nothing.
					String url = adsInfo.get("entityId");
					if (url != null && !url.equals("")) {
						Intent intent = new Intent(getActivity(), ComboImageShow2.class);
						startActivity(intent.putExtra("generalView360url", url));
					}
				}
			});
			ads.addView(adsView);
		};
	};
	/**
	 * Handles the version check (what 11) and the product list (what 0).
	 */
	MyHandler buildHand = new MyHandler(){
		public void handleMessage(android.os.Message msg) {
			LogUtils.d("buildHand == "+msg.what);
			if(msg.what == 11){
				try {
					String result=(String) msg.obj;
					JSONObject jo=new JSONObject(result);
					// The version data sits under the key "o"; only its first entry is used.
					JSONArray ja=jo.getJSONArray("o");
					if (ja.length()>0) {
						JSONObject jo1=ja.getJSONObject(0);
						String newVersioncode=jo1.optString("versionCode");
						// Reads the installed versionCode from the package manager to compare with
						// the server's value.
						int versioncode=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
						String currentVersioncode = versioncode + "";
						// The check is a string comparison, so any difference prompts an update;
						// for example, installed 7 against a server "8" gives "7" versus "8" and
						// opens AppUpdateActivity.
						if (!currentVersioncode.equals(newVersioncode)) {
							LogUtils.d(newVersioncode+", "+currentVersioncode);
							Intent intent=new Intent(getActivity(),AppUpdateActivity.class);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
				}
			}
			if(msg.what == 10){
				try{
					JSONObject json=new JSONObject((String) msg.obj);
					JSONArray ja=json.getJSONArray("data");
					int length = ja.length();
					for (int i = 0; i < length; i++) {
						JSONObject jo=ja.getJSONObject(i);
						cities[i] = jo.optString("name");
						cityIds[i] = jo.optString("id");
					}
					LogUtils.d("cities, " + Arrays.toString(cities));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// A new adapter is installed on each call. The click listener reads productId and
				// productName from the tapped row's map to open the product details.
				final MySimpleAdapter mSimpleAdapter = new MySimpleAdapter();
				mgridView.setAdapter(mSimpleAdapter);
				mgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						LogUtils.d("获得id: "+((Map) mSimpleAdapter.getItem(position)).get("productId"));
						startActivity(new Intent(getActivity(), HomeBuildDetails.class)
						.putExtra("productId", ((Map) mSimpleAdapter.getItem(position)).get("productId").toString())
						.putExtra("productName", ((Map) mSimpleAdapter.getItem(position)).get("productName").toString())
						);
					}
				});
			}
		};
	};
}
