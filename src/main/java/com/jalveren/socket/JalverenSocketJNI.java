/*
 * Bridges native code and JalverenSocketManager. The static methods turn the native int sign into
 * its decimal string key, for example 7 becomes "7". The native methods carry events back, and the
 * manager parses the key back to an int.
 */
package com.jalveren.socket;

public class JalverenSocketJNI {
	public static void connectServerWithSign(String ip,int port,int socketSign){
		JalverenSocketManager.connectServerWithSign(ip,port,""+socketSign);
	}
	
	public static boolean sendServerMessageWithSign(String msg,int socketSign){
		return JalverenSocketManager.sendServerMessageWithSign(msg, ""+socketSign);
	}
	
	public static void closeSocketWithSign(int socketSign){
		JalverenSocketManager.closeSocketWithSign(""+socketSign);
	}
	
    public static native void onConnectedWithSign(int socketSign);
    public static native void onReceiveDataWithData(int socketSign,String data);
    public static native void onErrorWithSign(int socketSign);
    public static native void onDisconnectedWithSign(int socketSign);
    public static native void onHeartBeatWithSign(int socketSign);
}
