/*
 * Checks and updates the client's program version by talking to an HTTP servlet. Each request
 * opens a GET connection, sends a key read from a local file as the "reqVer" header, and runs a
 * CheckConnectionThread watchdog with a wait limit; the watchdog is marked connected once the
 * reply is read, or on failure. requestVersion fetches the server's version and file size.
 * checkVersionConsist sends the client version and, when the server does not answer wait, same or
 * newer, downloads the version file from a second servlet, saves it and sends an acknowledgement.
 * The session cookie parts are static and are refreshed from the version, check and
 * acknowledgement replies, and later requests send them. Replies are deserialized through
 * openObjectStream.
 */
package com.ixvevo.tscd.client.version;

import com.ixvevo.tscd.client.version.util.FileUtil;
import com.ixvevo.tscd.client.version.util.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Each instance reads its own key in the constructor, while the cookie fields below are static and
 * so shared by every instance in the JVM.
 */
public class RequestOperationVersion {
	
	protected static final Logger logger =Logger.getLogger(RPCConstants.RPCLogConstants);
	public static final int SleepMs = 30000;
	public static final String protocol = "http";
	public static String serverIP = "version-server.example";
	public static int serverPort=80;
	/**
	 * 120000 ms, the watchdog limit for the short requests: version, check and acknowledgement.
	 */
	public static long normalWaitMin = 2 * 60 * 1000L ;
	/**
	 * 3600000 ms, the watchdog limit for each download attempt, which can carry a whole version
	 * file.
	 */
	public static long fileWaitMin = 60 * 60 * 1000L ;
	public static String rpcr6Servlet ="/tscd/TscdVersionServlet";

	public static String baseDir=Utility.fixFilePath("C:\\smart");
	
	/**
	 * Holds only a separator and the file name until the constructor puts the drive part of
	 * baseDir in front.
	 */
	public String  wsLovePath=File.separator+"wsLove.love";
	public String downloadFilePath = baseDir+File.separator+"version" + File.separator+"download";
	
	private ResourceBundle rb =null;
	/**
	 * Key file contents, sent as "reqVer". While null, every request method skips connecting and
	 * returns null or -1.
	 */
	private byte keybuffer[] =null;
	
	private String fileSize = null;
	
	/**
	 * A cookie is sent only when this is non-empty, as JSESSIONHead + tscdSessionID +
	 * JSESSIONTail; getTSCDConnectionSessionID replaces the id and the tail.
	 */
	private static String tscdSessionID= null;
	private static String JSESSIONHead ="JSESSIONID=0000";
	private static String JSESSIONTail =":10fl7t5hj; Path=/";
	
