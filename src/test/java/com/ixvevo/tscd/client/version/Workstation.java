/*
 * Builds a throwaway workstation for the tests: smart folders, two copies of the project's
 * VersionClient.xml redirected into the test folder, a version.ini aimed at a free local port, and
 * a key file. It starts the stub server and the programs under test as child processes on the test
 * classpath. It records them so stop can kill leftovers, and answers Swing dialogs by finding
 * windows with xdotool and xprop.
 */
package com.ixvevo.tscd.client.version;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 測試輔助：在測試目錄建立一個工作站 (conf/smart 的設定檔改指向測試目錄、金鑰、資料夾)，
 * 以子程序啟動版本主機替代品與程式，並以 xdotool 回答對話框。
 */
public class Workstation
{
	static final String TITLE = "集保端末系統版本檢查";
	static final File PROJECT = new File(System.getProperty("user.dir"));
	/**
	 * Build output for main and test classes plus the location holding log4j, which is all the
	 * child JVMs get.
	 */
	static final String CLASSPATH = new File(PROJECT, "target/classes") + File.pathSeparator
		+ new File(PROJECT, "target/test-classes") + File.pathSeparator
		+ Logger.class.getProtectionDomain().getCodeSource().getLocation().getPath();

	final File root, smart, xml, wily, receive, clientMark;
	final int serverPort;
	Process server;
	/**
	 * Static and shared, so every run call from any test adds to it, and stop kills and clears all
	 * of them.
	 */
	static final List<Process> started = new ArrayList<Process>();

	/** 工作站位於 root/ws/smart，baseDir 以相對路徑 ws/smart 傳入，金鑰為 root/ws/wsLove.love */
	Workstation(File root, String sVersionID) throws Exception
	{
		this(root, new File(root, "ws/smart"), new File(root, "ws/wsLove.love"), sVersionID);
	}

	Workstation(File root, File smart, File key, String sVersionID) throws Exception
	{
		this.root = root;
		this.smart = smart;
		new File(smart, "etscd/lib").mkdirs();
		new File(smart, "version/temp").mkdirs();
		receive = new File(smart, "version/download");
		clientMark = new File(root, "client-started");
		serverPort = freePort();
		File xmlDir = new File(smart, "version/xml");
		xmlDir.mkdirs();
		String s = read(new File(PROJECT, "conf/smart/version/xml/VersionClient.xml"))
			.replace("/usr/smart/", smart.getAbsolutePath() + "/")
			.replace(smart.getAbsolutePath() + "/etscd/webclient.sh", "touch " + clientMark.getAbsolutePath());
		xml = new File(xmlDir, "VersionClient.xml");
		wily = new File(xmlDir, "VersionClient_wily.xml");
		write(xml, s);
		write(wily, s);
		// setting edits both xml and wily, so it must come after both are written.
		setting("VersionID", sVersionID);
		write(new File(xmlDir, "version.ini"), "rpcntServer1=127.0.0.1\nrpcntPort=" + serverPort + "\n");
		write(key, "KEY0001");
	}

	/** 改寫兩個設定檔中的一項設定 */
	void setting(String sName, String sValue) throws Exception
	{
		for (File f : new File[] { xml, wily })
			write(f, read(f).replaceAll("name=\"" + sName + "\" value=\"[^\"]*\"", "name=\"" + sName + "\" value=\"" + sValue + "\""));
	}

	/** 將版本檔移入接收目錄，如已下載 */
	File received(File rpc) throws Exception
	{
		receive.mkdirs();
		File target = new File(receive, rpc.getName());
		assertTrue(rpc.renameTo(target));
		return target;
	}

	String versionID(File f) throws Exception
	{
		String s = read(f);
		// Finds the first value=" after the first "VersionID" and returns text up to the next
		// quote, 7 being the length of value="; name="VersionID" value="2000" gives 2000.
		int i = s.indexOf("value=\"", s.indexOf("\"VersionID\"")) + 7;
		return s.substring(i, s.indexOf('"', i));
	}

