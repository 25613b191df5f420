/*
 * Singleton that keeps a Bluetooth RFCOMM link to a bonded device named DEVICE_PAIRING_STRING and
 * forwards the integer codes it sends. The Scheduler thread loops: it connects (retrying every 10
 * s), reads line-delimited codes, then resets and reconnects. Codes, connect and disconnect events
 * are posted through m_handler to the INetKeysEvents listener. m_access serializes connection
 * attempts with the device-found receiver, m_oBarrier carries the retry wait, and stop() wakes
 * that wait. init() must run first to set the listener and start the thread.
 */
package AndroidBridge.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.si.sk.ime.server.SKApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

public class BlueToothGate {

	static boolean DEBUG = false;
	/**
	 * Built from the class's toString plus a suffix and passed to externalInputConnected to name
	 * this input source.
	 */
	public static final String NET_BLUETOOTH_INPUT = BlueToothGate.class + "_INPUT_CODE";
	class PostInterrupt implements Runnable{

		public void run() {
			if (m_INetKeysEvents != null)
				m_INetKeysEvents.disconnected();
		}
	}
	/**
	 * Runs on the handler's thread and delivers one received code to the listener.
	 */
	class PostKey implements Runnable{
		int m_key = 0;
		PostKey(int key){
			m_key = key;
		}
		public void run() {
			m_INetKeysEvents.onNetInputCode(m_key);
		}
		
	}
	class PostConnected implements Runnable{
	
		public void run() {
			if (m_INetKeysEvents != null)
				m_INetKeysEvents.externalInputConnected(NET_BLUETOOTH_INPUT);
		}
		
	}
	/**
	 * The well-known Serial Port Profile UUID, used both when connecting and when the receiver
	 * builds a socket.
	 */
	private static String SERVICE_UUID = "00001101-0000-1000-8000-00805f9b34fb";
	class Scheduler extends Thread{
		volatile BluetoothAdapter m_adapter;
		volatile BluetoothDevice m_device=null;
		final char DELIMITER = ((char)0x0A);
		volatile BluetoothSocket m_socket = null;
		
		Scheduler(){
		}

		/**
		 * Fetches the default adapter before the thread runs. tryConnect() retries the fetch if it
		 * is still null.
		 */
		@Override
		public void start() {
			m_adapter =
					BluetoothAdapter.getDefaultAdapter();
			super.start();
		}

		/**
		 * Scans the bonded devices for the first one whose name matches, then opens and connects
		 * an RFCOMM socket; connect() blocks until it succeeds or throws. m_bConnected is set only
		 * after a successful connect, and a failed connect clears m_device so the next attempt
		 * scans again. When Bluetooth is off, it asks the system to enable it and returns
		 * unconnected.
		 */
		void tryConnect(){
			if (DEBUG)
				Log.d("debug.blueth", " tryConnect");
			try{
				if(m_adapter == null)
					m_adapter =					
						BluetoothAdapter.getDefaultAdapter();;
			}catch (Exception e) {
				return;
			}
			if (m_adapter != null){
				if (DEBUG)
					Log.d("debug.blueth"," adapter.enabled="+m_adapter.isEnabled());
				if (m_adapter.isEnabled()){
					{
	
						Set<BluetoothDevice> setDevices =
								m_adapter.getBondedDevices();
						for (BluetoothDevice device : setDevices) {
							if (DEBUG)
								Log.d("debug.blueth"," device="+device.getName());
							if (DEVICE_PAIRING_STRING.equals(device.getName())){
								if (DEBUG)
									Log.d("debug.blueth"," device sete !"+device.getName());
								m_device = device;
								break;
							}
						}
						if (m_device != null){
							UUID uuid = UUID.fromString(SERVICE_UUID);
							try {
								m_socket = m_device
										.createRfcommSocketToServiceRecord(uuid);
								m_socket.connect();
								m_bConnected = true;
								if (DEBUG)
									Log.d("debug.blueth", " Connected!!!");
							} catch (IOException e) {
								m_device = null;
								e.printStackTrace();
								if (DEBUG)
									Log.d("debug.blueth", "  socket exception "+e.getMessage());							
							} 
						}

					}
				}else{
					Intent intentEnable = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The request is started from the application context rather than an Activity,
					// so it needs a new task.
					intentEnable.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SKApplication.getInstance().startActivity(intentEnable);
				}
			}

		}
		
