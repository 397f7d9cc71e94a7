package com.jalveren.socket;

/**
 * Each instance owns one ClientThread, keyed by its sign.
 */
public class JalverenSocket {
	private Thread cThread = null;
	private ClientThread threadRunable;
	private String socketSign;
	
	public JalverenSocket(String mSocketSign){
		socketSign = mSocketSign;
	}
	
	public void connect(String ip,int port){
		threadRunable = new ClientThread(ip,port,socketSign);
		cThread = new Thread(threadRunable);
		cThread.start();
	}
	
	/**
	 * connect must run first, because threadRunable is only set there.
	 */
	public void sendMsg(String msg){
		threadRunable.msgSendList.add(Base64.decode(msg));
	}
	
	public void disConnect(){
		threadRunable.stop();
	}
}
