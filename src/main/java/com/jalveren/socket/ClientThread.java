/*
 * Runs one TCP client connection on its own thread. Each pass of run connects if needed, reads one
 * chunk with a 30 ms timeout, writes every queued outgoing array, hands every received chunk to
 * JalverenSocketManager, and then reports a heartbeat or a connect failure. Callers feed it
 * through msgSendList and stop it through the volatile flag. Only one connect is attempted, and
 * once the socket is lost the thread ends on its next pass.
 */
package com.jalveren.socket;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientThread implements Runnable {
	// 客户端成员变量
	List<byte[]> msgSendList = Collections.synchronizedList(new ArrayList<byte[]>()); //待发送消息
	List<byte[]> msgRecvList = Collections.synchronizedList(new ArrayList<byte[]>()); //已接受消息
	
	BufferedReader bufferedReader = null;
	OutputStream outputStream = null;
	private String ipValue;
	private int portValue;
	private String socketSign;
	private Socket socket; // 客户端socket连接
	/**
	 * stop writes this on the caller's thread and run reads it, so volatile makes the change
	 * visible to the loop.
	 */
	private volatile boolean stopClientThreadFlag = false;
	private int connectTimes = 0; // 记录连接次数
	
	public ClientThread(String ip, int port, String sign) {
		super();
		this.socketSign = sign;
		this.ipValue = ip;
		this.portValue = port;
	}

	public void run() {
		while (!stopClientThreadFlag) {
			// connectTimes counts passes that start without a socket. The first pass gives 1 and
			// connects; the next such pass, after a failed connect or a lost link, gives 2 and
			// ends the thread.
			if(socket == null && ++connectTimes >= 2) {
				stopClientThreadFlag = true;
				break;
			}
			// create socket
			if (socket == null) {
				try {
					SocketAddress remoteAddr = new InetSocketAddress(ipValue, portValue);
					socket = new Socket();
					socket.connect(remoteAddr, 5 * 1000);
					// Reads then block at most 30 ms, so a quiet link still lets the loop reach
					// sending and heartbeats.
					socket.setSoTimeout(30);

					sendConnected();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					closeSocket();
				} catch (IOException e) {
					e.printStackTrace();
					closeSocket();
				}
			}
			// read msg
			if (socket != null) {
				byte[] data = new byte[2048];
				int length;
				// A 30 ms read timeout raises SocketTimeoutException, which the plain IOException
				// catch below swallows, leaving the socket open.
				try {
					length = socket.getInputStream().read(data,0, data.length);
					// -1 (end of stream): the server closed the connection. Each chunk of up to
					// 2048 bytes is passed on as is, with no message framing.
					if (length == -1) {
						closeSocket();
					} else if (length > 0) {
						byte[] received = new byte[length];
						System.arraycopy(data, 0, received, 0, length);
						msgRecvList.add(received);
					}
				} catch (SocketException e) {
					Log.e("closeSocket", "broken read pipe!");
					closeSocket();
					e.printStackTrace();
				} catch (IOException e) {

				}
			}
			// send msg
			if (socket != null) {
				try {
					// Drains the queue front first until it is empty. A write failure closes the
					// socket, and closeSocket also drops every message still queued.
					int cmd_len = msgSendList.size();
					while(cmd_len != 0) {
						byte[] msg = msgSendList.remove(0);
						socket.getOutputStream().write(msg, 0, msg.length);
						cmd_len = msgSendList.size();
					}
				} catch (Exception e) {
					Log.e("closeSocket", "broken write pipe!");
					closeSocket();
					e.printStackTrace();
				}
			}
			// handle msg
			if (socket != null) {
				try {
					int msgRecvLen = msgRecvList.size();
					while (msgRecvLen != 0) {
						handleMsg(msgRecvList.remove(0));
						msgRecvLen = msgRecvList.size();
					}
				} catch (Exception e1) {
					Log.e("closeSocket", "broken handler pipe!");
					closeSocket();
					e1.printStackTrace();
				}
			}
			// connect fail, retry or exit
			if (socket == null) {
				// After a failed or lost connection the thread waits 1 s here and another 1 s
				// below; the next pass then stops it.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("--------sendConnectFail");
				sendConnectFail();
			}
			else{
				sendHeartBeat();
			}
			
			try {
				if (socket == null) 
					Thread.sleep(1000);
				else
					Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		closeSocket();
	}

	private void handleMsg(byte[] data) {
		//接受消息 
		if (stopClientThreadFlag) return;
		JalverenSocketManager.onReceiveDataWithData(socketSign, Base64.encode(data));
	}
	
	private void closeSocket() {
		try {
			if (socket != null) {
				socket.getInputStream().close();
			}
		} catch (IOException e) {

		}

		try {
			if (socket != null) {
				socket.getOutputStream().close();
			}
		} catch (IOException e) {

		}
		
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {

		}
		// The later steps of run test for null here to skip reading, writing and handling, and the
		// next pass counts it as a reconnect.
		socket = null;
		msgRecvList.clear();
		msgSendList.clear();
		System.out.println("client thread close socket");
	}
	
	/**
	 * This only sets the flag, so the thread ends after its current pass, which may include a
	 * connect wait of up to 5 s. A stopped thread reports nothing more under its sign.
	 */
	public  void stop() {
		msgRecvList.clear();
		msgSendList.clear();
		stopClientThreadFlag = true;
	}
	
	/**
	 * Reads four bytes from offset as a little-endian int: {0x01,0x02,0x00,0x00} gives 0x0201 =
	 * 513. offset+3 must lie within the array.
	 */
	public static int bytesToInt(byte[] bytes, int offset) {
		return bytes[offset+0] & 0xFF | 
				(bytes[offset+1] & 0xFF) << 8 |  
				(bytes[offset+2] & 0xFF) << 16 |  
				(bytes[offset+3] & 0xFF) << 24;  
	}

	private void sendConnected() {
		if (stopClientThreadFlag) return;
		JalverenSocketManager.onConnectedWithSign(socketSign);
	}
	
	private void sendHeartBeat() {
		JalverenSocketManager.onHeartBeatWithSign(socketSign);
	}
	
	private void sendConnectFail() {
		if (stopClientThreadFlag) return;
		JalverenSocketManager.onDisconnectedWithSign(socketSign);
	}
}
