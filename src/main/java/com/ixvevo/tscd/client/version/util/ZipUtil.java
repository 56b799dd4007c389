/*
 * Builds and unpacks zip packages on disk, reporting progress to an optional ZipUtilListener
 * through one ZipUtilEvent that each operation creates, changes and sends again as its state moves
 * on. compressDirectory and compressFile add files to a package. When the package already exists,
 * they first copy it to a temporary file and rewrite each old entry whose name the new files do
 * not take over. packageDirectory writes a fresh package from the tree that getDirectoryList
 * collects, naming entries relative to that directory. unPackageDirectory and unPackageFile
 * extract entries under a target directory, reject any entry to be written whose canonical path
 * falls outside it, and read through a buffer whose size the zipPackBuffer accessors set.
 */
package com.ixvevo.tscd.client.version.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * 壓縮處理類別
 * ZIP壓縮類別
 *
 */
public class ZipUtil{

	//轉換LOG物件
	protected static final Logger logger = Logger.getLogger("tscdrpcc.cat");
    //Resource Bundle 
    private static ResourceBundle	resourceBundle  = null;
	//讀寫 byte data buffer 大小
	private int zipPackBuffer = 1000000;
	//事件處理類別
	private ZipUtilListener zipUtilListener = null;
	private ZipUtil aZipUtil = null;
	
