/*
 * Exercises runs that depend on the fixed locations /usr/smart and /wsLove.love by building a
 * Workstation there. Before each test, whatever already sits at those paths is renamed aside.
 * After each test, child processes are stopped, the test tree is deleted and the originals are
 * renamed back, so install and restore must stay paired.
 */
package com.ixvevo.tscd.client.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvevo.tscd.client.version.util.FileUtil;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 工作 3 (無法連線)、9、11、12：需要預設路徑 /usr/smart 與 /wsLove.love 的執行；
 * 原有的兩者先移開，測試後放回。
 */
public class DefaultPathsTest
{
	static final File SMART = new File("/usr/smart"), KEY = new File("/wsLove.love");
	static final File SMART_ASIDE = new File("/usr/smart.testbak"), KEY_ASIDE = new File("/wsLove.love.testbak");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Workstation ws;

	@Before
	public void install() throws Exception
	{
		SMART.renameTo(SMART_ASIDE);
		KEY.renameTo(KEY_ASIDE);
		ws = new Workstation(tmp.getRoot(), SMART, KEY, "200001010000");
	}

	@After
	public void restore()
	{
		ws.stop();
		FileUtil.deleteFiles(SMART);
		SMART.delete();
		KEY.delete();
		SMART_ASIDE.renameTo(SMART);
		KEY_ASIDE.renameTo(KEY);
	}

	@Test
	public void unreachableServerIsAskedAgainAfterTheDelay() throws Exception
	{
		File rpcIni = new File(SMART, "etscd/file/rpc.ini");
		rpcIni.getParentFile().mkdirs();
		// answer() with no keys only waits for the updater's first dialog; the server is started
		// while that dialog is still up.
		Process p = ws.updater(ws.xml.getPath(), SMART.getPath());
		ws.answer();
		ws.startServer(tmp.newFolder("versions"), "200001010000");
		long lStart = System.currentTimeMillis();
		ws.answer("space");
		assertEquals(0, Workstation.exit(p));
		// At least 3000 ms must pass between pressing space and the updater's exit, matching the
		// delayTime recorded in rpc.ini.
		assertTrue(System.currentTimeMillis() - lStart >= 3000);
		assertTrue(ws.serverLog().contains("operVersion"));
		assertTrue(Workstation.read(rpcIni).contains("delayTime=3000"));
		assertTrue(ws.clientMark.exists());
	}

	@Test
	public void noArgumentUsesTheDefaultPaths() throws Exception
	{
		ws.startServer(tmp.newFolder("versions"), "200001010000");
		Process p = Workstation.run(ws.root, "VersionClientCheck");
		ws.answer("space");
		assertEquals(0, Workstation.exit(p));
		// With no arguments the updater reads the key from the default key file, so the server
		// sees KEY0001 as reqver.
		assertTrue(ws.serverLog().contains("operVersion tnbs.jar=[without] reqver=[KEY0001]"));
		assertTrue(ws.clientMark.exists());
	}

	@Test
	public void stopRecordsTheVersionAndEndsTheRunningUpdater() throws Exception
	{
		int iPort = Workstation.freePort();
		ws.setting("ClientPort", String.valueOf(iPort));
		// Lowering the version in the wily file lets the test see STOP write the running version
		// 200001010000 back into it.
		Workstation.write(ws.wily, Workstation.read(ws.wily).replace("200001010000", "199901010000"));
		ws.startServer(tmp.newFolder("versions"), "-");
		Process p = ws.updater(ws.xml.getPath(), SMART.getPath());
		ws.answer();
		// A Date object written to the client port makes the updater's command listener log an
		// error. Polling up to 100 × 100 ms for that line confirms the listener is running before
		// STOP is sent.
		Socket refused = new Socket("127.0.0.1", iPort);
		new ObjectOutputStream(refused.getOutputStream()).writeObject(new Date());
		refused.close();
		for (int i = 0; i < 100 && !ws.updaterLog().contains("RPCClientIssueCommand.run() 發生錯誤"); i++)
			Thread.sleep(100);
		assertTrue(ws.updaterLog().contains("RPCClientIssueCommand.run() 發生錯誤"));

		// STOP runs from its own empty folder and must make the waiting updater exit with 0
		// without starting the client.
		assertEquals(0, Workstation.exit(Workstation.run(tmp.newFolder("stop"), "VersionClientCheck", "STOP", "x")));
		assertEquals(0, Workstation.exit(p));
		assertEquals("200001010000", ws.versionID(ws.wily));
		assertFalse(ws.clientMark.exists());
	}

	@Test
	public void publicCallsUnpackAndApplyVersions() throws Exception
	{
		File versions = tmp.newFolder("versions"), seen = new File(ws.root, "seen.xml"), after = new File(ws.root, "after");
		File unpacked = new File(SMART, "version/version/202612120900");
		// The before-command copies the unpacked descriptor aside and the after-command touches a
		// marker, proving versionEffective ran both.
		File rpc = Workstation.pack(versions, "202612120900", Workstation.varData("202612120900",
			"cp " + unpacked + "/NOTCOPY/VersionInfo.xml " + seen, "touch " + after, ""));
		ws.received(rpc);
		Workstation.write(new File(SMART, "etscd/lib/app.jar"), "jar");
		Workstation.write(new File(SMART, "version/effect/x/e.txt"), "e");

		assertEquals(0, Workstation.exit(Workstation.run(ws.root, "PublicCaller", "packageUNDirectory")));
		assertTrue(new File(unpacked, "NOTCOPY/VersionInfo.xml").isFile());
		assertTrue(new File(SMART, "version/backup/202612120900.RPC").isFile());
		assertFalse(new File(ws.receive, "202612120900.RPC").exists());

		assertEquals(0, Workstation.exit(Workstation.run(ws.root, "PublicCaller", "versionEffective", "202612120900")));
		assertTrue(seen.isFile() && after.isFile());
		// After applying, the unpacked folder is emptied, the replaced jar is backed up, files
		// under version/effect land relative to smart, and both config files carry the new
		// VersionID.
		assertEquals(0, unpacked.list().length);
		assertEquals("jar", Workstation.read(new File(SMART, "version/backup/etscd/lib/app.jar")));
		assertEquals("e", Workstation.read(new File(SMART, "x/e.txt")));
		assertEquals("202612120900", ws.versionID(ws.xml));
		assertEquals("202612120900", ws.versionID(ws.wily));
	}
}
