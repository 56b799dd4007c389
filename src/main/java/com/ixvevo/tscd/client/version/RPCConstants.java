package com.ixvevo.tscd.client.version;

/** 描述RPC Constants, 定義Client 與 Server 之間溝通所需的參數。*/
public interface RPCConstants
{
	/**RPC status正常*/
	public static final String RPCstatus_SUCCESS="0";
	/**RPC status作用時無效*/
	public static final String RPCstatus_EFFECTFAIL="2";
	/**RPC status資料尚未上傳至DOWNLOADLIST*/
	public static final String RPCstatus_NOTALLOCATED="8";
	/**RPC status download檔案在SERVER端沒有*/
	public static final String RPCstatus_NOTYETLOADED="9";	
	/**RPC Status 正常資料為0*/
	public static final String PRCCompVer_NORMAL="0";
	/**RPC Status client版與server相同*/
	public static final String PRCCompVer_SAME="1";
	/**RPC Status client版較舊*/
	public static final String PRCCompVer_WAIT="2";
	/**RPC Status client版較新*/
	public static final String PRCCompVer_NEWER="3";
	/**RPC Command Server容許同時最大user數*/
	public static final int maxConcurrentUsers=20;
	/**RPC Command 終止communication*/
	public static final String Stop_Communicate="Stop_Communicate!";
	/**RPC Command Finish*/
	public static final String Command_Finish="Command_Finish!";
	/**RPC 允許下載的檔案類型*/
	public static final String Jar_ext="jar";
	/**RPC 不需要覆蓋資料的目錄*/
	public static final String NotCopy="NOTCOPY";
	
	/**
	 * Sent as a special value asking for all version group lists.
	 */
	public static final String ShowAllVersionGList="0000";	
	/**log4j Get Version Bundle path*/
	public static final String RPCVersion = "RPCVersion";	
	/**log4j Get FileSize Bundle path*/
	public static final String RPCFileSize = "RPCFileSize";	
	/**log4j Get properties path*/
	public static final String RPCProperties = "Version";
  /**log4j Get properties cat*/
  public static final String RPCLogConstants="tscdrpcc.cat";	
	/** 發生Exception時，放錯誤代碼的物件的name */
	public static final String ErrorCode = "errorCode";	
}
