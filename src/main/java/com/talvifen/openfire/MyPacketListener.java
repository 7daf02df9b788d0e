/*
 * Handles XMPP packets that have already passed a filter. For any message with a delay extension,
 * it reads the stamp attribute and hands it to TimeRender. For headline messages, it also updates
 * the login flags of BaseActivity and MainActivity and detects a sign-in from another device.
 */
package com.talvifen.openfire;

import android.content.Context;
import android.content.Intent;

import com.talvifen.application.OApplication;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.TimeRender;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

/**
 * 多聊天室监听消息(已经过滤好的消息)
 *
 */
public class MyPacketListener implements PacketListener {
	private Context context;
	
	private String from = "";
	private String jid = "";
	private String myAccount = "";

	public MyPacketListener(Context cont, String account) {
		this.context = cont;
		this.myAccount = account;
	}

	@Override
	public void processPacket(Packet packet) {
		Log.i("接收到Packet");
		
		if (packet.getProperty("voice") != null && !("").equals(packet.getProperty("voice"))) {
		}
		if (packet instanceof Message) {
			
			Message message = (Message)packet;
			// 离线消息带有延迟扩展，取出其中的时间戳
			PacketExtension myExtension = message.getExtension("x", "jabber:x:delay");
			// The stamp attribute is read from the extension's XML text through ParseTool, then
			// passed to TimeRender.
			if(myExtension != null){
				ParseTool parseTool = new ParseTool();
				String getExtension = myExtension.toXML();
				String completeTime = parseTool.getTimeFromXml(getExtension, "stamp");
				TimeRender.getCompleteOffLineTime(completeTime);
			}
			
			if(Message.Type.headline.equals(message.getType())){
				Log.i("Message:" + message.toXML());
				// This check runs only while BaseActivity reports that it wants a receipt. A body
				// of exactly "goOnlineSuccess" clears ifToLogin, and any other headline body,
				// including null, sets it.
				if(BaseActivity.getIfGetReceipt()){
					if("goOnlineSuccess".equals(message.getBody())){
						Log.i("收到online");
						BaseActivity.setIfToLogin(false);
					}else{
						BaseActivity.setIfToLogin(true);
					}
				}
				
				// MainActivity is checked independently with the same rule, so both activities can
				// be updated from one message.
				if(MainActivity.getIfGetReceipt()){
					if("goOnlineSuccess".equals(message.getBody())){
						Log.i("收到online");
						MainActivity.setIfToLogin(false);
					}else{
						MainActivity.setIfToLogin(true);
					}
				}
				
				/*
				 * 判断，被挤下线了！
				 */
				if(message.getBody() != null && message.getBody().contains("该账号已在其它地方登陆")){
					Log.i("该账号已在其它地方登陆");
					// The conflict flag is stored in preferences whether or not the app is
					// visible, so it can be acted on later. The "login_is_conflict" broadcast is
					// sent only while the app is in the foreground.
					PublicFunction.setPrefBoolean("is_conflict", true);
					if(PublicFunction.isAppOnForeground()){
						Intent intent = new Intent("login_is_conflict");
						OApplication.context.sendBroadcast(intent);
						Log.i("conflict:" + message.getBody());
					}
				}
			}
			
		} else if (packet instanceof Presence) {
		} else if (packet instanceof IQ) {
		} 
	}
}
