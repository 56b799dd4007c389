/*
 * Keeps a workstation's installed version in line with the version a server schedules for today,
 * and also answers local commands over a socket. Construction reads the settings XML and the ini
 * file beside it into fields and into static settings shared with RequestOperationVersion. It then
 * starts a listener thread that hands each connection to RPCClientIssueCommand. main asks the
 * server for today's version and compares it with the recorded VersionID. It then unpacks the
 * matching .RPC package into the effect directory, backs up the configured files, applies the
 * package and writes the new VersionID back to both settings files. On failure it restores the
 * backups, reports to the server, deletes the package and lets the user decide whether to go on;
 * at the end it launches the client batch file and exits.
 */
package com.ixvevo.tscd.client.version;

import com.ixvevo.tscd.client.version.tools.parser.Tag;
import com.ixvevo.tscd.client.version.tools.parser.XMLParser;
import com.ixvevo.tscd.client.version.util.FileUtil;
import com.ixvevo.tscd.client.version.util.Utility;
import com.ixvevo.tscd.client.version.util.ZipUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * One instance serves both the update steps run from main and, through run(), the local command
 * listener. The listener therefore reads the same OperationVar and directory fields that the
 * update steps change.
 */
public class VersionClientCheck implements Runnable{

	protected static final Logger logger = Logger.getLogger(RPCConstants.RPCLogConstants);
	
	/**
	 * Static so that both the STOP path in main and getRPCntServerInfo can read it without an
	 * instance. main replaces it with args[0] when two or more arguments are given and the first
	 * is not STOP.
	 */
	private static String initializeXML = Utility.fixFilePath("C:\\smart\\version\\xml\\VersionClient.xml");
   
	/**
	 * Set from the DirectoryInfo section by initialize. Code joins these values straight onto file
	 * names, as in tempDirectory + VersionInfoFile, so each directory value is expected to end
	 * with a separator.
	 */
	private String VersionInfoFile;
	private String tempDirectory;
	private String ReceiveDirectory;
	private String VersionDirectory;
	private String EffectDirectory;
	private String SystemDirectory;
	/**
	 * The client batch path and the "true" flag that main checks before launching the client at
	 * the end of its run.
	 */
	private static String sWebClentExecBat;
	private static String sStartClentExecBat;
	/**
	 * Static and public so that run() and runLocalCommand can read them. main's STOP path also
	 * fills them without building an instance, which means no listener is started in that process.
	 */
	public static String sClientPort;
	public static String sCommunicateTimeOut;
	public static String sCommunicateRetry;

	/**
	 * rpcntServer and rpcntPort come from the ini file; rpcntServlet and rpcr6Servlet come from
	 * the XML. The server, port and rpcr6Servlet values are also copied into
	 * RequestOperationVersion's static fields.
	 */
	public String rpcntServer;
	public String rpcntPort;
	public String rpcntServlet;
	public String rpcr6Servlet;
	
	/**
	 * Filled only through the setters. The getters turn null into an empty string.
	 */
	private String branchid = null;
	private String workstationid = null;
	
	private String BackupDirectory;
	/**
	 * The version recorded in the settings XML, i.e. the one currently installed.
	 * compareNowOperationVersion checks the server's answer against it.
	 */
	private String VersionID;
	/**
	 * The version that modifyInitializeXML will record. initialize sets it to VersionID,
	 * compareNowOperationVersion resets it to the current version, and checkEffectiveVersion moves
	 * it to the new version just before versionEffective runs.
	 */
	private String OperationVar = null;
	private static ResourceBundle resourceBundle = null;
	private static String baseDir = null;
	
	private String sVersionEffect = null;
	private ServerSocket ssConnect = null;
	/**
	 * Loop flag for run(). It becomes true only after the server socket is bound. main clears it
	 * before exiting.
	 */
	public static boolean bThreadLive = false;
	
	/**
	 * The file size returned with the last version enquiry. compareVersionConsist passes it on, so
	 * enquireOperationVersion must run first.
	 */
	private String fileSize = null;
	/**
	 * A single progress dialog owned by a hidden frame. Both are created lazily and shared by
	 * every step that shows progress.
	 */
	private static ShowJProgressBar showJProgressBar = null;
	private static JFrame ownerframe = null;
	
	/**
	 * main reads these flags after enquireOperationVersion and compareVersionConsist. Both of
	 * those methods pass this instance to RequestOperationVersion, and no method in this class
	 * assigns the flags.
	 */
	public boolean blnsameVersion = false;
	public boolean blnnewerVersion = false;
	public boolean blnconnectFail = false;
	
	public static String scookie = null;
	
	/**
	 * Set only by main's STOP path. When it is true, the client launch at the end of main is
	 * skipped and the flag is reset.
	 */
	public static boolean killmyself = false;

	/**
	 * The order matters: initialize must set sClientPort before the listener thread reads it, and
	 * the resource bundle must be loaded before initialize logs anything.
	 */
	public VersionClientCheck() {
		super();
		resourceBundle = ResourceBundle.getBundle(RPCConstants.RPCProperties);
		initialize();
		startLocalListener();
	}
	
	 /**
	  * A lazy singleton with no locking. exitProgressBar only disposes the dialog, so later calls
	  * show the same instance again.
	  */
	 private static ShowJProgressBar getProgressBarInstance()
	 {
		if(showJProgressBar == null){
		 	showJProgressBar = new ShowJProgressBar(getJFrameInstance(),0);
		}
		return showJProgressBar;
	 }
	
	/**
	 * A 1024x768 frame that is never made visible. It exists only to own the progress dialog.
	 */
	private static JFrame getJFrameInstance()
	{
		if(ownerframe == null)
		{
			ownerframe = new JFrame();
			ownerframe.setSize(1024, 768);
			ownerframe.setVisible(false);
		}
		return ownerframe;
	}
	
	   // 建立本機端SERVER
	private void startLocalListener() {

		   new Thread(new Runnable() {
				public void run() {

					startLocalSocket();
				}
			}).start();
		   try{Thread.sleep(1500);}catch(Exception e){};
	}
	
	private void startLocalSocket() {
		   Thread tIssueCommand = new Thread(this);
		   tIssueCommand.setName("VersionClientCheck");
		   tIssueCommand.start();
	}
	
	public void initialize() {
		// The ini path comes from the XML path. For C:\smart\version\xml\VersionClient.xml, the
		// parent directory is ...\xml and the grandparent's name is "version", which gives
		// C:\smart\version\xml\version.ini.
		System.out.println("啟動版本自動更新程式");
		// 當ini檔或xml檔不存在時,系統報錯
		File xml = new File(initializeXML),
		     ini = new File(xml.getParent()+File.separator + (xml.getParentFile().getParentFile().getName())+".ini");
		// If either settings file is missing, a dialog is shown and the JVM stops with status 1
		// before anything else is read.
		if(!xml.exists()||!ini.exists())
		{
			JOptionPane.showMessageDialog(null,
					"遺失設定檔 version.ini 或 VersionClient.xml ,請確認!",
					"初始化設定錯誤",JOptionPane.INFORMATION_MESSAGE);
			System.exit(1);
		}
		
		//check log folder
		File parent = new File(xml.getParent()),
			 log    = new File(parent.getParent()+File.separator+"log"+File.separator);
		
		// The log folder is the XML folder's parent plus "log", for example C:\smart\version\log.
		if(!log.exists())
			log.mkdirs();
		
		logger.info(resourceBundle.getString("GCMI0001"));
		try {

			XMLParser GetXMLData = new XMLParser(initializeXML);
			
			Tag tSysInfo = GetXMLData.getElementByTagName("SystemInfo");
			{
				// Each value is read as the "value" attribute of the child tag whose name
				// attribute matches. If one lookup throws, control jumps to the general catch
				// below, which only logs. The fields after it stay unset.
				VersionID = tSysInfo.getSubTagsByAttrib("name",
						"VersionID").getAttribValue("value");
				SetOperationVar(VersionID);
				SystemDirectory = tSysInfo.getSubTagsByAttrib("name",
						"SystemDirectory").getAttribValue("value");
				sClientPort = tSysInfo.getSubTagsByAttrib("name",
						"ClientPort").getAttribValue("value");
				sCommunicateTimeOut = tSysInfo.getSubTagsByAttrib("name",
						"CommunicateTimeOut").getAttribValue("value");
				sCommunicateRetry = tSysInfo.getSubTagsByAttrib("name",
						"CommunicateRetry").getAttribValue("value");
				
				sWebClentExecBat = tSysInfo.getSubTagsByAttrib("name",
						"WebClentExecBat").getAttribValue("value");
				
				sStartClentExecBat = tSysInfo.getSubTagsByAttrib("name",
						"StartClentExecBat").getAttribValue("value");
				
				// The server address comes from the ini key rpcntServer1, not from the XML. If the
				// key is absent it is null, and that null is copied as is.
				rpcntServer = getRPCntServerInfo("rpcntServer1");
				RequestOperationVersion.serverIP = rpcntServer;
		        
				rpcr6Servlet = tSysInfo.getSubTagsByAttrib("name",
						"rpcr6Servlet").getAttribValue("value");
				RequestOperationVersion.rpcr6Servlet = rpcr6Servlet;

                rpcntServlet = tSysInfo.getSubTagsByAttrib("name",
						"rpcntServlet").getAttribValue("value");
                
                rpcntPort = getRPCntServerInfo("rpcntPort");
                // A missing or non-numeric port makes the server port 80, because parseInt throws
                // for both null and bad text.
                try{
                   RequestOperationVersion.serverPort = Integer.parseInt(rpcntPort);
                }catch(Exception ex){
                   RequestOperationVersion.serverPort = 80;
                }
                
                try{
                   // normalWaitMin and fileWaitMin fall back to 120000 and 3600000 when they are
                   // missing or not numeric.
                   RequestOperationVersion.normalWaitMin = Long.parseLong(tSysInfo.getSubTagsByAttrib("name",
					   		"normalWaitMin").getAttribValue("value"));
                }catch(Exception ex){
                   RequestOperationVersion.normalWaitMin = 120000;
                }
                
                try{
                   RequestOperationVersion.fileWaitMin = Long.parseLong(tSysInfo.getSubTagsByAttrib("name",
			   		"fileWaitMin").getAttribValue("value"));
                }
                catch(Exception ex){
                   RequestOperationVersion.fileWaitMin = 3600000;
                }
			}

			Tag tDirectoryInfo = GetXMLData.getElementByTagName("DirectoryInfo");
			{
				VersionInfoFile = tDirectoryInfo.getSubTagsByAttrib("name", "VersionInfoFile").getAttribValue("value");
				tempDirectory = tDirectoryInfo.getSubTagsByAttrib("name", "TempDirectory").getAttribValue("value");
				ReceiveDirectory = tDirectoryInfo.getSubTagsByAttrib("name", "ReceiveDirectory").getAttribValue("value");
				VersionDirectory = tDirectoryInfo.getSubTagsByAttrib("name", "VersionDirectory").getAttribValue("value");
				EffectDirectory = tDirectoryInfo.getSubTagsByAttrib("name", "EffectDirectory").getAttribValue("value");
				BackupDirectory = tDirectoryInfo.getSubTagsByAttrib("name", "BackupDirectory").getAttribValue("value");
			}

			// Every path listed under InitDeleteDriectory is deleted on each initialize. That
			// includes the second call made from modifyInitializeXML after an update.
			Tag tInitDeleteDriectory = GetXMLData.getElementByTagName("InitDeleteDriectory");
			{
				Vector vSubTag = tInitDeleteDriectory.getSubTags();
				for (int i = 0; i < vSubTag.size(); i++) 
				{
					Tag tagDeleteDirectory = (Tag) vSubTag.elementAt(i);
					String sDeleteDirectory = tagDeleteDirectory.getAttribValue("value");
					FileUtil.deleteFiles(new File(sDeleteDirectory));
				}
			}
			logger.info(resourceBundle.getString("VERI0001"));
		} catch (FileNotFoundException fnex) {
			logger.error(resourceBundle.getString("VERE0002"),fnex);
			System.exit(1);
		} catch (Exception exe) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0004"),exe);
		} finally {
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}
	