	/**
	 * Formats the acknowledgement end time as 14 digits, from year to second.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	
	public RequestOperationVersion() {
		try {
			rb =ResourceBundle.getBundle(RPCConstants.RPCProperties);
			// Keeps baseDir up to its first separator, so "C:\smart" with "\" gives
			// "C:\wsLove.love". If baseDir has no separator, indexOf is -1, substring throws, and
			// keybuffer stays null.
			wsLovePath =baseDir.substring(0,baseDir.indexOf(File.separator)) + wsLovePath;
			keybuffer=FileUtil.readFile(wsLovePath);
		} catch (Exception ex) {
			logger.error(rb.getString("VERE0001"), ex);
			System.out.println(ex.toString());
		} 	
	}
	
	/**
	 * 取得operVersion
	 * 
	 * 1.供客戶端檢查版本資訊使用 
	 * 2.會列印系統log,不會列印版本資訊
	 */
	public String requestVersion(VersionClientCheck vcc) {
		URL url = null;
		HttpURLConnection urlConnection = null;
		ObjectInputStream ois =null;
		HashMap receiveServerData = null;		
		Object objectrp =null;
		String operVersion = null;
		String fileSize=null;
		// A new watchdog for each call; it is started only when a key is present.
		CheckConnectionThread ccthread = new CheckConnectionThread("operVersion");
		try {			
			url = new URL(protocol, serverIP, serverPort, rpcr6Servlet);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("requestType", "operVersion");
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			if (keybuffer != null) {
		        if (tscdSessionID != null && !tscdSessionID.equals("")) {
		            urlConnection.setRequestProperty("Cookie", JSESSIONHead + tscdSessionID + JSESSIONTail);
		        }
				urlConnection.setRequestProperty("requestType", "operVersion");
				urlConnection.setRequestProperty("reqVer", new String(keybuffer));
				urlConnection.setRequestProperty("tnbs.jar", "without");
				// The limit and the not-connected state are set before start so the watchdog
				// begins from this request's values.
				ccthread.setImaxwait(normalWaitMin);		
				ccthread.setConnectOK(false);
				ccthread.start();	
				urlConnection.connect();
				ois = openObjectStream(new BufferedInputStream(urlConnection.getInputStream()));
				objectrp =ois.readObject();
				// Marked connected as soon as one object has been read, before the reply is
				// processed.
				ccthread.setConnectOK(true);
				if (objectrp instanceof HashMap) {
					receiveServerData = (HashMap) objectrp;
					ois.close();
					// Only a HashMap reply updates the session cookie.
					getTSCDConnectionSessionID(urlConnection);
					
					if (receiveServerData != null) {
						operVersion = (String) receiveServerData.get(RPCConstants.RPCVersion);
						fileSize = (String) receiveServerData.get(RPCConstants.RPCFileSize);
						// The local fileSize shadows the field, so the value reaches getFileSize
						// only through this setter.
						this.setFileSize(fileSize);
						vcc.setBranchid((String) receiveServerData.get("參加人"));
						vcc.setWorkstationid((String) receiveServerData.get("工作站"));
					}
				}
			}
		} catch(Exception ex) {
			// Both catch and finally mark the watchdog connected, so it is released on every path.
			ccthread.setConnectOK(true);
			// Tells the caller the server could not be reached or the reply could not be read.
			vcc.blnconnectFail =true;			
			System.out.println(ex);
			logger.error(rb.getString("VERE0006"), ex);
		} finally {
			ccthread.setConnectOK(true);
			try {
				if (ois != null) {
					ois.close();
				}
			} catch(Exception ex) {}
		}
		// Null when there is no key, the reply is not a HashMap, or any step failed.
		return operVersion;
	}

	private void getTSCDConnectionSessionID(URLConnection urlConnection) {
		HttpURLConnection hconn = null;
		String sessionid = null;
		String tscdsessID= null;
		int index=-1;		
		
		try {
			hconn = (HttpURLConnection) urlConnection;
			// Both headers are read, but the cookie changes only when Set-Cookie holds a colon.
			sessionid = hconn.getHeaderField("Set-Cookie");
			tscdsessID = hconn.getHeaderField("TSCDsessionID");		
			
			if(sessionid!=null && !sessionid.equals("")) {
				System.out.println("sessionid = " + sessionid);
				// For "JSESSIONID=0000abc:xyz; Path=/" the index points at ":", so the tail
				// becomes ":xyz; Path=/". The id comes from the TSCDsessionID header and may be
				// null, and then later requests send no cookie.
				index = sessionid.indexOf(":");
				if(index != -1) {
					JSESSIONTail =sessionid.substring(index);		
					tscdSessionID = tscdsessID;
					System.out.println("JSESSIONTail = " + JSESSIONTail);	
					// Publishes the full cookie string so code outside this class can reuse the
					// same session.
					VersionClientCheck.scookie=JSESSIONHead + tscdSessionID + JSESSIONTail;						
				}					
			}				
			System.out.println("tscdSessionID = " + tscdSessionID);
		} catch (Exception ex) {
			System.out.println(ex);
			logger.error(rb.getString("VERE0017"), ex);
		}	
	}
	
