/*
 * Command-line tool that packs a version directory into one ".RPC" archive. initialize turns the
 * arguments into a source directory and an output file name, both ending in the version number.
 * main then passes the two to ZipUtil.packageDirectory.
 */
package com.ixvevo.tscd.client.version;

import com.ixvevo.tscd.client.version.util.Utility;
import com.ixvevo.tscd.client.version.util.ZipUtil;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class CreateFileRPC
{

    ///////////////////////////////////////////////////////////////
    /////////////////產生.RPC package///////////////////////        //
    //////////////////////////////////////////////////////////////
    
	protected static final Logger log = Logger.getLogger(RPCConstants.RPCLogConstants);
	private ResourceBundle resourceBundle = null;
	private Logger logger = null;
	
	/** 要打包成RPC的目錄*/
	private String packageDirectory;

	/** 打包後的檔案名稱*/
	private String packageName;
    
    /**
     * Always returns 0. The version number from args[0] is appended to both paths, so the
     * directory and name arguments act as prefixes and need their own trailing separator.
     */
    public int initialize(String args[])
    {
        String VersionPackageNO = null;
        int rc = 0;
        switch(args.length)
        {
			// Three arguments give the version number, the source directory prefix and the output
			// name prefix.
			case 3:
            	VersionPackageNO = args[0];
            	packageDirectory = args[1];
            	packageName = args[2];
                break;
			// With two arguments the archive is placed next to the source. For "200601011200" and
			// "/tmp/v/", the directory becomes "/tmp/v/200601011200" and the archive
			// "/tmp/v/200601011200.RPC".
			case 2:
            	VersionPackageNO = args[0];
            	packageDirectory = args[1];
            	packageName = packageDirectory;
                break;
            case 1:
            	VersionPackageNO = args[0];
            	packageDirectory = Utility.fixFilePath("C:\\pcs\\etscd\\version\\");	//client端更新檔路徑
				packageName = Utility.fixFilePath("C:\\webclient\\Version\\download\\"); //server端放download檔路徑
                break;

            // Reached with no arguments or with more than three; a fixed version number is used
            // together with the default paths.
            default:
				VersionPackageNO = "200504301700";    
				packageDirectory = Utility.fixFilePath("C:\\pcs\\etscd\\version\\");	//client端更新檔路徑
				packageName = Utility.fixFilePath("C:\\webclient\\Version\\download\\"); //server端放download檔路徑
				
				System.out.println("FOR測試-壓縮資料完成");		

        }
        packageDirectory = packageDirectory + VersionPackageNO;
        packageName = packageName + VersionPackageNO + ".RPC";
        
        setPackageDirectory(packageDirectory);
        setPackageName(packageName);
        
        return rc;
    }
    
    public static void main(String[] args)
    {
        ZipUtil zuPackage = new ZipUtil();
        CreateFileRPC cfr = new CreateFileRPC();
        cfr.initialize(args);
    	try
    	{
    		// A packaging failure only prints its stack trace; the completion message below is
    		// printed either way.
    		zuPackage.packageDirectory(cfr.getPackageDirectory(),cfr.getPackageName()); 
    	}
		catch(Exception e)
		{
			e.printStackTrace();
        }
        System.out.println("壓縮資料完成");
        
    }

	public void setPackageDirectory(String packageDirectory) {
		this.packageDirectory = packageDirectory;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageDirectory() {
		return packageDirectory;
	}
	
	public String getPackageName() {
		return packageName;
	}
}