	/**
	 * 建構子
	 */
	public ZipUtil()
	{
		aZipUtil = this;
		// ResourceBundle.getBundle throws MissingResourceException when no "Version" bundle is
		// found, so construction then fails. The field is static, so each new instance reloads the
		// bundle and replaces the one shared by all instances.
		resourceBundle = ResourceBundle.getBundle("Version");
	}
	/**
	 * 加入事件常駐服務到壓縮與解除壓縮過程
	 * @param actionListener com.ixvevo.tscd.client.version.util.ZipUtilListener
	 */
	public void addZipUtilListener( ZipUtilListener	actionListener )
	{
		// Only one listener is kept: a later call replaces the earlier one, and passing null turns
		// off every notification, since each one below first tests this field for null.
		this.zipUtilListener = actionListener;
	}	
	/**
	 * 壓縮目錄
	 * @param packageFile java.lang.String
	 * @param sAddDirectory java.lang.String
	 * @param sAbandonPath java.lang.String
	 */
	public void compressDirectory( String packageFile , String sAddDirectory , String sAbandonPath )
	throws IOException
	{
		// Adds every file listed under sAddDirectory to packageFile. Each entry name is the file's
		// absolute path with the first sAbandonPath.length() characters cut off and backslashes
		// turned into '/'. Both streams are declared outside the try so the catch block can close
		// whichever one was opened.
		ZipOutputStream fileZipOutputStream		= null;
		InputStream fin = null;
		try
		{
            // One event object is shared by every notification in this call. It stays null when no
            // listener is set, and each use below sits behind the same null test.
            ZipUtilEvent  					zuEvent 				= null;
			File			fileCompress			= new File( packageFile );
			File			addDirectory			= new File( sAddDirectory );

			// Both checks throw before anything is opened, so an existing package is left as it
			// was; the catch below still wraps the message in a new IOException.
			if (!addDirectory.exists())
			{
				throw new IOException(addDirectory.getAbsolutePath() + "檔案不存在。");
			}
			if (!addDirectory.isDirectory())
			{
				throw new IOException(addDirectory.getAbsolutePath() + "不是一個目錄。");
			}
            // sAbandonPath must be non-empty. A null or empty value throws here, before the null
            // checks further down, and the error surfaces as the wrapped IOException. A trailing
            // separator is added so the cut below starts just after the separator.
            if ( sAbandonPath.charAt( sAbandonPath.length() - 1 ) != File.separatorChar )
            {
                // Where the separator is '\', "C:\data" becomes "C:\data\" (8 characters), so the
                // file "C:\data\sub\x.txt" later yields the entry "sub/x.txt".
                sAbandonPath = sAbandonPath + File.separator;
            } 
            // Passing null marks this as the top-level call, so the directory itself is never
            // listed; empty subdirectories come back as File objects mixed in with the files.
            Vector vFileList = getDirectoryList( addDirectory , null );
			//檢查檔名是否存在，存在時表示原壓縮檔可用，先引入其原有內容
			if( fileCompress.exists() )
			{
				int   						iv 						= 0;
				int                         ic                      = 0;
				File						temp 					= null; 
				//轉出字串
				String 						sNoEntry   				= "*";  
                String                      sAbsoluteFile           = null;
                String                      sAddNoEntry             = null;
				ZipFile 					zipFile					= null;
				Enumeration					enu						= null;
				OutputStream				zOut					= null;   
                char[]                      cChangePath             = null;  
                //傳入可變動之Zip Entry
				Vector						vZipEntry				= null;
				//壓縮Zip Entry 
				ZipEntry					ze						= null;
				
				// Collects the names being added into one '*'-delimited string, for example
				// "*sub/x.txt*y.txt*", so an old entry can be tested by searching for "*name*".
				// The names are derived the same way as the entries written later, so an old entry
				// with a matching name is left out instead of being duplicated.
				for( iv = 0 ; iv < vFileList.size() ; iv++ )
                {
                    sAbsoluteFile = ( ( File ) vFileList.elementAt( iv ) ).getAbsolutePath();
                    //將傳入之特有檔案名稱去除原有路徑，轉換成用於壓縮中的路徑檔名
                    sAddNoEntry = sAbsoluteFile.substring( sAbsoluteFile.indexOf( ":" ) + 2 );
                    if( sAbandonPath != null )
                    {
                        //原來的路徑特別字串使用abandonPath去除之。
                        sAddNoEntry = sAbsoluteFile.substring( sAbandonPath.length() );
                    }
                    //個別檔案名稱改變 "\" 為 "/"
                    cChangePath = sAddNoEntry.toCharArray();
                    for( ic = 0 ; ic < cChangePath.length ; ic++ )
                    {
                        if( cChangePath[ ic ] == '\\' )
                        {
                            cChangePath[ ic ] = '/';
                        }
                    }
                    sAddNoEntry = String.valueOf( cChangePath );
                    //目前這裡是將多個傳入的不變檔案名稱
					sNoEntry = sNoEntry + sAddNoEntry + "*"; 
				}
				//先將原壓縮檔備份至暫存檔。
				temp = File.createTempFile( "zip" , null );
				// The old package is copied aside because the FileOutputStream opened below
				// empties packageFile. Its old entries are then read back from this temporary
				// copy, never from the file being rewritten.
				FileUtil.copyFile( fileCompress , temp );
				//重新將輸出檔案初始化
				fileCompress = new File( packageFile );
				zipFile = new ZipFile( temp );
				//建立新的壓縮輸出
				zOut = new FileOutputStream( fileCompress );
				fileZipOutputStream = new ZipOutputStream( zOut );
				//取得原本的ZIP物件
				enu = zipFile.entries();
				// The entries are gathered first so their total is known for the Compress_Start
				// event.
				vZipEntry = new Vector();
				while( enu.hasMoreElements() )
				{
					vZipEntry.addElement( enu.nextElement() );
				}
                //初始化事件訊息。
                if( zipUtilListener != null )
                {
                    // Compress_Start is sent once with the old entry count. The state then stays
                    // Handle_Entry for every notification in the copy loop.
                    zuEvent = new ZipUtilEvent( zipUtilListener );
                    zuEvent.setPackageFileName( packageFile );
                    zuEvent.setState( ZipUtilEvent.Compress_Start );
                    zuEvent.setSourceEntry( vZipEntry.size() );
                    zipUtilListener.actionPackage( zuEvent );
                    zuEvent.setState( ZipUtilEvent.Handle_Entry );
                }
                //將原有的檔案壓縮進來。
				for( iv = 0 ; iv < vZipEntry.size() ; iv++ )
				{
                    //事件訊息通知。
                    if( zipUtilListener != null )
                    {
                        // This fires once for each old entry, skipped or not, always with the same
                        // total. An entry that is kept fires a second time after setHandleEntry
                        // below.
                        zuEvent.setSourceEntry( vZipEntry.size() );
                        zipUtilListener.actionPackage( zuEvent );
                    }
					ze = ( ZipEntry ) ( vZipEntry.elementAt( iv ) );
					//若檔名中有包含在不改變檔名集下則忽略弗續取下個檔案進行壓縮
					if( sNoEntry.indexOf( "*" + ze.getName() + "*" ) < 0 )
					{
                        //事件訊息通知。
                        if( zipUtilListener != null )
                        {
                            zuEvent.setHandleEntry( ze );
                            zipUtilListener.actionPackage( zuEvent );
                        }
						// The new entry gets only the old name, so other fields of the old entry,
						// such as its time or comment, are not carried over; the data is written
						// again with the stream's default settings.
						fileZipOutputStream.putNextEntry( new ZipEntry( ze.getName() ) );
						DataUtil.streamCopy( zipFile.getInputStream( ze ) , fileZipOutputStream );
						fileZipOutputStream.closeEntry();
					}
				}
				// Closing the ZipFile releases the temporary copy. deleteOnExit removes it only
				// when the JVM exits, so it stays on disk until then.
				zipFile.close();
				//確保此暫存檔在系統結束時被刪除
				temp.deleteOnExit();
			}
			else//建立新的壓縮檔。
			{
				OutputStream			zOut					= null;
				zOut = new FileOutputStream( packageFile );
				fileZipOutputStream = new ZipOutputStream( zOut );
				//初始化事件訊息。
				if( zipUtilListener != null )
				{
				    // In this branch no Compress_Start is sent, so the first thing listeners
				    // receive is Package_Execute.
				    zuEvent = new ZipUtilEvent( zipUtilListener );
				    zuEvent.setPackageFileName( packageFile );
				}
			}
			//進行目錄上壓縮。
            for( int iv = 0 ; iv < vFileList.size() ; iv++ )
            {
                //事件訊息通知。
                if( zipUtilListener != null )
                {
                    //動作事件訊息
                    zuEvent.setState( ZipUtilEvent.Package_Execute );
                    // The event carries the source directory rather than the current file, so
                    // listeners see the same value for every file in this loop.
                    zuEvent.setCompressFile( addDirectory );
                    zipUtilListener.actionPackage( zuEvent );
                }
                //取得個別檔案
                File fHandleFile = ( File ) vFileList.elementAt( iv );
                String handleFile = fHandleFile.getAbsolutePath();
                
                // For "C:\data\sub\x.txt" this gives "data\sub\x.txt" (two characters past the
                // ':'); the abandon-path cut that follows then replaces it.
                char packPath[] = handleFile.substring( handleFile.indexOf( ":" ) + 2 ).toCharArray();
                if( sAbandonPath != null )
                {
                    //原來的路徑特別字串使用abandonPath去除之。
                    packPath = handleFile.substring( sAbandonPath.length() ).toCharArray();
                }
                //個別檔案名稱改變 "\" 為 "/"
                for( int q = 0 ; q < packPath.length ; q++ )
                {
                    if( packPath[ q ] == '\\' )
                    {
                        packPath[ q ] = '/';
                    }
                }
                // Each file's stream is closed at the end of its own pass. If copying fails first,
                // fin still refers to that stream, so the catch can close it.
                fin = new FileInputStream( fHandleFile );
                //檔名複製進壓縮檔中
                fileZipOutputStream.putNextEntry( new ZipEntry( String.valueOf( packPath ) ) );
                //將實際檔案內容存入壓縮檔中
                DataUtil.streamCopy( fin , fileZipOutputStream );
                //釋放
                fileZipOutputStream.closeEntry();
                fin.close();
            } 
            
            // Compress_Stop is sent before the zip stream is closed, so the package's central
            // directory is not yet written when listeners receive it.
            if( zipUtilListener != null )
            {
                //多檔壓縮結束。
                zuEvent.setState( ZipUtilEvent.Compress_Stop );
                zipUtilListener.actionPackage( zuEvent );
            }
            //關閉壓縮
			fileZipOutputStream.close();
		}
		catch( Exception exc )
		{
			// Both streams are closed before the exception is rewrapped. Only the original
			// exception's toString text survives in the new IOException; its type and stack trace
			// are dropped.
			if( fin != null )
				fin.close();
			if( fileZipOutputStream != null )
				fileZipOutputStream.close();
			System.out.println( " ZipUtil.compressFile( String, String ) 發生錯誤，壓縮檔案：" + packageFile + "，錯誤訊息為：" + exc );
			throw new IOException( "壓縮發生錯誤，壓縮檔案：" + packageFile + "，錯誤訊息為：" + exc  );
		}
	}	
	/**
	 * 壓縮檔案
	 * @param packageFile 壓縮目標檔名
	 * @param addFileName 要進行壓縮的檔案
	 * @param sAbandonPath 為劃開壓縮檔案包含目錄結構
	 * 為避免檔案太長不易辨識，可設定觸需要使用的起始路徑目錄，如 c:\a\b\c\d\e*.
	 * 則上述輸入時傳入 abandonPath="c:\"；下述說明依此類推。同理看到的入包路徑為\a\b\c\d\e*. 也會
	 * 有設定 abandonPath = "c:\a\b\c\" 情況，將入包路徑設定成 \d\e*.
	 * @exception java.io.IOException 壓縮時發生錯誤
	 */
	public void compressFile( String packageFile , String addFileName , String sAbandonPath )
	throws IOException
	{
		// Adds one file to packageFile, naming it as compressDirectory does. A null sAbandonPath
		// is allowed here: it keeps everything from two characters past the first ':', so
		// "C:\a\b.txt" becomes "a/b.txt". Package_Start is sent before the file checks, so a
		// listener sees a start even when the file is then rejected.
		try
		{
            ZipUtilEvent  zuEvent = null;
            //初始化事件訊息。
            if( zipUtilListener != null )
            {
                zuEvent = new ZipUtilEvent( zipUtilListener );
                zuEvent.setPackageFileName( packageFile );
                zuEvent.setState( ZipUtilEvent.Package_Start );
                zipUtilListener.actionPackage( zuEvent );
                zuEvent.setState( ZipUtilEvent.Handle_Entry );
            }
			ZipOutputStream			fileZipOutputStream			= null;
			File					fileCompress				= new File( packageFile );
			File					addFile						= new File( addFileName );
			if (!addFile.exists())
			{
				throw new IOException(addFile.getAbsolutePath() + "檔案不存在。");
			}
			if (!addFile.isFile())
			{
				throw new IOException(addFile.getAbsolutePath() + "不是一個檔案。");
			}
			//檢查檔名是否存在，存在時表示原壓縮檔可用，先引入其原有內容
			if( fileCompress.exists() )
			{
				//轉出字串
				String 						sNoEntry 					= addFileName.substring( addFileName.indexOf( ":" ) + 2 );
				// The name is converted from "\" to "/" as the new entry's name below, then compared
				// with the entry names from the old package.
				if( sAbandonPath != null )
				{
				    //原來的路徑特別字串使用abandonPath去除之。
				    sNoEntry = addFileName.substring( sAbandonPath.length() );
				}
				sNoEntry = sNoEntry.replace( '\\', '/' );
				//先將原壓縮檔備份至暫存檔。
				File temp = File.createTempFile( "zip" , null );
				// As in compressDirectory, the old package is copied aside first, because the
				// FileOutputStream below empties packageFile.
				FileUtil.copyFile( fileCompress , temp );
				//重新將輸出檔案初始化
				fileCompress = new File( packageFile );
				ZipFile zipFile = new ZipFile( temp );
				//建立新的壓縮輸出
				OutputStream zOut = new FileOutputStream( fileCompress );
				fileZipOutputStream = new ZipOutputStream( zOut );
				//取得原本的ZIP物件
				Enumeration enu = zipFile.entries();
				ZipEntry ze = null;
				while( enu.hasMoreElements() )
				{
	    			// The match is exact and case-sensitive: only an old entry whose name equals
	    			// the new entry's name is left out, so the added file replaces it instead of
	    			// appearing twice.
	    			ze = ( ZipEntry ) ( enu.nextElement() );
	    			//略過與新加入檔案同名的原有項目
	    			if( !ze.getName().equals( sNoEntry ) )
	    			{
	    			    //事件訊息通知。
	    			    if( zipUtilListener != null )
	    			    {
	    			        // Each kept entry triggers one Handle_Entry notification; skipped
	    			        // entries trigger none.
	    			        zuEvent.setHandleEntry( ze );
        			        zipUtilListener.actionPackage( zuEvent );
	    			    }
	        			fileZipOutputStream.putNextEntry( new ZipEntry( ze.getName() ) );
                        DataUtil.streamCopy( zipFile.getInputStream( ze ) , fileZipOutputStream );
        				fileZipOutputStream.closeEntry();
					}
				}
				zipFile.close();
				temp.deleteOnExit();
			}
			else
			{
				OutputStream zOut = new FileOutputStream( packageFile );
				fileZipOutputStream = new ZipOutputStream( zOut );
			}
			//事件訊息通知。
            if( zipUtilListener != null )
            {
                // Package_Execute is sent once, carrying the added file, before its data is
                // written.
                zuEvent.setState( ZipUtilEvent.Package_Execute );
                zuEvent.setCompressFile( addFile );
                zipUtilListener.actionPackage( zuEvent );
            }
			String handleFile = addFileName;
			//為避免檔案太長不易辨識，可設定觸需要使用的起始路徑目錄，如 c:\a\b\c\d\e*.
			//則上述輸入時傳入 abandonPath="c:\"；下述說明依此類推。同理看到的入包路徑為\a\b\c\d\e*. 也會
			//有設定 abandonPath = "c:\a\b\c\" 情況，將入包路徑設定成 \d\e*.
			char packPath[] = handleFile.substring( handleFile.indexOf( ":" ) + 2 ).toCharArray();
			// The length of sAbandonPath is cut from addFileName as passed in, not from an
			// absolute path. For example, "C:\a\" (5 characters) with "C:\a\b\c.txt" gives
			// "b\c.txt", which becomes "b/c.txt".
			if( sAbandonPath != null )
			{
				//原來的路徑特別字串使用abandonPath去除之。
				packPath = handleFile.substring( sAbandonPath.length() ).toCharArray();	
			}
			//個別檔案名稱改變 "\" 為 "/"
			for( int q = 0 ; q < packPath.length ; q++ )
			{
				if( packPath[ q ] == '\\' )
				{
				    packPath[ q ] = '/';
				}
			}
			InputStream fin = new FileInputStream( addFile );
			//檔名複製進壓縮檔中
			fileZipOutputStream.putNextEntry( new ZipEntry( String.valueOf( packPath ) ) );
			//將實際檔案內容存入壓縮檔中
    		DataUtil.streamCopy( fin , fileZipOutputStream );
    		//釋放
    		fileZipOutputStream.closeEntry();
    		fin.close();
            //事件訊息通知。
            if( zipUtilListener != null )
            {
                zuEvent.setState( ZipUtilEvent.Package_Stop );
                zipUtilListener.actionPackage( zuEvent );
            }
			fileZipOutputStream.close();
		}
		catch( Exception exc )
		{
			System.out.println( " ZipUtil.compressFile( String, String ) 發生錯誤，錯誤訊息為：" + exc );
			throw new IOException( "壓縮發生錯誤，錯誤訊息為：" + exc );
		}
	}
	/**
     * 取得目錄下所有檔案及空目錄
     *
     * @param aFileDirectory 壓縮用目錄
     * @param allDirectoryList 累積結果的集合，null 時新建
     * @return 回傳壓縮用目錄中的相關檔案名稱集合
	 */
	public static final Vector getDirectoryList( File aFileDirectory , Vector allDirectoryList ) 
    {
        //將路徑下的所有檔案或子目錄取得，null表示無此路徑
        String filelist[] = null; 
        //最上層的目錄本身不列入
        boolean isRoot = ( allDirectoryList == null );
        //建立vector物件。
        if( allDirectoryList == null )
        {
            // Only the outermost call passes null, so isRoot is true only there. Recursive calls
            // pass the shared Vector, and each file and empty subdirectory found at any depth is
            // appended to it in the order File.list returns them.
            allDirectoryList = new Vector();	
        }
        //取得目錄上所有的檔案或子目錄
        filelist = aFileDirectory.list();
        //處理沒有此路徑時
        if( filelist != null )
        {
            //遍履此目錄上所有檔案或子目錄
            if( filelist.length > 0 )
            {
                File handleFile = null;
                // Child paths are built from the parent's toString(), so every result starts with
                // the root path plus one separator; packageDirectory relies on this when it cuts
                // off the root.
                for( int d = 0 ; d < filelist.length ; d++ )
                {
                    // Child paths are built with the platform separator.
                    handleFile = new File( aFileDirectory.toString() + File.separator + filelist[ d ].toString() );
                    //若為目錄時繼續執行遞迴取得目錄下的相關檔案集合
                    if( handleFile.isDirectory() )
                    {
                        // The recursive call appends to the same Vector, so its return value is
                        // not needed here.
                        getDirectoryList( handleFile , allDirectoryList );    	
                    }
                    else
                    {
                        //此表示為檔案，將檔名存取入傳回目錄中。
                        allDirectoryList.addElement( handleFile );
                    }
                }
            }
            else if( !isRoot )
            {
                //此表示為空目錄，將檔名存取入傳回目錄中。
                allDirectoryList.addElement( aFileDirectory );
            }
        }
        // When the path is not a readable directory, File.list returns null and the Vector comes
        // back unchanged, which means empty for a top-level call.
        return allDirectoryList;
    }
	/**
	 * 取得讀/寫檔案時 data buffer 容量大小
	 * @return int
	 */
	public int getZipPackBuffer()
	{
		// Gives the size of the byte array the unpack methods allocate for each extracted file; it
		// starts at 1,000,000.
		return ( zipPackBuffer );
	}
	/**
	 * 包裝目錄
	 * @param packageDirectory 壓縮的目錄路徑
     * @param packName 壓縮檔輸出檔名
	 * @exception IOException
	 */
	public void packageDirectory( String packageDirectory , String packName ) 
	throws IOException 
	{
        // Writes a new zip at packName from every file and empty subdirectory under
        // packageDirectory, replacing any file already there. Unlike the compress methods, nothing
        // from an older package is kept, and empty directories get entries whose names end in '/'.
        try
        { 
        	//取得要進行壓縮的目錄物件
        	File aDirectoryFile = new File( packageDirectory );
        	//若目錄找不到
        	if( !aDirectoryFile.exists() )
        	{
        	    throw new IOException( aDirectoryFile + "目錄不存在。" );
        	}
        	//取得壓縮主目錄路徑，其下的檔案皆以此開頭
        	String rootDirectory = aDirectoryFile.toString();
        	//取得各個目錄下的檔案全名稱(含目錄路徑)
        	Vector aDirectoryList = getDirectoryList( aDirectoryFile , null );
        	//建立zip檔案輸出。
        	OutputStream zOut = new FileOutputStream( packName );
        	ZipOutputStream zos = new ZipOutputStream( zOut );
        	ZipUtilEvent  zuEvent = null;
        	//初始化事件訊息。
        	if( zipUtilListener != null )
        	{
        	    // The event carries the full list so a listener can show totals. Package_Start
        	    // fires once, then the state stays Package_Execute for every per-item
        	    // notification.
        	    zuEvent = new ZipUtilEvent( zipUtilListener );
        	    zuEvent.setSourceDirectory( aDirectoryFile );
        	    zuEvent.setPackageFileName( packName );
        	    zuEvent.setDirectoryList( aDirectoryList );
        	    zuEvent.setState( ZipUtilEvent.Package_Start );
        	    zipUtilListener.actionPackage( zuEvent );
        	    zuEvent.setState( ZipUtilEvent.Package_Execute );
        	}
        	for( int i = 0 ; i < aDirectoryList.size() ; i++ )
        	{
        	    //事件訊息通知。
        	    if( zipUtilListener != null )
        	    {
        	    	zuEvent.setCompressFile( ( File ) aDirectoryList.elementAt( i ) );
        	    	// Numbering starts at 1, so the last notification carries
        	    	// aDirectoryList.size().
        	    	zuEvent.setHandleNumber( i + 1 );
        	    	zipUtilListener.actionPackage( zuEvent );
        	    }
        	    aDirectoryFile = ( File ) aDirectoryList.elementAt( i );
        	    // Cutting rootDirectory.length() + 1 characters removes the root and its
        	    // separator. For example, root "D:\pkg" (6 characters) and "D:\pkg\sub\a.txt" give
        	    // "sub\a.txt", which then becomes "sub/a.txt".
        	    String handleFile = aDirectoryFile.toString();
        	    //取主目錄之後的相對路徑
        	    char packPath[] = handleFile.substring( 
        	                    ( rootDirectory.length() + 1 ) ).toCharArray();
        	    //個別檔案名稱改變 "\" 為 "/"
        	    for( int q = 0 ; q < packPath.length ; q++ )
        	    {
        	        if( packPath[ q ] == '\\' )
        	        {
        	            packPath[ q ] = '/';
        	        }
        	    }	    
        	    // Files have their content copied. Any other item in the list is an empty
        	    // directory from getDirectoryList and is written as an entry with no data whose
        	    // name ends in '/'.
        	    if( aDirectoryFile.isFile() )
        	    {
        	        InputStream fin = new FileInputStream( aDirectoryFile );
        	        zos.putNextEntry( new ZipEntry( new String( packPath ) ) );
        	        DataUtil.streamCopy( fin , zos );
        	        zos.closeEntry();
        	        fin.close();
        	    }
        	    else
        	    {
        	        zos.putNextEntry( new ZipEntry( new String( packPath ) + "/" ) );
        	        zos.closeEntry();
        	    }
    	    }
        	//事件訊息通知。
        	if( zipUtilListener != null )
        	{
        	    zuEvent.setState( ZipUtilEvent.Package_Stop );
        	    zipUtilListener.actionPackage( zuEvent );
        	}
        	zos.close();
    	    zOut.close();
        }
        catch( Exception exc )
        {
            System.out.println( " ZipUtil.packageDirectory( String, String ) 發生錯誤，錯誤訊息為：" + exc );
            throw new IOException( "壓縮發生錯誤，錯誤訊息為：" + exc );
        }    
	}
	/**
	 * 設定讀/寫檔案時 data buffer 大小
	 * @param newZipPackBuffer int
	 */
	public void setZipPackBuffer( int newZipPackBuffer)
	{
		// The value is not range-checked here. It takes effect on the next unpack call, which
		// allocates a new array of this length for each extracted file.
		zipPackBuffer = newZipPackBuffer;
	}
	/**
	 * 確認解壓縮檔案位於解壓縮目標目錄內
	 * @param baseDirectory java.lang.String 解壓縮目標目錄
	 * @param target java.io.File 解壓縮檔案
	 * @exception java.io.IOException 檔案不在目標目錄內
	 */
	private static void checkEntryPath( String baseDirectory , File target )
	throws IOException
	{
		// Both paths are made canonical, which resolves "." and ".." parts, so an entry named like
		// "../x" is measured by where it would really land.
		String basePath = new File( baseDirectory ).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// A separator is appended to the base before the prefix test, so for base "/out" a sibling
		// such as "/out2/a" is rejected; a target equal to the base itself is accepted.
		String basePrefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		if( !targetPath.equals( basePath ) && !targetPath.startsWith( basePrefix ) )
		{
			throw new IOException( target + "不在解壓縮目標目錄內。" );
		}
	}
	/**
	 * 解壓縮模組檔案
	 * @param unPackageFileName java.lang.String 解壓縮來源檔案
	 * @param unPackageDirectory java.lang.String 解壓縮目標目錄
	 * @exception java.io.IOException 解壓縮發生例外
	 */
	public void unPackageDirectory( String unPackageFileName , String unPackageDirectory ) 
	throws IOException
	{
	    // Extracts every entry of unPackageFileName into unPackageDirectory. It throws when a
	    // file's written byte count differs from the size recorded in the zip, or when the handled
	    // count differs from the zip's entry count; files already written stay on disk.
	    ZipFile zipFile = null;
        try
        {
            int ic = 0;
    	    // Counts the directory entries and the files written, for the comparison with
    	    // zipFile.size() after the loop.
    	    int entries = 0;
    	    boolean isdir = false;
    	    byte[] bUnPackageBuffer = null;
    	    File unPackageFile = new File( unPackageFileName );
    	    ZipUtilEvent  zuEvent = null;
    	    char[] cZipEntryPath = null;
    	    if( !unPackageFile.exists() )
    	    {
    	        throw new IOException( unPackageFile + "檔案不存在。" );
    	    }
    	    //建立zip檔案讀取的來源
    	    zipFile = new ZipFile( unPackageFile );
    	    //讀zip 檔資料列
    	    Enumeration enu = zipFile.entries();
        	//儲存zip 檔內所有資料列
        	Vector vZipEntry = new Vector();
        	//放入Zip檔案內清單
        	while( enu.hasMoreElements() )
        	{
        		vZipEntry.addElement( enu.nextElement() );
        	}
    		//初始化事件訊息。
    		if( zipUtilListener != null )
    		{
    			zuEvent = new ZipUtilEvent( zipUtilListener );
    			zuEvent.setUnPackageDirectory( unPackageDirectory );
    			zuEvent.setUnPackageFileName( unPackageFileName );
    			zuEvent.setExtractNumber( vZipEntry.size() );
    			zuEvent.setState( ZipUtilEvent.UnPackage_Start );
    			zipUtilListener.actionPackage( zuEvent );
    			zuEvent.setState( ZipUtilEvent.UnPackage_Execute );
    		}
    	    for( int iv = 0 ; iv < vZipEntry.size() ; iv++ )
    	    {
    	    	// Reset for each entry. A file entry that already exists on disk keeps false and
    	    	// is overwritten below.
    	    	isdir = false;
            	ZipEntry aZipEntry = ( ZipEntry ) vZipEntry.elementAt( iv );
            	InputStream isZipEntry = zipFile.getInputStream( aZipEntry );
            	//個別檔案名稱改變 "/" 為系統的路徑分隔字元
            	cZipEntryPath = aZipEntry.getName().toCharArray();
                for( ic = 0 ; ic < cZipEntryPath.length ; ic++ )
                {
                    if( cZipEntryPath[ ic ] == '/' )
                    {
                    	cZipEntryPath[ ic ] = File.separatorChar;
                    }
                }
            	// The entry name is appended with no separator in between, so unPackageDirectory
            	// must end in one. "D:\out\" with "sub/a.txt" gives "D:\out\sub\a.txt", while
            	// "D:\out" would give "D:\outsub\a.txt", which fails the containment check below.
            	String sCreateFileName = unPackageDirectory + String.valueOf( cZipEntryPath );
            	//建立檔案路徑
            	File aUnPackageFile = new File( sCreateFileName );
            	// The check runs before any directory or file is created for this entry. Its
            	// IOException ends the whole extraction.
            	checkEntryPath( unPackageDirectory , aUnPackageFile );
            	//若為目錄則建立目錄，否則檔案若不存在建立上層目錄。
					// Directory entries end in "/", which has been turned into the separator above.
					if( sCreateFileName.endsWith( File.separator ) )
            		{
            			isdir = true;
                		aUnPackageFile.mkdirs();
                		aUnPackageFile = new File( sCreateFileName );
                		// A directory entry counts whether or not it existed on disk already.
                		entries++;
            		}
                	else if( !aUnPackageFile.exists() )
                	{
                		isdir  = false;
                		// Parent directories are created only for a file that does not exist yet;
                		// an existing file's parent is already there.
                		new File( aUnPackageFile .getParent() ).mkdirs();
                	}
        		if( zipUtilListener != null )
        		{
        			// The notification is sent before the data is written and carries the entry's
        			// position among all entries, counting from 1.
        			zuEvent.setExtractFile( aUnPackageFile );
        			zuEvent.setHandleNumber( iv + 1 );
        			zipUtilListener.actionPackage( zuEvent );
        		}
        		if( isdir == false )
        		{
        			aUnPackageFile = new File( sCreateFileName );
            		OutputStream osUnPackageFile = new FileOutputStream( aUnPackageFile );
            		// A fresh buffer of zipPackBuffer bytes is allocated for each file entry.
            		bUnPackageBuffer = new byte[ zipPackBuffer ];
            		int iRBufferLength = 0;
            		long iFileLen =0;
            		// iFileLen sums the bytes actually written, for the size check after the
            		// output is closed.
            		while( ( iRBufferLength = isZipEntry.read( bUnPackageBuffer ) ) != -1 )
            		{
            			osUnPackageFile.write( bUnPackageBuffer , 0 , iRBufferLength );
            			iFileLen += iRBufferLength;
            		}
	            	osUnPackageFile.close();
					// A written length that differs from the size recorded for the entry throws,
					// and the file already written is left in place.
					if(aZipEntry.getSize()!=iFileLen)
					{
						logger.debug("uncompressed size="+aZipEntry.getSize());
						throw( new Exception("解壓縮後大小不正確") );
				    }                
			        entries++; 
        		}            		
            	isZipEntry.close();
    	    }
			//check uncompress
			logger.debug("compress="+zipFile.size()+" entries="+entries);
			// Each loop pass either adds one to entries or throws, so this compares the zip's
			// entry count with the number of entries gathered into vZipEntry.
			if(zipFile.size()!=entries)
			{
				throw( new Exception("解壓縮數量不一致") );
			}			
            if( zipUtilListener != null )
            {
            	//解壓縮結束。
            	zuEvent.setState( ZipUtilEvent.UnPackage_Stop );
            	zipUtilListener.actionPackage( zuEvent );
            }
        	zipFile.close();
        }	    
	    catch( Exception zipe )
	    {
			//關閉來源檔，一併關閉其項目串流
			if( zipFile != null )
				zipFile.close();
			// Logs the exception with its stack trace, then passes on only its text in a new
			// IOException.
			logger.error("Error Message = ",zipe);
			throw new IOException( "解壓縮發生錯誤，錯誤訊息為：" + zipe );
		}
	}
	/**
	 * 解壓縮模組檔案
	 * @param unPackageFileName java.lang.String 解壓縮來源檔案
	 * @param unPackageDirectory java.lang.String 解壓縮目標目錄
	 * @param sFileName java.lang.String 需要解壓縮檔案名稱
	 * @exception java.io.IOException 解壓縮發生例外
	 */
	public int unPackageFile( String unPackageFileName , 
	                          String unPackageDirectory , 
	                          String sFileName ) 
	throws IOException
	{
	    // Extracts only entries whose name, after '/' becomes the platform separator, equals
	    // sFileName ignoring case; every other entry is opened and closed without being written.
	    // Sizes and counts are not checked. A name that matches nothing extracts nothing, and any
	    // call that does not throw returns 0.
	    ZipFile zipFile = null;
        try
        {
            int ic = 0;
    	    byte[] bUnPackageBuffer = null;
    	    File unPackageFile = new File( unPackageFileName );
    	    ZipUtilEvent  zuEvent = null;
    	    char[] cZipEntryPath = null;
    	    if( !unPackageFile.exists() )
    	    {
    	        throw new IOException( unPackageFile + "檔案不存在。" );
    	    }
    	    //建立zip檔案讀取的來源
    	    zipFile = new ZipFile( unPackageFile );
    	    //讀zip 檔資料列
    	    Enumeration enu = zipFile.entries();
        	//儲存zip 檔內所有資料列
        	Vector vZipEntry = new Vector();
        	//放入Zip檔案內清單
        	while( enu.hasMoreElements() )
        	{
        	    vZipEntry.addElement( enu.nextElement() );
        	}
    		//初始化事件訊息。
    		if( zipUtilListener != null )
    		{
    			zuEvent = new ZipUtilEvent( zipUtilListener );
    			zuEvent.setUnPackageDirectory( unPackageDirectory );
    			zuEvent.setUnPackageFileName( unPackageFileName );
    			zuEvent.setExtractNumber( vZipEntry.size() );
    			zuEvent.setState( ZipUtilEvent.UnPackage_Start );
    			zipUtilListener.actionPackage( zuEvent );
    			zuEvent.setState( ZipUtilEvent.UnPackage_Execute );
    		}
    	    for( int iv = 0 ; iv < vZipEntry.size() ; iv++ )
    	    {
            	ZipEntry aZipEntry = ( ZipEntry ) vZipEntry.elementAt( iv );
            	InputStream isZipEntry = zipFile.getInputStream( aZipEntry );
            	//個別檔案名稱改變 "/" 為系統的路徑分隔字元
            	cZipEntryPath = aZipEntry.getName().toCharArray();
                for( ic = 0 ; ic < cZipEntryPath.length ; ic++ )
                {
                    if( cZipEntryPath[ ic ] == '/' )
                    {
                    	cZipEntryPath[ ic ] = File.separatorChar;
                    }
                }
                //取得zip檔案中的檔案名
                String sEntryFileName = String.valueOf( cZipEntryPath );
                // Names are compared without regard to case. sFileName must use the platform separator and
                // the full path inside the zip, for example "a\b.txt".
                if( sEntryFileName.toUpperCase().equals( sFileName.toUpperCase() ) )
                {
                	// The name is joined the same way as in unPackageDirectory, so
                	// unPackageDirectory needs a trailing separator for the containment check to
                	// pass.
                	String sCreateFileName = unPackageDirectory + String.valueOf( cZipEntryPath );
                	//建立檔案路徑
                	File aUnPackageFile = new File( sCreateFileName );
                	// The containment check runs only for matching entries, since only those are
                	// written.
                	checkEntryPath( unPackageDirectory , aUnPackageFile );
                	//檢查檔案若不存在，先建立上層目錄。
                	if( !aUnPackageFile.exists() )
                	{
                		// Parents are created only when the file does not exist yet; an existing
                		// file is overwritten by the stream below.
                		new File( aUnPackageFile.getParent() ).mkdirs();
                		aUnPackageFile = new File( sCreateFileName );
                	}
            		if( zipUtilListener != null )
            		{
            			// The handle number counts all entries, so a match found at the third
            			// entry carries 3 even though only one file is extracted.
            			zuEvent.setExtractFile( aUnPackageFile );
            			zuEvent.setHandleNumber( iv + 1 );
            			zipUtilListener.actionPackage( zuEvent );
            		}
            		OutputStream osUnPackageFile = new FileOutputStream( aUnPackageFile );
            		// Unlike unPackageDirectory, the byte count copied is not compared with the
            		// entry's recorded size.
            		bUnPackageBuffer = new byte[ zipPackBuffer ];
            		int iRBufferLength = 0;
            		while( ( iRBufferLength = isZipEntry.read( bUnPackageBuffer ) ) != -1 )
            		{
            			osUnPackageFile.write( bUnPackageBuffer , 0 , iRBufferLength );
            		}
                	osUnPackageFile.close();
                }
            	isZipEntry.close();
    	    }
            if( zipUtilListener != null )
            {
            	//解壓縮結束。
            	zuEvent.setState( ZipUtilEvent.UnPackage_Stop );
            	zipUtilListener.actionPackage( zuEvent );
            }
        	zipFile.close();
        }	    
	    catch( Exception zipe )
	    {
			//關閉來源檔，一併關閉其項目串流
			if( zipFile != null )
				zipFile.close();
			System.out.println( "Error Message = " + zipe );
			throw new IOException( "解壓縮發生錯誤，錯誤訊息為：" + zipe );
		}
	    return( 0 );
	}
}
