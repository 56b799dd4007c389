/*
 * Builds a VersionClientCheck with default settings and prepares its RPC folders. It then either
 * runs packageUNDirectory or applies the single version named in the second argument, and exits
 * with status 0.
 */
package com.ixvevo.tscd.client.version;

import java.util.Vector;

/**
 * 測試輔助：如呼叫端般以預設設定建立 VersionClientCheck，呼叫其公開方法
 * packageUNDirectory() 或 versionEffective(Vector)。
 */
public class PublicCaller
{
	public static void main(String[] args)
	{
		VersionClientCheck vcc = new VersionClientCheck();
		vcc.checkRPCprocessFolder();
		if (args[0].equals("packageUNDirectory"))
			vcc.packageUNDirectory();
		else
		{
			Vector vVersions = new Vector();
			vVersions.addElement(args[1]);
			vcc.SetOperationVar(args[1]);
			vcc.versionEffective(vVersions);
		}
		System.exit(0);
	}
}