	// reads a key from the ini file next to the xml settings file
	public String getRPCntServerInfo(String key)
	{
            String result = null;
            File  xml = new File(initializeXML),
      	            ini = null;
            if(xml.exists())
            {
            	ini = new File(xml.getParent()+File.separator + (xml.getParentFile().getParentFile().getName())+".ini");
            	if(ini.exists())
            	{
            		Properties prop = new Properties();
            		try{
            			FileInputStream fisIni = new FileInputStream(ini.getAbsolutePath());
            			prop.load(fisIni);
            			fisIni.close();
            		    result = prop.getProperty(key);
            		}catch(IOException e)
            		{
            			logger.error(resourceBundle.getString("VERE0002"),e);
            		}
            	}
            }
            
            return result;
	}
	
	/**
	 * With two or more arguments, either args[0] is STOP or args[0] and args[1] give the XML path
	 * and the base directory. With fewer, built-in defaults are used and a dialog says so.
	 */
	public static void main(String[] args) {
        int rc = 0;
        boolean issame = false;
        VersionClientCheck VCC = null;

        if (args != null && args.length >=2 ){

		   if (args[0].equalsIgnoreCase("STOP")){
			  // In STOP mode initializeXML is still the default path, because the argument
			  // assignment below is never reached. The port and retry count are read from that
			  // default file, and a Stop_Communicate command is sent to the instance already
			  // listening.
			  killmyself = true;
			  RPCCmdStructure rpcCommand = new RPCCmdStructure();
			  rpcCommand.setCommand(RPCConstants.Stop_Communicate);
			  resourceBundle = ResourceBundle.getBundle(RPCConstants.RPCProperties);
			  // 執行中的更新程式所聽的 port 與重試次數取自預設的設定檔
			  try {
				  Tag tSysInfo = new XMLParser(initializeXML).getElementByTagName("SystemInfo");
				  sClientPort = tSysInfo.getSubTagsByAttrib("name", "ClientPort").getAttribValue("value");
				  sCommunicateRetry = tSysInfo.getSubTagsByAttrib("name", "CommunicateRetry").getAttribValue("value");
			  } catch (Exception ex) {
				  logger.error(resourceBundle.getString("VERE0002"), ex);
			  }
			  logger.info(resourceBundle.getString("VERE0019"));
			  VersionClientCheck.runLocalCommand(rpcCommand);
			  return;
		   }
	       initializeXML = args[0];
	       baseDir = args[1];
	       RequestOperationVersion.baseDir = baseDir;
	   	}else{
		   initializeXML = Utility.fixFilePath("C:\\smart\\version\\xml\\VersionClient.xml");
		   baseDir = "C:\\smart";
		   JOptionPane.showMessageDialog(null,
				"使用預設路徑，\n應用程式根目錄 "+baseDir+"，\n工作站版本設定檔 "+initializeXML,
				"集保端末系統版本檢查",JOptionPane.INFORMATION_MESSAGE);
	   	}

		try {
        	// The constructor already starts the listener. The steps that follow create the work
        	// directories, drop logs older than 180 days and drop packages older than 30 days.
        	VCC = new VersionClientCheck();

            VCC.checkRPCprocessFolder();
            VCC.clearOldLogsFile();
            VCC.clearOldRPCFile();
            
            String sVersionEffect = VCC.enquireOperationVersion();
            // 若無法取得版本號 error message   
           
            if (VCC.blnconnectFail){
	            String options[] = new String[1];
	            options[0] = "重新啟動";
	            Object[] oText = new Object[2];
	            JLabel label = new JLabel(resourceBundle.getString("VERE0047"));
	            label.setForeground(Color.RED);
	            oText[0] = label;
	            oText[1] = resourceBundle.getString("VERE0048");
		        int iresult=JOptionPane.showOptionDialog(null, 
		        			               oText,
		        			               resourceBundle.getString("VERE0021"),
		        			               JOptionPane.DEFAULT_OPTION,
		        			               JOptionPane.WARNING_MESSAGE,null,options,null);
		        
		        long lTime = 3000;
		        if(iresult ==0 )
		        {
		        	Properties prop = new Properties();
		        	// The retry delay comes from delayTime in rpc.ini. Values outside 0 to 600000,
		        	// or text that is not a number, leave it at 3000. If the file is missing it is
		        	// created with delayTime=3000.
		        	String sPath = Utility.fixFilePath("C:\\smart\\etscd\\file\\rpc.ini");
		        	File delayInfo = new File(sPath);
		        	String delayTime = "";
		        	try
		        	{
		        		if(delayInfo.exists())
		        		{
		        			FileInputStream fisDelay = new FileInputStream(sPath);
		        			prop.load(fisDelay);
		        			fisDelay.close();
		        		    delayTime = prop.getProperty("delayTime");
		        		    lTime = Long.parseLong(delayTime);
		        		    if(lTime < 0 || lTime > 600000){
		        		    	lTime = 3000;
		        		    }
		        		}else
		        		{
		        			prop.setProperty("delayTime", "3000");
		        			FileOutputStream fosDelay = new FileOutputStream(sPath);
		        			prop.store(fosDelay,null);
		        			fosDelay.close();
		        		}
		        	}catch(Exception e1)
		        	{
		        		
		        	}
		        	Thread.sleep(lTime);
		             sVersionEffect = VCC.enquireOperationVersion();
		        }
		        
		        // The dialog keeps coming back for as long as the connection still fails, the user
		        // picks the button and no version has been received.
		        while(VCC.blnconnectFail&&(iresult ==0)&& (sVersionEffect == null))
		        {
		        	 iresult=JOptionPane.showOptionDialog(null,oText,
					    			resourceBundle.getString("VERE0021"),
					    			JOptionPane.DEFAULT_OPTION,
					    			JOptionPane.WARNING_MESSAGE,null,options,null);
					 if(iresult ==0 )
					 {
						 Thread.sleep(lTime);
						 sVersionEffect = VCC.enquireOperationVersion();
					 }
		        }
            }
			// The update path is taken only when a version is present and is not "NOT" or
			// "NoSchedule".
			if (sVersionEffect != null && !sVersionEffect.equalsIgnoreCase("NOT") && !sVersionEffect.equalsIgnoreCase("NoSchedule")) {
			  
				logger.info("今日該運行版本="+sVersionEffect);
				// compareNowOperationVersion returns 0 when the versions differ. It returns -1
				// when they are equal or when the comparison fails.
				rc = VCC.compareNowOperationVersion(sVersionEffect);
				if (rc >= 0) {
					// checkDownloadedVersion returns -1 when <version>.RPC is already in the
					// receive directory and 0 otherwise. When the package is already there, it is
					// unpacked directly; when it is not, the consistency check runs first.
					rc = VCC.checkDownloadedVersion(sVersionEffect);
					if (rc >= 0) {
						issame = VCC.compareVersionConsist();
						if ( !issame )
						{
							logger.error(resourceBundle.getString("VERE0010"));
							// "Yes" returns from main, so the finally block still launches the
							// client. "No" calls System.exit, which skips the finally block, so no
							// client is launched.
							int iresult=JOptionPane.showConfirmDialog(null,
							                           resourceBundle.getString("VERE0022"),
							                           resourceBundle.getString("VERE0021"),
							                           JOptionPane.YES_NO_OPTION,
						                               JOptionPane.INFORMATION_MESSAGE);
							if(iresult == JOptionPane.YES_OPTION)
							{
								return;
							}
							else
							{
								System.exit(0);
							}
						}
						// When the server reports a newer version, the client is launched here and
						// the process exits with System.exit. Exiting this way skips the finally
						// block, so the client is not launched a second time.
						if (!VCC.blnsameVersion)
						{
							if(VCC.blnnewerVersion)
							{
							    JOptionPane.showMessageDialog(null,resourceBundle.getString("VERE0044") 
								,resourceBundle.getString("VERE0021"),JOptionPane.INFORMATION_MESSAGE); 
								try{
						            String blnStartExe = sStartClentExecBat;
						            String clientexe = sWebClentExecBat;
						            if(!(killmyself)){
						              killmyself = false;
						              if (blnStartExe != null && blnStartExe.trim().equalsIgnoreCase("true")){
										  logger.info(resourceBundle.getString("VERE0018"));
										  VCC.startClientExec(clientexe);
						              }
						            }else{
							   		   killmyself = false;
							   		}
					        	}catch(Exception e){e.printStackTrace();logger.error(resourceBundle.getString("VERE0003"),e);}
								
								bThreadLive = false;
								System.out.println("結束版本自動更新程式");
								System.exit(0);
							  return ;
							}
							else
							VCC.packageUNDirectory(sVersionEffect);
						}
						else
						{
							// The same version is already in place. Returning still runs the
							// finally block, which launches the client.
							return;
						}
					}else{
						VCC.packageUNDirectory(sVersionEffect);
					}

					// Backing up must come before applying the version, because restoreJarXml in
					// versionEffective copies these backups back on failure.
					VCC.BackupFiles();
					VCC.checkEffectiveVersion(sVersionEffect);
				}else{
					if(VCC.blnnewerVersion)
					{
					    JOptionPane.showMessageDialog(null,resourceBundle.getString("VERE0044") 
						,resourceBundle.getString("VERE0021"),JOptionPane.INFORMATION_MESSAGE); 
					}
				}
			}
			else
			{
				if (sVersionEffect!= null && sVersionEffect.equalsIgnoreCase("NoSchedule")){
					   JOptionPane.showMessageDialog(null,resourceBundle.getString("VERE0045") 
						,resourceBundle.getString("VERE0021"),JOptionPane.INFORMATION_MESSAGE);
				}else{
					if(!VCC.blnconnectFail)
					{
						// This path covers a null or "NOT" version with no connection failure.
						// Answering anything but Yes exits without launching the client.
						int iresult=JOptionPane.showConfirmDialog(null,
				                resourceBundle.getString("VERE0046"),
								resourceBundle.getString("VERE0021") ,
						        JOptionPane.YES_NO_OPTION,
						        JOptionPane.WARNING_MESSAGE);
						if(iresult != JOptionPane.YES_OPTION)
						{
							System.exit(0);
						}
					}
				}
			}
		} catch (Exception exce) {
			exce.printStackTrace();
			logger.error(resourceBundle.getString("VERE0001"), exce);
		} finally {
			// This runs on every exit from the try except those made through System.exit. It
			// launches the client unless STOP mode set killmyself, then ends the JVM, which also
			// stops the listener thread.
			try{
		            String blnStartExe = sStartClentExecBat;
		            String clientexe = sWebClentExecBat;
		            if(!(killmyself)){
		              killmyself = false;
		              if (blnStartExe != null && blnStartExe.trim().equalsIgnoreCase("true")){
						  logger.info(resourceBundle.getString("VERE0018"));
						  VCC.startClientExec(clientexe);
		              }
		            }else{
			   		   killmyself = false;
			   		}
        	}catch(Exception e){e.printStackTrace();logger.error(resourceBundle.getString("VERE0003"),e);}
			bThreadLive = false;
			System.out.println("結束版本自動更新程式");
			System.exit(0);
		}
	}

