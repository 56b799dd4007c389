/*
 * Starts the updater as a child process against the stub version server and checks the outcomes
 * other than a normal update, such as missing settings, no schedule, a package missing, unwritable
 * or broken, a busy server, a failed apply and a slow connection. Dialogs are answered with
 * xdotool. After each test, the server and any leftover child processes are killed.
 */
package com.ixvevo.tscd.client.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 工作 2、3、5、7、10：更新程式的其他結果，對話框以 xdotool 回答 */
public class UpdaterOutcomesTest
{
	/**
	 * Tab moves focus from the default button to the next one before space presses it, declining
	 * the dialog's question.
	 */
	static final String NO = "Tab space";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Workstation ws;

	@After
	public void stopServer()
	{
		ws.stop();
	}

	@Test
	public void missingIniStopsWithADialog() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		// Without version.ini the updater stops with its own titled error dialog and exit status
		// 1.
		assertTrue(new File(ws.xml.getParentFile(), "version.ini").delete());
		Process p = ws.updater();
		ws.answerTitled("初始化設定錯誤", "space");
		assertEquals(1, Workstation.exit(p));
	}

	@Test
	public void noScheduleSaysSoThenStartsTheClient() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		ws.startServer(tmp.newFolder("versions"), "-");
		Process p = ws.updater();
		ws.answer("space");
		assertEquals(0, Workstation.exit(p));
		// With '-' as today's schedule the updater never asks for the consistency check and still
		// starts the client.
		assertFalse(ws.serverLog().contains("checkVersionConsist"));
		assertTrue(ws.clientMark.exists());
	}

	@Test
	public void answerThatIsNoVersionAsksWhetherToGoOn() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		ws.startServer(tmp.newFolder("versions"), "v1");
		Process p = ws.updater();
		ws.answer(NO);
		assertEquals(0, Workstation.exit(p));
		// Declining to go on ends the updater with 0 but without launching the client, so the mark
		// file is absent.
		assertFalse(ws.clientMark.exists());
	}

	@Test
	public void newerClientSaysSoThenStartsTheClient() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "202612120900");
		ws.startServer(tmp.newFolder("versions"), "202601010800");
		Process p = ws.updater();
		ws.answer("space");
		assertEquals(0, Workstation.exit(p));
		assertTrue(ws.serverLog().contains("clientversion=[202612120900]"));
		assertEquals("202612120900", ws.versionID(ws.xml));
		assertTrue(ws.clientMark.exists());
	}

	@Test
	public void packageMissingOnTheServerAsksWhetherToGoOn() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		ws.startServer(tmp.newFolder("versions"), "202612120900");
		Process p = ws.updater();
		ws.answer(NO);
		assertEquals(0, Workstation.exit(p));
		assertTrue(ws.updaterLog().contains("版本一致檢查失敗"));
		// The versions folder holds no package for the scheduled version, so the check fails
		// before any download request.
		assertFalse(ws.serverLog().contains("verConsistload"));
		assertFalse(ws.clientMark.exists());
	}

	@Test
	public void busyServerIsAskedOnceMoreThenGivenUp() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		File versions = tmp.newFolder("versions");
		Workstation.pack(versions, "202612120900", Workstation.varData("202612120900", "", "", ""));
		ws.startServer(versions, "202612120900", "0");
		Process p = ws.updater();
		ws.answer("space");
		assertEquals(0, Workstation.exit(p));
		// Three pieces from split mean the download request appears twice in the server log: the
		// first try and one retry.
		assertEquals(3, ws.serverLog().split("verConsistload").length);
		assertFalse(new File(ws.receive, "202612120900.RPC").exists());
		assertEquals("200001010000", ws.versionID(ws.xml));
		assertTrue(ws.clientMark.exists());
	}

	@Test
	public void downloadThatCannotBeWrittenAsksWhetherToGoOn() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		// A plain file where the download folder should be makes saving the package fail after it
		// was requested.
		Workstation.write(ws.receive, "");
		File versions = tmp.newFolder("versions");
		Workstation.pack(versions, "202612120900", Workstation.varData("202612120900", "", "", ""));
		ws.startServer(versions, "202612120900");
		Process p = ws.updater();
		ws.answer(NO);
		assertEquals(0, Workstation.exit(p));
		assertTrue(ws.updaterLog().contains("版本一致檢查失敗"));
		assertTrue(ws.serverLog().contains("verConsistload"));
		// Neither an acknowledgement nor a failed-package report may reach the server; the server
		// log is shown if this fails.
		assertFalse(ws.serverLog(), ws.serverLog().contains("ackenowledge") || ws.serverLog().contains("PackFailVerNum"));
		assertFalse(ws.clientMark.exists());
	}

	@Test
	public void packageWithoutDescriptorIsReportedAndDeleted() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		File versions = tmp.newFolder("versions");
		Workstation.write(new File(versions, "202612120900/a.txt"), "a");
		// This version folder has no NOTCOPY descriptor, so the package cannot be unpacked as a
		// version.
		assertEquals(0, Workstation.exit(Workstation.run(versions, "CreateFileRPC", "202612120900", versions + "/")));
		File rpc = ws.received(new File(versions, "202612120900.RPC"));
		ws.startServer(versions, "202612120900");
		Process p = ws.updater();
		ws.answer(NO);
		assertEquals(0, Workstation.exit(p));
		assertTrue(ws.updaterLog().contains("運行版本解壓縮失敗"));
		// The failed version is reported to the server and the received package is deleted,
		// leaving VersionID unchanged.
		assertTrue(ws.serverLog(), ws.serverLog().contains("PackFailVerNum") && ws.serverLog().contains("packfailver=[202612120900]"));
		assertFalse(rpc.exists());
		assertEquals("200001010000", ws.versionID(ws.xml));
	}

	@Test
	public void failedApplyRestoresTheBackupAndIsReported() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		File jar = new File(ws.smart, "etscd/lib/app.jar");
		UtilRulesTest.zip(jar, "com/A.txt", "old");
		File versions = tmp.newFolder("versions");
		Workstation.write(new File(versions, "202612120900/jar/app/com/A.txt"), "new");
		// Unlike varData, this descriptor omits VARBeforeRunBAT, VARAfterEXEC and VARAfterRunBAT;
		// the test expects the apply to fail and the jar's old entry to be restored.
		Workstation.pack(versions, "202612120900", Workstation.item("VARNUM", "202612120900")
			+ Workstation.item("VARBeforeEXEC", "") + Workstation.item("VARFileMaintain", ""));
		File rpc = ws.received(new File(versions, "202612120900.RPC"));
		ws.startServer(versions, "202612120900");
		Process p = ws.updater();
		ws.answer(NO);
		assertEquals(0, Workstation.exit(p));
		assertTrue(ws.updaterLog().contains("版本生效失敗，版本 = 202612120900"));
		assertTrue(ws.serverLog().contains("packfailver=[202612120900]"));
		assertFalse(rpc.exists());
		assertEquals("old", CreateFileRPCTest.entries(jar).get("com/A.txt"));
		assertEquals("200001010000", ws.versionID(ws.xml));
	}

	@Test
	public void slowConnectionAsksToKeepWaitingAndNoEnds() throws Exception
	{
		ws = new Workstation(tmp.getRoot(), "200001010000");
		ws.setting("normalWaitMin", "1000");
		// A listening socket that never replies makes the updater's wait outlast normalWaitMin,
		// set to 1000 above.
		ServerSocket silent = new ServerSocket(ws.serverPort);
		try
		{
			Process p = ws.updater();
			// The first space agrees to keep waiting; 1.5 s later the process must still be alive,
			// and NO then ends it without starting the client.
			ws.answer("space");
			Thread.sleep(1500);
			assertTrue(p.isAlive());
			ws.answer(NO);
			assertEquals(0, Workstation.exit(p));
			assertFalse(ws.clientMark.exists());
		}
		finally
		{
			silent.close();
		}
	}
}