	void startServer(File packages, String sToday, String... extra) throws Exception
	{
		// The stub runs as a single-file Java source program with the port, package folder,
		// today's schedule, two fixed values and any extra arguments.
		List<String> cmd = new ArrayList<String>(Arrays.asList(java(), new File(PROJECT, "stubs/VersionServer.java").getPath(),
			String.valueOf(serverPort), packages.getPath(), sToday, "B001", "W01"));
		cmd.addAll(Arrays.asList(extra));
		server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(root, "server.log")).start();
		// Waits up to 300 × 100 ms for the stub to print port=, then fails with its log if it
		// never did.
		for (int i = 0; i < 300 && !serverLog().contains("port="); i++)
			Thread.sleep(100);
		assertTrue(serverLog(), serverLog().contains("port="));
	}

	String serverLog() throws Exception
	{
		File f = new File(root, "server.log");
		return f.exists() ? read(f) : "";
	}

	/** 以使用者的方式啟動更新程式 (無引數時為預設路徑) */
	Process updater(String... args) throws Exception
	{
		return run(root, "VersionClientCheck", args);
	}

	/** 以工作站的設定檔與相對的 baseDir 啟動更新程式 */
	Process updater() throws Exception
	{
		return updater(xml.getAbsolutePath(), "ws/smart");
	}

	String updaterLog() throws Exception
	{
		return read(new File(root, "VersionClientCheck.log"));
	}

	/** 結束版本主機替代品，與測試失敗時留下的程式 */
	void stop()
	{
		if (server != null)
			server.destroyForcibly();
		for (Process p : started)
			p.destroyForcibly();
		started.clear();
	}

	static Process run(File dir, String sMain, String... args) throws Exception
	{
		// Each program runs in dir, its merged output going to a log named after the main class
		// there; the stubs folder is put first on PATH so commands it holds are found before
		// system ones.
		List<String> cmd = new ArrayList<String>(Arrays.asList(java(), "-cp", CLASSPATH, "com.ixvevo.tscd.client.version." + sMain));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, sMain + ".log"));
		pb.environment().put("PATH", new File(PROJECT, "stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		started.add(p);
		return p;
	}

	static int exit(Process p) throws Exception
	{
		// Waits at most 90 seconds, then kills the process and fails the test.
		if (!p.waitFor(90, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			fail("程式未結束");
		}
		return p.exitValue();
	}

	/** 等到標題為 sTitle 的對話框出現，再按鍵回答 (space：取得焦點的預設按鈕；Tab space：否) */
	void answerTitled(String sTitle, String... keys) throws Exception
	{
		for (int i = 0; i < 600 && dialogs(sTitle) == 0; i++)
			Thread.sleep(100);
		if (dialogs(sTitle) == 0)
			fail("對話框未出現：" + sTitle + "\n" + updaterLog() + serverLog());
		Thread.sleep(700);
		List<String> cmd = new ArrayList<String>(Arrays.asList("xdotool", "key", "--delay", "300"));
		// Each argument may hold several keys separated by spaces; xdotool presses them in order,
		// 300 ms apart.
		for (String sKeys : keys)
			cmd.addAll(Arrays.asList(sKeys.split(" ")));
		// With no keys nothing is pressed, so the call only waits for the dialog to appear.
		if (keys.length > 0)
			new ProcessBuilder(cmd).start().waitFor();
	}

	void answer(String... keys) throws Exception
	{
		answerTitled(TITLE, keys);
	}

	/** 標題為 sTitle 的對話框數：JOptionPane 的視窗不可調整大小，與同標題的進度視窗不同 */
	static int dialogs(String sTitle) throws Exception
	{
		int iDialogs = 0;
		// The anchored pattern requires the exact title. Only windows whose _OL_DECOR_DEL list
		// includes _OL_DECOR_RESIZE, which are the ones with resizing removed, are counted.
		for (String sWindow : output("xdotool", "search", "--onlyvisible", "--name", "^" + sTitle + "$").split("\\s+"))
			if (sWindow.length() > 0 && output("xprop", "-id", sWindow, "_OL_DECOR_DEL").contains("_OL_DECOR_RESIZE"))
				iDialogs++;
		return iDialogs;
	}

	static String output(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).start();
		// Output is read fully before waitFor, so a full pipe cannot stall the child.
		String s = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return s;
	}

	/** 寫入版本目錄 versions/sVersion，含描述檔，再以 CreateFileRPC (兩個引數) 打包在旁 */
	static File pack(File versions, String sVersion, String sVarData) throws Exception
	{
		// The descriptor wraps sVarData in VersionInfo and VARDATA under NOTCOPY, the layout
		// CreateFileRPCTest checks.
		write(new File(versions, sVersion + "/NOTCOPY/VersionInfo.xml"), "<VersionInfo><VARDATA>" + sVarData + "</VARDATA></VersionInfo>");
		assertTrue(exit(run(versions, "CreateFileRPC", sVersion, versions.getPath() + "/")) == 0);
		return new File(versions, sVersion + ".RPC");
	}

	static String varData(String sVersion, String sBefore, String sAfter, String sMaintain)
	{
		// Gives six tag items in fixed order, with VARBeforeRunBAT true and VARAfterRunBAT false.
		return item("VARNUM", sVersion) + item("VARBeforeEXEC", sBefore) + item("VARBeforeRunBAT", "true")
			+ item("VARAfterEXEC", sAfter) + item("VARAfterRunBAT", "false") + item("VARFileMaintain", sMaintain);
	}

	static String item(String sName, String sValue)
	{
		// sValue goes into the attribute as is, so it must not contain a double quote, < or &.
		return "<tag name=\"" + sName + "\" value=\"" + sValue + "\"/>";
	}

	static String java()
	{
		return System.getProperty("java.home") + "/bin/java";
	}

	static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is closed so the stub or
		// updater can bind it.
		ServerSocket ss = new ServerSocket(0);
		int iPort = ss.getLocalPort();
		ss.close();
		return iPort;
	}

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File f, String s) throws Exception
	{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}
}
