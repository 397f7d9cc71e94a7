/*
 * Keeps one JalverenSocket per string sign in a static map and routes connect, send and close by
 * that sign. The event methods parse the sign back to an int for the native callbacks.
 */
package com.jalveren.socket;

import java.util.HashMap;

public class JalverenSocketManager {
	public static HashMap<String,JalverenSocket> socketMap = new HashMap<String,JalverenSocket>();
	public static void connectServerWithSign(String ip,int port,String socketSign){
		JalverenSocket socket = socketMap.get(socketSign);
		if(socket == null){
			socket = new JalverenSocket(socketSign);
			socketMap.put(socketSign,socket);
		}
		else
		{
			// The old thread is only asked to stop; once stopped it reports nothing more under
			// this sign.
			socket.disConnect();
			// Reconnecting a sign replaces its entry with a fresh JalverenSocket, so later sends
			// go to the new connection.
			socket = new JalverenSocket(socketSign);
			socketMap.put(socketSign,socket);
		}
		socket.connect(ip,port);
	}
	
	public static boolean sendServerMessageWithSign(String msg,String socketSign){
		if(socketMap == null)
			return false;
		JalverenSocket socket = socketMap.get(socketSign);
		if(socket == null)
			return false;
		// true only means the bytes were queued, not sent. A sign that was never connected, or was
		// closed, gives false.
		socket.sendMsg(msg);
		return true;
	}
	
	public static void closeSocketWithSign(String socketSign){
		if(socketMap == null)
			return;
		JalverenSocket socket = socketMap.get(socketSign);
		if(socket == null)
			return;
		socket.disConnect();
		// The entry stays with a null value, which get reports as absent. Sends then return false,
		// and a later connect starts fresh.
		socketMap.put(socketSign, null);
	}
	
	public static void onConnectedWithSign(String socketSign){
		JalverenSocketJNI.onConnectedWithSign(Integer.valueOf(socketSign));
	}
	
	public static void onDisconnectedWithSign(String socketSign){
		JalverenSocketJNI.onDisconnectedWithSign(Integer.valueOf(socketSign));
	}
	
    public static void onErrorWithSign(String socketSign){
    	JalverenSocketJNI.onErrorWithSign(Integer.valueOf(socketSign));
    }
    
	public static void onReceiveDataWithData(String socketSign,String data){
		JalverenSocketJNI.onReceiveDataWithData(Integer.valueOf(socketSign),data);
	}
	
	/**
	 * Heartbeats end here; nothing is passed on to native code.
	 */
	public static void onHeartBeatWithSign(String socketSign){
		
	}
}
