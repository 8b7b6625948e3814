/*
 * Shows the images already saved for a project step and, when userType is "2", lets the user add
 * photos from the gallery or camera, crop them, upload them and commit the returned URLs to the
 * step. Intent extras give the project, step, title, user type and a JSON array of existing image
 * URLs, which getData turns into mList for the inner list. New photos come back through
 * onActivityResult, which sends gallery or camera results on to CropImageActivity and inserts each
 * cropped path just before the trailing add-icon cell. The upload click queues a job: its
 * background step runs getImagePath to upload the files in parallel, and its UI step parses each
 * response, posts the joined URLs, and on success moves them into mList and resets the picker.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.adapter.AbImageShowAdapter;
import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpPool;
import com.ab.net.AbHttpQueue;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.AbInnerListView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.project_contract_plan)
public class ContractProjectPlan extends MyBase {
	@ViewInject(R.id.fanhui)private ImageView fanhui;
	@ViewInject(R.id.it_name)private TextView tname;
	private String title;
	@ViewInject(R.id.con_up_state)private TextView con_up_state;
	@ViewInject(R.id.con_up_gridView1)private AbInnerListView mGridView;///无需上传---标准化
	@ViewInject(R.id.type2Linear)private LinearLayout type2Linear;//标准化
	@ViewInject(R.id.gridView1)private GridView mGridView1;//图片展示上传
	@ViewInject(R.id.upload)private TextView mUpload;
	@ViewInject(R.id.scrollView1)private ScrollView scrollView;
	private String userType;//用户类型
	/**
	 * Each map holds one image URL under the key "title"; this list backs MySimpleAdapter and only
	 * grows, from getData and after each successful commit.
	 */
	private List<Map<String, String>> mList=null;
	private MySimpleAdapter simpleAdapter;
	private String stepId;
	private String images;
	private LayoutInflater inflater;
	//图片展示
	private List<String> mPhotoList;
	private AbImageShowAdapter mImagePathAdapter;
	//***********以下与上传图片相关*********
	private View mAvatarView;
	/**
	 * These three request codes let onActivityResult tell crop, camera and gallery results apart.
	 */
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA= 3021;
	private LayoutInflater mInflater;
	private File PHOTO_DIR;
	private AlertDialog alertDialog;
	
	private File mCurrentPhotoFile;//照相机拍照得到的图片
	/**
	 * Grid position of the add-icon cell: 0 at start, raised by one for each cropped photo and
	 * reset to 0 after a successful commit, so a click at this position opens the chooser instead
	 * of selecting a photo.
	 */
	protected int camIndex;
	private AbHttpPool mAbHttpPool;
	// 服务端返回的图片地址
	protected String serviceFilePath;
	// 待上传文件列表，key为待传文件名
	protected HashMap<String, File> files;
	protected HashMap<String, String> params;
	private String projectId;
	private String mFileName;
	protected int selectIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInflater = getLayoutInflater();
		// The first entry is a drawable id for the add-icon, so the number of real photos is the
		// list size minus one.
		mPhotoList = new ArrayList<String>();
		params = new HashMap<String, String>();
		files = new HashMap<String, File>();
		// Restores the camera output file so a camera result can still be found after the activity
		// is recreated while the camera app runs.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
		}
		
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");		
		stepId = intent.getStringExtra("stepId");
		title = intent.getStringExtra("title");
		userType = intent.getStringExtra("userType");
		images = intent.getStringExtra("images");
		inflater = LayoutInflater.from(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE); 
		tname.setText(title);
		// Only user type "2" sees the upload button, the upload state text and the picker grid.
		if("2".equals(userType)){
			mUpload.setVisibility(View.VISIBLE);//上传按钮显示
			con_up_state.setVisibility(View.VISIBLE);//无限上传---标准化
			mGridView1.setVisibility(View.VISIBLE);
			type2Linear.setVisibility(View.VISIBLE);
		}
		
		mList=new ArrayList<Map<String,String>>();
		newPicList = new ArrayList<Map<String,String>>();
		getData();
		
		mGridView.setParentScrollView(scrollView);
		simpleAdapter = new MySimpleAdapter();
		mGridView.setAdapter(simpleAdapter);
		
		mPhotoList.add(String.valueOf(R.drawable.contract_icon_one));//初始化图片
		
		// 添加--图片上传	
		 TextView addBtn = (TextView)findViewById(R.id.upload);	
		 mImagePathAdapter= new AbImageShowAdapter(this, mPhotoList, 300, 300, getLayoutInflater());
		 mGridView1.setAdapter(mImagePathAdapter);
		 if(userType.equals("1")){	//无上传功能
			 mGridView1.setVisibility(View.GONE);
		 }
		// 照片的Dialog
		 mAvatarView = mInflater.inflate(R.layout.choose_avatar, null);
		 // PHOTO_DIR stays null when no storage path is available; doTakePhoto would then build
		 // the file without a parent directory.
		 String photo_dir = AbFileUtil.getDefaultImageDownPathDir();
		   if (AbStrUtil.isEmpty(photo_dir)) {
				showToast("存储卡不存在");
			} else {
				PHOTO_DIR = new File(photo_dir);
			}
		   Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
		   Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		   Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
		   albumButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				try{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					showToast("没有找到照片");
				}
				
			}});
			cancelButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}});
			camButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					doPickPhotoAction();
				}});
			
			// Clicking a photo cell moves the selection highlight to it; clicking the add-icon
			// cell opens the album/camera chooser.
			mGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectIndex = position;
					//其它
					if(selectIndex != camIndex){
						// Clears the highlight on every visible cell before marking the clicked
						// one, so only one cell shows as selected.
						for(int i =0;i<mImagePathAdapter.getCount();i++){
							AbImageShowAdapter.ViewHolder mViewHolder =	(AbImageShowAdapter.ViewHolder) mGridView1.getChildAt(i).getTag();
							if(mViewHolder != null){
								mViewHolder.mImageView2.setBackgroundDrawable(null);
							}
						}
						AbImageShowAdapter.ViewHolder mViewHolder =	(AbImageShowAdapter.ViewHolder) view.getTag();
						mViewHolder.mImageView2.setBackgroundResource(R.drawable.photo_select);
					}
					//最后一个
					else{	
						// The dialog is built on first use and reused, since mAvatarView can be
						// attached to only one dialog.
						if(alertDialog == null){
							alertDialog = new AlertDialog.Builder(ContractProjectPlan.this).setView(mAvatarView).create();
						}
						alertDialog.show();
					}
				}
			});
			
		mAbHttpPool = AbHttpPool.getInstance();
		addBtn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("resource")
			@Override
			public void onClick(View v) {
				
				HashMap<String, String> params = new HashMap<String, String>();
				// The field maps are cleared here; the local params declared above shadows the
				// field inside this listener.
				ContractProjectPlan.this.params.clear();
				files.clear();
				
				// Size 2 or more means at least one photo sits in front of the add-icon.
				if (mPhotoList.size() >= 2) {

					String[] ss = { "payPic1Url", "payPic2Url", "payPic3Url"};
					newPicList.clear();
					Map<String, String> map = new HashMap<String, String>();
					showToast("正在上传，请稍候...");
					AbHttpItem item = new AbHttpItem();
					item.callback = new AbHttpCallback() {
						String[] images_;

						@Override
						public void get() {
							// Waits, on the queue's worker, for every upload to end before any response is parsed.
							images_ = getImagePath();
						}

						@Override
						public void update() {
							// Joins the URL from each response whose status is "0" into one
							// comma-separated string; a blank or unparsable response is skipped.
							String images = "";
							for (int i = 0; i < images_.length; i++) {
								try {

									String responseStr = images_[i];
									LogUtils.d("上传结果， "+responseStr);
									if(!StringUtils.isBlank(responseStr)){
										JSONObject initJs = new JSONObject(responseStr);

										if (initJs.getString("status").equals("0")) {

											serviceFilePath = initJs
													.getJSONObject("o")
													.getString("url");
											System.out.println(serviceFilePath);									
											// With three photos, mPhotoList has size 4, so indexes
											// 0 and 1 get a trailing comma and index 2 does not,
											// giving "u0,u1,u2"; the i < 5 limit keeps the sixth
											// URL without a comma.
											if (i < mPhotoList.size() - 2 && i < 5) {
												serviceFilePath += ",";										
												map.put("title", serviceFilePath);

											}
											images += serviceFilePath;
											System.out.println("图片路径：\n" + images );
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							// The commit request is sent only when at least one upload returned a
							// URL.
							if (!StringUtils.isBlank(images)){
								final String imagesTemp = images;
								HttpUtils httpUtils = new HttpUtils();
								RequestParams params1 = new RequestParams();
								params1.addBodyParameter("projectId", projectId);
								params1.addBodyParameter("images", images);
								params1.addBodyParameter("stepId", stepId);
								httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_STEP_COMMIT_PHOTO, params1, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException error,
											String msg) {
										showToast("网络不给力，请稍后再试...");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										String json = responseInfo.result;
										LogUtils.d("提交资料，===="+json);
										JSONObject jo;
										try {
											jo = new JSONObject(json);
											String result = jo.optString("status");
											// On status "0" the committed URLs are split back out,
											// appended to mList for the inner list, and the picker
											// is reset to only the add-icon with camIndex back at
											// 0.
											if(result.equals("0")){
												showToast("上传图片成功");
												String[] strs = imagesTemp.split(",");
												for (String str: strs){
													Map<String,String> m = new HashMap<String, String>();
													m.put("title", str);
													newPicList.add(m);
												}
										
												mPhotoList.clear();//刷新页面
												mPhotoList.add(String.valueOf(R.drawable.contract_icon_one));
												mList.addAll(newPicList);
												camIndex = 0;
												mImagePathAdapter.notifyDataSetChanged();
												simpleAdapter.notifyDataSetChanged();
											}
									
										} catch (JSONException e) {
											e.printStackTrace();
										}
								
									}
								});
							}
						}
					};
					// The queue calls get() off the UI thread and then update(), so the blocking
					// uploads finish before any response is parsed.
					AbHttpQueue.getInstance().download(item);
					return;
					
				}

				showToast("请先选择要上传的图片");

			}
		});	
	}
	//*******************以下为图片上传**************	
	
	private void doPickPhotoAction(){
		// The camera writes its photo to external storage, so it is only launched when storage is
		// mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			doTakePhoto();
		}
		else
		{
			showToast("没有可用的存储卡");
		}
	}
 
   /**
   * 拍照获取图片
   */
    protected void doTakePhoto() {
            try {
            	// Launch camera to take photo
	      		 mFileName = System.currentTimeMillis() + ".jpg";
                // The file name comes from the current time in milliseconds, so each shot gets a
                // new file in PHOTO_DIR.
                mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                // EXTRA_OUTPUT makes the camera write the full image to this file, which
                // onActivityResult then reads by path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                startActivityForResult(intent, CAMERA_WITH_DATA);
            } catch (Exception e) {
                    showToast("未找到系统相机程序");
            }
    }

	private List<Map<String,String>> newPicList;
	/**
	 * 从相册得到的url转换为SD卡中图片路径
	 */
	public String getPath(Uri uri){
		// Resolves a content URI to a file path through the MediaStore DATA column; a URI with no
		// authority yields null, which the caller reports as a missing file.
		if(!AbStrUtil.isEmpty(uri.getAuthority())){
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor  cursor = managedQuery(uri, projection, null,null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	/**
	 * 接收裁剪图片后的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		String currentFilePath = null;
		// A cancelled or failed result from any of the three screens is ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			//从相册图库返回
			Uri uri = mIntent.getData();					
			currentFilePath = getPath(uri);	
			LogUtils.d(currentFilePath);
			if(!AbStrUtil.isEmpty(currentFilePath)){
				Intent intent1=new Intent(this,CropImageActivity.class);
				intent1.putExtra("PATH",currentFilePath);
				startActivityForResult(intent1, CAMERA_CROP_DATA);
			}
			else
			{
				showToast("未在存储卡中找到这个文件");
			}
			break;
		case CAMERA_WITH_DATA:
			//从照相返回
			currentFilePath = mCurrentPhotoFile.getPath();

			// Camera results take the path saved in mCurrentPhotoFile rather than data from the
			// returned intent.
			Intent intent=new Intent(this,CropImageActivity.class);
			intent.putExtra("PATH",currentFilePath);
			startActivityForResult(intent, CAMERA_CROP_DATA);
			break;
		case CAMERA_CROP_DATA:
			//返回截切的图
			String path = mIntent.getStringExtra("PATH");

			LogUtils.d("裁剪后得到的图片的路径是 = " + path);
			// Inserting at count minus one keeps the add-icon last; for example, with only the
			// icon present the new path goes to index 0 and the icon moves to index 1.
			mImagePathAdapter.addItem(mImagePathAdapter.getCount()-1,path);//在集合中加入url地址
			// Moves the add-icon position along with the inserted cell so clicks keep opening the
			// chooser.
			camIndex++;
			AbViewUtil.setAbsListViewHeight(mGridView1, 3, 25);
			break;				
		default:
			break;
		}
	}
	//************************end图片上传**********************

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so a camera result can still find its output file.
		outState.putSerializable("photoFile", mCurrentPhotoFile);
	}
	
	class ViewHolder{
		@ViewInject(R.id.con_up_img2)ImageView img;
	}
	
	class MySimpleAdapter extends BaseAdapter{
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
			// A new view is inflated for each row, and convertView is not reused.
			final View view = inflater.inflate(R.layout.project_constract_plan_grid, null);	
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			// BitmapUtils loads the URL stored under "title" into the row's image.
			bitmapUtils.display(holder.img, mList.get(position).get("title"));
			return view;
		}
	}

	private void getData() {
		
		try {
			
			// Parses the images extra as a JSON array of objects with a "url" field; any exception
			// stops the loop, leaving the entries added so far.
			JSONArray ja = new JSONArray(images);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				Map<String,String> map=new HashMap<String, String>();
				map.put("title", jo.getString("url"));			
				mList.add(map);
				LogUtils.d("sss---》"+mList);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/*
	 * 根据真实路径读取文件
	 */
	private String[] getImagePath() {
			// at most 6 images are uploaded
			int lengthAll=  Math.min(mPhotoList.size()-1, 6);
			// One result slot per photo, excluding the add-icon, capped at 6; for example, four
			// list entries give three uploads.
			final String[] images_=new String[lengthAll];
			// A pool with one thread per photo runs all uploads at the same time.
			ExecutorService pool = Executors.newFixedThreadPool(lengthAll);			
			Map<String,String> result = new HashMap<String, String>();
			UploadImgTask[] tasks=new UploadImgTask[lengthAll];
			    
				// Each task gets its own map holding a single file, keyed by the file name.
				for (int i = 0; i < mPhotoList.size() - 1 && i < 6; i++) {
					String path = mPhotoList.get(i);
					HashMap<String, File> files = new HashMap<String, File>();
					File file = new File(path);					
					files.put(file.getName(), file);
					LogUtils.d("files === "+files);
					try{
					UploadImgTask task = new UploadImgTask(files,Constant.HTTP_HOME + Constant.HTTP_UPLOAD_IMG);
					tasks[i]=task;
					}catch(Exception e){
						System.out.println("？？？？"+serviceFilePath);
						e.printStackTrace();
					}
			}
				LogUtils.d("tasks === " + Arrays.toString(tasks));
				Future[] futures = new Future[tasks.length];
				for(int i = 0; i < tasks.length; i++){
					futures[i] = pool.submit(tasks[i]);
					
				}
				// shutdown lets the submitted tasks finish but refuses new ones, so the pool ends
				// once every upload returns.
				pool.shutdown();
				for(int i = 0; i < futures.length; i++){
					try {
						// Blocks until each upload ends; an interrupted or failed task leaves its
						// slot null, which update() skips as blank.
						images_[i] = (String) futures[i].get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}

		
		return images_;
	}
	
}
