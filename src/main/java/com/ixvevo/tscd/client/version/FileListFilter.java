/*
 * Accepts a file name only when the part before its last four characters parses as a long and the
 * name ends with "." plus the requested extension. For example, "200504301700.RPC" passes with
 * extension "RPC".
 */
package com.ixvevo.tscd.client.version;

import java.io.File;
import java.io.FilenameFilter;

/** 用來過濾要哪些檔名的檔案。*/
public class FileListFilter
    implements FilenameFilter
{

    public FileListFilter( String name, String extension )
    {
        this.name = name;
        this.extension = extension;
    }

    /**檔名(去掉副檔名)與name皆須為整數才會符合條件，否則一律不符合*/
    public boolean accept( File directory, String filename )
    {
		boolean fileok = true;
		String sfilename = null;
		long lname = 0;
		long lfilename = 0;

		// A file name shorter than four characters, a non-numeric base, or a null or non-numeric
		// name field makes a call here throw, so the file is rejected.
		try {
			sfilename = filename.substring(0, filename.length() - 4);
			lfilename = Long.parseLong(sfilename);
			lname = Long.parseLong(name);
		} catch (Exception ex) {
			return false;
		}

		//若想過濾檔名則name必需為整數
        if( name != null && lname != 0 && lfilename != 0 ){
            fileok &= filename.startsWith( sfilename );
        }
        if( extension != null )
            fileok &= filename.endsWith( '.' + extension );
        return( fileok );
    }

    private String name;
    private String extension;
}
