/*
 * Keeps the XMPP side of the app alive in a started Android service. When a connection already
 * exists at creation, it hooks chat, packet, file-transfer and roster listeners onto it and then
 * announces availability. It also schedules an hourly alarm broadcast carrying the account, and
 * registers a minute-tick receiver that pings a live connection. Roster callbacks keep the
 * provider's contact table in step with the server. OApplication.isFirstLogin is shared state:
 * entriesAdded acts only while it is true, presenceChanged only while it is false, and loadVCards
 * clears it once every contact is filled in. onDestroy undoes the registrations.
 */
package com.talvifen.openfire;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.os.SystemClock;

import com.talvifen.application.OApplication;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PinyinUtils;
import com.talvifen.util.PublicFunction;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.ping.packet.Ping;

public class PushService extends Service {
	public static final String ACTION = "com.ebei.service.PushService";
	public static final String SEND_FROM = "send_from";
	public static final String SEND_CUSTOM_JSON_STR = "send_custom_json_str";
	public static final String SEND_RICH_MEDIA_JSON_STR = "send_rich_media_json_str";
	public static final String SEND_JSON_ARRAY = "send_json_array";

	private static final String TAG = "ServiceDemo";

	/**
	 * Action of the hourly alarm broadcast; the intent built from it also carries the account as
	 * the "account" extra.
	 */
	private static final String TIMING_CHECK_TASKS_ALARM = "com.notice.ui.CHECK_TASKS";

	private String mAccount;
	private XMPPHelper mXmppHelper;

	public MyPacketListener mMyPacketListener;
	private AutoLoginReceiver mAutoLoginReceiver;
	private AlarmManager mAlarmManager;
	private PendingIntent mPAlarmIntent;
	/**
	 * Built at field initialisation so onCreate can add the account extra before wrapping it in
	 * the PendingIntent.
	 */
	private Intent mAlarmIntent = new Intent(TIMING_CHECK_TASKS_ALARM);
	public MultiInvitationListener mMultiInvitationListener;
	public MultiMessageFilter mMultiMessageFilter;
	private String mPackageName;
	private Roster mRoster;
	private RosterListener mRosterListener;

	private ChatManager mChatManager;
	private SingleChatListener mSingleChatListener;

	private FileTransferManager mFileTransferManager;
	private FileTransferListener mFileTransferListener;
	private FileTransferRequest mFileTransferRequest;
	private File mFile;

