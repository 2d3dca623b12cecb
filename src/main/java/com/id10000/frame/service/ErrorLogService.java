/*
 * Sends each queued error report as a single UDP datagram. The intent's "str" extra is the
 * payload, while host and port come from PhoneApplication. Each intent opens and closes its own
 * socket on the IntentService worker thread.
 */
package com.id10000.frame.service;

import android.app.IntentService;
import android.content.Intent;

import com.id10000.PhoneApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ErrorLogService extends IntentService {
	public ErrorLogService(String name) {
		super(name);
	}

	public ErrorLogService() {
		super("ErrorLogService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DatagramSocket dgSocket=null;
		try {
			String str=intent.getStringExtra("str");
			// Binds any free local port chosen by the system.
			dgSocket = new DatagramSocket();
			InetAddress inetAddress = InetAddress.getByName(PhoneApplication.getInstance().getError_log_ip());
			// A missing extra throws here; the catch only logs it, and finally still closes the
			// socket.
			byte[] data = str.getBytes();
			DatagramPacket packet=new DatagramPacket(data, data.length, inetAddress, PhoneApplication.getInstance().getError_log_port());
			dgSocket.send(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dgSocket!=null){
				dgSocket.close();
			}
		}
	}
}
