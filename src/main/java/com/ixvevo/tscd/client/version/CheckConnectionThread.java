/*
 * Watches the elapsed time while another part of the program connects, and stops once
 * setConnectOK(true) is called. Every 5 seconds it checks whether more than imaxwait milliseconds
 * have passed since starttime. When they have, it asks the user in a Yes/No dialog whether to keep
 * waiting. Any answer other than Yes exits the whole JVM; Yes restarts the timer.
 */
package com.ixvevo.tscd.client.version;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * 網路連線速度偵測Thread，成功connect後會將自己kill。
 */
public class CheckConnectionThread extends Thread {
	// 告知CheckConnectionThread是否已成功connect。
	private volatile boolean isConnectOK = false;
	// 等待若超過imaxwait則表示連線速度太慢，應提醒使用者是否需中止連線。
	private long imaxwait = 120000L;
	/**
	 * Static, so all instances share it: while one thread shows the dialog, the others only
	 * restart their own timers and do not open a second dialog.
	 */
	private static boolean isDialogShow = false;
	protected static final Logger logger = Logger.getLogger(RPCConstants.RPCLogConstants);


	//目前執行的步驟，寫入log用
	private String action;

	private ResourceBundle resourceBundle = null;
	
	public CheckConnectionThread(String taction) {
		action = taction;
		resourceBundle = ResourceBundle.getBundle(RPCConstants.RPCProperties);
	}

	public void run() {
		long starttime = System.currentTimeMillis();
		long nowinterval = 0;
		long totalwait = 0;
		int iresult = 0;
		while (true) {
			try {
				if (isConnectOK) {
					return;
				} else {
					nowinterval = (System.currentTimeMillis() - starttime);
					if (nowinterval > imaxwait ) {
						//已超過等待回應上限，提示使用者是否需中止版本檢查連線。
						totalwait += nowinterval;
						if( !isDialogShow ) {
							isDialogShow = true;
							iresult = JOptionPane.showConfirmDialog(null,
								      resourceBundle.getString("VERE0020"),
								      resourceBundle.getString("VERE0021"),JOptionPane.YES_NO_OPTION,
								      JOptionPane.INFORMATION_MESSAGE);				
							if( iresult != JOptionPane.YES_OPTION ){
								logger.info( new StringBuffer("網路連線速度過慢，使用者中止版本檢查連線，當時步驟 = ")
													.append(action).append(" , 已等待時間(分) = ").append(totalwait/60000).toString() );
								System.exit(0);
							} else {
								starttime = System.currentTimeMillis();
							}
							isDialogShow = false;
						} else {
							starttime = System.currentTimeMillis();
						}
					} else {
						// Because of this sleep, a successful connection can be noticed up to 5
						// seconds late.
						Thread.sleep(5000L);
					}
				}	
			} catch (Exception ex) {
				// Any exception, including an interrupted sleep, is only logged, and the loop
				// keeps running.
				logger.error(ex);
			}

		}
	}
	
	public boolean isConnectOK() {
		return isConnectOK;
	}

	public void setConnectOK(boolean b) {
		isConnectOK = b;
	}

	public long getImaxwait() {
		return imaxwait;
	}

	public void setImaxwait(long l) {
		imaxwait = l;
	}

}
