/*
 * Tests the helpers the updater relies on. These cover ZipUtil packing, unpacking and jar entry
 * replacement with its listener events, FileUtil file and tree operations, DataUtil array helpers,
 * Windows path mapping in Utility and the package-name filter. The static zip helper builds
 * archives that other tests reuse.
 */
package com.ixvevo.tscd.client.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvevo.tscd.client.version.util.DataUtil;
import com.ixvevo.tscd.client.version.util.FileUtil;
import com.ixvevo.tscd.client.version.util.Utility;
import com.ixvevo.tscd.client.version.util.ZipUtil;
import com.ixvevo.tscd.client.version.util.ZipUtilEvent;
import com.ixvevo.tscd.client.version.util.ZipUtilListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 各工作所依賴的規則：壓縮與解壓縮、目錄複製、路徑對應、檔名過濾 */
public class UtilRulesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments alternate entry name and text, each text stored as UTF-8; an odd count throws on
	 * the last name.
	 */
	static void zip(File f, String... namesAndTexts) throws Exception
	{
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < namesAndTexts.length; i += 2)
		{
			zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zos.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			zos.closeEntry();
		}
		zos.close();
	}

	@Test
	public void zipUtilUnpacksWhatItPacked() throws Exception
	{
		File src = tmp.newFolder("202612120900"), out = tmp.newFolder("out");
		Workstation.write(new File(src, "a/b/c.txt"), "c");
		Workstation.write(new File(src, "d.txt"), "d");
		new File(src, "e").mkdirs();
		new ZipUtil().packageDirectory(src.getPath(), tmp.getRoot() + "/202612120900.RPC");
		new ZipUtil().unPackageDirectory(tmp.getRoot() + "/202612120900.RPC", out + "/");
		// A second unpack into the same folder must not fail when the files and folders already
		// exist.
		new ZipUtil().unPackageDirectory(tmp.getRoot() + "/202612120900.RPC", out + "/");
		assertEquals("c", Workstation.read(new File(out, "a/b/c.txt")));
		assertEquals("d", Workstation.read(new File(out, "d.txt")));
		assertTrue(new File(out, "e").isDirectory());
	}

	@Test
	public void zipUtilRefusesAnEntryOutsideTheTarget() throws Exception
	{
		File evil = tmp.newFile("evil.zip"), out = tmp.newFolder("out");
		// An entry named ../escaped.txt would land outside out; unPackageDirectory must throw
		// IOException and write nothing there.
		zip(evil, "../escaped.txt", "x");
		try
		{
			new ZipUtil().unPackageDirectory(evil.getPath(), out + "/");
			fail("應拒絕目錄外的項目");
		}
		catch (IOException expected)
		{
		}
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}

	@Test
	public void compressDirectoryReplacesAddedEntriesAndKeepsOthers() throws Exception
	{
		File jar = tmp.newFile("app.jar"), dir = tmp.newFolder("app");
		zip(jar, "com/A.txt", "old", "keep.txt", "kept");
		Workstation.write(new File(dir, "com/A.txt"), "new");
		Workstation.write(new File(dir, "com/B.txt"), "b");
		// Files in dir, named relative to dir, replace matching entries or are added, so keep.txt
		// survives and three entries remain.
		new ZipUtil().compressDirectory(jar.getPath(), dir.getPath(), dir.getPath());
		Map<String, String> m = CreateFileRPCTest.entries(jar);
		assertEquals(3, m.size());
		assertEquals("new", m.get("com/A.txt"));
		assertEquals("b", m.get("com/B.txt"));
		assertEquals("kept", m.get("keep.txt"));
	}

	@Test
	public void zipUtilPutsOneFileInAndTakesOneOutWithListenerEvents() throws Exception
	{
		File jar = tmp.newFile("app.jar"), dir = tmp.newFolder("app"), out = tmp.newFolder("out");
		zip(jar, "com/A.txt", "old", "keep.txt", "kept");
		File added = new File(dir, "com/A.txt");
		Workstation.write(added, "new");
		final Vector vStates = new Vector();
		ZipUtil zu = new ZipUtil();
		zu.addZipUtilListener(new ZipUtilListener()
		{
			public void actionPackage(ZipUtilEvent zipEvent)
			{
				if (!vStates.contains(zipEvent.getState()))
					vStates.addElement(zipEvent.getState());
			}
		});
		zu.compressFile(jar.getPath(), added.getPath(), dir.getPath() + "/");
		// Each distinct state is kept once, in order of first appearance, so this checks the
		// sequence of phases, not how often each fires.
		assertEquals(Arrays.asList("Package_Start", "Handle_Entry", "Package_Execute", "Package_Stop"), vStates);
		Map<String, String> m = CreateFileRPCTest.entries(jar);
		assertEquals(2, m.size());
		assertEquals("new", m.get("com/A.txt"));

		vStates.clear();
		// The entry is requested as COM/a.txt yet com/A.txt is extracted, so the lookup ignores
		// case; the expected return is 0, and no other entry is written.
		assertEquals(0, zu.unPackageFile(jar.getPath(), out + "/", "COM/a.txt"));
		assertEquals(Arrays.asList("UnPackage_Start", "UnPackage_Execute", "UnPackage_Stop"), vStates);
		assertEquals("new", Workstation.read(new File(out, "com/A.txt")));
		assertFalse(new File(out, "keep.txt").exists());
	}

	@Test
	public void fileUtilMainCopiesTheTempRPCFolder() throws Exception
	{
		// FileUtil's main works on the relative path d:/temp/RPC. Run in the temp root on a Unix
		// file system, d: is just a folder name, and the tree is copied to RPC_1 and RPC_2.
		Workstation.write(new File(tmp.getRoot(), "d:/temp/RPC/sub/x.txt"), "x");
		assertEquals(0, Workstation.exit(Workstation.run(tmp.getRoot(), "util.FileUtil")));
		assertEquals("x", Workstation.read(new File(tmp.getRoot(), "d:/temp/RPC_1/sub/x.txt")));
		assertEquals("x", Workstation.read(new File(tmp.getRoot(), "d:/temp/RPC_2/sub/x.txt")));
	}

	@Test
	public void fileUtilWritesReplacesReadsAndDeletes() throws Exception
	{
		File dir = tmp.newFolder("d"), f = new File(dir, "a/f.txt");
		f.getParentFile().mkdirs();
		FileUtil.writeFile(f.getPath(), "VersionID=1\nother");
		// The second call appends a newline; replaceFileText then rewrites the file with CRLF line
		// ends, as the expected text shows.
		FileUtil.writeFile(f.getPath(), "\n".getBytes(), true);
		assertTrue(FileUtil.replaceFileText(f, "=1", "=2"));
		assertEquals("VersionID=2\r\nother\r\n", new String(FileUtil.readFile(f.getPath())));
		// deleteFiles returns an empty array here and leaves the folder itself in place, empty.
		assertEquals(0, FileUtil.deleteFiles(dir).length);
		assertEquals(0, dir.list().length);

		// A bare relative name, whose getParentFile is null, checks that copyFile copes with a
		// destination without a parent folder.
		File bare = new File("copied" + System.nanoTime() + ".txt");
		Workstation.write(f, "x");
		try
		{
			assertTrue(FileUtil.copyFile(f, bare));
			assertEquals("x", Workstation.read(bare));
		}
		finally
		{
			bare.delete();
		}
	}

	@Test
	public void dataUtilArrayRules()
	{
		// getBytesArray takes indexes 2 up to 5 exclusive, giving 3, 4 and a 0 pad past the source
		// end; resetIntArray likewise grows to length 3 with a 0.
		assertTrue(Arrays.equals(new byte[] { 3, 4, 0 }, DataUtil.getBytesArray(new byte[] { 1, 2, 3, 4 }, 2, 5)));
		assertTrue(Arrays.equals(new int[] { 1, 2, 0 }, DataUtil.resetIntArray(new int[] { 1, 2 }, 3)));
		assertTrue(Arrays.equals(new String[] { "a", "b" }, DataUtil.linkStringArray(new String[] { "a" }, new String[] { "b" })));
		assertEquals(-1, DataUtil.searchArray("abc".toCharArray(), 'z'));
	}

	@Test
	public void copyFilesCopiesATree() throws Exception
	{
		File src = tmp.newFolder("src");
		Workstation.write(new File(src, "x/y/z.txt"), "z");
		Workstation.write(new File(src, "top.txt"), "t");
		FileUtil.copyFiles(src.getPath(), tmp.getRoot() + "/dst");
		assertEquals("z", Workstation.read(new File(tmp.getRoot(), "dst/x/y/z.txt")));
		assertEquals("t", Workstation.read(new File(tmp.getRoot(), "dst/top.txt")));
	}

	@Test
	public void fixFilePathMapsAWindowsPath()
	{
		// A leading C:\smart becomes /usr/smart with backslashes turned into slashes; the bare
		// folder gains a trailing slash.
		assertEquals("/usr/smart/version/xml/VersionClient.xml", Utility.fixFilePath("C:\\smart\\version\\xml\\VersionClient.xml"));
		assertEquals("/usr/smart/", Utility.fixFilePath("C:\\smart"));
	}

	@Test
	public void fileListFilterTakesOnlyNumericNamesWithTheExtension()
	{
		// Names must be numeric before the dot and end in the given extension; version1.RPC fails
		// the digits rule and RPC has no number at all.
		FileListFilter filter = new FileListFilter("202612129999", "RPC");
		assertTrue(filter.accept(null, "202612120900.RPC"));
		assertFalse(filter.accept(null, "202612120900.TXT"));
		assertFalse(filter.accept(null, "version1.RPC"));
		assertFalse(filter.accept(null, "RPC"));
	}
}
