/*
 * Runs CreateFileRPC as a separate process and checks the .RPC archive it writes. Each file sits
 * under its path relative to the version folder, and empty folders become directory entries. With
 * two arguments the archive lands beside the version folder.
 */
package com.ixvevo.tscd.client.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 工作 1：CreateFileRPC 將版本目錄打包成 .RPC */
public class CreateFileRPCTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads every entry of a zip into a map from entry name to its content as UTF-8 text, so
	 * directory entries map to the empty string; other tests reuse it to inspect jars.
	 */
	static Map<String, String> entries(File rpc) throws Exception
	{
		Map<String, String> m = new HashMap<String, String>();
		ZipFile zf = new ZipFile(rpc);
		for (ZipEntry ze : Collections.list(zf.entries()))
			m.put(ze.getName(), new String(zf.getInputStream(ze).readAllBytes(), "UTF-8"));
		zf.close();
		return m;
	}

	@Test
	public void packsEachFileUnderItsRelativePathAndEmptyFolders() throws Exception
	{
		File versions = tmp.newFolder("versions-202612120900"), out = tmp.newFolder("out");
		Workstation.write(new File(versions, "202612120900/NOTCOPY/VersionInfo.xml"), "<VersionInfo/>");
		Workstation.write(new File(versions, "202612120900/jar/app/com/A.class"), "內容A");
		new File(versions, "202612120900/empty").mkdirs();
		Process p = Workstation.run(tmp.getRoot(), "CreateFileRPC", "202612120900", versions + "/", out + "/");
		assertEquals(0, Workstation.exit(p));

		Map<String, String> m = entries(new File(out, "202612120900.RPC"));
		// Three entries: the descriptor, the class file and the empty folder's directory entry,
		// with no version-folder prefix on any name.
		assertEquals(3, m.size());
		assertEquals("<VersionInfo/>", m.get("NOTCOPY/VersionInfo.xml"));
		assertEquals("內容A", m.get("jar/app/com/A.class"));
		assertEquals("", m.get("empty/"));
	}

	@Test
	public void twoArgumentsPutThePackageBesideTheFolder() throws Exception
	{
		File versions = tmp.newFolder("versions");
		File rpc = Workstation.pack(versions, "202612130900", "");
		assertTrue(rpc.isFile());
		assertEquals("<VersionInfo><VARDATA></VARDATA></VersionInfo>", entries(rpc).get("NOTCOPY/VersionInfo.xml"));
	}
}
