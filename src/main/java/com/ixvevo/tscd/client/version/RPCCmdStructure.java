package com.ixvevo.tscd.client.version;

import java.io.Serializable;

/** 描述RPC Command Structure, 做為Client與Server Command傳遞的資料架構。*/
public class RPCCmdStructure implements Serializable
{

	/**
	 * Every field here is serialized between client and server, so changing them breaks exchanges
	 * with an older peer.
	 */
	private String sCommand = null;
	private int iPort = 0;
	private boolean bCmdUnfinished = false;
	private String sErrorMessage = null;
	private String sInformation = null;

	//要傳遞的物件放這邊	
	private Object oData = null;
	
	/**Gets meaningful command string
	 * @return String
	 */
	public String getCommand()
	{
		return sCommand;
	}
	/**Gets data
	 * @return Object
	 */
	public Object getData()
	{
		return oData;
	}

	/**Gets error message string
	 * @return String
	 */
	public String getErrorMessage()
	{
		return sErrorMessage;
	}
  /**Gets additional information string
   * @return String
   */
  public String getInformation()
  {
    return sInformation;
  }
	/** Gets port number client opened for SDS communication<br>
	 * 
	 * @return int
	 * client 端利用本port開辟新socket做為傳遞版本之socket.
	 */
  public int getPort()
  {
    return iPort;
  }
	/** Gets command completion indicator<br>
	 * @return boolean
	 * true command未完成，須再傳送同一個command(TRY AGAIN)<br>
	 * false command已完成
	 */
	public boolean isCmdUnfinished()
	{
		return bCmdUnfinished;
	}
  /** Sets Command Unfinish Flag<br>
   * @param newCmdUnfinished
   */
	public void setCmdUnfinished(boolean newCmdUnfinished)
	{
		bCmdUnfinished = newCmdUnfinished;
	}
  /** Sets meaningful command
   * @param newCommand
   */
	public void setCommand(String newCommand)
	{
		sCommand = newCommand;
	}  
	/**Sets data
	 * @param data
	 */
	public void setData( Object data )
	{
		oData = data;
	}
  /** Sets error message<br>
   * @param errorMessage
   */
  public void setErrorMessage(String errorMessage)
  {
    sErrorMessage = errorMessage;
  }
  /** Sets additional information<br>
   * @param newInformation
   */
  public void setInformation(String newInformation)
  {
    sInformation = newInformation;
  }
  /** Sets client port number
   * @param newPort
   */
  public void setPort(int newPort)
  {
    iPort = newPort;
  }

  /**
   * Only fields that are set are included, but port and the unfinished flag always appear, e.g.
   * "Command = X Port = 0 CmdUnfinished = false".
   */
  public String toString()
  {
    String toString = "";
    if (getCommand() != null)
    {
      toString += "Command = " + getCommand();
    }
    if (getInformation() != null)
    {
      toString += " Information = " + getInformation();
    }
    if (getData() != null)
    {
      // Calls toString on the carried data, so large payloads make long text.
      toString += " Data = " + getData().toString();
    }
    toString += " Port = " + getPort();
    if (getErrorMessage() != null)
    {
      toString += " ErrorMessage = " + getErrorMessage();
    }
		toString += " CmdUnfinished = " + isCmdUnfinished();
    return toString;
  }
  
}
