/*
 * Shows the details screen for one property, identified by the houseId and houseName extras of the
 * launching Intent. onCreate fires four POST requests. Each success callback wraps the raw JSON
 * text in a Message whose what code selects the handler: 10 for basic info, 1 for the floor-plan
 * carousel, 2 for the finish-effect carousel and 3 for discounted rooms. myHand dispatches each
 * message to a show method that parses the response and fills views, carousels or the tList-backed
 * list. Tapping a row's reserve view leads either to LoginActivity or to a confirmed reserMethod
 * call for that row's homeId.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.AbPlayView;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from ContentView, and every ViewInject field stays null until
 * ViewUtils.inject(this) runs in onCreate.
 */
@ContentView(R.layout.house_details)
public class HouseDetails extends MyBase{

private LayoutInflater inflater;
/**
 * Holds the discounted-room rows built by showOffPriceRooms and read by MyListAdapter; it is never
 * cleared, so a second response would append to it.
 */
private List<Map<String, String>>tList;
@ViewInject(R.id.listView)
private  ListView mListView;
@ViewInject(R.id.scrollView1)
private  ScrollView mScrollView;
@ViewInject(R.id.progressBar1)
private ProgressBar progressBar1;
@ViewInject(R.id.topImage)
private ImageView topImage;
@ViewInject(R.id.tv_date_year)
private TextView agelimit;//年限
@ViewInject(R.id.tv_de_addres)
private TextView addr;//地址
@ViewInject(R.id.tv_de_price)
private TextView price;//价格
@ViewInject(R.id.tv_de_sum)
private TextView sum;//物业费
@ViewInject(R.id.tv_de_time)
private TextView time;//开盘时间
@ViewInject(R.id.tv_de_year)
private TextView year;//交楼时间
@ViewInject(R.id.tv_state)
private TextView mState;//装修状态
@ViewInject(R.id.fanhui)
private ImageView fanhui;
//轮播图
@ViewInject(R.id.vp2)
private AbPlayView mAbPlayViewRuanzhuang;
@ViewInject(R.id.vp)
private AbPlayView mAbPlayView;

@ViewInject(R.id.tv_yuding1)
private TextView tv_yuding1;

/**
 * Injected from the same id as mScrollView, so both fields refer to one view.
 */
@ViewInject(R.id.scrollView1)
private ScrollView scrollView;
 
@ViewInject(R.id.it_name)
private TextView tname;
 
 /**
  * userId and phoneStr come from preferences, and houseId and houseName from the Intent; homeId is
  * set from the tapped row just before reserMethod reads it.
  */
 private String houseId,houseName,userId,phoneStr,homeId;

 @OnClick(R.id.tv_yuding)
 public void order(View view){
	 LogUtils.d("Don't click me!!!");
	 // Only logs and scrolls the page to its end; no request is sent.
	 scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部
 }
 
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	 // These are read again in onResume, so a login done in LoginActivity is seen when the user
	 // returns and taps reserve again.
	 userId=preference.getString("userId", "");
 	 phoneStr=preference.getString("phomeStr", ""); 
 	 LogUtils.d("sssa--->"+phoneStr);
	// Must run before any injected field is touched below.
	ViewUtils.inject(this);
	fanhui.setVisibility(View.VISIBLE);
	tname.setVisibility(View.VISIBLE);
	 tList=new ArrayList<Map<String,String>>();
	// Used as the body parameter of every request; getStringExtra yields null if the extra is
	// absent.
	houseId=getIntent().getStringExtra("houseId");
	houseName=getIntent().getStringExtra("houseName");
	tname.setText(houseName);
	// The requests start before inflater is set on the next lines. The show methods need inflater,
	// but they run from myHand messages on the main thread, which cannot be handled until onCreate
	// has returned.
	info();
	huType();
	show();
	inflater=LayoutInflater.from(mContext);
	getHouseTypeData();
	getOffHouseData();
	getBestBuild();
}


public void onResume() {
	super.onResume();
	userId=preference.getString("userId", "");
 	phoneStr=preference.getString("phomeStr", ""); 
}
 

 
 private void getBestBuild() {
}
  


  //特价楼盘信息 