	/**
	 * 
	 *  以指定的標頭送出請求,回傳伺服器回應內容
	 */
	  public String requestVersion(Hashtable htHeaderValues, String requestType)
	  {
	    String operVersion = null;
	    URL url = null;
	    HttpURLConnection urlConnection = null;
	    InputStream bodyin = null;
	    // requestType only names the watchdog; it is sent as a header only if the table holds it.
	    CheckConnectionThread ccthread = new CheckConnectionThread(requestType);
	    try {
	      url = 
	        new URL(protocol, serverIP, serverPort, rpcr6Servlet);

	      urlConnection = 
	        (HttpURLConnection)url.openConnection();

	      // Copies every table entry as a request header. The casts need String keys and values,
	      // or the call fails into the catch and returns null.
	      Enumeration validName = htHeaderValues.keys();
	      String name = null;
	      while (validName.hasMoreElements()) {
	        name = (String)validName.nextElement();
	        urlConnection.setRequestProperty(name, 
	          (String)htHeaderValues.get(name));
	      }

	      // The cookie and reqVer are set after the table, so they replace any entries of the same
	      // name from the caller.
	      if ((tscdSessionID != null) && (!tscdSessionID.equals("")))
	        urlConnection.setRequestProperty("Cookie", JSESSIONHead + 
	          tscdSessionID + JSESSIONTail);
	      urlConnection.setRequestMethod("GET");
	      urlConnection.setDoOutput(false);
	      if (this.keybuffer != null) {
	        urlConnection.setRequestProperty("reqVer", new String(
	          this.keybuffer));
	        ccthread.setImaxwait(normalWaitMin);		
			ccthread.setConnectOK(false);
			ccthread.start();	  
	        urlConnection.connect();
	        bodyin = urlConnection.getInputStream();
	        // 讀至回應結束，回應分段到達時亦完整
	        byte[] outputBytes = bodyin.readAllBytes();
	        
	        //read response		
			ccthread.setConnectOK(true);
			getTSCDConnectionSessionID(urlConnection);
	        // An empty body gives null rather than an empty string. Otherwise the bytes are
	        // decoded with the platform charset.
	        if (outputBytes.length > 0) {
	          operVersion = new String(outputBytes);
	        }
	      }
	    }
	    catch (Exception ex)
	    {
	      ccthread.setConnectOK(true);
	      System.out.println(ex);
	      logger.error(rb.getString("VERE0013"), 
	        ex);
	      operVersion = null;
	    } finally {
	      ccthread.setConnectOK(true);	
	      try {
	        if (bodyin != null) {
	          bodyin.close();
	        }
	      } catch(Exception ex) {}
	    }
	    return operVersion;
	  }

