/*
 * Loads the detail of one case, identified by the exampleId extra, and spreads its real images
 * over two lists by alternating entries. onCreate reads the extras and calls getData, which posts
 * the request through xUtils HttpUtils. onSuccess passes the raw body to mHandler as a Message,
 * and handleMessage parses it, fills the four URL lists and only then sets both adapters. A real
 * image and a 360 URL at the same row of the same column come from the same source index. Tapping
 * the image opens ComboImageShow with that 360 URL.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//装修案例详情
@ContentView(R.layout.fitment_details)
public class FitmentDetails extends MyBase {
	private LayoutInflater mInflater;

	@ViewInject(R.id.fit_listView1)
	private ListView mListView1;
	@ViewInject(R.id.fit_listView2)
	private ListView mListView2;
	@ViewInject(R.id.it_name)
	private TextView tname;
	/**
	 * mList1 and mList2 hold real image URLs from even and odd source indices. mList360_1 and
	 * mList360_2 split the 360 URLs the same way.
	 */
	private List<String> mList1;
	private List<String> mList2;
	private List<String> mList360_1;
	private List<String> mList360_2;
	private String exampleId;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInflater=LayoutInflater.from(this);
		// This is the comboId that FitmentCase puts in the Intent, and it is the only non-empty
		// field in the request.
		exampleId=getIntent().getStringExtra("exampleId");
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText(getIntent().getStringExtra("exampleName"));
		mList1=new ArrayList<String>();
		mList2=new ArrayList<String>();
		mList360_1=new ArrayList<String>();
		mList360_2=new ArrayList<String>();
		// The lists are created before getData, because handleMessage adds to them.
		getData();
		
		
	}
	
	private void getData() {
	       
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("exampleId", exampleId);
        params.addBodyParameter("style", "");
        params.addBodyParameter("houseType", "");
        params.addBodyParameter("architectId", "");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Constant.HTTP_HOME + Constant.HTTP_CASE_DETAIL,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	String result=responseInfo.result;
                    	LogUtils.d("result, "+responseInfo.result);
                    	Message msg=new Message();
                    	msg.obj=result;
                    	// The body is not parsed here. handleMessage does all the parsing and sets
                    	// the adapters.
                    	mHandler.sendMessage(msg);
                    }

                    // No message is sent on failure, so neither list gets an adapter and both stay
                    // empty.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }
	private MyHandler mHandler=new MyHandler(){
		public void handleMessage(Message msg) {
			try {
				String result=(String)msg.obj;
				JSONObject jo=new JSONObject(result);
				JSONArray ja=jo.getJSONArray("data");
				// Only the first element of data is used. An empty array skips the filling, and
				// both lists get adapters with no rows.
				if (ja.length()>0) {
					JSONObject firstCase=ja.getJSONObject(0);
					  
					// optJSONArray returns null when the key is missing. ja.length() then throws,
					// the catch below takes it, and no adapter is set.
					ja=firstCase.optJSONArray("realImgs");
	        		int length=ja.length();
	        		for (int i = 0; i < length; i++) {
	        			JSONObject jo1=ja.optJSONObject(i);
	        			// Example: five real images send indices 0, 2 and 4 to mList1 and indices
	        			// 1 and 3 to mList2, so row 1 of mList1 is source image 2.
	        			if (i%2==0) {
	        				mList1.add(jo1.optString("url"));
						}else{
							mList2.add(jo1.optString("url"));
	        			}
	        			
	        		}
	        		ja=firstCase.optJSONArray("generalView360urls");
	        		int length1=ja.length();
	        		// The same parity split puts source index 2k at row k of mList360_1, matching
	        		// row k of mList1.
	        		for (int i = 0; i < length1; i++) {
	        			JSONObject jo1=ja.optJSONObject(i);
	        			if (i%2==0) {
	        				mList360_1.add(jo1.optString("url"));
						}else{
							mList360_2.add(jo1.optString("url"));
	        			}
	        		}
				}
				// Adapters are set only after all four lists are filled.
				MyListAdapter adapter=new MyListAdapter();
				mListView1.setAdapter(adapter);
				MyListAdapter2 adapter2=new MyListAdapter2();
				mListView2.setAdapter(adapter2);
            } catch (Exception e) {
                    e.printStackTrace();
            }
		};
	};

	class MyListAdapter extends BaseAdapter{

		public int getCount() {
			return mList1.size();
		}

		public Object getItem(int position) {
			return mList1.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int index=position;
			ViewHolder holder;
			if (convertView==null) {
				convertView=mInflater.inflate(R.layout.fitment_details_list_right, null);
				holder=new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			BitmapUtils bitmapUtils=new BitmapUtils(mContext);
			bitmapUtils.display(holder.img, mList1.get(position));
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With five real images but only two 360 URLs, mList360_1 holds one entry, so
					// only the first row of this column opens anything. Taps on the other rows do
					// nothing.
					if (mList360_1.size()>index) {
						LogUtils.d("img, mlist1 "+mList360_1.get(index));
						// The same 360 URL is sent under both extras.
						startActivity(new Intent(mContext,ComboImageShow.class).putExtra("generalView360url", mList360_1.get(index)).putExtra("url", mList360_1.get(index)));
					}
				}
			});
			return convertView;
		}
		
	}
	
	class MyListAdapter2 extends BaseAdapter{

		public int getCount() {
			return mList2.size();
		}

		public Object getItem(int position) {
			return mList2.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2;
			final int index=position;
			if (convertView==null) {
				// Both adapters inflate the same row layout and bind the same view id. ViewHolder2
				// differs from ViewHolder only in its type.
				convertView=mInflater.inflate(R.layout.fitment_details_list_right, null);
				holder2=new ViewHolder2();
				ViewUtils.inject(holder2, convertView);
				convertView.setTag(holder2);
			}else{
				holder2=(ViewHolder2)convertView.getTag();
			}
			BitmapUtils bitmapUtils=new BitmapUtils(mContext);
			bitmapUtils.display(holder2.img, mList2.get(position));
			holder2.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mList360_2.size()>index) {
						startActivity(new Intent(mContext,ComboImageShow.class).putExtra("generalView360url", mList360_2.get(index)).putExtra("url", mList360_2.get(index)));
					}
				}
			});
			LogUtils.d("img-mlist2, "+mList2.get(position));
			return convertView;
		}
		
	}
	
	class ViewHolder{
		@ViewInject(R.id.fit_rg_img)
		ImageView img;
		
	}
	class ViewHolder2{
		@ViewInject(R.id.fit_rg_img)
		ImageView img;
	}
}
