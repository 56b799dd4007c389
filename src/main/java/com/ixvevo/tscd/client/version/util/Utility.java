/*
 * Builds platform-specific file paths from the system file separator. The separator and a default
 * root ("c:" when the separator is a backslash, otherwise "/usr") are cached in static fields on
 * first use. fixFilePath turns a path written with either separator into one for the current
 * platform, under that root where needed.
 */
package com.ixvevo.tscd.client.version.util;

public class Utility {

    static String fileSeparator = null;
    static String rootPath = null; //rootPath在unix是/usr , 在Windows是c:

    public static String getFileSeparator() {
        if (fileSeparator == null) {
            fileSeparator = System.getProperty("file.separator"); // "\\" or "/"
        }
        return fileSeparator;
    }

    /**
     * The default is chosen by the first separator character, then a trailing separator is removed
     * unless it is the whole root.
     */
    public static String getRootPath() {
        if(rootPath != null) return rootPath; // 若已設定rootPath，則直接回傳
        
        String fileSeparator = getFileSeparator();
        char fs =  fileSeparator.charAt(0);
        if(rootPath == null) rootPath = (fs=='\\')?"c:":"/usr";

        int len;
        if (rootPath.endsWith(fileSeparator) && (len = rootPath.length()) > 1)
            rootPath = rootPath.substring(0, len - 1);

        return rootPath;
    }
    
    /**
     * Example on a '/' system: "C:\data\a.txt" loses "C:", becomes "/data/a.txt" and is prefixed
     * with "/usr", giving "/usr/data/a.txt"; on Windows "data/sub" becomes "c:\data\sub\".
     */
    public static String fixFilePath(String filePath){

        StringBuffer sb = new StringBuffer();
        String rootPath = null;
        String fileSeparator = getFileSeparator();
        char fs =  fileSeparator.charAt(0);
        // A null path is treated as the bare separator, giving the root plus one separator, e.g.
        // "/usr/".
        if(filePath == null) filePath = fileSeparator;
        int index;
        char nfs;
        if(fs == '/'){
        //filePath要變為linux的路徑
        	rootPath = getRootPath();
        	nfs = '\\';
        	// On '/' systems the drive letter and colon are dropped and the rest is placed under
        	// the root.
        	if((index = filePath.indexOf(':')) >= 0)
                    filePath = filePath.length() > index+1 ? filePath.substring(index+1): "";
        }else{
            //filePath要變為Windows的路徑
        	nfs = '/';
        	// On Windows a path with a drive colon is kept absolute with no root added; other
        	// paths go under "c:".
        	if ((index = filePath.indexOf(':')) >= 0)
                    rootPath = null;
        	else
            rootPath = getRootPath();
        }

        //filePath 將所有"\\"或"/"取代成fileSeparator
        filePath = filePath.replace(nfs,fs);
        
        // Exactly one separator is kept between root and path: a duplicate is dropped or a missing
        // one is added.
        if(rootPath != null ){
            boolean connectedSeparator = false;
            sb.append(rootPath);
            if(rootPath.endsWith(fileSeparator)) connectedSeparator = true;
            if(connectedSeparator && filePath.startsWith(fileSeparator)){
                filePath = filePath.length() > 1 ? filePath.substring(1):"";
                }
            else if(!connectedSeparator && !filePath.startsWith(fileSeparator)){
                sb.append(fileSeparator);
                }
        }
        sb.append(filePath);
        // A path with no '.' anywhere is treated as a directory and gets a trailing separator if
        // it has none.
        if((index = filePath.lastIndexOf('.')) < 0){
            if(!filePath.endsWith(fileSeparator)){
                sb.append(fileSeparator);
            }
        }
		
        return sb.toString();
    }

}