	/**
	 * Deletes .log files directly in <SystemDirectory>version\log\ that were last modified more
	 * than 180 days ago. Subfolders and other file types are kept.
	 */
	public void clearOldLogsFile()
	{
		logger.info(resourceBundle.getString("GCMI0001"));
		String logdir = null;
		String logext = null;
		File folder = null;
		File[] logfiles = null;
		long lastmodified = 0;
		long nowtime = 0;
		long maxduration = 0;
		
		try
		{
           nowtime = System.currentTimeMillis();
           // The L suffix keeps the product in long arithmetic. 86,400,000 × 180 = 15,552,000,000,
           // which is more than int can hold.
           maxduration = 24L*60*60*1000*180;
		   logext = ".log";
           logdir = GetSystemDirectory()+"version"+File.separator+"log"+File.separator;
		   folder = new File(logdir);
		   // listFiles returns null when the folder is missing. The loop then throws, and the
		   // catch below only logs it.
		   logfiles = folder.listFiles();
		   
		   for(int i=0;i < logfiles.length;i++)
		   {
			  if(!(logfiles[i].isFile()))
				  continue;
			  if (!(logfiles[i].getName().endsWith(logext)))
			  {
				  continue;
			  }
			  lastmodified = logfiles[i].lastModified();
			  if((nowtime-lastmodified)>maxduration)
			  {
				  // this is old, delete it.
				  logfiles[i].delete();
			  }
		   }
		}catch(Exception ex)
		{
			logger.error(resourceBundle.getString("VERE0001"),ex);
		}finally{
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}
	
	/**
	 * Deletes files in the receive directory that are older than 30 days, apart from
	 * <VersionID>.RPC, the package of the installed version.
	 */
	public void clearOldRPCFile()
	{
		logger.info(resourceBundle.getString("GCMI0001"));
		String currentVersion = null;
		String rpcfolder = null;
		File folder = null;
		File[] rpcfiles = null;
		long lastmodified = 0;
		long nowtime = 0;
		long maxduration = 0;
		
		try{
		   nowtime = System.currentTimeMillis();
		   // Here too the long suffix matters: 30 days is 2,592,000,000 ms, which is beyond the
		   // int range.
		   maxduration = 24L*60*60*1000*30; // 30 days
		   currentVersion = GetVersionID()+".RPC";
		   rpcfolder = GetReceiveDirectory();
		   folder = new File(rpcfolder);
		   rpcfiles = folder.listFiles();
		   for(int i=0;i<rpcfiles.length;i++)
		   {
			  if(!(rpcfiles[i].isFile()))
				  continue;
			  if (rpcfiles[i].getName().equals(currentVersion))
			  {
				  continue;
			  }
			  lastmodified = rpcfiles[i].lastModified();
			  if((nowtime-lastmodified)>maxduration)
			  {
				  // this is old, delete it.
				  rpcfiles[i].delete();
			  }
		   }
		}catch(Exception ex){
			logger.error(resourceBundle.getString("VERE0001"),ex);
		}finally{
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}

	/**
	 * Creates any missing work directory. It must run after initialize, because a null directory
	 * field makes new File throw.
	 */
	public void checkRPCprocessFolder() {
		logger.info(resourceBundle.getString("GCMI0001"));
		File file = null;
		file = new File(tempDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(ReceiveDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(VersionDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(EffectDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(BackupDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = null;
	}

	/**
	 * Unpacks every package that FileListFilter selects. For each one it extracts to the temp
	 * directory, reads VARNUM from the version info XML, copies the result to
	 * <VersionDirectory><VARNUM>\ and moves the package to the backup directory. sVARNUM is first
	 * taken from the file name, so a failure before the XML is read still reports a number to the
	 * server.
	 */
	public void packageUNDirectory() {
		logger.info(resourceBundle.getString("GCMI0001"));
		String parserXMLFile = null;
		String sVARNUM = null;
		String sDate = getSystemDate() + "9999";
		ZipUtil unpd = new ZipUtil();
		FilenameFilter select = new FileListFilter(sDate, "RPC");
		try {
			File tempDir = new File(GetReceiveDirectory());
			File[] contents = tempDir.listFiles(select);
			if(contents.length>0){
				System.out.println("解壓縮版本處理中...");
			}
			for (int i = 0; i < contents.length; i++) {
				sVARNUM = contents[i].getName().substring(0,
						contents[i].getName().indexOf(".RPC"));
				String unPackageFileName = contents[i].toString();
				unpd.unPackageDirectory(unPackageFileName, GetTempDirectory());
				parserXMLFile = tempDirectory + VersionInfoFile;
				XMLParser GetXMLData = new XMLParser(parserXMLFile);
				Tag tagVARDATA = GetXMLData.getElementByTagName("VARDATA");
				sVARNUM = tagVARDATA.getSubTagsByAttrib("name", "VARNUM").getAttribValue("value");
				FileUtil.copyFiles(GetTempDirectory(),
						GetVersionDirectory() + sVARNUM + File.separator);
                contents[i].renameTo(new File(BackupDirectory + contents[i].getName()));
			}
			if(contents.length>0){
			   // Runs after the renames, so it removes only those package files that were not
			   // moved.
			   FileUtil.deleteFiles(contents);
			}
			logger.info(resourceBundle.getString("VERI0002") + contents.length);
		} catch (Exception exe) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0001"),exe);
			if(sVARNUM != null && sVARNUM.length() > 0){
				sendPackageFailVer(sVARNUM,getErrEffectMsg(exe));
			}
		}
		logger.info(resourceBundle.getString("GCMI0002"));
	}

	/**
	 * Clears the temp and effect directories, unpacks <ReceiveDirectory><version>.RPC into temp,
	 * then copies it to <EffectDirectory><VARNUM>\. versionEffective later looks under
	 * <EffectDirectory><version>\, so the VARNUM inside the package must match the requested
	 * version.
	 */
	public void packageUNDirectory(String sVersionEffect) {
		logger.info(resourceBundle.getString("GCMI0001"));
		String parserXMLFile = null;
		String sVARNUM = null;
		String sDate = getSystemDate() + "9999";

		String extname = ".RPC";
		String filename = null;
		
		ZipUtil unpd = null;
		try {
			showProgressBar(resourceBundle.getString("VERE0023"));
			System.out.println(resourceBundle.getString("VERE0023"));
			 File tempdir = new File(GetTempDirectory());
			 FileUtil.deleteFiles(tempdir);
			 tempdir = new File(GetEffectDirectory());
			 FileUtil.deleteFiles(tempdir);
			 tempdir = null;
			unpd = new ZipUtil();
			
			filename = sVersionEffect+extname;
			sVARNUM = sVersionEffect;
			String unPackageFileName = GetReceiveDirectory()+filename;
			unpd.unPackageDirectory(unPackageFileName, GetTempDirectory());
			parserXMLFile = tempDirectory+VersionInfoFile;
			XMLParser GetXMLData = new XMLParser(parserXMLFile);
			Tag tagVARDATA = GetXMLData.getElementByTagName("VARDATA");
			sVARNUM = tagVARDATA.getSubTagsByAttrib("name", "VARNUM").getAttribValue("value");
			FileUtil.copyFiles(GetTempDirectory(),GetEffectDirectory() + sVARNUM + File.separator);
		} catch (Exception exe) { 
			System.out.println("運行版本解壓縮失敗"+exe.toString());
			logger.error(resourceBundle.getString("VERE0011"),exe);
			// On failure the server is told and the package is deleted, so that
			// checkDownloadedVersion will no longer find it. The user then chooses whether to
			// continue, and No ends the process.
			if(sVARNUM != null && sVARNUM.length() > 0){
			   sendPackageFailVer(sVARNUM,getErrEffectMsg(exe));
			   deleteLoadedRPC(sVARNUM);
			   int iresult=JOptionPane.showConfirmDialog(null,
			                           resourceBundle.getString("VERE0041"),
									   resourceBundle.getString("VERE0021"),
	                                   JOptionPane.YES_NO_OPTION,
	                                   JOptionPane.INFORMATION_MESSAGE);
			   if(iresult != JOptionPane.YES_OPTION)
			   {
							System.exit(0);
			   }
			}
		} finally {
			exitProgressBar();
			System.out.println(resourceBundle.getString("VERE0024"));
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}
	
	/**
	 * Builds the error text sent to the server: the exception's toString, followed by each stack
	 * frame with a comma before it, for example "java.io.IOException:
	 * x,A.b(A.java:1),A.c(A.java:2)".
	 */
	private String getErrEffectMsg(Exception exe){
		StringBuffer sb = new StringBuffer(exe.toString());
		try{
			try{
				StackTraceElement[] ste = exe.getStackTrace();
			  	if(ste!=null&&ste.length>0){
			  		for(int i=0;i<ste.length;i++){
			  			// 以逗號串接每一個堆疊元素
			  			sb.append(",");
			  			sb.append(ste[i].toString());
			  		}
			  	}		
			}catch(Exception ex){
				logger.error(ex);
			}
		}catch(Throwable e){
			
		}
		return sb.toString();
	}
	
	/**
	 * Sends a PackFailVerNum request carrying the version and the error text. Hashtable rejects
	 * null values, so a null message throws in put, and the catch only logs it.
	 */
	public void sendPackageFailVer(String sVARNUM,String errmsg){
		logger.info(resourceBundle.getString("GCMI0001"));
		RequestOperationVersion rov = null;
	    Hashtable ht = new Hashtable();
	    try {
	         rov = new RequestOperationVersion();
		     ht.put("requestType", "PackFailVerNum");
		     ht.put("packFailVer", sVARNUM);
		     ht.put("errDesc", errmsg);
	         rov.requestVersion(ht,"PackFailVerNum");
		}catch (Exception ex) { 
			logger.error(resourceBundle.getString("VERE0001"),ex);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
	}

	/**
	 * Returns false only when checkVersionConsist gives a negative code. It passes the installed
	 * VersionID together with the file size from the last enquiry.
	 */
	public boolean compareVersionConsist() {
		System.out.println("開始進行版本一致處理...");
	    boolean issame = true;
		RequestOperationVersion rov = null;
		logger.info(resourceBundle.getString("GCMI0001"));
		 rov = new RequestOperationVersion();
		 int rc = rov.checkVersionConsist(VersionID, fileSize,this);
		 if(rc < 0){
			issame = false;
		 }
		System.out.println("結束進行版本一致處理...");
		logger.info(resourceBundle.getString("GCMI0002"));
		return issame;
	}
	

	/**
	 * Returns -1 when the exact name <version>.RPC is in the receive directory. It returns 0 when
	 * the name is absent, when the directory cannot be listed, or when anything throws.
	 */
	public int checkDownloadedVersion(String sVersionEffect) {
		logger.info(resourceBundle.getString("GCMI0001"));
		int rc=0;
		File tempDir = null;
		String[] contents = null;
		String extname = ".RPC";
		try {
			try{
			    showProgressBar(resourceBundle.getString("VERE0025"));
			    System.out.println(resourceBundle.getString("VERE0025"));
				sVersionEffect = sVersionEffect + extname;

				tempDir = new File(GetReceiveDirectory());
				contents = tempDir.list();
				if (contents != null) {
					for (int i = 0; i < contents.length; i++) {
						if (sVersionEffect.equals(contents[i].toString())) {
							rc = -1;
							break;
						}					
					}
				}
				logger.info(resourceBundle.getString("VERI0003")+ sVersionEffect);
			} catch (Exception exe) { // Catch exception if any
				logger.error(resourceBundle.getString("VERE0008"),exe);
			}
		}catch(Throwable e){}
		exitProgressBar();
		System.out.println(resourceBundle.getString("VERE0026"));
		logger.info(resourceBundle.getString("GCMI0002"));
		return rc;
	}


	/**
	 * The new version is stored as OperationVar before it is applied, so that modifyInitializeXML
	 * records the new version rather than the old one.
	 */
	public void checkEffectiveVersion(String sVersionEffect) {
		logger.info(resourceBundle.getString("GCMI0001"));
		try{
			showProgressBar(resourceBundle.getString("VERE0027"));
			System.out.println(resourceBundle.getString("VERE0027"));
			
			logger.info(resourceBundle.getString("VERI0003") + sVersionEffect);
			SetOperationVar(sVersionEffect);
			versionEffective(sVersionEffect);
		} catch (Exception exe) {
			logger.error(resourceBundle.getString("VERE0001"),exe);
		}finally{
			exitProgressBar();
			System.out.println(resourceBundle.getString("VERE0028"));
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}

	/**
	 * If the server's version or VersionID is null, compareTo throws. rc then stays -1, and main
	 * treats that like "same version".
	 */
	public int compareNowOperationVersion(String sVersionEffect) {
		logger.info(resourceBundle.getString("GCMI0001"));
		int rc = -1;
		String sClientVersion = null;
		try{
		 try{
		    showProgressBar(resourceBundle.getString("VERE0029"));
		    System.out.println(resourceBundle.getString("VERE0029"));
			sClientVersion = GetVersionID();
			// This resets OperationVar to the installed version. checkEffectiveVersion replaces it
			// later if an update goes ahead.
			SetOperationVar(sClientVersion);
			if (sVersionEffect.compareTo(sClientVersion) != 0) {
				rc = 0;
			}else{
				rc = -1;
			}

			logger.info(resourceBundle.getString("VERI0003") +sVersionEffect);
		} catch (Exception exe) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0007"),exe);
		}
		}catch(Throwable e){}
		exitProgressBar();
		System.out.println(resourceBundle.getString("VERE0030"));
		logger.info(resourceBundle.getString("GCMI0002"));
		return rc;
	}
	
	/**
	 * Each call on the shared dialog fetches the same lazy instance, so the title, message and
	 * display all apply to one dialog.
	 */
	public void showProgressBar(String msg)
	{
	    getProgressBarInstance().setTitle(resourceBundle.getString("VERE0021"));
		getProgressBarInstance().setString(msg);
		getProgressBarInstance().showJProgressBar();
	}

	
	/**
	 * Only disposes the dialog. The instance stays cached for the next showProgressBar.
	 */
	public void exitProgressBar()
	{
		getProgressBarInstance().dispose();
	}
	

	public String enquireOperationVersion() {

		logger.info(resourceBundle.getString("GCMI0001"));
		RequestOperationVersion rov = null;
		String sVersionEffect = null;
		try{
			try{
		    showProgressBar(resourceBundle.getString("VERE0031"));
		    System.out.println(resourceBundle.getString("VERE0031"));
				 rov = new RequestOperationVersion();
				// The local is always null at this point, so the request is always sent.
				if (sVersionEffect == null || sVersionEffect.equals("")) {
				sVersionEffect = rov.requestVersion(this);
				fileSize = rov.getFileSize();
				}
			 // Any reply other than NoSchedule must parse as a long, otherwise it becomes null.
			 // Because of this, a non-numeric reply such as NOT is returned as null.
			 try{ 
				 if (sVersionEffect != null && !sVersionEffect.equalsIgnoreCase("NoSchedule")){
                    Long.parseLong(sVersionEffect);
				 }
			 }catch(Exception ex){
					 sVersionEffect = null;
			 }
		    logger.info(resourceBundle.getString("VERI0003") + sVersionEffect);
		} catch (Exception exe) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0005"),exe);
		}
		}catch(Throwable e){}
		exitProgressBar();
		System.out.println(resourceBundle.getString("VERE0032"));
		logger.info(resourceBundle.getString("GCMI0002"));
		return sVersionEffect;
	}

	/**
	 * Runs the pre-command, rebuilds the jar directories, copies the version
	 * files, maintains files, runs the post-command and records the new version.
	 */
	public void versionEffective(String sVersionEffect) {
		File tempDir = null;
		String[] fcontents = null;
		XMLParser xmlVariation = null;
		String basedrive = Utility.fixFilePath("C:\\");
		String stemp = null;
		logger.info(resourceBundle.getString("GCMI0001"));
		System.out.println("開始集保端末系統版本更新中...");
		boolean copyCheck = true;
		IOException iex = null;
		try {
			// Nothing is applied and the settings file is not updated when
			// <EffectDirectory><version>\ is missing. The method only prints a message and
			// returns.
			String sDir = GetEffectDirectory() + sVersionEffect + File.separator;
			tempDir = new File(sDir);
			if (!tempDir.exists() || !tempDir.isDirectory()) 
			{
				System.out.println("生效未完成，版本生效目錄不存在"+ GetEffectDirectory()+sVersionEffect);
				return;
			}
			xmlVariation = new XMLParser(sDir + VersionInfoFile);
			

			// The boolean result is not checked here. Only an exception from reading VARDATA stops
			// the update and leads to the rollback in the catch.
			varBeforeExec(xmlVariation);

			Thread.sleep(1000);
			fcontents = tempDir.list();
			// The first pass handles only the "jar" entry, packing each of its subfolders into
			// <SystemDirectory>etscd\lib\. The second pass copies every other top-level entry to
			// the drive root, so Effect\12345\smart goes to C:\smart. NotCopy entries are skipped
			// in both passes.
			if (fcontents.length > 0) {
				for (int i = 0; i < fcontents.length; i++) {
					stemp = fcontents[i].trim();
					if(!stemp.equalsIgnoreCase(RPCConstants.NotCopy)){
					   if(stemp.equalsIgnoreCase("jar")){
						   jarCompressProcess(
									sDir + stemp + File.separator,
									GetSystemDirectory() + "etscd"+File.separator+"lib"+File.separator);
					   }
				  }
				}
				
				// The copy stops at the first IOException. copyCheck then sends control to the
				// failure block below instead of the catch.
				for (int i = 0; i < fcontents.length&&copyCheck; i++) {
					stemp = fcontents[i].trim();

					if (!(stemp.equalsIgnoreCase(RPCConstants.NotCopy))&&
					    !(stemp.equalsIgnoreCase("jar"))) {
						try{
						   FileUtil.copyFiles(sDir + stemp ,
								basedrive+stemp);
						}catch(IOException ie)
						{
							copyCheck = false;
							iex = ie;
						}
					}
				}
			}
			// File maintenance, the after command and the version record run only when every copy
			// has succeeded.
			if(copyCheck)
			{
				Thread.sleep(1000);
				varFileMaintain(xmlVariation);
				varAfterExec(xmlVariation);
				Thread.sleep(1000);
				xmlVariation = null;
				modifyInitializeXML(GetOperationVar());
			}
		} catch (Exception exe) {
			logger.error(resourceBundle.getString("VERE0014"),exe);
			logger.error(resourceBundle.getString("VERE0040")+sVersionEffect);
			sendPackageFailVer(sVersionEffect,getErrEffectMsg(exe));
			restoreJarXml();
			deleteLoadedRPC(sVersionEffect);
			String msg = resourceBundle.getString("VERE0040");
			int iresult = JOptionPane
					.showConfirmDialog(null, msg + sVersionEffect+"\n"+resourceBundle.getString("VERE0042"),
							resourceBundle.getString("VERE0021"),
							JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (iresult != JOptionPane.YES_OPTION)
			{		
				System.exit(0);
			}
		} 
		// The copy-failure path does the same rollback. Its message comes from the IOException
		// that stopped the copy loop.
		if(!copyCheck)
		{
				logger.error(resourceBundle.getString("VERE0014"),iex);
				logger.error(resourceBundle.getString("VERE0040")+sVersionEffect);
				sendPackageFailVer(sVersionEffect,getErrEffectMsg(iex));
				restoreJarXml();
				deleteLoadedRPC(sVersionEffect);
				String msg = iex.getLocalizedMessage();
				logger.error(msg);
				int iresult = JOptionPane
						.showConfirmDialog(null, msg + "\n"+resourceBundle.getString("VERE0042"),
								resourceBundle.getString("VERE0021"),
								JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (iresult != JOptionPane.YES_OPTION)
				{		
					System.exit(0);
				}
		}
       System.out.println("結束集保端末系統版本更新中...");
       logger.info(resourceBundle.getString("GCMI0002"));
	}

	/**
	 * Each entry in jarSourceDir is compressed into jarDestDir + entry + "." + Jar_ext, so
	 * jar\core\ becomes lib\core.<Jar_ext>. Any failure is wrapped and rethrown, so
	 * versionEffective rolls back.
	 */
	private void jarCompressProcess(String jarSourceDir, String jarDestDir) throws Exception
	{
		logger.info(resourceBundle.getString("GCMI0001"));
		Hashtable hJarEffective = null;
		Enumeration enumKeys;
		File tempDir = null;
		String[] fcontents = null;
		String sjar = null;
		String sJarEffectiveDirectory = null;
		String sUpdateFile = null;
		ZipUtil zuCompressJar = null;
		try{
			System.out.println("開始壓縮處理中...");
			tempDir = new File(jarSourceDir);
			fcontents = tempDir.list();
			if (fcontents.length > 0) {
				hJarEffective = new Hashtable();

				for (int i = 0; i < fcontents.length; i++) {
					sjar = fcontents[i].trim();
					hJarEffective.put(sjar, jarSourceDir + sjar);
				}

				zuCompressJar = new ZipUtil();
				enumKeys = hJarEffective.keys();
				while (enumKeys.hasMoreElements()) {
					sjar = (String) enumKeys.nextElement();
					sJarEffectiveDirectory = (String) hJarEffective.get(sjar);

					sUpdateFile = jarDestDir + sjar + "." + RPCConstants.Jar_ext;
					zuCompressJar.compressDirectory(sUpdateFile, sJarEffectiveDirectory, sJarEffectiveDirectory);
				}
			}
			System.out.println("結束壓縮處理中...");
			logger.info(resourceBundle.getString("VERI0005"));
		}
		catch(Exception exc){
			System.out.println("壓縮處理有誤...");
			logger.error(resourceBundle.getString("VERE0001"),exc);
			throw new Exception(exc);
		}finally {
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}

	// do restore when fail to package and active it.
	private void restoreJarXml() {
		logger.info(resourceBundle.getString("GCMI0001"));
		String sSystemDirectory = null;
		String sBackupFiles = null;
		String sSubDirectory = null;
		int iSystemDirectorylen = 0;
		int iFindsite = 0;
		try
		{
			showProgressBar(resourceBundle.getString("VERE0033"));
		    System.out.println(resourceBundle.getString("VERE0033"));
			sSystemDirectory = GetSystemDirectory();
			iSystemDirectorylen = sSystemDirectory.length();
			XMLParser GetXMLData =  new XMLParser(initializeXML);

			Tag tBackupFiles = GetXMLData.getElementByTagName("BackupFiles");
			{
				Vector vSubTag = tBackupFiles.getSubTags();
				for (int i = 0; i < vSubTag.size(); i++)
				{
					Tag tagBackupFiles = (Tag) vSubTag.elementAt(i);
					sBackupFiles = tagBackupFiles.getAttribValue("value");
					FileUtil.deleteFiles(new File(sBackupFiles));
					iFindsite = sBackupFiles.indexOf(sSystemDirectory);
					if (iFindsite >= 0) 
					   sSubDirectory = sBackupFiles.substring(iFindsite + iSystemDirectorylen);
				    else{
				       // When SystemDirectory does not occur in the entry, the text after "X:\" is
				       // used: D:\data\x gives "data\x".
				       iFindsite = sBackupFiles.indexOf(":");
					   sSubDirectory = sBackupFiles.substring(iFindsite+2);
				    } 

					FileUtil.copyFiles(BackupDirectory + sSubDirectory,sBackupFiles);
				}
			}
			logger.info(resourceBundle.getString("VERI0005"));
		}
		catch(Exception exc)
		{
			logger.error(resourceBundle.getString("VERE0015"),exc);
		}
		finally 
		{
			exitProgressBar();
			  System.out.println(resourceBundle.getString("VERE0034"));
			logger.info(resourceBundle.getString("GCMI0002"));
		}

	}

	/**
	 * Deletes <ReceiveDirectory><version>.RPC. After this, checkDownloadedVersion no longer finds
	 * that package.
	 */
	private void deleteLoadedRPC(String sVersionEffect) {
		logger.info(resourceBundle.getString("GCMI0001"));
		File rpcfile = null;
		try{
		    showProgressBar(resourceBundle.getString("VERE0035"));
		    System.out.println(resourceBundle.getString("VERE0035"));
			logger.info(resourceBundle.getString("VERI0003") + sVersionEffect);
			rpcfile = new File(this.GetReceiveDirectory() +sVersionEffect+".RPC");
			rpcfile.delete();
		}
		catch(Exception exe)
		{
			logger.error(resourceBundle.getString("VERE0016"),exe);
		} finally{
			exitProgressBar();
			System.out.println(resourceBundle.getString("VERE0036"));
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}
	
	

	/**
	 * The list variant. It backs up first, then runs the before and after commands of each
	 * <VersionDirectory><name>\ and deletes that folder. A failure in one entry is logged and the
	 * loop moves on. Afterwards it copies the whole effect directory over SystemDirectory and
	 * records OperationVar. This variant has no jar rebuild and no file maintenance.
	 */
	public void versionEffective(Vector vEffectiveDirectory) {
		logger.info(resourceBundle.getString("GCMI0001"));
		File tempDir = null;
		XMLParser xmlVariation = null;
		BackupFiles();
		System.out.println("集保端末系統版本更新中...");
		for (int i = 0; i < vEffectiveDirectory.size(); i++) {
			try {

				String sVersionName = (String) vEffectiveDirectory.elementAt(i);
				String sDir = GetVersionDirectory() + sVersionName
						+ File.separator;
				tempDir = new File(sDir);
				xmlVariation = new XMLParser(sDir + VersionInfoFile);

				varBeforeExec(xmlVariation);
				varAfterExec(xmlVariation);
				xmlVariation = null;
				FileUtil.deleteFiles(tempDir);
			} catch (Exception exe) { // Catch exception if any
				logger.error(resourceBundle.getString("VERE0001"),exe);
			}
		}
		try {
			String sSystemDirectory = GetSystemDirectory();
			String sEffectDirectory = GetEffectDirectory();
			FileUtil.copyFiles(sEffectDirectory, sSystemDirectory);
			logger.info(resourceBundle.getString("VERI0006"));
		} catch (Exception exe) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0001"),exe);
		}
		modifyInitializeXML(GetOperationVar());
		logger.info(resourceBundle.getString("GCMI0002"));

	}

	// Runs the VARAfterEXEC command; returns false if it fails,
	// throws if the VARDATA settings cannot be read.
	public boolean varAfterExec(XMLParser xmlVariation) throws Exception {
		logger.info(resourceBundle.getString("GCMI0001"));
		boolean bRetValue = true;
		try {
			Tag tagVarData = xmlVariation.getElementByTagName("VARDATA");
			String sVarAExec = tagVarData.getSubTagsByAttrib("name",
					"VARAfterEXEC").getAttribValue("value").trim();
			if (sVarAExec.length() != 0) 
			{
				String sVARARunBAT = tagVarData.getSubTagsByAttrib("name",
						"VARAfterRunBAT").getAttribValue("value").trim();
				// The match is exact and case-sensitive: only "true" adds the prefix. With command
				// install.bat the result is "cmd.exe /C install.bat".
				if (sVARARunBAT.equals("true"))// RunBAT
					sVarAExec = "cmd.exe /C " + sVarAExec;
				if (!runProcess(true, sVarAExec)) {
					logger.error(resourceBundle.getString("VERE0003")
							+ sVarAExec);
					bRetValue = false;
				}
			}
		} catch (Exception exe) 
		{
			logger.error(resourceBundle.getString("VERE0002"),exe);
			bRetValue = false;
			throw new Exception(resourceBundle.getString("VERE0002") + exe);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
		return bRetValue;
	}

	// Runs the VARBeforeEXEC command; returns false if it fails,
	// throws if the VARDATA settings cannot be read.
	public boolean varBeforeExec(XMLParser xmlVariation) throws Exception {
		logger.info(resourceBundle.getString("GCMI0001"));
		boolean bRetValue = true;
		try {
			Tag tagVarData = xmlVariation.getElementByTagName("VARDATA");
			String sVarBExec = tagVarData.getSubTagsByAttrib("name",
					"VARBeforeEXEC").getAttribValue("value").trim();
			if (sVarBExec.length() != 0) 
			{
				String sVARBRunBAT = tagVarData.getSubTagsByAttrib("name",
						"VARBeforeRunBAT").getAttribValue("value").trim();
				if (sVARBRunBAT.equals("true"))// RunBAT
					sVarBExec = "cmd.exe /C " + sVarBExec;
				if (!runProcess(true, sVarBExec)) {
					logger.error(resourceBundle.getString("VERE0003")
							+ sVarBExec);
					bRetValue = false;
				}
			}
		} catch (Exception exe) 
		{
			logger.error(resourceBundle.getString("VERE0002"),exe);
			bRetValue = false;
			throw new Exception(resourceBundle.getString("VERE0002") + exe);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
		return bRetValue;
	}

	// Runs the client batch file through cmd.exe; returns false if it fails.
	public boolean startClientExec(String sClientExec) throws Exception 
	{
		logger.info(resourceBundle.getString("GCMI0001"));
		boolean bRetValue = true;
		try {
			  if (sClientExec!= null && sClientExec.trim().length() != 0) 
			  {
				  sClientExec = "cmd.exe /C " + sClientExec.trim();// RunBAT
				  if (!runProcess(true, sClientExec)) {
					   logger.error(resourceBundle.getString("VERE0003")+ sClientExec);
					   bRetValue = false;
			  }
		   }
		} catch (Exception exe) 
		{
			logger.error(resourceBundle.getString("VERE0002"),exe);
			bRetValue = false;
			throw new Exception(resourceBundle.getString("VERE0002") + exe);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
		return bRetValue;
	}
	
	/**
	 * The flag argument is not used; the method waits for the process in every case. Two
	 * StreamGobbler threads drain stdout and stderr so the child does not stall on a full pipe.
	 * The exit code is not checked, so true means the process ran and ended; false means exec or
	 * waitFor threw.
	 */
	public boolean runProcess(boolean brunWait, String sCommand) 
	{
		logger.info(resourceBundle.getString("GCMI0001"));
		boolean bReturn = true;
		try 
		{
			Process proc = Runtime.getRuntime().exec(sCommand);
			StreamGobbler dumpOutput = new StreamGobbler(proc.getInputStream(),"Output", logger);
			StreamGobbler dumpError = new StreamGobbler(proc.getErrorStream(),"Error", logger);
			dumpOutput.start();
			dumpError.start();
			proc.waitFor();// wait for completion
		} catch (Exception exp) {
			logger.error(resourceBundle.getString("VERE0001"),exp);
			bReturn = false;
		}
		logger.info(resourceBundle.getString("GCMI0002"));
		return bReturn;
	}
	
	public String GetVersionID() 
    {
		return VersionID;
	}
	public String GetVersionInfoFile() {
		return VersionInfoFile;
	}

	public String GetTempDirectory() {
		return tempDirectory;
	}

	public String GetReceiveDirectory() {
		return ReceiveDirectory;
	}

	public String GetVersionDirectory() {
		return VersionDirectory;
	}

	public String GetEffectDirectory() {
		return EffectDirectory;
	}

	public String GetSystemDirectory() {
		return SystemDirectory;
	}

	/**
	 * Called from initialize, compareNowOperationVersion and checkEffectiveVersion. The last value
	 * set is the one modifyInitializeXML writes.
	 */
	public void SetOperationVar(String sOperationVar) {
		OperationVar = sOperationVar;
	}
	
	public String GetOperationVar() {
		return OperationVar;
	}
   
	/**
	 * Returns yyyyMMdd. Each part shorter than two digits gets a char array of zeros of length 2
	 * minus its length, so month 3 and day 5 become "03" and "05". packageUNDirectory appends
	 * "9999" to this value.
	 */
	public String getSystemDate() {
		logger.info(resourceBundle.getString("GCMI0001"));
		String sDate = null;
		try {
			GregorianCalendar gc = new GregorianCalendar();
			int iYEAR = gc.get(Calendar.YEAR);
			String sYEAR = String.valueOf(iYEAR);
			int iMONTH = gc.get(Calendar.MONTH) + 1;
			String sMONTH = String.valueOf(iMONTH);
			char[] cMONTH = new char[2 - sMONTH.length()];
			Arrays.fill(cMONTH, '0');
			sMONTH = String.valueOf(cMONTH) + sMONTH;
			int iDATE = gc.get(Calendar.DATE);
			String sDATE = String.valueOf(iDATE);
			char[] cDATE = new char[2 - sDATE.length()];
			Arrays.fill(cDATE, '0');
			sDATE = String.valueOf(cDATE) + sDATE;
			sDate = sYEAR + sMONTH + sDATE;

		} catch (Exception exc) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0001"),exc);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
		return sDate;
	}

	/**
	 * Returns HHmmss on a 24-hour clock, padded the same way: 9:07:04 gives "090704".
	 */
	public String getSystemTime() {
		logger.info(resourceBundle.getString("GCMI0001"));
		String sTime = null;
		try {
			GregorianCalendar gc = new GregorianCalendar();
			int iHOUR = gc.get(Calendar.HOUR_OF_DAY);
			String sHOUR = String.valueOf(iHOUR);
			char[] cHOUR = new char[2 - sHOUR.length()];
			Arrays.fill(cHOUR, '0');
			sHOUR = String.valueOf(cHOUR) + sHOUR;
			int iMINUTE = gc.get(Calendar.MINUTE);
			String sMINUTE = String.valueOf(iMINUTE);
			char[] cMINUTE = new char[2 - sMINUTE.length()];
			Arrays.fill(cMINUTE, '0');
			sMINUTE = String.valueOf(cMINUTE) + sMINUTE;
			int iSECOND = gc.get(Calendar.SECOND);
			String sSECOND = String.valueOf(iSECOND);
			char[] cSECOND = new char[2 - sSECOND.length()];
			Arrays.fill(cSECOND, '0');
			sSECOND = String.valueOf(cSECOND) + sSECOND;
			sTime = sHOUR + sMINUTE + sSECOND;
		} catch (Exception exc) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0001"),exc);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
		return sTime;
	}

	/**
	 * Empties the backup and temp directories, then copies each BackupFiles entry to
	 * BackupDirectory plus its path relative to SystemDirectory. Clearing temp does no harm here
	 * because packageUNDirectory has already copied its contents to the effect directory.
	 */
	public void BackupFiles() {
		logger.info(resourceBundle.getString("GCMI0001"));
		String sSystemDirectory = null;
		String sBackupFiles = null;
		String sSubDirectory = null;
		int iSystemDirectorylen = 0;
		int iFindsite = 0;
		File tempdir = null;
		try {
			showProgressBar(resourceBundle.getString("VERE0037"));
			System.out.println(resourceBundle.getString("VERE0037"));
			tempdir = new File(this.BackupDirectory);
			FileUtil.deleteFiles(tempdir);
			tempdir = null;
			tempdir = new File(GetTempDirectory());
			FileUtil.deleteFiles(tempdir);
			tempdir = null;
			sSystemDirectory = GetSystemDirectory();
			iSystemDirectorylen = sSystemDirectory.length();
			XMLParser GetXMLData = new XMLParser(initializeXML);
			Tag tBackupFiles = GetXMLData.getElementByTagName("BackupFiles");
			{
				Vector vSubTag = tBackupFiles.getSubTags();
				for (int i = 0; i < vSubTag.size(); i++) 
				{
					Tag tagBackupFiles = (Tag) vSubTag.elementAt(i);
					sBackupFiles = tagBackupFiles.getAttribValue("value");
					iFindsite = sBackupFiles.indexOf(sSystemDirectory);
					if (iFindsite >= 0)
					    sSubDirectory = sBackupFiles.substring(iFindsite + iSystemDirectorylen);
				    else{
					    iFindsite = sBackupFiles.indexOf(":");
						sSubDirectory = sBackupFiles.substring(iFindsite+2);
				    }	
					FileUtil.copyFiles(sBackupFiles, BackupDirectory + sSubDirectory);
				}
			}
			logger.info(resourceBundle.getString("VERI0005"));
		} catch (Exception exc) { // Catch exception if any
			logger.error(resourceBundle.getString("VERE0012"),exc);
		} finally {
			exitProgressBar();
			  System.out.println(resourceBundle.getString("VERE0038"));
			logger.info(resourceBundle.getString("GCMI0002"));
		}
	}

	/**
	 * The parameter shadows the field. After writing the file, initialize runs again: it reloads
	 * every field, repeats the InitDeleteDriectory deletions and sets OperationVar to the new
	 * VersionID.
	 */
	public void modifyInitializeXML(String VersionID) {
		logger.info(resourceBundle.getString("GCMI0001"));
		try { 
				logger.info(resourceBundle.getString("VERE0039") + VersionID);
				XMLParser GetXMLData = new XMLParser(initializeXML);
				Tag tSysInfo = GetXMLData.getElementByTagName("SystemInfo");
				tSysInfo.getSubTagsByAttrib("name","VersionID").addAttribElement("value", VersionID);
		   
				GetXMLData.toFile(initializeXML);

				initialize();
				
				// also update the paired settings file
				String secondXML = "";
				// Updates the paired file. VersionClient.xml pairs with VersionClient_wily.xml,
				// and the other way round. A path without ".xml", or a missing paired file, throws
				// after the first file has already been saved; the catch only logs it.
				if(initializeXML.indexOf("_wily")>-1)
				{		
				 secondXML  = initializeXML.subSequence(0, initializeXML.indexOf("_wily"))+".xml";	
				}else
				{
				 secondXML  = initializeXML.subSequence(0, initializeXML.indexOf(".xml"))+"_wily.xml";	
				}
					
				GetXMLData = new XMLParser(secondXML);
				tSysInfo = GetXMLData.getElementByTagName("SystemInfo");
				tSysInfo.getSubTagsByAttrib("name","VersionID").addAttribElement("value", VersionID);
				GetXMLData.toFile(secondXML);
			logger.info(resourceBundle.getString("VERI0007"));
		} catch (Exception e) {
			logger.error(resourceBundle.getString("VERE0001"),e);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
	}

	/**
	 * Rescans from the start after each replacement, so text created by a replacement is matched
	 * again: "aab" with "ab" replaced by "b" becomes "ab" and then "b". find_Str must not be empty
	 * and rep_Str must not contain it, or the loop never ends.
	 */
	public static String myReplace(String find_Str, String rep_Str,
			String origin_Str) {
		if (origin_Str == null) {
			origin_Str = "";
		}
		String new_Str = origin_Str;
		int index;

		while ((index = new_Str.indexOf(find_Str)) != -1) {
			new_Str = new_Str.substring(0, index) + rep_Str
					+ new_Str.substring(index + find_Str.length());
		}
		return new_Str;
	}
	
	public void run() {
		Socket sConnect = null;
		RPCClientIssueCommand pcConnect =null;
		Thread tConnect = null;
		try {
			int iClientPort = 61988;

			try {
				// A missing or non-numeric port, including null, falls back to 61988.
				iClientPort = Integer.parseInt(sClientPort.trim());
			} catch (Exception exc) {
				iClientPort = 61988;
			}
			// 設定本端的 Listener Port
			ssConnect = new ServerSocket(iClientPort);
			bThreadLive = true;
			// The flag is checked only after accept returns, so clearing it stops the loop after
			// the next connection. Accept errors are ignored and the loop goes on.
			while (bThreadLive) 
			{
				try 
				{
					// 進行 Socket 的Accept()
					sConnect = ssConnect.accept();
					// Each connection gets its own thread, named after the peer's IP address. It
					// receives the OperationVar current at the moment of accept and this instance.
					pcConnect = new RPCClientIssueCommand(sConnect);
					pcConnect.setSOperationVar(GetOperationVar());
					pcConnect.setVclientcheck(this);
					
					tConnect = new Thread(pcConnect);
					tConnect.setName(sConnect.getInetAddress().getHostAddress());
					tConnect.start();
				} catch (IOException ioExc) {
				}
			}
			ssConnect.close();
			bThreadLive = false;
		} catch (Exception exc) {
			System.out.println(" VersionClientCheck.run() 發生錯誤，錯誤訊息為："+ exc);
			logger.error(" VersionClientCheck.run() 發生錯誤，錯誤訊息為："+ exc);
			bThreadLive = false;
			// A BindException means the port is already taken. The whole process then exits with
			// status 1, which also ends the update in main.
			if(exc instanceof BindException)
			   System.exit(1);
		}
	}
	
	// 送出命令給本機端 listener 並等待回應
	public static RPCCmdStructure runLocalCommand(RPCCmdStructure rpcCommand) {
	
		ObjectOutputStream ooStream = null;
		ObjectInputStream oiStream = null;
		Object aCmdObj = null;
		RPCCmdStructure rpcReplyCmd = new RPCCmdStructure();
		int iClientPort =  61988;
		
		try {
			try {
				iClientPort = Integer.parseInt(sClientPort);
			} catch (Exception ex) {
				iClientPort = 61988;
			}
			// 建立Socket
			Socket skConnect =new Socket("127.0.0.1",iClientPort);
			
			// The output stream is created first because the ObjectInputStream constructor blocks
			// until it reads the peer's stream header. Creating both ends in the opposite order
			// can leave them waiting on each other.
			ooStream = new ObjectOutputStream(skConnect.getOutputStream());
			oiStream = new ObjectInputStream(skConnect.getInputStream());
	
			ooStream.writeObject(rpcCommand);
			
			int iCommunicateRetry = 6;
			try {
				iCommunicateRetry = Integer.parseInt(sCommunicateRetry.trim());
			} catch (Exception xmlExc) {
				iCommunicateRetry = 6;
			}
			// Makes up to CommunicateRetry read attempts (6 by default). Exceptions from each
			// attempt are swallowed, and the loop stops at the first object received.
			for (int i = 0; i < iCommunicateRetry && aCmdObj == null; i++) {
				try {
					aCmdObj = oiStream.readObject();
				} catch (Exception excR) {
				}
			}
	
			rpcReplyCmd = (RPCCmdStructure) aCmdObj;
			oiStream.close();
			ooStream.close();
			skConnect.close();
		} catch (Exception exc) {
			exc.printStackTrace();
		} 
		return rpcReplyCmd;
	}
	
	/*
	varFileMaintain的邏輯  
	Create Var的格式為 " command 檢查檔案路徑 ; command 檢查檔案路徑; command 檢查檔案路徑;..." 
	用分號(;)為分隔來判斷檔案路徑個數 
	*/
	public void varFileMaintain(XMLParser xmlVariation) throws Exception {
		logger.info(resourceBundle.getString("GCMI0001"));
		try {
			Tag tagVarData = xmlVariation.getElementByTagName("VARDATA");
			String sVarCommander = tagVarData.getSubTagsByAttrib("name",
					"VARFileMaintain").getAttribValue("value").trim();
			if (sVarCommander.length() != 0) {
				StringTokenizer aStringTokenizer = null;
				aStringTokenizer = new StringTokenizer(sVarCommander, ";");
				while (aStringTokenizer.hasMoreTokens()) {
					String command = aStringTokenizer.nextToken();
					if (command.indexOf("*") > -1) {
						// An "except" token with a wildcard keeps the matching files and deletes
						// every other file in that folder. "except etscd\lib\app.*" keeps the
						// files whose name minus its last extension is "app".
						if (command.startsWith("except ")) {
							if( command.endsWith(".*")){
							String path = command.substring(
									"except ".length(), command
											.lastIndexOf(File.separator));
								File tarDir = new File(this.GetSystemDirectory()
										+ path);
	
								String filename = command.substring(command
										.lastIndexOf(File.separator) + 1, command
										.lastIndexOf("."));
								Vector v = new Vector();
	
								if (tarDir.exists() && tarDir.isDirectory()) {
									for (int i = 0; i < tarDir.listFiles().length; i++) {
										// The regex strips only the last extension, so app.v2.jar
										// is compared as "app.v2".
										if (tarDir.listFiles()[i].isFile()
												&& !tarDir
														.listFiles()[i]
														.getName()
														.replaceFirst("\\.[^.]*$", "")
														.equalsIgnoreCase(
																filename)) {
	
											v.add(tarDir.listFiles()[i]);
										}
									}
								}
								if (v.size() > 0) {
									for (int i = 0; i < v.size(); i++) {
										File f = (File) v.get(i);
										if (f.exists() && f.isFile())
											f.delete();
									}
								}
							}
							else if(command.lastIndexOf("*.")>-1){
								String path = command.substring(
										"except ".length(), command
												.lastIndexOf(File.separator));
									File tarDir = new File(this.GetSystemDirectory()
											+ path);
		
									String filename = command.substring(command
											.lastIndexOf(".") + 1);
									Vector v = new Vector();
		
									if (tarDir.exists() && tarDir.isDirectory()) {
										for (int i = 0; i < tarDir.listFiles().length; i++) {
											if (tarDir.listFiles()[i].isFile()
													&& !(tarDir
															.listFiles()[i]
															.getName()
															.substring(
																	tarDir
																			.listFiles()[i]
																			.getName()
																			.lastIndexOf(".") + 1))
															.equalsIgnoreCase(
																	filename)) {
		
												v.add(tarDir.listFiles()[i]);
											}
										}
									}
									if (v.size() > 0) {
										for (int i = 0; i < v.size(); i++) {
											File f = (File) v.get(i);
											if (f.exists() && f.isFile())
												f.delete();
										}
									}
							}
							
						
						//not except
						} else {
							// Without except, "*.*" deletes every file in the folder. It is tested
							// before ".*" because "*.*" also ends with ".*".
							if (command.endsWith("*.*")) {
								String path = command.substring(0, command
										.lastIndexOf(File.separator));
								File tarDir = new File(this.GetSystemDirectory()
										+ path);
								Vector v = new Vector();
	
								if (tarDir.exists() && tarDir.isDirectory()) {
									for (int i = 0; i < tarDir.listFiles().length; i++) {
										if (tarDir.listFiles()[i].isFile()) {
											v.add(tarDir.listFiles()[i]);
										}
									}
								}
								if (v.size() > 0) {
									for (int i = 0; i < v.size(); i++) {
										File f = (File) v.get(i);
										if (f.exists() && f.isFile())
											f.delete();
									}
								}
							} else if (command.endsWith(".*")) {
								String path = command.substring(0, command
										.lastIndexOf(File.separator));
								File tarDir = new File(this.GetSystemDirectory()
										+ path);
								String filename = command.substring(command
										.lastIndexOf(File.separator) + 1, command
										.lastIndexOf("."));
								Vector v = new Vector();
	
								if (tarDir.exists() && tarDir.isDirectory()) {
									for (int i = 0; i < tarDir.listFiles().length; i++) {
										if (tarDir.listFiles()[i].isFile()
												&& tarDir
														.listFiles()[i]
														.getName()
														.replaceFirst("\\.[^.]*$", "")
														.equalsIgnoreCase(
																filename)) {
	
											v.add(tarDir.listFiles()[i]);
										}
									}
								}
								if (v.size() > 0) {
									for (int i = 0; i < v.size(); i++) {
										File f = (File) v.get(i);
										if (f.exists() && f.isFile())
											f.delete();
									}
								}
							}else if(command.lastIndexOf("*.")>-1){
									String path = command.substring(0, command
											.lastIndexOf(File.separator));
									File tarDir = new File(this.GetSystemDirectory()
											+ path);
		
									String filename = command.substring(command
											.lastIndexOf(".") + 1);
									Vector v = new Vector();
		
									if (tarDir.exists() && tarDir.isDirectory()) {
										for (int i = 0; i < tarDir.listFiles().length; i++) {
											if (tarDir.listFiles()[i].isFile()
													&& (tarDir
															.listFiles()[i]
															.getName()
															.substring(
																	tarDir
																			.listFiles()[i]
																			.getName()
																			.lastIndexOf(".") + 1))
															.equalsIgnoreCase(
																	filename)) {
		
												v.add(tarDir.listFiles()[i]);
											}
										}
									}
									if (v.size() > 0) {
										for (int i = 0; i < v.size(); i++) {
											File f = (File) v.get(i);
											if (f.exists() && f.isFile())
												f.delete();
										}
									}
							}
	
						}
	
					}
					//not * (normal)
					// get the filepath, and filename
					else{
						File Target = new File(this.GetSystemDirectory()+ command);
						
						// except the command need to delete all others file
						// but the file name is the same with command
						// then skip this command file
						if (command.startsWith("except ")) {
							// The wildcard-free "except" form keeps only the file with exactly the
							// given name, ignoring case, and deletes every other file in that
							// folder.
							String path = command.substring(
									"except ".length(), command
											.lastIndexOf(File.separator));
	
	
							String filename = command.substring(command
									.lastIndexOf(File.separator) + 1);
	
							File tarDir = new File(this.GetSystemDirectory()
									+ path);
	
							Vector v = new Vector();
	
							if (tarDir.exists() && tarDir.isDirectory()) {
								for (int i = 0; i < tarDir.listFiles().length; i++) {
	
									if (tarDir.listFiles()[i].isFile()
											&& !tarDir.listFiles()[i].getName()
													.equalsIgnoreCase(filename)) {
										v.add(tarDir.listFiles()[i]);
									}
								}
							}
	
							if (v.size() > 0) {
								for (int i = 0; i < v.size(); i++) {
									File f = (File) v.get(i);
	
									if (f.exists() && f.isFile())
										f.delete();
	
								}
							}
						}
						// not except , and normal deleted file process 
						// the file is exists 
						else if (Target.exists()&&Target.isFile()) {
							try {
								Target.delete();
							} catch (Exception e) {
								logger.error("刪除"
										+ Target.getAbsolutePath()
										+ "發生錯誤\n" + e.toString());
	
							}
						} else {// file not found
							logger.error("檔案不存在:"
									+ Target.getAbsolutePath());
						}
					}
	
				}
			}
		} catch (Exception exe) {
			logger.error(resourceBundle.getString("VERE0002"), exe);
			throw new Exception(resourceBundle.getString("VERE0002") + exe);
		}
		logger.info(resourceBundle.getString("GCMI0002"));
	}

	/**
	 * Normalizes the stored value itself, so after the first call the field holds "" or the
	 * trimmed id.
	 */
	public String getBranchid() {
		branchid = branchid == null ? "" : 
				   branchid.trim();
		return branchid;
	}

	public String getWorkstationid() {
		workstationid = workstationid == null ? "" : 
			           workstationid.trim();
		return workstationid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public void setWorkstationid(String workstationid) {
		this.workstationid = workstationid;
	}

}
