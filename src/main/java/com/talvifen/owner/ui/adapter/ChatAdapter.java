/*
 * Renders chat messages from a cursor, one row per cursor row, using one of three layouts: a sent
 * text bubble, a received text bubble, or an article card with a nested list of further articles.
 * A message whose type is not the plain message type has its body parsed into a bundle. The
 * bundle's message type then chooses the text or article layout, and text messages take their
 * content from the bundle. Rows are recycled by tagging each with a holder under a key that
 * depends on the sender flag. If a recycled holder lacks the views the current layout needs, the
 * row is dropped and inflated again.
 */
package com.talvifen.owner.ui.adapter;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talvifen.model.Article;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.property.QuestingInvestActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.TimeRender;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ChatAdapter extends SimpleCursorAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	/**
	 * getView reads each of these columns by name with getColumnIndex, so any cursor given to this
	 * adapter must contain all of them.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
		"_id",
		"date",
		"from_me",
		"jid",
		"message",
		"status",
		"type"

	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ChatAdapter(Context context) {
		// Passing layout 0, no cursor and no target view ids turns off the built-in binding, so
		// getView does all of it. The cursor is supplied later. The observer flag makes the
		// adapter react when the cursor's data changes.
		super(context, 0, null, PROJECTION_FROM, null,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Cursor c = this.getCursor();
		String lastTime = "";
		// The previous row's date is read first, and then the cursor moves back to this row. All
		// later column reads depend on it sitting at the current position. For position 0,
		// lastTime stays empty.
		if(position >=1){
			c.moveToPosition(position-1);
			lastTime = c.getString(c.getColumnIndex("date"));
		}
		c.moveToPosition(position);

		String time = c.getString(c.getColumnIndex("date"));
		String showTime = "";
		boolean isShow = false;
		if(!PublicFunction.isStringNullOrEmpty(lastTime)){
			isShow = TimeRender.isShowTime(time, lastTime);
		}
		// The display time is always derived from this row's own date.
		showTime = TimeRender.getMsgShowTime(time);
		long id = (long) c.getInt(c.getColumnIndex("_id"));
		String body = c.getString(c.getColumnIndex("message"));
		int come = c.getInt(c.getColumnIndex("from_me"));
		String jid = c.getString(c.getColumnIndex("jid"));
		int status = c.getInt(c.getColumnIndex("status"));
		String type = c.getString(c.getColumnIndex("type"));

		Bundle bundle = null;
		String messageType = null;
		// Plain messages keep their raw body. Any other type is parsed, and if parsing gives no
		// bundle, messageType stays null and the row is treated as plain text.
		if(!"normal_message".equals(type)){
			ParseTool mParseTool = new ParseTool();
			bundle = mParseTool.getPushMsg(body);
			if(bundle !=null){
				messageType = bundle.getString("extra_prefix");
			}
		}

		// The holder is stored under a resource-id key offset by the sender flag
		ViewHolder viewHolder = null;
		// A holder is reused only if it has the views this row needs: an article row needs
		// firstImage and a text row needs avatar. For example, a recycled text row bound to an
		// article message has a null firstImage, so it is discarded.
		if(convertView != null && convertView.getTag(2130837940+come)!=null){
			viewHolder = (ViewHolder)convertView.getTag(2130837940+come);
			if(messageType!=null && !"text".equals(messageType)){
				if(viewHolder.firstImage == null){
					convertView = null;
				}
			}else {
				if(viewHolder.avatar == null){
					convertView = null;
				}
			}
		}

		// After the check above, a surviving tag is reused. Otherwise a fresh holder and layout
		// are created for this row's kind.
		if(convertView != null && convertView.getTag(2130837940+come)!=null){
			viewHolder = (ViewHolder)convertView.getTag(2130837940+come);
		}else{
			viewHolder = new ViewHolder();
			if(messageType!=null && !"text".equals(messageType)){
				convertView = mInflater.inflate(R.layout.chat_msg_item, null);
				viewHolder.firstImage = (ImageView)convertView.findViewById(R.id.firstImage);
				viewHolder.titleText = (TextView)convertView.findViewById(R.id.titleText);
				viewHolder.firstDescription = (TextView) convertView.findViewById(R.id.firstDescription);
				viewHolder.time = (TextView) convertView.findViewById(R.id.firstTime);
				viewHolder.listview = (ListView) convertView.findViewById(R.id.listView);
				viewHolder.firstLayout = (LinearLayout) convertView.findViewById(R.id.firstLayout);
			}else{
				// Only the sent layout (from_me 1) has the send-failure label. For received rows,
				// sendFail stays null.
				if (come == 1) {
					convertView = mInflater.inflate(R.layout.chat_item_right, parent, false);
					viewHolder.sendFail = (TextView) convertView.findViewById(R.id.tv_text_fail);
				}else {
					convertView = mInflater.inflate(R.layout.chat_item_left, null);
				}
				viewHolder.content = (TextView) convertView.findViewById(R.id.message);
				viewHolder.time = (TextView) convertView.findViewById(R.id.date);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			}
			// The tag key depends on the sender flag, so a sent row's holder is never read back
			// when a received row is bound, and vice versa.
			convertView.setTag(2130837940+come, viewHolder);
		}


		if(messageType != null  && !"text".equals(messageType)){
			// Here messageType is a non-text value taken from the bundle, so the bundle is
			// non-null.
			final List<Article> articlesList = (List<Article>)bundle.getSerializable("extra_prefix3");
			final Article firstArticle = (Article)bundle.getSerializable("extra_prefix2");
			if(firstArticle != null){
				viewHolder.titleText.setText(firstArticle.getTitle());
				viewHolder.firstDescription.setText(firstArticle.getDesc());
				if(!PublicFunction.isStringNullOrEmpty(firstArticle.getPicUrl())){
					displayImage(firstArticle.getPicUrl(), viewHolder.firstImage);
				}else{
					// Any pending load is cancelled before the image is cleared, so a late result
					// for the previous article cannot land in this view.
					mImageLoader.cancelDisplayTask(viewHolder.firstImage);
					viewHolder.firstImage.setImageDrawable(null);
				}
				viewHolder.firstLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("extra_prefix", firstArticle.getUrl());
						mContext.startActivity(intent);
					}
				});
			}else{
				viewHolder.titleText.setText("");
				viewHolder.firstDescription.setText("");
				mImageLoader.cancelDisplayTask(viewHolder.firstImage);
				viewHolder.firstImage.setImageDrawable(null);
				// Clears the click target so a recycled card with no first article does not open
				// the previous one.
				viewHolder.firstLayout.setOnClickListener(null);
			}

			if(articlesList != null && articlesList.size() > 0){
				viewHolder.listview.setVisibility(View.VISIBLE);
				// A new nested adapter is built for the article list on every bind of this row.
				viewHolder.listview.setAdapter(new ArticleListAdapter(articlesList, mContext));
				viewHolder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Article item = (Article) parent.getAdapter().getItem(position);
						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("extra_prefix", item.getUrl());
						mContext.startActivity(intent);
					}
				});
			}else{
				// GONE removes the nested list's space when there are no extra articles.
				viewHolder.listview.setVisibility(View.GONE);
			}	
			viewHolder.time.setText(showTime);
		}else {
			if("text".equals(messageType)){
				// Text-type pushed messages show the content field from the parsed bundle. Plain
				// or unparsed messages show the raw body.
				viewHolder.content.setText(bundle.getString("content"));
			}else{
				viewHolder.content.setText(body);
			}
			// Only a text-type pushed message whose shown text equals this exact questionnaire
			// notice becomes clickable, and it opens the questionnaire screen.
			if(messageType!= null && "text".equals(messageType) && viewHolder.content.getText().toString().equals("亲，物业发布了问卷调查，戳我去填写吧！")){
				viewHolder.content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, QuestingInvestActivity.class);
						mContext.startActivity(intent);
					}
				});
			}else{
				// Clears the listener, because a recycled row may have carried the questionnaire
				// click.
				viewHolder.content.setOnClickListener(null);
			}
			
			viewHolder.avatar.setBackgroundResource(R.drawable.normal_avatar);
			viewHolder.time.setText(showTime);
		}

		// Only sent rows have this label. It is shown when the status column is 2 and hidden for
		// any other status.
		if (viewHolder.sendFail != null) {
			if (status == 2) {
				viewHolder.sendFail.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sendFail.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private class PNViewHolder {
		TextView titleText;
		TextView firstDescription;
		ImageView firstImage;
		ListView listview;
		LinearLayout firstLayout;
	}

	private class ViewHolder extends PNViewHolder{
		TextView content;
		TextView time;
		ImageView avatar;
		TextView sendFail;
	}

	private void markAsRead(final int id) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("markAsRead: "+OProvider.CHAT_URI);
				ContentValues values = new ContentValues();
				values.put("status", 1);
				mContext.getContentResolver().update(OProvider.CHAT_URI, values, "_id"
						+ " = '" + id + "'", null);
			}
		});
	}

	private void displayImage(String url, ImageView full_image) {
		// Loads the URL into the view with the rounded, cached options. The listener only logs
		// each stage and leaves display to the loader.
		mImageLoader.displayImage(url, full_image, mOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri,
							View view) {
						Log.i("onLoadingStarted imageUri:"+imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						Log.i("onLoadingFailed imageUri:"+imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:"+imageUri);
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
						Log.i("onLoadingCancelled imageUri:"+imageUri);

					}
				});
	}

	class ArticleListAdapter extends BaseAdapter{
		private Context mContext;
		private List<Article> mData;

		public ArticleListAdapter(List<Article> data,Context context){
			this.mData = data;
			this.mContext = context;
		}
		@Override
		public int getCount() {
			// A null list counts as empty, so the nested list shows no rows.
			return mData == null? 0:mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = new ViewHolder();
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.article_list_item, null);
				mViewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
				mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			Article article = mData.get(position);
			mViewHolder.desc.setText(article.getDesc());
			// Rows without a picture URL cancel any pending load before clearing, for the same
			// reason as on the main card.
			if(!PublicFunction.isStringNullOrEmpty(article.getPicUrl())){
				displayImage(article.getPicUrl(), mViewHolder.imageView);
			}else{
				mImageLoader.cancelDisplayTask(mViewHolder.imageView);
				mViewHolder.imageView.setImageDrawable(null);
			}
			// The first row gets a different background drawable from the rows below it.
			if(position == 0){
				convertView.setBackgroundResource(R.drawable.shape_content_white_top_bottom_left_right_bg);
			}else{
				convertView.setBackgroundResource(R.drawable.shape_content_white_bottom_left_right_bg);
			}
			return convertView;
		}

		private class ViewHolder{
			private TextView desc;
			private ImageView imageView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
