/*
 * Wraps one ClientThread, run on its own Java thread, for a sign. connect starts it, sendMsg
 * queues the bytes from Base64.decode, and disConnect asks it to stop.
 */
package com.jalveren.socket;

public class JalverenSocket {
	private Thread thread = null;
	private ClientThread clientThread;
	private String socketSign;
	
	public JalverenSocket(String socketSign){
		this.socketSign = socketSign;
	}
	
	public void connect(String ip,int port){
		clientThread = new ClientThread(ip,port,socketSign);
		thread = new Thread(clientThread);
		thread.start();
	}
	
	/**
	 * connect must run first, because clientThread is only set there.
	 */
	public void sendMsg(String msg){
		clientThread.msgSendList.add(Base64.decode(msg));
	}
	
	public void disConnect(){
		clientThread.stop();
	}
}
