/*
 * Runs the updater as a child process against the stub server in three normal cases. These are
 * downloading and applying today's version, applying a package already in the download folder, and
 * only cleaning up when the client is current. Each test creates its own Workstation, and the
 * server and child processes are stopped afterwards.
 */
package com.ixvevo.tscd.client.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvevo.tscd.client.version.util.FileUtil;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 工作 2–6、8：更新程式對版本主機替代品的一般執行 */
public class UpdaterRunTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Workstation ws;

	@After
	public void stopServer()
	{
		ws.stop();
	}

	/**
	 * Writes text to a path relative to the workstation's smart folder and returns the file, so ws
	 * must be set first.
	 */
	File file(String sPath, String sText) throws Exception
	{
		File f = new File(ws.smart, sPath);
		Workstation.write(f, sText);
		return f;
	}

	@Test
	public void downloadsAndAppliesTodaysVersion() throws Exception
	{
		ws = new Workstation(tmp.newFolder("run"), "200001010000");
		UtilRulesTest.zip(new File(ws.smart, "etscd/lib/app.jar"), "com/A.txt", "old", "keep.txt", "kept");
		File versions = tmp.newFolder("versions");
		// The name is unique per run because the package copies this folder under /usr, outside
		// the test directory; finally removes it.
		String sCopied = "vcctest" + System.nanoTime();
		Workstation.write(new File(versions, "202612120900/jar/app/com/A.txt"), "new");
		Workstation.write(new File(versions, "202612120900/" + sCopied + "/f.txt"), "f");
		File[] gone = { file("etscd/m/del.txt", ""), file("etscd/all/x.a", ""), file("etscd/name/n.a", ""),
			file("etscd/name/n.b", ""), file("etscd/ext/p.log", ""), file("etscd/ex1/other.txt", ""),
			file("etscd/ex2/z.a", ""), file("etscd/ex2/README", ""), file("etscd/ex3/b.log", "") };
		File[] kept = { file("etscd/name/o.a", ""), file("etscd/name/README", ""), file("etscd/ext/r.txt", ""), file("etscd/ex1/keep.txt", ""),
			file("etscd/ex2/k.a", ""), file("etscd/ex3/a.txt", "") };
		// Rules are separated by semicolons. Plain paths and wildcards delete matching files,
		// while an except rule deletes every other file in its folder. For example, except
		// etscd/ex2/k.* removes z.a and README but keeps k.a.
		String sMaintain = "etscd/m/del.txt;etscd/all/*.*;etscd/name/n.*;etscd/ext/*.log;except etscd/ex1/keep.txt;"
			+ "except etscd/ex2/k.*;except etscd/ex3/*.txt";
		Workstation.pack(versions, "202612120900", Workstation.varData("202612120900",
			"touch " + ws.root + "/before", "touch " + ws.root + "/after", sMaintain));
		ws.startServer(versions, "202612120900");
		try
		{
			assertEquals(0, Workstation.exit(ws.updater()));

			String sLog = ws.serverLog();
			// The stub's session cookie must be sent back, and the reported client version is the
			// one before the update.
			assertTrue(sLog, sLog.contains("checkVersionConsist cookie=[JSESSIONID=0000S1:stubS1; Path=/] clientversion=[200001010000]"));
			assertTrue(sLog, sLog.contains("verConsistload") && sLog.contains("ackenowledge"));
			assertTrue(ws.updaterLog().contains("已回報收到下載檔案"));
			assertTrue(new File(ws.receive, "202612120900.RPC").isFile());
			Map<String, String> jar = CreateFileRPCTest.entries(new File(ws.smart, "etscd/lib/app.jar"));
			// Only the entry supplied by the package is replaced in the jar; other entries survive
			// and the old jar goes to version/backup.
			assertEquals("new", jar.get("com/A.txt"));
			assertEquals("kept", jar.get("keep.txt"));
			assertEquals("old", CreateFileRPCTest.entries(new File(ws.smart, "version/backup/etscd/lib/app.jar")).get("com/A.txt"));
			// A top-level package folder other than jar is copied under /usr, not under the test's
			// smart folder.
			assertEquals("f", Workstation.read(new File("/usr/" + sCopied + "/f.txt")));
			for (File f : gone)
				assertFalse(f.toString(), f.exists());
			for (File f : kept)
				assertTrue(f.toString(), f.exists());
			assertTrue(new File(ws.root, "before").exists() && new File(ws.root, "after").exists());
			assertEquals("202612120900", ws.versionID(ws.xml));
			assertEquals("202612120900", ws.versionID(ws.wily));
			assertTrue(ws.clientMark.exists());
		}
		finally
		{
			FileUtil.deleteFiles(new File("/usr/" + sCopied));
			new File("/usr/" + sCopied).delete();
		}
	}

	@Test
	public void appliesAPackageAlreadyReceivedWithoutDownload() throws Exception
	{
		ws = new Workstation(tmp.newFolder("run"), "200001010000");
		File versions = tmp.newFolder("versions");
		File rpc = Workstation.pack(versions, "202612120900", Workstation.varData("202612120900", "", "", ""));
		ws.received(rpc);
		ws.startServer(versions, "202612120900");
		assertEquals(0, Workstation.exit(ws.updater()));
		// A package already in the download folder is applied without asking the server for it.
		assertFalse(ws.serverLog().contains("verConsistload"));
		assertEquals("202612120900", ws.versionID(ws.xml));
		assertTrue(ws.clientMark.exists());
	}

	@Test
	public void sameVersionAppliesNothingAfterStartUpCleanUp() throws Exception
	{
		ws = new Workstation(tmp.newFolder("run"), "202612120900");
		// Ages sit one day either side of 180 days for logs and 30 days for packages, the limits
		// the assertions below imply; the temp folder's contents go too.
		long lDay = 24L * 60 * 60 * 1000, lNow = System.currentTimeMillis();
		File oldLog = file("version/log/old.log", ""), youngLog = file("version/log/young.log", "");
		File oldRPC = file("version/download/202601010800.RPC", ""), youngRPC = file("version/download/202612010800.RPC", "");
		File currentRPC = file("version/download/202612120900.RPC", ""), junk = file("version/temp/junk/j.txt", "");
		oldLog.setLastModified(lNow - 181 * lDay);
		youngLog.setLastModified(lNow - 179 * lDay);
		oldRPC.setLastModified(lNow - 31 * lDay);
		// The current version's package is as old as oldRPC yet must survive the clean-up.
		currentRPC.setLastModified(lNow - 31 * lDay);
		youngRPC.setLastModified(lNow - 29 * lDay);
		ws.startServer(tmp.newFolder("versions"), "202612120900");

		assertEquals(0, Workstation.exit(ws.updater()));
		assertFalse(oldLog.exists() || oldRPC.exists() || junk.getParentFile().exists());
		assertTrue(youngLog.exists() && youngRPC.exists() && currentRPC.exists());
		assertTrue(ws.serverLog().contains("operVersion"));
		assertFalse(ws.serverLog().contains("checkVersionConsist"));
		// The effect folder must exist and be empty, since nothing was applied.
		assertEquals(0, new File(ws.smart, "version/effect").list().length);
		assertTrue(ws.clientMark.exists());
	}
}