	/** 
	 * 檢查版本一致,必要時下載版本檔
	 * 
	 * 1.供客戶端檢查版本一致並下版	
	 * 2.會列印系統log,不會列印版本資訊
	 */
	public int checkVersionConsist(String currentClientVersion, String fileSize, VersionClientCheck vcc) {
		URL url = null;
		HttpURLConnection urlConnection = null;
		Object objectrp =null;
		HashMap receiveServerData = null;		
		String downloadfilename=null;
		// The result is 0 when nothing needs downloading or the download and save succeeded, and
		// -1 on wait, failure or a missing key.
		int rc=0;			
		ObjectInputStream ois =null;
		byte rpcBuf[] =null;
		int ifileSize=0;
		InputStream iin =null;		
		String operVersion = null;
		String errorcode=null;
		RPCBufferedInputStream rpcbin =null;		
		long starttime=0, endtime=0;
		float rpcdownTime=0;		
		CheckConnectionThread ccthread = new CheckConnectionThread("checkVersionConsist");
		try {
			logger.info(rb.getString("GCMI0001"));
			vcc.showProgressBar("版本一致檢查中...");	
			try {
				// A null or non-numeric size becomes 0 and is passed as the progress-bar total.
				ifileSize =Integer.parseInt(fileSize);
			}catch(Exception e) {
				ifileSize =0;
			}			
			url = new URL(protocol, serverIP, serverPort, rpcr6Servlet);
			urlConnection = (HttpURLConnection)url.openConnection();
			objectrp =null;
			if(tscdSessionID!=null && !tscdSessionID.equals("")) {
				urlConnection.setRequestProperty("Cookie",JSESSIONHead+tscdSessionID+JSESSIONTail);	
			}			
			urlConnection.setRequestProperty("requestType", "checkVersionConsist");
			urlConnection.setRequestProperty("clientVersion", currentClientVersion);
			urlConnection.setRequestProperty("tnbs.jar", "without");
			urlConnection.setRequestMethod("GET");			
			urlConnection.setDoOutput(false);	
			if(keybuffer!=null) {
				urlConnection.setRequestProperty("reqVer", new String(keybuffer));
				ccthread.setImaxwait(normalWaitMin);		
				ccthread.setConnectOK(false);
				ccthread.start();	
				urlConnection.connect();
				ois = openObjectStream(new BufferedInputStream(urlConnection.getInputStream()));
				objectrp =ois.readObject();
				ccthread.setConnectOK(true);				
				if (objectrp instanceof HashMap) {
					receiveServerData = (HashMap)objectrp;	
					vcc.setBranchid((String) receiveServerData.get("參加人"));
					vcc.setWorkstationid((String) receiveServerData.get("工作站"));
				} else {
					receiveServerData =null;
				}
				ois.close();
				getTSCDConnectionSessionID(urlConnection);
				if(receiveServerData!=null) {
					errorcode=(String)receiveServerData.get(RPCConstants.ErrorCode);
					// Error codes are compared case-insensitively. Wait gives -1, while same and
					// newer set a flag on vcc and give 0 without downloading.
					if(errorcode!=null && errorcode.equalsIgnoreCase(RPCConstants.PRCCompVer_WAIT)) {
						rc = -1;	
						operVersion = null;		
					}else if(errorcode!=null && errorcode.equalsIgnoreCase(RPCConstants.PRCCompVer_SAME)) {	
						vcc.blnsameVersion=true;
						rc = 0;		
						operVersion = null;						
					}else if(errorcode!=null && errorcode.equalsIgnoreCase(RPCConstants.PRCCompVer_NEWER)) {	
						vcc.blnnewerVersion=true;
						rc = 0;		
						operVersion = null;						
					}else {						
						// Null unless the error code is absent or equals PRCCompVer_NORMAL.
						operVersion =getAskVersionId(receiveServerData); 						
						logger.info("新版本下載執行中..."+operVersion);
						int time=0;
						String barMessage="版本下載處理中";
						ShowJProgressBar showJProgressBar = new ShowJProgressBar(
								RPCBufferedInputStream.getJFrameInstance(),
								ifileSize);
						showJProgressBar.setString(barMessage);
						showJProgressBar.showJProgressBar();
						// 伺服器回報流量限制時重試,最多兩次
						while(time!=2) {							
							// The download goes to vcc.rpcntServlet and sends the branch and
							// workstation ids from the check reply instead of a cookie or reqVer.
							url = new URL(protocol,serverIP,serverPort,vcc.rpcntServlet);
							urlConnection = (HttpURLConnection) url.openConnection();
							urlConnection.setRequestProperty("requestType", "verConsistload");
							urlConnection.setRequestProperty("askVersionId", operVersion);
							urlConnection.setRequestProperty("tnbs.jar", "without");
							urlConnection.setRequestProperty("grantBranchId", vcc.getBranchid());
							urlConnection.setRequestProperty("workstationId", vcc.getWorkstationid());
							// Each attempt gets its own watchdog with the one-hour limit.
							ccthread=new CheckConnectionThread("verConsistload");
							ccthread.setImaxwait(fileWaitMin);		
							ccthread.setConnectOK(false);
							ccthread.start();		
							// Restarted on every attempt, so the reported time covers only the
							// last attempt.
							starttime=System.currentTimeMillis();
							logger.info("開始下載時間-"+starttime);
							urlConnection.connect();
							barMessage="版本一致下載處理中";						
							showJProgressBar.setString(barMessage);
							// Wraps the body so reading it advances the progress bar against
							// ifileSize.
							rpcbin = new RPCBufferedInputStream(urlConnection.getInputStream(), showJProgressBar, ifileSize);
							// The second attempt waits 2 seconds before reading.
							if(time>0) {
								Thread.sleep(2000);
							}
							ois = openObjectStream(rpcbin);
							objectrp =ois.readObject();	
							
							// A String reply holding the busy text shows a three-second notice and
							// loops again. Any other reply ends the loop, and after two busy
							// replies the loop ends with objectrp still a String.
							if(objectrp instanceof String) {
								String msg = (String) objectrp;
								if(msg.indexOf("超過流量限制")>0) {
									barMessage="伺服器線路忙碌中.";						
									showJProgressBar.setString(barMessage);
									Thread.sleep(1000);
									showJProgressBar.setString(barMessage+".");
									Thread.sleep(1000);
									showJProgressBar.setString(barMessage+".");
									Thread.sleep(1000);
								} else {
									break;
								}
							} else {
								break;
							}
							time++;
							
							ois.close();
						}
						vcc.exitProgressBar();
						ccthread.setConnectOK(true);
						// A String here means a busy or error message instead of the file, so the
						// version is not updated and -1 is returned.
						if(objectrp instanceof String) {
							logger.info("主機已通知要更新運行版本，但卻無法從檔案主機上下載版本 = "+operVersion);
							logger.error(objectrp.toString());
							operVersion = null;
							ois.close();
							rc = -1;
						}else {					
							receiveServerData =(HashMap)objectrp;
							ois.close();
							if(receiveServerData!=null) {
								// Null if the reply's code is neither absent nor success, or the
								// file could not be written.
								downloadfilename =downloadVersion(receiveServerData);
								endtime=System.currentTimeMillis();
								// Milliseconds to seconds, for example 4500 ms becomes 4.5.
								rpcdownTime =(endtime - starttime)/1000F;
								rpcdownTime =Math.abs(rpcdownTime);
								logger.info("下載結束時間-"+endtime+" .... "+"總花費時間-"+rpcdownTime);
							} else {
								downloadfilename=null;
							}
						}
						rpcbin.dispostProgressBar();
						try {
							if(rpcbin !=null) {
								rpcbin.close();
							}
						}catch(Exception e) {
						}
						finally {
							rpcbin =null;
							ois=null;
						}
						//收到下載RPC檔案
						if(receiveServerData!=null && downloadfilename!=null) {
							logger.info("回報處理中...");	
							logger.info("收到下載RPC檔案="+downloadfilename);
							// Takes the name up to the first dot, so "v12.zip" sends "v12". A name
							// without a dot makes substring throw, and the catch returns -1.
							int point =downloadfilename.indexOf(".");
							String downloadfilenamePrefix =downloadfilename.substring(0, point);
							
							url = new URL(protocol,serverIP,serverPort,rpcr6Servlet);
							urlConnection = (HttpURLConnection) url.openConnection();
							if(tscdSessionID!=null && !tscdSessionID.equals("")) {
								urlConnection.setRequestProperty("Cookie",JSESSIONHead+tscdSessionID+JSESSIONTail);	
							}	
							urlConnection.setRequestProperty("requestType", "ackenowledge");
							urlConnection.setRequestProperty("reqVer", new String(keybuffer));
							urlConnection.setRequestProperty("rpcdownTime", String.valueOf(rpcdownTime));
							Timestamp d=new Timestamp(endtime);
							urlConnection.setRequestProperty("endtime", sdf.format(d));
							logger.info("實際下載時間(R614) : "+sdf.format(d));
							urlConnection.setRequestProperty("downVer", downloadfilenamePrefix);						
							ccthread=new CheckConnectionThread("ackenowledge");
							ccthread.setImaxwait(normalWaitMin);		
							ccthread.setConnectOK(false);
							ccthread.start();	
							urlConnection.connect();
							logger.info("傳送下載RPC接收完畢通知ackenowledge="+downloadfilenamePrefix);
							iin = urlConnection.getInputStream();
							// Reads the whole acknowledgement reply before it is compared with
							// "OK".
							rpcBuf = iin.readAllBytes();

							operVersion =null;
							//read response		
							iin.close();	
							ccthread.setConnectOK(true);	
							getTSCDConnectionSessionID(urlConnection);
							String ackmsg = new String(rpcBuf);
							// The acknowledgement result is only logged and does not change rc.
							if(ackmsg.equalsIgnoreCase("OK")) {
								logger.info("已回報收到下載檔案:"+downloadfilename);
							}else {
								logger.error("無法回報已收到下載檔案:"+downloadfilename);
							}
						} else {
							// 未收到或無法寫入版本檔
							rc = -1;
						}
					}					
				} else {
					rc = -1;
					operVersion = null;
				}
			} else {
				operVersion = null;
				rc = -1;
			}
		} catch(Exception ex) {						
			try {
				ccthread.setConnectOK(true);
				if(ois !=null) {
					ois.close();
				}
				if(rpcbin !=null) {
					rpcbin.dispostProgressBar();
					rpcbin.close();
				}
			}catch(Exception e) {
			}
			finally {
				rpcbin =null;
				ois=null;
			}
			logger.error(rb.getString("VERE0009"), ex);
			operVersion = null;
			rc = -1;
		} finally {
			// Always closes the progress bar shown at the start, including on early returns of -1.
			vcc.exitProgressBar();	
			ccthread.setConnectOK(true);	
			logger.info(rb.getString("GCMI0002"));
		}
		return rc;
	}
	
	

