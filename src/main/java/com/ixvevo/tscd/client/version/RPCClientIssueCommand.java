/*
 * Serves one incoming socket connection by reading a single RPCCmdStructure command. If the
 * command is Stop_Communicate, it may record the operation through VersionClientCheck, then
 * replies Command_Finish and exits the JVM. Any other command, or a failed read, only closes the
 * socket. The two setters must be called before run for the stop path to update the client state.
 */
package com.ixvevo.tscd.client.version;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

/** 規劃SOCKET連線架構*/
public class RPCClientIssueCommand implements Runnable
{
	Socket sIssueCommand = null;
	String sConnectIP = null;
	int iRetry = 5;

	private String sOperationVar = null;
	VersionClientCheck vclientcheck = null;

	/**
	 * Parse failures leave the defaults (60 and 5) and are only printed. The timeout, parsed or
	 * default, goes to setSoTimeout, so it is in milliseconds.
	 */
	public RPCClientIssueCommand(Socket sConnect)
	{
		sIssueCommand = sConnect;
		sConnectIP = sConnect.getInetAddress().getHostAddress();
		iRetry = 5;
		int iTimeOut = 60;
		try
		{
			String sTimeOut = VersionClientCheck.sCommunicateTimeOut;
			iTimeOut = Integer.parseInt(sTimeOut.trim());
			
			String sRetry = VersionClientCheck.sCommunicateRetry;
			iRetry = Integer.parseInt(sRetry.trim());
		}
		catch(Exception xmlExc)
		{
			xmlExc.printStackTrace();
		}				
		try
		{
			sIssueCommand.setSoTimeout(iTimeOut);
		}
		catch(Exception sockExc)
		{
			sockExc.printStackTrace();
		}
	}

	public void run()
	{
		ObjectOutputStream sOOutputStream = null;
		ObjectInputStream sOInputStream = null;
		Object aConnectCommand = null;
		RPCCmdStructure receiveCommand = null;
		RPCCmdStructure rpcReplyCommand = null;

		try
		{
			// The output stream is created first because the ObjectInputStream constructor blocks
			// until it reads the peer's stream header. If both sides opened their input streams
			// first, each could wait forever.
			sOOutputStream = new ObjectOutputStream(sIssueCommand.getOutputStream());
			sOInputStream = new ObjectInputStream(sIssueCommand.getInputStream())
			{
				// Limits deserialization to the classes that isAcceptedClass allows; any other
				// class in the stream fails with InvalidClassException.
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					String sClassName = desc.getName();
					if (!isAcceptedClass(sClassName))
					{
						throw new InvalidClassException(sClassName, "unexpected class in command stream");
					}
					return super.resolveClass(desc);
				}
			};

			// Tries up to iRetry reads, and each exception, a socket timeout included, moves on to
			// the next attempt. If every attempt fails, the command stays null and getCommand
			// below throws into the catch.
			for (int io = 0; (io < iRetry) && (aConnectCommand == null); io++)
			{
				try
				{
					aConnectCommand = sOInputStream.readObject();
				}
				catch(Exception ex)
				{
					continue;
				}
			}

			receiveCommand = (RPCCmdStructure)aConnectCommand;
			rpcReplyCommand = new RPCCmdStructure();

			if(RPCConstants.Stop_Communicate.equals(receiveCommand.getCommand()))
			{
				if (vclientcheck != null && sOperationVar != null)
				{
					VersionClientCheck.killmyself = true;
					vclientcheck.modifyInitializeXML(sOperationVar);
				}
				rpcReplyCommand = new RPCCmdStructure();
				rpcReplyCommand.setCommand(RPCConstants.Command_Finish);
				sOOutputStream.writeObject(rpcReplyCommand);
				// System.exit does not return, so the finally block never closes the socket on
				// this path.
				System.exit(0);
				
			}
		}
		catch(Exception exc)
		{
			System.out.println(new StringBuffer("RPCClientIssueCommand.run() 發生錯誤，錯誤訊息為：").append(exc).toString());
		}
		finally
		{
			// 非停止命令或讀取失敗時關閉連線(一併關閉其串流)
			try
			{
				sIssueCommand.close();
			}
			catch(Exception closeExc)
			{
			}
		}
	}
	/**
	 * Matches exact class names, so any object placed in RPCCmdStructure's data field must be one
	 * of these types. java.lang.Number is listed because a serialized Integer or Long also carries
	 * the descriptor of its superclass.
	 */
	private static boolean isAcceptedClass(String sClassName)
	{
		return RPCCmdStructure.class.getName().equals(sClassName)
			|| "java.lang.String".equals(sClassName)
			|| "java.lang.Number".equals(sClassName)
			|| "java.lang.Integer".equals(sClassName)
			|| "java.lang.Long".equals(sClassName)
			|| "java.lang.Boolean".equals(sClassName);
	}
	public void setSOperationVar(String string) {
		sOperationVar = string;
	}
	public void setVclientcheck(VersionClientCheck check) {
		vclientcheck = check;
	}
}
