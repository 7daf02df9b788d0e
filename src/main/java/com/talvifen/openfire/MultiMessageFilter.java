/*
 * Decides which incoming XMPP packets are passed on. Presence and IQ packets are always accepted,
 * and packets that are not messages are rejected. A message is rejected only when it carries none
 * of four custom properties and its type is neither headline nor normal.
 */
package com.talvifen.openfire;

import android.content.Context;

import com.talvifen.util.Log;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 消息过滤器
 * 
 *
 */
public class MultiMessageFilter implements PacketFilter{

	private Context context;
	
	public MultiMessageFilter(Context cont){
		this.context = cont;
	}
	
	@Override
	public boolean accept(Packet packet) {
		// Starts as accepted, so Presence and IQ packets, whose branches are empty, return true.
		boolean accept = true;
		if(packet instanceof Message){
			Message message = (Message)packet;
			Log.i("消息类型：message.getType()" + message.getType());
			Log.i("自定义菜单：" + message.getProperty("requestmenu"));
			// This voice check only chooses a log line; the accept decision comes from the later
			// test.
			if((message.getProperty("voice") != null && !("").equals(message.getProperty("voice")))){
				Log.i("不为空！！！！！！！！！！！！！！！！！！！！！！！！！！！");
			}else{
				Log.i("为空！！！！！！！！！！！！！！！！！！！！！！！！！！！");
			}
			// A property counts as absent when it is null or "". For example, a chat message with
			// only a body is rejected, while a chat message whose voice property is "x" is
			// accepted.
			if((message.getProperty("requestmenu") == null || ("").equals(message.getProperty("requestmenu"))) 
					&& (message.getProperty("menukey") == null || ("").equals(message.getProperty("menukey")))
					&& (message.getProperty("join_room") == null || ("").equals(message.getProperty("join_room"))) 
					&& (message.getProperty("voice") == null || ("").equals(message.getProperty("voice")))){
				if(!(Message.Type.headline.equals(message.getType()) || Message.Type.normal.equals(message.getType()))){
					accept = false;
				}
			}
		}else if(packet instanceof Presence){
			
		}else if(packet instanceof IQ){
			
		}else{
			accept = false;
		}
		return accept;
	}

}