private  void getOffHouseData() {
	final HttpUtils httpUtils=new HttpUtils();
	RequestParams params=new RequestParams();
	// This request sends the key "Houseid", while the other requests send "houseId".
	params.addBodyParameter("Houseid",houseId);
	httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOUS_OFFPRICE,params, new RequestCallBack<String>() {

		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			 String result=responseInfo.result;
 			 Message msg=new Message();
 			 msg.obj=result;
 			 msg.what=3;
 			 // Code 3 routes to showOffPriceRooms; the empty onFailure below leaves the list
 			 // empty.
 			 myHand.sendMessage(msg);
 		}

		public void onFailure(HttpException error, String msg) {
		}
	});
}


  private  void  getHouseTypeData() {
}
    
/**
 * 房源基本信息
 */
 public void info(){
	 final HttpUtils httpUtils=new HttpUtils();
	 RequestParams params=new RequestParams();
	 params.addBodyParameter("houseId", houseId);
	 // Code 10 routes to showBasicInfo, the only method that reveals mScrollView and hides the
	 // progress bar on success; on failure the bar is hidden and a toast is shown.
	 httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOUS_INFO,params, new RequestCallBack<String>() {

 		@Override
 		public void onSuccess(ResponseInfo<String> responseInfo) {
 			String result=responseInfo.result;
 			 Message msg=new Message();
 			 msg.obj=result;
 			 msg.what=10;
 			 myHand.sendMessage(msg);
			LogUtils.d("楼盘基本信息result == "+result);
 		}
 		@Override
 		public void onFailure(HttpException error, String msg) {
 			progressBar1.setVisibility(View.GONE);
 			showToast("网络不给力，请稍后再试...");
 		}
 	}); 
 }
   
 /** 
  * 
  * 轮播精装效果
  */
  
 private void showFinishEffects(String result, BitmapUtils bitmapUtils ) {
		try {
			JSONObject jo = new JSONObject(result);
			String status = jo.optString("status");
			if (status.equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				int length = ja.length();
				// Builds one carousel page per group of three images, so there are (length + 2) /
				// 3 pages. For example, length 7 gives 3 pages holding items 0–2, 3–5 and 6. On
				// the last page, img1 and img2 keep their layout defaults.
				for (int i = 0; i < (length + 2) / 3; i++) {
					jo = ja.getJSONObject(i * 3);
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", jo.optString("url"));
					map.put("description", jo.optString("description"));
					map.put("id", jo.optString("id"));
					map.put("room", jo.optString("room"));
					View abPlayView = inflater.inflate(R.layout.item_ruanzhuang,null);
					ImageView img = (ImageView) abPlayView.findViewById(R.id.imageView1);
					ImageView img1 = (ImageView) abPlayView.findViewById(R.id.ImageView02);
					ImageView img2 = (ImageView) abPlayView.findViewById(R.id.ImageView01);
					bitmapUtils.display(img, jo.optString("url"));
					// Captured as a final local so the click listener opens ComboImageShow with
					// this page's own url and empty generalView360url and name extras.
					final String url = jo.optString("url");
					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(mContext, ComboImageShow.class)
								.putExtra("generalView360url", "")
								.putExtra("url", url)
								.putExtra("name", ""));
						}
					});
					// The bounds checks keep a short last group from reading past the array.
					if (i * 3 + 1 < length) {
						jo = ja.getJSONObject(i * 3 + 1);
						bitmapUtils.display(img1, jo.optString("url"));
						final String url2 = jo.optString("url");
						img1.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								startActivity(new Intent(mContext,
										ComboImageShow.class)
										.putExtra("generalView360url", "")
										.putExtra("url", url2)
										.putExtra("name", ""));
							}
						});
					}
					if (i * 3 + 2 < length) {
						jo = ja.getJSONObject(i * 3 + 2);
						final String url3 = jo.optString("url");
						bitmapUtils.display(img2, jo.optString("url"));
						img2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								startActivity(new Intent(mContext,
										ComboImageShow.class)
										.putExtra("generalView360url", "")
										.putExtra("url", url3)
										.putExtra("name", ""));
							}
						});
					}
					mAbPlayViewRuanzhuang.addView(abPlayView);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 
}  
 
  
/**
 * 
 * 轮播户型图
 * 
 */
	private void showHouseTypes(String result, BitmapUtils bitmapUtils) {
			try {
				JSONObject jo = new JSONObject(result);
				String status = jo.optString("status");
				if (status.equals("0")) {
					JSONArray ja = jo.getJSONArray("data");
					int length = ja.length();
					// Builds one page per pair of images, so there are (length + 1) / 2 pages. For
					// example, length 5 gives 3 pages, and the last holds only item 4 in image1.
					for (int i = 0; i < (length+1)/2; i++) {
						jo = ja.getJSONObject(i*2);
						Map<String, String> map = new HashMap<String, String>();
						map.put("houseType", jo.optString("houseType"));
						map.put("acreage", jo.optString("acreage"));
						map.put("description", jo.optString("description"));
						map.put("url", jo.optString("url"));
						View abPlayView = inflater.inflate(R.layout.type_roll_photo,null);
						ImageView img = (ImageView) abPlayView.findViewById(R.id.image1);
						ImageView img1 = (ImageView) abPlayView.findViewById(R.id.image2);
						bitmapUtils.display(img, jo.optString("url"));
						final String url = jo.optString("url");
						img.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								startActivity(new Intent(mContext, ComboImageShow.class)
									.putExtra("generalView360url", "")
									.putExtra("url", url)
									.putExtra("name", ""));
							} 
						});
						if (i * 2 + 1 < length) {
							jo = ja.getJSONObject(i * 2 + 1);
							final String url2 = jo.optString("url");
							bitmapUtils.display(img1, jo.optString("url"));
							img1.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									startActivity(new Intent(mContext,ComboImageShow.class)
											.putExtra("generalView360url", "")
											.putExtra("url", url2)
											.putExtra("name", ""));
								}
							});
						} 
						mAbPlayView.addView(abPlayView);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  
		
	} 
	
	/**
	 * 
	 * 基本信息处理
	 */
	private void showBasicInfo(String result, BitmapUtils bitmapUtils) {
		
		try {
		JSONObject jo = new JSONObject(result);
		String status = jo.optString("status");
		if (status.equals("0")) {
			// If data is empty, jo stays the outer envelope, so the optString reads below look up
			// keys on it and mostly give "".
			JSONArray js=jo.getJSONArray("data");
			if (js.length()>0) {
				jo=js.getJSONObject(0);
			}
			 Map<String, String>map=new HashMap<String, String>();
			 LogUtils.d("y/n === "+jo.optString("price")+", "+jo.optString("street"));
			 price.setText(jo.optString("price"));
			 addr.setText(jo.optString("street"));
			 time.setText(jo.optString("houseNew"));
			 // The page appears only when status is "0"; for any other status the progress bar
			 // keeps showing.
			 mScrollView.setVisibility(View.VISIBLE);
			 progressBar1.setVisibility(View.GONE);
			 bitmapUtils.display(topImage, jo.optString("imageurl"));
			 // Optional fields are written only when non-empty, so the layout's default text stays
			 // otherwise.
			 if (!jo.optString("possessionDate").equals("")) {
				 year.setText("预计"+jo.optString("possessionDate")+"交付");
			}
			 if (!jo.optString("propertyRightLife").equals("")) {
				 agelimit.setText(jo.optString("propertyRightLife")+"年");
			 }
			 if(!jo.optString("decorationLevel").equals("")){
				 mState.setText(jo.optString("decorationLevel"));
			 }
			 if(!jo.optString("propertyFee").equals("")){
				 sum.setText(jo.optString("propertyFee")+"元/平米");
			 }
			 
			 map.put("price", jo.optString("price")+"元/平米");
				map.put("orderCount", jo.optString("orderCount"));
				map.put("score", jo.optString("score"));
				map.put("scoreCount", jo.optString("scoreCount"));
				map.put("province", jo.optString("province"));
				map.put("city", jo.optString("city"));
				map.put("district", jo.optString("district"));
				map.put("street", jo.optString("street"));
				map.put("houseName", jo.optString("houseName"));
				map.put("new", jo.optString("new"));
				map.put("startDate", jo.optString("startDate"));
				map.put("houseType", jo.optString("houseType"));
				map.put("imageurl", jo.optString("imageurl"));
				map.put("character", jo.optString("character"));
				
				// getJSONArray throws if houseImages is missing. The catch below then skips the
				// tag section, but the views filled above keep their values.
				JSONArray ja=jo.getJSONArray("houseImages");
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject imageJo=ja.getJSONObject(i);
					Map<String, String>Igmap=new HashMap<String, String>();
					Igmap.put("url", imageJo.optString("url")); 
				}
				// A blank character field ends the method here, leaving every tag view as laid
				// out.
				if(StringUtils.isBlank(jo.optString("character")))
					return;
				// 特色标签，最多显示4个
				String[] characters = jo.optString("character").split("、");
				for (int i = 0; i < characters.length && i < 4; i++) {
					// This relies on the four tag view ids being consecutive integers starting at
					// houseTagContianer1; a null lookup would throw here.
					TextView tv = (TextView)findViewById(R.id.houseTagContianer1 + i);
					tv.setText(characters[i]);
					tv.setVisibility(View.VISIBLE);
				}
		  }
		} catch (JSONException e) {
			e.printStackTrace();
	} 
}
	
	/**
	 * 特价房源列表
	 */
	private void showOffPriceRooms(String result, BitmapUtils bitmapUtils) {
		LogUtils.d("特价楼盘信息result == " + result);
		try {
			JSONObject jo = new JSONObject(result);
			// getString throws when status is absent, and the catch below just logs it.
			String status = jo.getString("status");
			if (status.equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				// At most five rows are taken. Every key is read with getString, so a row missing
				// any key throws. Rows already added remain in tList, but no adapter is set.
				for (int i = 0; i < ja.length() && i < 5 ; i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String,String> map = new HashMap<String,String>();
					map.put("price", jo1.getString("price"));
					map.put("AVGPrice", jo1.getString("AVGPrice"));
					map.put("firstPay", jo1.getString("firstPay"));
					map.put("orientation", jo1.getString("orientation"));
					map.put("houseType", jo1.getString("houseType"));
					map.put("houseNumber", jo1.getString("houseNumber"));
					map.put("unit", jo1.getString("unit"));
					map.put("floor", jo1.getString("floor"));
					map.put("acreage", jo1.getString("acreage"));
					map.put("houseTypeImage", jo1.getString("houseTypeImage"));
					map.put("community", jo1.getString("community"));
					map.put("homeId", jo1.getString("homeId"));
					tList.add(map);
				}
				MyListAdapter adapter=new MyListAdapter();
				mListView.setAdapter(adapter);
				// This must follow setAdapter, because the height is computed from the adapter's
				// rows.
				setListViewHeight(mListView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//户型图
	public void huType(){
		final HttpUtils httpUtils=new HttpUtils();  
		RequestParams params=new RequestParams();
		params.addBodyParameter("houseId", houseId);
		 httpUtils.send(HttpRequest.HttpMethod.POST,Constant.HTTP_HOME + Constant.HTTP_HOUS_HUTYPE, params, new RequestCallBack<String>() { 
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d("户型result == "+result);
				Message msg = new Message();
			 	msg.obj=result;
			 	// Code 1 routes to showHouseTypes; failures are ignored and the carousel stays
			 	// empty.
			 	msg.what = 1;
			 	myHand.sendMessage(msg);
			}
		});
	}
	
	
	//精装效果
	public void show(){
		final HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("houseId", houseId);
		// Uses the same endpoint as huType with type "type6" added; the result goes to code 2 and
		// showFinishEffects.
		params.addBodyParameter("type", "type6");
		 httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_HOUS_HUTYPE,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				LogUtils.d("精装效果result == "+result);
				Message msg=new Message();
				msg.obj = result;
				msg.what = 2;
				myHand.sendMessage(msg);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
	}
	
	/**
	 * Adds nothing to Handler. Its no-argument constructor binds the instance to the looper of the
	 * creating thread, here the main thread, because myHand is built as a field initializer of the
	 * activity.
	 */
	private static class MyHandler extends Handler{

	}
	
	private MyHandler myHand=new MyHandler(){
		 @Override
		 public void handleMessage(android.os.Message msg) { 
	 		 String result=(String) msg.obj;
	 		 // A new BitmapUtils is made per message and passed to the show method, which uses it
	 		 // to load each image url.
	 		 BitmapUtils bitmapUtils = new BitmapUtils(HouseDetails.this);
	 		LogUtils.d("what, "+msg.what);
	 		 // Codes not listed fall to default and are dropped.
	 		 switch (msg.what) {
	 		case 1://户型轮播图 
	 			showHouseTypes(result, bitmapUtils);
	 			break;
	 		case 2://精装效果轮播图
	 			showFinishEffects(result, bitmapUtils);
	 			break;
	 		case 3://特价楼盘信息
	 			showOffPriceRooms(result, bitmapUtils);
	 			break;
	 		case 4:
	 			case4(result, bitmapUtils);
	 			break;
	 		case 5:
	 			case5(result, bitmapUtils);
	 			break;
	 		case 6:
	 			case6(result, bitmapUtils);
	 			break;
	 		case 10://房源基本信息
	 			LogUtils.d("case 0, "+msg.what);
	 			showBasicInfo(result, bitmapUtils);
	 			break;
	 		default:
	 			break;
	 		}
		}
		private void case7(String result, BitmapUtils bitmapUtils) {
		}
		
		private void case6(String result, BitmapUtils bitmapUtils) {
		} 
		
		private void case5(String result, BitmapUtils bitmapUtils) {
			
		}
		
		private void case4(String result, BitmapUtils bitmapUtils) {
		}
		
	};
	
	
	/**
	 * 适配listview
	 * 
	 *
	 */
	class MyListAdapter extends BaseAdapter{
		@Override
		public int getCount() {	
			LogUtils.d("数目---》"+tList.size());
			return tList.size();
		}

		@Override
		public Object getItem(int position) {
			return tList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=inflater.inflate(R.layout.house_details_bottom_list, null); 
			ViewHolder holder=new ViewHolder();
			ViewUtils.inject(holder, view);
			final Map<String, String>map=tList.get(position);
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			
			 
			holder.title.setText(houseName+map.get("community")+map.get("unit")+map.get("floor")+map.get("houseType")+map.get("acreage")+map.get("orientation"));
			holder.price.setText(map.get("price"));
			holder.firstPay.setText("参考首付：￥"+map.get("firstPay"));
			holder.reser.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View v) { 
					// userId is read at click time, so a login picked up in onResume is used
					// without rebuilding the list.
					if (StringUtils.isBlank(userId)) {
						startActivity(new Intent(mContext,LoginActivity.class));
					}else{
						AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.setMessage("是否预订")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The row's homeId is copied into the shared field right before
								// reserMethod, which reads that field instead of taking a
								// parameter.
								homeId=map.get("homeId");
								reserMethod();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
							}
						})
						.create();
						alertDialog.show();
					}
				}
			}); 
			return view;
		} 
	}
	/**
	 * Filled by ViewUtils.inject(holder, view) in getView; a new holder is created per row and is
	 * not stored on the view.
	 */
	class ViewHolder{
		@ViewInject(R.id.hu_de_list_image1)
		ImageView img;
		@ViewInject(R.id.hu_de_list_title)
		TextView title;
		@ViewInject(R.id.hu_de_list_price)
		TextView price;
		@ViewInject(R.id.hu_de_list_reser)
		TextView reser;
		@ViewInject(R.id.firstPay)
		TextView firstPay;
		
	}
	
	
	/**
	 * 
	 * listView高度
	 */
	public void setListViewHeight(ListView listView) {  
        // Gives the ListView a fixed height covering all rows so it can sit inside the ScrollView.
        // It does this by summing each row's measured height and adding the dividers between rows.
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int t = 0, len = listAdapter.getCount(); t < len; t++) {  
            View listItem = listAdapter.getView(t, null, listView);  
            // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports its
            // natural height.
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // For example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364. Math.max keeps
        // an empty adapter at 0 instead of a negative divider total.
        params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));  
        listView.setLayoutParams(params);  
    }  
	
	/**
	 * 预定
	 */
	private void reserMethod() {
		    // Posts the stored phone number and the chosen homeId. On status "0" it shows the
		    // server's statusMsg; otherwise it shows a failure prefix followed by statusMsg. A
		    // missing statusMsg on success throws and is only logged.
		    final  HttpUtils httpUtils=new HttpUtils();
		 	RequestParams ps=new RequestParams();
		 	ps.addBodyParameter("phoneNumber",phoneStr); 
		 	ps.addBodyParameter("homeId",homeId);
		 	LogUtils.d("id----?"+homeId);
		 	httpUtils.send(HttpRequest.HttpMethod.POST,Constant.HTTP_HOME + Constant.HTTP_HOUSE_RESERVE,ps, new RequestCallBack<String>() {

				public void onSuccess(ResponseInfo<String> res) {
					String result=res.result;
					try {
						JSONObject jo=new JSONObject(result);
						String status=jo.getString("status");
						if (status.equals("0")) {
							showToast(jo.getString("statusMsg")); 
						} else {
							showToast("预订失败，"+jo.optString("statusMsg"));
						}
					} catch (JSONException e) { 
						e.printStackTrace();
					}
					
				}
				
				public void onFailure(HttpException error, String msg) {
					// Only a transport failure reaches here; the user is told to try again later.
					showToast("网络不给力，请稍后再试...");
				}
			});
			}
 
}
