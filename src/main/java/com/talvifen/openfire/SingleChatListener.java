/*
 * Listens to Smack's ChatManager. For every chat it attaches a message listener that turns each
 * incoming chat-type message into an OMessage. That record is stored in the provider's chat table,
 * tagged with the current account, and then broadcast as "chatmessage". The date comes from the
 * server's delay stamp when present, otherwise from the current time. The message type is the
 * first matching custom property in a fixed order, falling back to the plain body.
 */
package com.talvifen.openfire;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvifen.model.OMessage;
import com.talvifen.provider.OProvider;
import com.talvifen.util.DebugLog;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.TimeRender;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.PacketExtension;

public class SingleChatListener implements ChatManagerListener {
	public static final String ACTION = "com.ebei.service.PushService";
	public static final String SEND_FROM = "send_from";
	public static final String SEND_CUSTOM_JSON_STR = "send_custom_json_str";
	public static final String SEND_RICH_MEDIA_JSON_STR = "send_rich_media_json_str";
	public static final String SEND_JSON_ARRAY = "send_json_array";

	/**
	 * Used for the content resolver and for broadcasts; PushService passes itself.
	 */
	private Context mContext;
	private String mMyAccount;
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			}
		}
	};

	public SingleChatListener(Context context, String myAccount) {
		mContext = context;
		mMyAccount = myAccount;
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Attached to chats created locally or by the peer alike.
		chat.addMessageListener(new MessageListener() {
			@Override
			public void processMessage(Chat messageChat, org.jivesoftware.smack.packet.Message message) {
				// Only messages of type chat are handled; groupchat, normal, headline and error
				// messages are ignored.
				if (org.jivesoftware.smack.packet.Message.Type.chat.equals(message.getType())) {
					
					// The jabber:x:delay extension is the legacy delayed-delivery stamp a server
					// adds to messages stored while offline; its stamp is converted to the app's
					// date format.
					PacketExtension packetExten = message.getExtension("x",
							"jabber:x:delay");
					String offLineDate = null;
					if (packetExten != null) {
						ParseTool parseTool = new ParseTool();
						offLineDate = parseTool.getTimeFromXml(
								packetExten.toXML(), "stamp");
						offLineDate = TimeRender.getCompleteOffLineTime(offLineDate);
					}
					String jid = getJabberID(message.getFrom());
					
					DebugLog.e("普通聊天监听器收到发送过来的消息");
					DebugLog.e("message.getBody():" + message.getBody()
							+ " message.getFrom():" + message.getFrom());
					DebugLog.e("消息类型：message.getType()" + message.getType());
					DebugLog.e("message.toXML():" + message.toXML());
					OMessage messageItem = new OMessage();
					messageItem.setJid(jid);
					// Stored as the from_me column, so 0 marks a message received here.
					messageItem.setDirection(0);
					if(offLineDate == null){
						DebugLog.e("时间为空，非离线消息");
					}
					if (offLineDate != null) {
						messageItem.setDate(offLineDate);
					} else {
						messageItem.setDate(TimeRender.getCompleteDate());
					}
					String xmlStr = null;
					// Properties are tried in this order and the first non-null one wins, e.g. a
					// message with both PropertyNotice and LifeNews is stored only as
					// PropertyNotice. The trimmed property value becomes the text, and the
					// property name becomes the type.
					if (message.getProperty("PropertyNotice") != null) {
						xmlStr = message.getProperty("PropertyNotice").toString().trim();
						Log.i("物业通知 xmlStr===========" + xmlStr);
						messageItem.setMessage(xmlStr);
						messageItem.setType("PropertyNotice");
						messageItem.setStatus(0);
						insertToDB(messageItem);
					} else if (message.getProperty("communityCulture") != null) {
						xmlStr = message.getProperty("communityCulture").toString().trim();
						Log.i("社区文化 xmlStr===========" + xmlStr);
						messageItem.setMessage(xmlStr);
						messageItem.setType("communityCulture");
						messageItem.setStatus(0);
						insertToDB(messageItem);
					} else if (message.getProperty("LifeNews") != null) {
						xmlStr = message.getProperty("LifeNews").toString().trim();
						Log.i("生活资讯 xmlStr===========" + xmlStr);
						messageItem.setMessage(xmlStr);
						messageItem.setType("LifeNews");
						messageItem.setStatus(0);
						insertToDB(messageItem);
					} else if (message.getProperty("WarmTips") != null) {
						xmlStr = message.getProperty("WarmTips").toString().trim();
						Log.i("温馨提示 xmlStr===========" + xmlStr);
						messageItem.setMessage(xmlStr);
						messageItem.setType("WarmTips");
						messageItem.setStatus(0);
						insertToDB(messageItem);
					} else if (message.getProperty("GovernmentAnnouncement") != null) {
						xmlStr = message.getProperty("GovernmentAnnouncement").toString().trim();
						Log.i("政府公告 xmlStr===========" + xmlStr);
						messageItem.setMessage(xmlStr);
						messageItem.setType("GovernmentAnnouncement");
						messageItem.setStatus(0);
						insertToDB(messageItem);
					} else if (message.getProperty("QuestionTips") != null) {
						xmlStr = message.getProperty("QuestionTips").toString().trim();
						Log.i("问卷调查 xmlStr===========" + xmlStr);
						messageItem.setMessage(xmlStr);
						messageItem.setType("QuestionTips");
						messageItem.setStatus(0);
						insertToDB(messageItem);
					} else {
						// A message with none of the properties and no body is dropped without
						// storing or broadcasting.
						if (message.getBody() == null) {
							return;
						}
						Log.i("普通消息===========" );
						messageItem.setMessage(message.getBody());
						messageItem.setType("normal");
						messageItem.setStatus(0);
						insertToDB(messageItem);
					}

					// Sent after the insert, so receivers reading the chat table already find the
					// new row.
					Intent intentSelf = new Intent("chatmessage");
					intentSelf.putExtra("message", messageItem);
					mContext.sendBroadcast(intentSelf);
				}

			}
		});
	}

	private void insertToDB(OMessage messageItem) {
		ContentValues cv = new ContentValues();
		cv.put("from_me", messageItem.getDirection());
		cv.put("jid", messageItem.getJid());
		cv.put("message", messageItem.getMessage());
		cv.put("date", messageItem.getDate());
		cv.put("status", messageItem.getStatus());
		cv.put("type", messageItem.getType());
		// The account is read from preferences at each insert, so every row is tagged with the
		// account stored at that moment.
		String userAccount = PublicFunction.getPrefString(
				"userAccount", "");
		cv.put("current_account", userAccount);
		mContext.getContentResolver().insert(OProvider.CHAT_URI, cv);
	}

	/**
	 * Strips the resource and lowercases, e.g. "Alice@Host/Phone" gives "alice@host"; a JID
	 * without '/' is only lowercased.
	 */
	private String getJabberID(String from) {
		return from.split("/")[0].toLowerCase();
	}

}
