/*
 * Shows one XMPP conversation, read from the chat content provider, and sends new text through
 * Smack. The conversation is filtered by the partner jid and type from the intent and by the
 * stored account. onResume and every "chatmessage" or "chatmessage.menu" broadcast call
 * refreshData, which loads the rows into ChatAdapter without blocking and marks them read. A send
 * goes from onClick to sendMessage, then to MyAsyncTask's background step, which talks to the
 * server, and then to the main-thread step, which stores the outgoing row. mSendingText and
 * mSendMessageResult carry the send across those two threads. Separate code turns a menu
 * description into up to three bottom-bar buttons with pop-up sub-items.
 */
package com.talvifen.owner.ui.message;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.CustomMenu;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.XMPPHelper;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.ChatAdapter;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.LoadTaskListener;
import com.talvifen.util.Log;
import com.talvifen.util.MyAsyncTask;
import com.talvifen.util.MyAsyncTaskInterface;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.TimeRender;
import com.talvifen.view.PopMenu;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * Acts as its own click, touch, async-task, pop-menu and load-task listener, so each callback
 * tells its sources apart by the view or the request id.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, MyAsyncTaskInterface, PopMenu.OnItemClickListener, LoadTaskListener{

	private XMPPHelper mXMPPHelper;
	private PullToRefreshListView mPullListView;
	private ListView mChatListview;
	private String mServiceName;
	private EditText mEtText;
	private Button mBtnSend;
	private String mJid;
	private ChatAdapter mChatAdapter;
	/**
	 * Request id handed to MyAsyncTask and matched in both task callbacks; other ids go to the
	 * base class.
	 */
	private static final int SEND_MESSAGE=17;
	/**
	 * Written on the background thread and read afterwards in doTaskInMainThread; it starts true.
	 */
	private boolean mSendMessageResult=true;
	/**
	 * Snapshot of the input box at send time, used for the outgoing packet, for the stored row and
	 * for the clear check.
	 */
	private String mSendingText;
	private ChatReceiver mChatReceiver;
	private TextView mTvTitle;
	private String mUserAccount;
	private boolean isPublicAccount=false;
	/**
	 * onCreate replaces this default with the "type" extra, which is null when the extra is
	 * absent; a null type adds no type filter.
	 */
	private String mType="normal";
	private LinearLayout llToolsBar,llTextChat,mLLChangeCustom;
	private FrameLayout mFLCustomMenu1, mFLCustomMenu2, mFLCustomMenu3;
	private TextView mTVCustomMenu1, mTVCustomMenu2, mTVCustomMenu3;
	private ImageView mIVChangeTextChat;
	private PopMenu popMenu1,popMenu2,popMenu3;
	/**
	 * Menu description read by ParseTool in showMenu.
	 */
	private String mJidMenu;
	/**
	 * Row i is one top-level button: [i][0] is the button itself and [i][1..] are its sub-items,
	 * with null where a slot is empty.
	 */
	private CustomMenu[][] customMenu;
	private static final int ASYNC_REQUEST_MENU=18;
	/**
	 * The action "all" turns off the type filter in refreshData.
	 */
	private String mAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mJid = this.getIntent().getStringExtra("jid");
		mType = this.getIntent().getStringExtra("type");
		mAction = this.getIntent().getAction();
		initView();
	}

	private void initView() {
		//菜单
		mJidMenu="{'menu':{'button':[{'name':'菜单','sub_button':[{'name':'搜索','type':'0','key':'dsf'},{'name':'视频','type':'0','key':'h'},{'name':'赞一下我们','type':'0','key':'asasas'}]},{'name':'今日歌曲','type':'1','key':'erdfd'},{'name':'歌手简介','type':'1','key':'unesf'}]}}";
		
		Log.i("mJidMenu:"+mJidMenu);
		
		mXMPPHelper=XMPPHelper.getInstance();
		mServiceName=PublicFunction.getPrefString("service_name", "");
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("chatmessage");
		filter.addAction("chatmessage.menu");
		mChatReceiver=new ChatReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks.
		this.registerReceiver(mChatReceiver, filter);
		
		mUserAccount=PublicFunction.getPrefString("userAccount", "");
		
		mTvTitle=(TextView) this.findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.message));
		// A type that matches no branch, including null, keeps the generic title set just above.
		if("normal".equals(mType)){
			mTvTitle.setText(getString(R.string.message));
		}else if("LifeNews".equals(mType)){
			mTvTitle.setText(getString(R.string.message_life_news));
		}else if("WarmTips".equals(mType)){
			mTvTitle.setText(getString(R.string.message_warming_tips));
		}else if("GovernmentAnnouncement".equals(mType)){
			mTvTitle.setText(getString(R.string.message_goverment_announce));
		}else if("PropertyNotice".equals(mType)){
			mTvTitle.setText(getString(R.string.propertinfo));
		}else if("communityCulture".equals(mType)){
			mTvTitle.setText(getString(R.string.shequwenhua));
		}else if("all".equals(mType)){
			mTvTitle.setText(getString(R.string.message));
		}
		this.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		
		mBtnSend=(Button) this.findViewById(R.id.send_btn);
		mBtnSend.setOnClickListener(this);
		
		mChatAdapter=new ChatAdapter(this);
		mPullListView=(PullToRefreshListView) this.findViewById(R.id.chatListview);
		// Pull-to-refresh is off; the list only shows provider rows.
		mPullListView.setPullRefreshEnabled(false);
		mChatListview=mPullListView.getRefreshableView();
		mChatListview.setAdapter(mChatAdapter);

		mChatListview.setOnTouchListener(this);
		mChatListview.setDivider(null);
		mChatListview.setSelector(R.color.transparent);
		mChatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mEtText=(EditText) this.findViewById(R.id.etMessage);
		llTextChat=(LinearLayout) this.findViewById(R.id.llTextChat);
		
		this.findViewById(R.id.rightLayout).setVisibility(View.GONE);
	}

	/**
	 * 初始化自定义复合菜单
	 */
	private void initCustomeMenu() {
		llToolsBar=(LinearLayout)this.findViewById(R.id.llToolsBar);
		mIVChangeTextChat=(ImageView) this.findViewById(R.id.btChangeTextChat);
		mIVChangeTextChat.setOnClickListener(this);
		mLLChangeCustom=(LinearLayout) this.findViewById(R.id.btChangeCustom);
		mLLChangeCustom.setOnClickListener(this);
		mFLCustomMenu1=(FrameLayout) this.findViewById(R.id.customMenu1);
		mFLCustomMenu1.setOnClickListener(this);
		mFLCustomMenu2=(FrameLayout) this.findViewById(R.id.customMenu2);
		mFLCustomMenu2.setOnClickListener(this);
		mFLCustomMenu3=(FrameLayout) this.findViewById(R.id.customMenu3);
		mFLCustomMenu3.setOnClickListener(this);
		mTVCustomMenu1=(TextView) this.findViewById(R.id.tvCustomMenu1);
		mTVCustomMenu2=(TextView) this.findViewById(R.id.tvCustomMenu2);
		mTVCustomMenu3=(TextView) this.findViewById(R.id.tvCustomMenu3);
		// One pop-up per menu slot, and every one reports its clicks to onItemClick.
		popMenu1=new PopMenu(ChatActivity.this);
		popMenu1.setOnItemClickListener(this);
		popMenu2=new PopMenu(ChatActivity.this);
		popMenu2.setOnItemClickListener(this);
		popMenu3=new PopMenu(ChatActivity.this);
		popMenu3.setOnItemClickListener(this);
	}
	
	/**
	 * Counts this partner's rows for the current account, newest first, and closes the cursor so
	 * it does not leak.
	 */
	private void calculate(){
		
		String selection = "jid = ? AND "
				+ "current_account" + " = ?";
		String[] selectionArgs = new String[]{String.valueOf(mJid), String.valueOf(mUserAccount)};

		Cursor cursor = this.getContentResolver().query(
				OProvider.CHAT_URI, null, selection, selectionArgs,
				"date DESC");

		if (cursor != null) {
			cursor.getCount();
			cursor.close();
		}
	}
	
	private void showMenu(){
		if(mJidMenu!=null){
			customMenu=new ParseTool().getCustomMenu(mJidMenu);
		};
		
		if(customMenu!=null){
			//根据自定义菜单改造切换栏
			llTextChat.setVisibility(View.GONE);
			llToolsBar.setVisibility(View.VISIBLE);
			
			// Exactly two top-level buttons hides the third slot. Any other length takes the
			// three-slot branch, which reads customMenu[2].
			if(customMenu.length==2){
				mFLCustomMenu3.setVisibility(View.GONE);
			}
			
			if(customMenu.length==2){
				mTVCustomMenu1.setText(customMenu[0][0].getName());
				// Each slot's frame is tagged with the whole array, not with its own row.
				mFLCustomMenu1.setTag(customMenu);
				mTVCustomMenu2.setText(customMenu[1][0].getName());
				mFLCustomMenu2.setTag(customMenu);
				
				// A null [i][1] means the button has no sub-items, so its label's compound
				// drawables are cleared. Otherwise the loop starts at 1 to skip the button itself
				// and adds each non-null entry; a row [button, a, b, null] adds a and b.
				if(customMenu[0][1]!=null){
					for(int i=1;i<customMenu[0].length;i++){
						if(customMenu[0][i]!=null){
							popMenu1.addItem(customMenu[0][i]);
						}
					}
				}else{
					mTVCustomMenu1.setCompoundDrawables(null,null,null,null);
				}
				

				if(customMenu[1][1]!=null){
					for(int i=1;i<customMenu[1].length;i++){
						if(customMenu[1][i]!=null){
							popMenu2.addItem(customMenu[1][i]);
						}
					}
				}else{
					mTVCustomMenu2.setCompoundDrawables(null,null,null,null);
				}
				
			}else{
				mTVCustomMenu1.setText(customMenu[0][0].getName());
				mFLCustomMenu1.setTag(customMenu);
				mTVCustomMenu2.setText(customMenu[1][0].getName());
				mFLCustomMenu2.setTag(customMenu);
				mTVCustomMenu3.setText(customMenu[2][0].getName());
				mFLCustomMenu3.setTag(customMenu);
				
				if(customMenu[0][1]!=null){
					for(int i=1;i<customMenu[0].length;i++){
						if(customMenu[0][i]!=null){
							popMenu1.addItem(customMenu[0][i]);
						}
					}
				}else{
					mTVCustomMenu1.setCompoundDrawables(null, null, null, null);
				}
				
				if(customMenu[1][1]!=null){
					for(int i=1;i<customMenu[1].length;i++){
						if(customMenu[1][i]!=null){
							popMenu2.addItem(customMenu[1][i]);
						}
					}
				}else{
					mTVCustomMenu2.setCompoundDrawables(null, null, null, null);
				}
				
				
				if(customMenu[2][1]!=null){
					for(int i=1;i<customMenu[2].length;i++){
						if(customMenu[2][i]!=null){
							popMenu3.addItem(customMenu[2][i]);
						}
					}
				}else{
					mTVCustomMenu3.setCompoundDrawables(null, null, null, null);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	
	/**
	 * Every reload filters by current_account, by the partner's jid when one is given, and by the
	 * "type" extra when one is given, unless the action is "all". For example, CustomCenterActivity's
	 * life-news row gives "current_account = ? AND jid = ? AND type = ?".
	 */
	private void refreshData(){
		// A new handler is made on every refresh. Its onQueryComplete runs on the main thread and
		// hands the new cursor to the adapter.
		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				Log.i("onQueryComplete:"+cursor.getCount());
				mChatAdapter.changeCursor(cursor);
			}
		};
		// The selection grows together with args, so the placeholders and values stay in step.
		// With action "all", a jid and a type, it becomes "current_account = ? AND jid = ?" with
		// args [account, jid].
		String selection="current_account" + " = ?";
		java.util.List<String> args=new java.util.ArrayList<String>();
		args.add(String.valueOf(mUserAccount));
		if(mJid!=null){
			selection+=" AND "+"jid" + " = ?";
			args.add(mJid);
		}
		if(mType!=null&&!"all".equals(mAction)){
			selection+=" AND "+"type" + " = ?";
			args.add(mType);
		}
		String[] selectionArgs=args.toArray(new String[0]);
		Log.i("selection:"+selection);
		asyncQueryHandler.startQuery(0, null, OProvider.CHAT_URI,
				null,selection, selectionArgs, "date DESC");
		
		//标示已读
		ContentValues values = new ContentValues();
		values.put("status", 1);
		// Sets status 1 on every shown row except those with status 2, the failed sends stored by
		// doTaskInMainThread. NULL is tested on its own because SQL "!=" never matches NULL.
		asyncQueryHandler.startUpdate(0, null, OProvider.CHAT_URI, values, selection+" AND (status IS NULL OR status != 2)", selectionArgs);
	}
	
	@Override
	public void onLeftClicked(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The trim only decides whether to send: whitespace-only input does nothing, but the text
		// that is sent keeps its spaces.
		if(v==mBtnSend&&!PublicFunction.isStringNullOrEmpty(mEtText.getText().toString().trim())){
			sendMessage();
		}
	}
	
	private void sendMessage(){
		mSendingText=mEtText.getText().toString();
		MyAsyncTask myAsyncTask=new MyAsyncTask(this);
		myAsyncTask.execute(SEND_MESSAGE);
	}

	@Override
	public void doTaskInMainThread(Integer reqId) {
		if(SEND_MESSAGE==reqId){
			Log.i("mSendMessageResult:"+mSendMessageResult);
			
			// Stores the outgoing row after the attempt, whatever the result, with from_me 1 and
			// type 0.
			ContentValues cv = new ContentValues();
			cv.put("from_me", 1);
			cv.put("jid", mJid);
			cv.put("message", mSendingText);
			cv.put("date", TimeRender.getCompleteDate());
			cv.put("type", 0);
			cv.put("current_account", mUserAccount);
			
			// Status 1 records a delivered send and 2 a failed one; refreshData's read-marking
			// skips status 2.
			if(mSendMessageResult){
				cv.put("status", 1);
			}else{
				cv.put("status", 2);
			}
			this.getContentResolver().insert(OProvider.CHAT_URI, cv);
			
			// Cleared only while the box still holds the sent text, so text typed meanwhile is
			// kept.
			if(mSendingText.equals(mEtText.getText().toString())){
				mEtText.setText("");
			}
			// Reloads at once so the new row shows without waiting for a broadcast.
			refreshData();
		}else{
			super.doTaskInMainThread(reqId);
		}
	}

	@Override
	public void doTaskInBackground(Integer reqId) {
		if(SEND_MESSAGE==reqId){
			// Without an authenticated session, nothing is attempted and the send counts as
			// failed.
			if(mXMPPHelper.isAuthenticated()){
				try {
					ChatManager cm= ConnectManager.getConnection().getChatManager();
					// Creates a new Chat for each send, with no message listener.
					Chat newchat=cm.createChat(mJid,null);
					Message message=new Message();
					message.setBody(mSendingText);
					// The sender address is the stored account joined to the stored service name,
					// for example "alice" and "svc" give "alice@svc".
					message.setFrom(mUserAccount + "@" + mServiceName);
					message.setTo(mJid);
					// Adds a delivery-receipt request so the receiving client can confirm
					// delivery.
					DeliveryReceiptManager.addDeliveryReceiptRequest(message);
					newchat.sendMessage(message);
					Log.i("消息发送成功");
					mSendMessageResult=true;
				} catch (XMPPException e) {
					Log.i("消息发送失败");
					// Only XMPPException is caught here; any other exception propagates out of the
					// background step.
					mSendMessageResult=false;
					e.printStackTrace();
				}
			}else{
				Log.i("消息发送失败");
				mSendMessageResult=false;
			}
		}else{
			super.doTaskInBackground(reqId);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list hides the keyboard; returning false lets the list still scroll and
		// handle the touch.
		if(v==mChatListview){
			PublicFunction.closeKeyBoard(ChatActivity.this,ChatActivity.this);
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mChatReceiver);
		// Passing null detaches the adapter from its cursor once the screen is gone.
		mChatAdapter.changeCursor(null);
	}
	
	/**
	 * 自定义菜单接口实现
	 */
	@Override
	public void onItemClick(View view) {
	}
	
	/**
	 * Any matching broadcast reloads the whole conversation, whatever the intent carries.
	 */
	private class ChatReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
		
	}

	/**
	 * 自定义菜单请求回调
	 */
	@Override
	public void loadTaskSuccess(InputStream is, int reqId) {
		// The response is read into a string and only logged; showMenu builds the bar from
		// mJidMenu. An IOException leaves the response null.
		if(ASYNC_REQUEST_MENU==reqId){

			ParseTool xmlTool=new ParseTool();
			String response=null;
			try {
				response = xmlTool.InputStreamTOString(is);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.i("成功返回自定义菜单response="+response);
			showMenu();
		}
	}

	@Override
	public void loadTaskFail(InputStream is, int reqId) {

	}
}
