package com.talvifen.owner.ui.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.OMessage;
import com.talvifen.openfire.PushServiceReceiver;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of conversations for the current account, one row per latest message, each with an unread
 * badge. A tap opens ChatActivity; a long press deletes the whole conversation.
 */
public class MessageFrag extends BaseFrag implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private TextView mTvTitle;
	private List<OMessage> mMessages;
	private ListView mListView;
	private BaseAdapter mBaseAdapter;
	private String mUserAccount;
	private MessageReceiver mReceiver;
	private IntentFilter mIntentFilter;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so init runs only once. It is detached
		// from its old parent first, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.listview, null);
			init(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private void init(View view){
		mTvTitle=(TextView) view.findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.service_window));
		mMessages=new ArrayList<OMessage>();
		mBaseAdapter=new MessageAdapter(mMessages, getActivity());
		mListView=(ListView) view.findViewById(R.id.listView);
		mListView.setAdapter(mBaseAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mReceiver = new MessageReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("chatmessage");
		mIntentFilter.addAction("to_login_without_receipt");
		mIntentFilter.addAction("to_login_error_close");
		mIntentFilter.addAction("avater_change");
		mIntentFilter.addAction("load_vcard_done");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mUserAccount=PublicFunction.getPrefString("userAccount", "");
		
		// With no stored account, login is opened and onResume skips loading.
		if(PublicFunction.isStringNullOrEmpty(mUserAccount)){
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	
	private void refreshData(){
		// Empties the list in place. The adapter holds this same list instance, so replacing it
		// would leave the adapter showing stale data.
		mMessages.removeAll(mMessages);
		// The subquery is not limited by account. It keeps rows whose date equals some jid's
		// latest date. For example, A at 10:01 and 10:05 and B at 10:03 yield the 10:05 and 10:03
		// rows.
		String SELECT = "current_account" + " = ?"
				+ " AND (date in (select max(date) from chat group by jid having count(*)>0))";
		Log.i("select:"+SELECT);
		Cursor cursor = getActivity().getContentResolver().query(OProvider.CHAT_URI, null,
				SELECT, new String[]{String.valueOf(mUserAccount)}, "date DESC");
		if (cursor != null) {
			// On an empty cursor isAfterLast is already true, so the loop is skipped.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				OMessage message = new OMessage();
				message.setDate(cursor.getString(cursor.getColumnIndex("date")));
				message.setDirection(cursor.getInt(cursor.getColumnIndex("from_me")));
				message.setJid(cursor.getString(cursor.getColumnIndex("jid")));
				message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				message.setType(cursor.getString(cursor.getColumnIndex("type")));
				
				mMessages.add(message);
				cursor.moveToNext();
			}
			cursor.close();
		}
		mBaseAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed. Broadcasts sent while paused are missed, which this
		// reload covers.
		getActivity().registerReceiver(mReceiver, mIntentFilter);
		mUserAccount=PublicFunction.getPrefString("userAccount", "");
		if(!PublicFunction.isStringNullOrEmpty(mUserAccount)){
			refreshData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PushServiceReceiver.mListeners.remove(this);
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OMessage message=mMessages.get(position);
		// Only "jid" is passed, so ChatActivity shows the whole conversation with that partner.
		Intent intent=new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("jid", message.getJid());
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		Log.i("doDelete");
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.tips))
							.setItems(R.array.item_long_click1, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Entry 0 deletes every row of that jid for this account. The
									// in-memory list is trimmed directly, with no re-query.
									if(which==0){
										OMessage message = mMessages.get(position);
										String where = "jid" + " = ? AND "+ "current_account" + " = ?";
										getActivity().getContentResolver().delete(OProvider.CHAT_URI,where,
												new String[]{String.valueOf(message.getJid()), String.valueOf(mUserAccount)});
										mMessages.remove(position);
										mBaseAdapter.notifyDataSetChanged();
									}
								}
							}).show();
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.i("onActivityResult");
	
	}
	
	/**
	 * 接受广播的Receiver
	 * 
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The login-related actions are registered but ignored here.
			if ("chatmessage".equals(action)
					|| "avater_change".equals(action)
					|| "load_vcard_done".equals(action)) {
				Log.i("刷新最近聊天界面");
				refreshData();
			}
		}
	}
	
	private class MessageAdapter extends BaseAdapter{
		List<OMessage> mData = null;
		Context mContext;
		
		public MessageAdapter(List<OMessage> data, Context context){
			mData = data;
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the OMessage.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, null);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.imageView = (ImageView)convertView.findViewById(R.id.avatar);
				holder.num = (TextView)convertView.findViewById(R.id.message_num);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			OMessage message = mData.get(position);
			// Unread means incoming (from_me 0) with status 0; ChatActivity's reload sets status
			// to 1. This query runs once per row drawn.
			String selection = "jid" + " = ? AND "
								+ "from_me" + " = "+ 0 + " AND "
								+ "status" + " = "+ 0 + " AND "
								+ "current_account" + " = ?";
			String[] selectionArgs = new String[]{String.valueOf(message.getJid()), String.valueOf(mUserAccount)};
			
			Cursor msgcursor = mContext.getContentResolver().query(OProvider.CHAT_URI, new String[]
							{"count(_id)","date","message"}, selection, selectionArgs, "date DESC");
			
			// count(_id) always returns exactly one row, even with no matches. A value of 0 hides
			// the badge, and 3 shows "3".
			msgcursor.moveToFirst();
			int count = msgcursor.getInt(0);
			if(msgcursor.getInt(0) > 0){
				holder.num.setText(msgcursor.getString(0));
			}
			msgcursor.close();
			holder.num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			holder.imageView.setBackgroundResource(R.drawable.normal_avatar);
			holder.name.setText(PublicFunction.jidToName(message.getJid()));
			holder.content.setText(message.getMessage());
			
			return convertView;
		}
		
		private class ViewHolder{
			private TextView name;
			private ImageView imageView;
			private TextView num;
			private TextView content;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