	@Override
	public void onCreate() {
		Log.i(TAG, TAG + " onCreate");
		mAccount = PublicFunction.getPrefString("userAccount", "");
		mXmppHelper = XMPPHelper.getInstance();

		mAlarmIntent.putExtra("account", mAccount);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for this action and replaces its extras, so
		// the account extra follows the latest creation; onDestroy cancels this same object.
		mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Log.i("注册闹钟广播！");
		// 60 * 60 * 1000 = 3,600,000 ms, one hour; the first broadcast is due one hour after
		// creation on the elapsed-realtime clock, which does not wake a sleeping device.
		int repeat_time = 60 * 60 * 1000;
		long defaultTime = SystemClock.elapsedRealtime() + repeat_time;
		mAlarmManager.setInexactRepeating(
				AlarmManager.ELAPSED_REALTIME, defaultTime, repeat_time,
				mPAlarmIntent);

		// ACTION_TIME_TICK is sent once a minute and only reaches receivers registered in code, so
		// this registration drives the per-minute ping.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		mAutoLoginReceiver = new AutoLoginReceiver();
		registerReceiver(mAutoLoginReceiver, filter);

		mSingleChatListener = new SingleChatListener(this, mAccount);
		// Without a connection at this point no listener is attached and no presence is sent; only
		// the alarm and the tick receiver are set up.
		if (ConnectManager.getConnection() != null) {
			mChatManager = ConnectManager.getConnection().getChatManager();
			mFileTransferManager = new FileTransferManager(
					ConnectManager.getConnection());
			mMultiInvitationListener = new MultiInvitationListener();

			mMyPacketListener = new MyPacketListener(OApplication.context,
					mAccount);
			// 监听信息
			mMultiMessageFilter = new MultiMessageFilter(this);
			mChatManager.addChatListener(mSingleChatListener);
			if (mFileTransferListener != null) {
				mFileTransferManager.addFileTransferListener(mFileTransferListener);
			}
			Log.i("添加邀请监听");
			// In manual mode Smack does not answer incoming subscription requests by itself.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
			// Only packets accepted by MultiMessageFilter reach MyPacketListener.
			ConnectManager.getConnection().addPacketListener(mMyPacketListener,
					mMultiMessageFilter);
			Log.i("新建 MyPacketListener");
			 mRoster = ConnectManager.getConnection().getRoster();
			 mRoster.addRosterListener(mRosterListener = new RosterListener() {

			 @Override
			 public void presenceChanged(final Presence presence) {
				 Log.i("presenceChanged isFirstLogin:"+OApplication.isFirstLogin);
				 // While the first login rebuilds the contact table, presence updates are ignored.
				 if(OApplication.isFirstLogin){
					 return;
				 }
			 Log.i("--presence.toXML()--" + presence.toXML());
			 
			 // The vcard-temp:x:update extension carries the contact's avatar hash in its photo
			 // element; that hash is kept in the contact's "signature" column to detect changes.
			 PacketExtension pe = presence.getExtension("x",
			 "vcard-temp:x:update");
			 ParseTool tool = new ParseTool();
			 if (pe != null) {
				 pe.toXML();
				 String photo = tool.getMesTypeFromXml(pe.toXML(), "photo");
				 Log.i("--photo--" + photo);
				 String fromStr = presence.getFrom();
				 // Takes the user part of the sender JID, e.g. "bob@host/res" gives "bob"; a JID
				 // without '@' makes substring(0, -1) throw.
				 int index = fromStr.indexOf("@");
				 final String from = fromStr.substring(0, index);
				 String signature = null;

				 String where = "contact_name= ? ";
				 Cursor cursor = getContentResolver().query(
				 OProvider.CONTACT_URI, null, where, new String[] { from }, null);
				 // Only the first matching row is read; with no row, signature stays null and the
				 // update branch runs.
				 if (cursor != null) {
					 if (cursor.moveToFirst()) {
						 signature = cursor
						 .getString(cursor
						 .getColumnIndex("signature"));
					 }
					 cursor.close();
				 }
				 Log.i("hash" + signature);
				 // An unchanged hash does nothing; a missing photo hash always goes to the update
				 // branch.
				 if (photo != null && photo.equals(signature)) {
				 } else {
					Log.i("头像改变，更新好友头像");
					final String photo1 = photo;
					// The vCard fetch is a network round trip, so it runs on its own thread rather
					// than in the roster callback.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							final VCard vcard = PublicFunction.getVCard(from);
							final String path = PublicFunction
									.getAvatarPathOfVCard(from, vcard);
							ContentValues cv = new ContentValues();
							// The local path is written only when non-empty, so a failed avatar
							// fetch keeps the old image while the new hash is still stored.
							if (!PublicFunction.isStringNullOrEmpty(path)) {
								cv.put("head_iamge_local_path", path);
							}
							cv.put("signature", photo1);
							String where = "contact_name= ? ";
							getContentResolver().update(
									OProvider.CONTACT_URI, cv, where, new String[] { from });
							Intent intent = new Intent();
							intent.setAction("avater_change");
							sendBroadcast(intent);
							
						}
					}).start();
				 }
			 }
			 }
			
			 @Override
			 public void entriesUpdated(Collection<String> addresses) {
				
			 }
			
			 @Override
			 public void entriesDeleted(Collection<String> addresses) {
				
			 }
			
			 @Override
			 public void entriesAdded(final Collection<String> entries) {
				 Log.i("entriesAdded isFirstLogin:"+OApplication.isFirstLogin);
				 Log.i("entries.size():"+entries.size());
			 	// Outside the first login, added entries are not written to the table here.
			 	if(!OApplication.isFirstLogin){
			 		return;
			 	}
				 // Empties the whole contact table first, so it holds exactly the roster delivered
				 // at first login.
				 getContentResolver().delete(OProvider.CONTACT_URI, null, null);
				 for (String entry : entries) {
					 RosterEntry re = mRoster.getEntry(entry);
					 
					 String user = re.getUser();
					 int index = user.indexOf("@");
					 String username = user.substring(0,index);
					 String type = re.getType().toString();
					 Log.i("**************好友:"+user+"---type:"+type+"********************");
					 
					 // The nickname is empty at this point, so pin_yin is computed from "";
					 // loadVCards later overwrites user_nick and pin_yin.
					 String nickname = "";
					 String pinyin = PinyinUtils.getPingYin(nickname);
					 ContentValues cv = new ContentValues();
					 cv.put("contact_name", username);
					 cv.put("group_name", getGroup(re.getGroups()));
					 cv.put("pin_yin", pinyin);
					 cv.put("friend_status", type);
					 getContentResolver().insert(OProvider.CONTACT_URI, cv);
					}
				 // Runs after the insert loop, because loadVCards updates rows by contact_name and
				 // needs them to exist.
				 loadVCards(entries);
			 }
			 });
			Log.i("监听建立时间：" + new Date(System.currentTimeMillis()));
			// Online only now (ConnectManager logs in without presence): the messages the server kept
			// while offline come with the first presence, and the listeners are in place for them.
			mXmppHelper.sendPacket(new Presence(Presence.Type.available));
		}
		super.onCreate();
	}

	
	/**
	 * Returns the name of the first group the iterator yields, or "" when the contact belongs to
	 * no group; any further groups are ignored.
	 */
	private String getGroup(Collection<RosterGroup> groups){
		String name = "";
		Iterator<RosterGroup> groupIt = groups.iterator();
		if(groupIt.hasNext()){
			RosterGroup group = groupIt.next();
			name = group.getName();
		}
		return name;
	}
	/**
	 * On one background thread, fetches each entry's vCard, derives nickname, avatar path and
	 * pinyin, and updates that contact's row. Once all entries are done, it ends first-login mode
	 * and broadcasts "load_vcard_done".
	 */
	private void loadVCards(final Collection<String> entries){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (String entry : entries) {
					 RosterEntry re = mRoster.getEntry(entry);
					 ContentValues cv = new ContentValues();
					 
					 String user = re.getUser();
					 int index = user.indexOf("@");
					 String username = user.substring(0,index);
					 String nickname = ""; 
						 VCard vcard = PublicFunction.getVCard(username);
						 if(vcard != null){
							 nickname = vcard.getNickName();
						 }
					 // Falls back to the user part of the JID when the vCard is missing or has no
					 // nickname, e.g. "alice@host" with no vCard gives "alice".
					 if(PublicFunction.isStringNullOrEmpty(nickname)){
						 nickname = username;
					 }
						 String path = PublicFunction.getAvatarPathOfVCard(username, vcard);
					 Log.i("username:"+username);
					 Log.i("nickname:"+nickname);
					 Log.i("path:"+path);
					 String pinyin = PinyinUtils.getPingYin(nickname);
					 cv.put("user_nick", nickname);
					 if(!PublicFunction.isStringNullOrEmpty(path)){
					 cv.put("head_iamge_local_path", path);
					 }
					 cv.put("pin_yin", pinyin);
					 String where = "contact_name= ? ";
					 getContentResolver().update(OProvider.CONTACT_URI, cv,
					 where, new String[] { username });
				}
				// Cleared only after every entry is processed, so presence-based avatar updates
				// start only then and later roster additions no longer rebuild the table.
				OApplication.isFirstLogin = false;
				Intent intent = new Intent();
				intent.setAction("load_vcard_done");
				sendBroadcast(intent);
			}
		}).start();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, TAG + " onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("" + TAG + " onStartCommand");
		// Only the "ooo" action triggers a login; any other action just returns. START_NOT_STICKY
		// means the system does not recreate the service after killing it unless new start
		// requests are pending.
		String action = intent.getAction();
		if ("ooo".equals(action)) {
			if (mXmppHelper != null) {
				mXmppHelper.login();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i("" + TAG + " onDestroy");
		if (mAutoLoginReceiver != null) {
			unregisterReceiver(mAutoLoginReceiver);
			Log.i("AutoLoginReceiver unregisterReceiver");
		}
		AlarmManager alarmMgr = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		// Cancels the alarm scheduled in onCreate through the same PendingIntent.
		alarmMgr.cancel(mPAlarmIntent);
		// Packet, chat and file-transfer listeners are removed only if a connection still exists;
		// the roster listener is removed independently.
		if (ConnectManager.getConnection() != null) {

			if (mMyPacketListener != null) {
				ConnectManager.getConnection().removePacketListener(
						mMyPacketListener);
			}
			if (mChatManager != null) {
				mChatManager.removeChatListener(mSingleChatListener);
			}
			if (mFileTransferManager != null) {
				mFileTransferManager.removeFileTransferListener(mFileTransferListener);
			}
		}
		if (mRoster != null && mRosterListener != null) {
			mRoster.removeRosterListener(mRosterListener);
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService/stopService.
		return null;
	}

	private class PushRunnable implements Runnable {

		@Override
		public synchronized void run() {
		}
	}

	/**
	 * On each minute tick, when the network is available, sends an XMPP Ping over the connection
	 * if it is connected, giving the link regular traffic.
	 */
	public class AutoLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				Log.i("TIME :isServiceRunning");
				if (PublicFunction
						.isNetworkAvailableNoShow(OApplication.context)) {
					// onReceive runs on the main thread, so the packet is sent from a new thread.
					new Thread() {
						public void run() {
							if (ConnectManager.mXMPPConnection != null
									&& ConnectManager.mXMPPConnection
											.isConnected()) {
								Log.i("发送ping");
								Ping ping = new Ping();
								ConnectManager.mXMPPConnection
										.sendPacket(ping);
							}
						};
					}.start();
				}

			}
		}
	}

}
