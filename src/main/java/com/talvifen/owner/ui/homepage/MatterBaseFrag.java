/*
 * Builds a repair report from a chosen service type, a typed description, an address picked on
 * another screen and up to three photos, then submits it as one order. Each photo is shown as a
 * tile in mPhotoLayout and kept in two lists: mPhotosTemp follows the tile order, and mPhotos
 * holds the files to upload and attach. On commit, every file in mPhotos is uploaded, and each
 * completed upload raises counts; when counts reaches mPhotos.size(), SubmitMainContentTask posts
 * the order and then links each file to the generated order id. All launched screens report back
 * through onActivityResult, which dispatches on the request code. inflater, mPhotoLayout,
 * mRemarks, mWidth, mHeight, tvpostaddress, context and both lists are never assigned in this
 * class, so they must be set before any listener fires.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvifen.image.selector.ImageSelectorActivity;
import com.talvifen.image.upload.ImageUploader;
import com.talvifen.image.upload.ImageUploaderTask;
import com.talvifen.model.OFile;
import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.owner.ui.property.MaintainSubmitResultActivity;
import com.talvifen.util.FileTool;
import com.talvifen.util.ImageUtil;
import com.talvifen.util.Log;
import com.talvifen.util.OConstants;
import com.talvifen.util.ObjectUtils;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.SyncMessageDistribution;
import com.talvifen.view.ActionSheetDialog;
import com.velmetec.xjwyowner.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MatterBaseFrag extends BaseFrag implements
		SyncMessageDistribution.OnSyncMessageReceivedListener {
	/**
	 * Request codes that onActivityResult compares against; they must stay distinct from each
	 * other and from MAINTAIN_APPOINT_REQUEST.
	 */
	public final int CHOOSE_PHOTO = 0x104;
	public final int TAKE_PHOTO = 0x103;
	public final int DELETE_PHOTO = 0x105;
	public final int EDIT_PHOTO = 0x110;
	public final int CHOOSE_ROADACCESS = 0x102;
	public final int DEFAULT_FILE_WIDTH = 72;
	public final int DEFAULT_FILE_HEIGHT = 72;
	public static final int MAINTAIN_APPOINT_REQUEST = 0x109;
	
	/**
	 * Cap on photo tiles: the add button is hidden once mCurrentImageCount reaches it, and the
	 * gallery picker is asked only for the slots left.
	 */
	public final int MAX_IMAGE_COUNT = 3;

	/**
	 * Raised by one for each drawn tile and reset to mPhotosTemp.size() after a deletion.
	 */
	public int mCurrentImageCount = 0;

	/**
	 * Output file that photo() hands to the camera and cameraCallback later reads back.
	 */
	public java.io.File mPhotoFile;
	/**
	 * Shared uploader whose task list deleteCallback indexes in step with the tiles.
	 */
	private ImageUploader mUploader;
	/**
	 * Files to upload and attach on submit; a file is added only while it is also in mPhotosTemp.
	 */
	public List<OFile> mPhotos;
	/**
	 * One entry per tile in mPhotoLayout, in the same order, so one index removes both the entry
	 * and its view.
	 */
	public List<OFile> mPhotosTemp;
	public EditText mRemarks;

	/**
	 * These five fields are filled together from the chosen RoadAccess and sent as order fields;
	 * an empty mRoadAccess blocks submission.
	 */
	public  String mBuildingId=null;// 待读取到报修活动的值
	public  String mProjectId= null;
	public  String mRoadAccess = null;
	public  String contactName = null;
	public  TextView tvpostaddress = null;
    public  Button commitButton = null;
	
    public  String contactTel = null;
	public  LayoutInflater inflater = null;
	/**
	 * Used both as the decode size and as the tile layout size; both are unboxed, so a null here
	 * throws a NullPointerException when a tile is drawn.
	 */
	public  Integer mWidth = null;
	public  Integer mHeight = null;
	public  ImageView ivAddPic = null;

	
	/**
	 * 当前层次模块用到的控件定义
	 */
	public  LinearLayout mPhotoLayout = null;
	public  LinearLayout llpostaddress = null;
	public  Context context;
	
	
	
    //委托报修用到的参数
	public    String serviceType =null;
	

    /**
     * Takes the uploader singleton at construction, so every upload and task lookup in this
     * fragment goes through the same instance.
     */
    public  MatterBaseFrag() {
		mUploader = ImageUploader.getInstance();
	}
    
    /**
     * resultCode is never checked; each branch guards itself instead, the gallery branch by
     * needing non-null data and the camera branch by needing the photo file to exist.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult requestCode" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO)// 拍照
		{
			cameraCallback();
		}
		else if (requestCode == CHOOSE_PHOTO)// 选择图片
		{
			if (data != null)
			{
				imageSelectorCallback(data);
			}
		} 
		else if (requestCode == DELETE_PHOTO)// 删除图片
		{
			deleteCallback(data);
		}
		else if (requestCode == CHOOSE_ROADACCESS)// 用户门禁
		{
            // The RoadAccess extra must be present and non-null; its five values are copied
            // together so the address, contact and ids sent later always come from one selection.
            if ((data != null) && data.hasExtra("RoadAccess"))
           {
              RoadAccess roadAccess= (RoadAccess)data.getSerializableExtra("RoadAccess");
              if (ObjectUtils.isNotNull(roadAccess))
 		     {
            	  mProjectId = roadAccess.getProjectId();
 				  mBuildingId =roadAccess.getBuildingId();
            	  mRoadAccess=roadAccess.getAddress(); 
            	  contactName=roadAccess.getContactName(); 
            	  contactTel=roadAccess.getContactTel(); 
                  tvpostaddress.setText(mRoadAccess);
 		     }
          }
      }
		else if (MAINTAIN_APPOINT_REQUEST==requestCode)
		{
			//报修预约成功设置成功标志，将界面关闭
			getActivity().setResult(Activity.RESULT_OK);
			// Reached when the result screen opened after a successful submit returns, so the host
			// closes with RESULT_OK.
			getActivity().finish();
		}
	}

	/**
	 * Sync messages are received but ignored.
	 */
	@Override
	public void handleMessage(int what, String message, Object data) {
	}
	
	/**
	 * Each call creates a new target path and passes its file URI as EXTRA_OUTPUT, so the camera
	 * writes the full image to mPhotoFile for cameraCallback to read.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		mPhotoFile = new java.io.File(PublicFunction.getPictureSDPath());
		Uri imageUri = Uri.fromFile(mPhotoFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
	}
	
	/**
	 * The listener updates the tapped tile through the image's tags. On the commit path imageView
	 * is null, so only the null branches run: a failure closes the dialog and shows a toast, and a
	 * completion still raises counts.
	 */
	public void uploadFile(final String fileId, final String filePath,
			final String fileName, final ImageView imageView) {
		mUploader.uploadFile(fileId, filePath, fileName, imageView,
				new ImageUploader.ImageUpLoadingListener() {
					@Override
					public void onUpLoadingStarted(View view) {
						if (view != null) {
							int tag = (Integer) view.getTag();
							Log.i("onUpLoadingStarted tag:" + tag);

							// item view stored on the image under key base + index
							View v = (View) view.getTag(2130968762 + tag);

							// Started state: the spinner shows over the image and the retry label
							// is hidden.
							ImageView full_image = (ImageView) v
									.findViewById(R.id.full_image);
							TextView progress_text = (TextView) v
									.findViewById(R.id.progress_text);
							ProgressBar progress = (ProgressBar) v
									.findViewById(R.id.progress);
							TextView retry = (TextView) v
									.findViewById(R.id.retry);

							progress_text.setVisibility(View.GONE);
							progress.setVisibility(View.VISIBLE);
							full_image.setVisibility(View.VISIBLE);
							retry.setVisibility(View.GONE);
							
							// While uploading, a tap opens the browser at this tile's position
							// with deletion allowed; removals come back as DELETE_PHOTO.
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									OFile ofile = (OFile) v.getTag();
									int position = mPhotosTemp.indexOf(ofile);

									Intent intent = new Intent(context,
											ImageBrowserActivity.class);
									intent.putExtra("mCanDelete", true);
									intent.putExtra("position", position);
									intent.putExtra("photos",
											(Serializable) mPhotosTemp);
									startActivityForResult(intent, DELETE_PHOTO);
								}
							});
						}
					}

					@Override
					public void onUpLoadingFailed(View view) {
						if (view != null) {
							// The failed state shows only the retry label, and a tap restarts the
							// same upload with the same arguments.
							int tag = (Integer) view.getTag();
							Log.i("onUpLoadingFailed tag:" + tag);
							View v = (View) view.getTag(2130968762 + tag);
							ImageView full_image = (ImageView) v
									.findViewById(R.id.full_image);
							TextView progress_text = (TextView) v
									.findViewById(R.id.progress_text);
							ProgressBar progress = (ProgressBar) v
									.findViewById(R.id.progress);
							TextView retry = (TextView) v
									.findViewById(R.id.retry);

							progress_text.setVisibility(View.GONE);
							progress.setVisibility(View.GONE);
							full_image.setVisibility(View.GONE);
							retry.setVisibility(View.VISIBLE);
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									uploadFile(fileId, filePath, fileName,
											imageView);
								}
							});
						} else {
							// A null view means an upload started by commit failed; counts is not
							// raised, so the order is not posted for this attempt.
							if (isLoadingDialogShow()) {
								dismissLoadingDialog();
							}
							showCustomToast(R.string.submit_fail);
						}
					}

					@Override
					public void onUpLoadingComplete(View view) {
						if (view != null) {
							int tag = (Integer) view.getTag();
							Log.i("onUpLoadingComplete tag:" + tag);

							View v = (View) view.getTag(2130968762 + tag);
							ImageView full_image = (ImageView) v
									.findViewById(R.id.full_image);
							TextView progress_text = (TextView) v
									.findViewById(R.id.progress_text);
							ProgressBar progress = (ProgressBar) v
									.findViewById(R.id.progress);
							TextView retry = (TextView) v
									.findViewById(R.id.retry);

							// Completed state shows the image with no progress or retry, and a tap
							// browses or deletes again.
							progress_text.setVisibility(View.GONE);
							progress.setVisibility(View.GONE);
							full_image.setVisibility(View.VISIBLE);
							retry.setVisibility(View.GONE);
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									OFile ofile = (OFile) v.getTag();
									int position = mPhotosTemp.indexOf(ofile);

									Intent intent = new Intent(context,
											ImageBrowserActivity.class);
									intent.putExtra("mCanDelete", true);
									intent.putExtra("position", position);
									intent.putExtra("photos",
											(Serializable) mPhotosTemp);
									startActivityForResult(intent, DELETE_PHOTO);
								}
							});

							// Makes sure a finished tile's file is queued in mPhotos if it is
							// still on screen.
							OFile ofile = (OFile) v.getTag();
							if (!mPhotos.contains(ofile)) {
								if (mPhotosTemp.contains(ofile)) {
									mPhotos.add(ofile);
								}
							}
						} else {
							Log.i("onUpLoadingComplete view == null:");
						}
						// counts is reset to 0 by the commit listener; with three photos, the
						// submit task starts on the third completion.
						counts++;
						if (counts == mPhotos.size()) {
							SubmitMainContentTask task = new SubmitMainContentTask();
							task.execute();
						}
					}

					@Override
					public void onProgressUpdate(View view, long current,
							long total) {
						// Progress is only logged and never drawn on the tile.
						Log.i("current:" + current + "---" + "total:" + total);
						if (view != null) {
							int tag = (Integer) view.getTag();
							Log.i("onProgressUpdate tag:" + tag);
							Log.i("mPhotoLayout.getChildCount():"
									+ mPhotoLayout.getChildCount());
						}
					}
				});
	}
	
	/**
	 * Commit handler: validates first, then either uploads the photos, which triggers the submit
	 * later, or submits at once.
	 */
	class commitButtonOnClickListen implements View.OnClickListener
	{
	    //按钮监听	
		@Override
		public void onClick(View arg0) 
		{
			Boolean result= submitParameterCheck();
			if  (result)
			{
				// The file name is the text after the last '/', e.g. "/dir/a.jpg" gives "a.jpg";
				// with no '/', lastIndexOf gives -1, so the whole path is kept.
				if (ObjectUtils.isNotEmpty(mPhotos))
				{
					showLoadingDialog(getString(R.string.upload_maintain_content));
					counts = 0;
					for (int i = 0; i < mPhotos.size(); i++) {
						OFile ofile = mPhotos.get(i);
						Log.i("图片路径", "FileId: "+ofile.getFileId()+"filePath: "+ofile.getFilePath());
						String fileName = "";
						if (!PublicFunction.isStringNullOrEmpty(ofile.getFilePath())) {
							fileName = ofile.getFilePath().substring(
									ofile.getFilePath().lastIndexOf("/") + 1);
						}
						uploadFile(ofile.getFileId(), ofile.getFilePath(),
								fileName, null);
					}
			    }
				else
				{
					// With no photos, no upload callback would ever raise counts, so the order is
					// posted directly.
					SubmitMainContentTask task = new SubmitMainContentTask();
					task.execute();
				}
			}
		}
	}
	//检查参数
	private Boolean submitParameterCheck()
	{
		// Checks run in order (service type, description, address); only the first failure shows a
		// toast, and the result is false.
		Boolean result=true;
		if (ObjectUtils.isNull(serviceType) )
		{
			showCustomToast("请选择服务项目");
			result= false;
		}
	   else if (ObjectUtils.isEmpty(mRemarks.getText().toString()) )
		{
			showCustomToast("请填写描述信息");
			result= false;
		}
	   else if (ObjectUtils.isEmpty(mRoadAccess) )
       {
    	  showCustomToast("请选择路址");
          result= false;
       }
		return  result;		
	}
	
	/**
	 * Posts the order and then links the photos. remarksStr is read on the UI thread in
	 * onPreExecute, and mAttachFailed records any failed link without blocking success.
	 */
	public class SubmitMainContentTask extends AsyncTask<Void, Void, Integer> {
		 String remarksStr = "";
		 boolean mAttachFailed;
		@Override
		protected Integer doInBackground(Void... params) 
		{
			int result=0;
			String url ="http://api.example/qpi/rest/crmFeedBackInfo/uploadPostOrder";
			ParseTool tool = new ParseTool();
			Map<String,String> valuePair = new HashMap<String, String>();
			// The order id is generated here and used both in the order and for each attachment
			// link, which ties the files to this order.
			String orderId=PublicFunction.getRandomUUID();
			// The user id comes from preferences, with "" as the fallback.
			String userid=PublicFunction.getPrefString("userId", "");
			
			valuePair.put("userId",userid);
			valuePair.put("serviceId","-2");
			valuePair.put("orderId", orderId);
			valuePair.put("remarks", remarksStr);
			valuePair.put("address",mRoadAccess); 
			valuePair.put("linkTel", contactTel); 
			valuePair.put("linkName",contactName); 
			valuePair.put("buildingId", mBuildingId);
			valuePair.put("projectId", mProjectId);
			valuePair.put("serviceType",serviceType); 
			valuePair.put("postType","报事报修");
			
			Log.i("url:"+url+"?userId="+valuePair.get("userId")+"&serviceId="+valuePair.get("serviceId")+"&orderId="+valuePair.get("orderId")+"&address="+valuePair.get("address")
					+"&linkTel="+valuePair.get("linkTel")+"&linkName="+valuePair.get("linkName")+"&serviceType="+valuePair.get("serviceType")
					+"&postType="+valuePair.get("postType")+"&remarks="+valuePair.get("remarks"));
			try 
			{
				InputStream inputStream;
				inputStream = tool.getUrlDataOfPost(url,valuePair,-1);
				// A null stream leaves result at 0, which onPostExecute treats as failure.
				if (ObjectUtils.isNotNull(inputStream))
				{
					String jsonData = tool.InputStreamTOString(inputStream);
					System.out.println("inputStream data=" + jsonData);
					result= praseExecuteResult(jsonData);
					if(result==1){
						// Each queued file is linked by its fileId and createDate; a failed link
						// sets the flag and the loop goes on with the rest.
						for (int i = 0; i < mPhotos.size(); i++) {
							OFile ofile = mPhotos.get(i);
							FileTool fileTool= new FileTool(context, MatterBaseFrag.this);
							boolean uploadInfo = fileTool.uploadAttachmentInfo(ofile.getFileId(), "1", orderId, ofile.getCreateDate(), "0");
							Log.i("uploadInfo:"+uploadInfo);
							if (!uploadInfo) {
								mAttachFailed = true;
							}
						}
				     }
				}
				
			} catch (ClientProtocolException e) {
				// Any caught network or URI error gives 0, so the user sees the submit-failed
				// toast.
				e.printStackTrace();
				result=0;
			} catch (IOException e) {
				e.printStackTrace();
				result=0;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result=0;
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The description is read here rather than in doInBackground because views must be
			// touched on the UI thread.
			remarksStr =  mRemarks.getText().toString();
			showLoadingDialog(getString(R.string.upload_maintain_content));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow())
			{
				dismissLoadingDialog();
			}
			// Only 1 counts as success; the result screen opened here returns as
			// MAINTAIN_APPOINT_REQUEST, and that return closes this screen.
			if (result==1)
			{
				if (mAttachFailed) {
					showCustomToast("图片关联失败");
				}
				Intent intent = new Intent(context, MaintainSubmitResultActivity.class);
				intent.putExtra("come_from", 3);
				startActivityForResult(intent, MAINTAIN_APPOINT_REQUEST);
			}
			else
			{
				showCustomToast(R.string.submit_fail);
			}
		}
	}
	
	/**
	 * Both "result" and "orderId" must be present, or a JSONException yields 0; e.g.
	 * {"result":"1","orderId":"x"} gives 1, and an empty result string gives 0.
	 */
	private Integer praseExecuteResult(String json)
	{
		Integer result=0;
	    if (ObjectUtils.isEmpty(json))
	    {
	    	return 0;
	    }
		try
		{
			JSONObject jsb = new JSONObject(json);
			String sresult=jsb.getString("result");
			String orderId=jsb.getString("orderId");
			System.out.println("praseExecuteResult sresult="+sresult);
			System.out.println("praseExecuteResult orderId="+orderId);
			if (ObjectUtils.isNotEmpty(sresult))
			{
			 
			  result =Integer.valueOf(sresult);
			}
			
		} 
		catch (JSONException e)
		{
			result=0;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Walks every tile, tags its image with the index and its item view under the same key scheme
	 * drawBitmap uses, and uploads with that image so the tile shows progress.
	 */
	public  class OThread extends Thread {
		private boolean flag = true;

		@Override
		public void run() {
			try {
				for (int i = 0; i < mPhotoLayout.getChildCount(); i++) {
					View view = mPhotoLayout.getChildAt(i);

					ImageView full_image = (ImageView) view
							.findViewById(R.id.full_image);
					full_image.setTag(i);
					full_image.setTag(2130968762 + i, view);

					OFile ofile = (OFile) view.getTag();

					String fileName = "";
					if (!PublicFunction.isStringNullOrEmpty(ofile.getFilePath())) {
						fileName = ofile.getFilePath().substring(
								ofile.getFilePath().lastIndexOf("/") + 1);
					}

					uploadFile(ofile.getFileId(), ofile.getFilePath(),
							fileName, full_image);

					// The flag is checked only after each upload has started, so stopThread takes
					// effect after the current tile.
					if (!flag) {
						break;
					}
				}
			} catch (Exception e) {
				// cleanup is done in finally
			} finally {
				Log.i("mUploadThread finally");
				// Clears the shared reference when the walk ends, whether normally or by
				// exception.
				if (mUploadThread != null) {
					synchronized (mUploadThread) {
						mUploadThread = null;
					}

				}
			}

		}

		public void stopThread() {
			flag = false;
		}
	}

	/**
	 * Recursively removes the photo directory, if it exists.
	 */
	private void clearDir() {
		java.io.File file = new java.io.File(OConstants.PHOTO_DIR);
		if (file != null && file.exists()) {
			PublicFunction.deleteDir(file);
		}
	}
	

	/**
	 * Empties both lists, stops and drops every uploader task, and then finishes the host
	 * activity.
	 */
	private void exit() {
		Log.i("exit");
		if (mPhotos != null) {
			mPhotos.clear();
		}

		if (mPhotosTemp != null) {
			mPhotosTemp.clear();
		}
		List<ImageUploaderTask> tasks = mUploader.getTasks();

		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				ImageUploaderTask task = tasks.get(i);
				task.stop();
			}
			tasks.clear();
		}

		getActivity().finish();
	}
	public int counts;
	/**
	 * Set by the add-button click; the photo callbacks toggle its visibility, so they rely on that
	 * click having happened first.
	 */
	private View mIvAdd;
	private OThread mUploadThread;
	/**
	 * Each picked image is compressed into a new file and tiled from that copy, then the add
	 * button is shown or hidden by the count.
	 */
	private void imageSelectorCallback(Intent data) {
		@SuppressWarnings("unchecked")
		List<String> iamges = (List<String>) data
				.getSerializableExtra("photos");
		for (int i = 0; i < iamges.size(); i++) {

			String picturePath = iamges.get(i);
			String targetPath = PublicFunction.getPictureSDPath();
			ImageUtil.compressImageToFile(picturePath, targetPath);
			drawBitmap(targetPath);
		}

		if (mCurrentImageCount >= MAX_IMAGE_COUNT) {
			mIvAdd.setVisibility(View.GONE);
		} else {
			mIvAdd.setVisibility(View.VISIBLE);
		}
	}

	private void cameraCallback() {
		// 拍照
		if (mPhotoFile != null && mPhotoFile.exists()) {
			String path = mPhotoFile.getPath();
			// A tile is drawn only if saving succeeds, but the add button's visibility is updated
			// in either case.
			boolean result = PublicFunction.saveFile(path);
			if (result) {
				drawBitmap(path);
			}
			if (mCurrentImageCount >= MAX_IMAGE_COUNT) {
				mIvAdd.setVisibility(View.GONE);
			} else {
				mIvAdd.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Each returned file is dropped from mPhotos, and then, at its mPhotosTemp index, from
	 * mPhotosTemp, from the layout and from the uploader's tasks; this relies on all three sharing
	 * one order. E.g. deleting the second of three removes index 1 from each.
	 */
	private void deleteCallback(Intent data) {
		@SuppressWarnings("unchecked")
		List<OFile> photos = (List<OFile>) data
				.getSerializableExtra("photos");
		for (int i = 0; i < photos.size(); i++) {
			OFile ofile = photos.get(i);
			if (mPhotos.contains(ofile)) {
				mPhotos.remove(ofile);
			}

			int index = mPhotosTemp.indexOf(ofile);
			if (index != -1) {
				mPhotosTemp.remove(index);

				mPhotoLayout.removeViewAt(index);

				List<ImageUploaderTask> tasks = mUploader.getTasks();
				if (tasks != null && index < tasks.size()) {
					ImageUploaderTask task = tasks.get(index);
					task.stop();
					tasks.remove(index);
				}

			}
		}

		// The count is recomputed from the list rather than decremented, so it matches the tiles
		// that are left.
		mCurrentImageCount = mPhotosTemp.size();

		if (mCurrentImageCount >= MAX_IMAGE_COUNT) {
			mIvAdd.setVisibility(View.GONE);
		} else {
			mIvAdd.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Wraps the path in a new OFile with a random id, type 1 and a timestamp, then adds a tile for
	 * it. If decoding returns null, nothing is added and the count is unchanged.
	 */
	private void drawBitmap(String picturePath) {
		final OFile ofile = new OFile();
		ofile.setFilePath(picturePath);
		ofile.setFileId(PublicFunction.getRandomUUID());
		ofile.setType(1);
		ofile.setCreateDate(PublicFunction.milMillis2String(
				System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

		if (!mPhotosTemp.contains(ofile)) {
			Bitmap bm = ImageUtil.compressImageFromFile(picturePath, mWidth,
					mHeight);
			if (bm != null) {
				View view = inflater.inflate(R.layout.image_upload_item, null);
				ImageView full_image = (ImageView) view
						.findViewById(R.id.full_image);
				TextView progress_text = (TextView) view
						.findViewById(R.id.progress_text);
				ProgressBar progress = (ProgressBar) view
						.findViewById(R.id.progress);
				TextView retry = (TextView) view.findViewById(R.id.retry);

				full_image.setVisibility(View.VISIBLE);
				progress_text.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				retry.setVisibility(View.GONE);

				// The tile index is the child count before addView, e.g. 0 for the first tile; the
				// item view is stored under the same key base plus that index, which the upload
				// listeners read back.
				full_image.setTag(mPhotoLayout.getChildCount());
				full_image.setTag(2130968762 + mPhotoLayout.getChildCount(),
						view);

				full_image.setScaleType(ImageView.ScaleType.FIT_XY);
				full_image.setImageBitmap(bm);

				// Each tile is sized mWidth by mHeight, with margins of 10 above and below and 5
				// on the right.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						mWidth, mHeight);
				params.topMargin = 10;
				params.bottomMargin = 10;
				params.rightMargin = 5;

				view.setLayoutParams(params);
				view.setTag(ofile);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OFile ofile = (OFile) v.getTag();
						int position = mPhotosTemp.indexOf(ofile);

						Intent intent = new Intent(getActivity(),
								ImageBrowserActivity.class);
						intent.putExtra("mCanDelete", true);
						intent.putExtra("position", position);
						intent.putExtra("photos", (Serializable) mPhotosTemp);
						startActivityForResult(intent, DELETE_PHOTO);
						getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
					}
				});
				mPhotoLayout.addView(view);

				// Appended after addView so that the list index and the child index stay equal.
				mPhotosTemp.add(ofile);
				mCurrentImageCount++;

				String fileName = "";
				if (!PublicFunction.isStringNullOrEmpty(ofile.getFilePath())) {
					fileName = ofile.getFilePath().substring(
							ofile.getFilePath().lastIndexOf("/") + 1);
				}

				// New files are queued for upload straight away, so a commit uploads every visible
				// photo.
				if (!mPhotos.contains(ofile)) {
					if (mPhotosTemp.contains(ofile)) {
						mPhotos.add(ofile);
					}

				}
			}
		}
	}



	/**
	 * Opens the owner's authorized-address list; the pick returns under CHOOSE_ROADACCESS.
	 */
	class llpostaddressOnClickListener implements View.OnClickListener {
		private Context context;
		llpostaddressOnClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View arg0) {

			// 使用业主门禁地址
			Intent intent = new Intent(context, AuthRoadAccessActivity.class);
			intent.putExtra("mIsTakePro", true);
			intent.putExtra("myAuthRoadAddress", true);
			intent.putExtra("isShowTip", false);
			startActivityForResult(intent, CHOOSE_ROADACCESS);

		}
	}
	
	/**
	 * Remembers the tapped view as mIvAdd and offers a choice between the camera and the gallery.
	 */
	class ivAddPicOnClickListener implements View.OnClickListener {
		private Context context;
		ivAddPicOnClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View arg0) {
			mIvAdd = arg0;
			// 提醒获取照片方式
			ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem(getString(R.string.take_photo),
							ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									photo();
								}
							})
					.addSheetItem(getString(R.string.choose_image),
							ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent i = new Intent(getActivity(),
											ImageSelectorActivity.class);
									// Asks only for the free slots, e.g. 3 - 1 = 2 when one photo
									// is already shown.
									i.putExtra("imageCount", (MAX_IMAGE_COUNT-mCurrentImageCount));
									startActivityForResult(i, CHOOSE_PHOTO);
									getActivity().overridePendingTransition(R.anim.slide_in, 0);
								}
							});
			dialog.show();
		}
	}
}