		@Override
		public void run() {
			// Each pass is one connection lifetime. After listenInput() returns, the device,
			// socket and flag are cleared so the next pass connects afresh.
			while(!Thread.currentThread().isInterrupted() && m_bRunning){
				if (DEBUG)
					Log.d("debug.blueth", " gates ide"+m_bRunning);
				discoverConnect();
				if (m_bConnected)
					listenInput();
				m_device = null;
				m_socket = null;
				m_bConnected = false;
			}
		}
		public void discoverConnect(){
			// m_access is held only during each connection attempt, so the found-device receiver
			// waits at most for one attempt.
			while (m_bConnected == false && m_bRunning && !Thread.currentThread().isInterrupted() ){
				synchronized (m_access) {
					tryConnect();
				}
				if (m_bConnected == false){
					synchronized(m_oBarrier) {
						try {
							// Waits up to 10 s between attempts. stop() can wake it early, and an
							// interrupt re-sets the flag so the loops exit.
							m_oBarrier.wait(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
						}
					}continue;
				}else{
					// Posted once, when a connection is seen. The loop condition then fails and
					// control returns to run().
					m_handler.post(new PostConnected());
					
				}
				
			}
			
		}
		/**
		 * Reads key codes, one per line, from the connected socket until it fails or the gate stops.
		 */
		private void listenInput() {
			if (DEBUG)
				Log.d("debug.blueth", " listen input running"+m_bRunning);
			InputStream is;
			try {
				is = m_socket.getInputStream();
			} catch (IOException e1) {
				if (DEBUG)
					Log.d("debug.blueth", " stream exception "+e1.getMessage());							
				e1.printStackTrace();
				return;
			}
			if (DEBUG)
				Log.d("debug.blueth", " listen input sock="+is);
			// The 128-byte buffer is reused for every read, so only the first 'read' bytes of each
			// fill are valid.
			ByteBuffer bbf = ByteBuffer.allocate(128);
			// Holds a partial code whose line ending has not arrived yet, so codes split across
			// reads are joined.
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			while ((!Thread.currentThread().isInterrupted()) && m_bRunning){

				try{
					if (DEBUG)
						Log.d("debug.blueth", " reading....");
					int read = is.read(bbf.array());
					if (DEBUG)
					Log.d("debug.blueth", " read bytes="+read);
					// A negative count means the stream ended. It takes the same path as a read
					// error: close, mark disconnected, leave.
					if (read < 0)
						throw new IOException("end of stream");
					byte[] arr = bbf.array();	
					String data = null;
					{
						byte bt;
						// Bytes are collected across reads, and each LF or CR ends one code. For
						// example, a read of "12\n34\n" yields codes 12 and 34.
						for(int i=0; i<read; i++){
							bt = arr[i];
							if (bt !=  ((byte) 0x0A) && bt !=  ((byte) 0x0D) ){
								pending.write(bt);
								continue;
							}
							// An empty line yields no code and is skipped.
							if (pending.size() == 0){
								continue;
							}
							data = new String(pending.toByteArray(),"US-ASCII");
							pending.reset();
							if (DEBUG){
								Log.d("debug.blueth", " received string "+data);
							}
							int code;
							try{
								// Lines that do not parse as an int are dropped silently.
								code = Integer.parseInt(data);
								m_handler.post(new PostKey(code));
							}catch(Exception e){
								continue;
							}
						}
					}
					
				}catch (Exception e) {
					try{
						if (DEBUG)
							Log.d("debug.blueth", " listening socket  exception"+e.getMessage());
						// Closing here and returning lets run() clear state and start
						// reconnecting.
						m_socket.close();
					}catch(Exception ee){
					}
						
					m_socket = null;
					m_bConnected = false;
					break;
				}
			}
		}
		
		@Override
		public void interrupt() {
			try {
				if (m_socket != null)
					m_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.interrupt();
			m_bRunning = false;
			m_bConnected = false;
			m_device = null;
			m_socket = null;
		}
		
	}
	private static final String DEVICE_PAIRING_STRING = "BT UART";

	/**
	 * Lock shared by the connect attempts and BTDeviceFoundListener, so a found device cannot
	 * change socket state during an attempt.
	 */
	Object m_access = new Object();
	Object m_oBarrier = new Object();
	/**
	 * Cleared by stop() and interrupt(); both Scheduler loops check it on each pass.
	 */
	volatile boolean m_bRunning = false;
	
	/**
	 * Created eagerly when the class loads, so m_handler belongs to the Looper of the thread that
	 * first touches BlueToothGate.
	 */
	static BlueToothGate sm_BlueToothGate = new BlueToothGate(); 
	INetKeysEvents m_INetKeysEvents = null;
	volatile boolean m_bConnected = false;
	Scheduler m_scheduler = new Scheduler();
	/**
	 * On ACTION_FOUND for a device with the pairing name, it stores the device and an insecure
	 * RFCOMM socket on the scheduler and marks the gate connected. It does not call connect() on
	 * that socket. It does nothing once a connection exists.
	 */
	class BTDeviceFoundListener extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			synchronized(m_access) {
				if (m_bConnected)
					return;
				if(action.equals(BluetoothDevice.ACTION_FOUND) == true) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (DEBUG)
						Log.d("debug.blueth", " device name ="+device.getName());
					if (DEVICE_PAIRING_STRING.equals(device.getName())){
						m_scheduler.m_device = device;
						try {
							m_scheduler.m_socket =
								device.createInsecureRfcommSocketToServiceRecord(
									UUID.fromString(SERVICE_UUID));
							if (m_scheduler.m_socket != null){
								m_bConnected = true;
							
								try{
									m_oBarrier.notify();
								}catch (Exception e) {
								}	
							}
						} catch (IOException e) {
							e.printStackTrace();
						}	
					}	
				}
			}			
		}
		
	}
	Handler m_handler = new Handler();

	/**
	 * Looks up the listener once, sends it a code of 0 directly, and starts a fresh Scheduler only
	 * when none is running. Each call registers a new found-device receiver.
	 */
	public void init(){
		if (m_INetKeysEvents == null){
				m_INetKeysEvents =  ((INetKeysEvents) SKApplication.getInstance().getCompositeListener("EVENT_NET_KEY", INetKeysEvents.class));
				if (DEBUG)
				{
					try{
						Log.d("debug.blueth", " events =" +String.valueOf(m_INetKeysEvents.hashCode()));					
					}catch(Exception e){}
					}
		}
		m_INetKeysEvents.onNetInputCode(0);
		if (!m_bRunning){
			m_scheduler = new Scheduler();
			m_bRunning = true;
			m_scheduler.start();
		}
		
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		SKApplication.getInstance().registerReceiver(new BTDeviceFoundListener(), filter);
	}
	
	/**
	 * Clears m_bRunning before waking the barrier, so the woken scheduler sees it and exits
	 * instead of retrying.
	 */
	public void stop(){
		try{
			m_bRunning = false;
			synchronized (m_oBarrier) {
				m_oBarrier.notify();
			}
			m_scheduler.interrupt();			
		}catch (Exception e) {
		}
	}

	public static BlueToothGate getInstance() {
		return sm_BlueToothGate;
	}

	public boolean isConnected() {
		return m_bConnected;
	}
	
}