	/**
	 * Deserializes only classes named under java.lang. or java.util., object arrays of those, and
	 * primitive arrays; any other class throws InvalidClassException while reading.
	 */
	private static ObjectInputStream openObjectStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Counts leading '[' characters, so "[[I" gives 2 with element "I", a primitive
				// array.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				String element = name.substring(dims);
				if (dims > 0 && element.length() == 1) {
					return super.resolveClass(desc);
				}
				// For "[Ljava.lang.String;" the L and ; are stripped, leaving "java.lang.String",
				// which passes the package check.
				if (dims > 0 && element.startsWith("L") && element.endsWith(";")) {
					element = element.substring(1, element.length() - 1);
				}
				if (!element.startsWith("java.lang.") && !element.startsWith("java.util.")) {
					throw new InvalidClassException(name, "Unsupported class in server response");
				}
				return super.resolveClass(desc);
			}
		};
	}

	private String getAskVersionId(HashMap receiveServerData) {
		String errorCode =null;
		String downloadFileName =null;
		try {
			errorCode = (String) receiveServerData.get(RPCConstants.ErrorCode);
			// Returns askVersionId only when the error code is absent or equals PRCCompVer_NORMAL.
			if (errorCode!=null && !errorCode.equalsIgnoreCase(RPCConstants.PRCCompVer_NORMAL)) {
				downloadFileName = null;
			}else {
				downloadFileName = (String) receiveServerData.get("askVersionId");				
			}	
		}catch(Exception e) {
			downloadFileName = null;
		}
		return downloadFileName;		
	}
	private String downloadVersion(HashMap receiveServerData) {
		String errorCode =null;	
		String downloadFileName =null;
		try {			
			errorCode = (String) receiveServerData.get(RPCConstants.ErrorCode);
			// Writes downloadData under downloadFilePath only when the code is absent or equals
			// RPCstatus_SUCCESS. A failed cast or write is logged and gives null.
			if (errorCode!=null && !errorCode.equalsIgnoreCase(RPCConstants.RPCstatus_SUCCESS)) {
				downloadFileName = null;
			}else {
				downloadFileName = (String) receiveServerData.get("downloadFileName");
				byte[] buffer = (byte[]) receiveServerData.get("downloadData");
				String allPath = downloadFilePath+File.separator+downloadFileName;
				FileUtil.writeFile(allPath,buffer,false);
			}	
		}catch(Exception e) {
			downloadFileName = null;
			logger.error(rb.getString("VERE0001"), e);
		} 
		return downloadFileName;
	}

	public String getFileSize() {
		// Turns null into "0" and trims spaces, storing the result back so later calls see the
		// same value.
		fileSize = (fileSize == null) ? "0": fileSize.trim();
		return this.fileSize;
	}

	public void setFileSize(String string) {
		fileSize = string;
	}
	
	
}
