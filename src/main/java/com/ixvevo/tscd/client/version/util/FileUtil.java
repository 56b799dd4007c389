/*
 * Writes strings, byte arrays and serialized objects to files, reads a whole file into a byte
 * array, copies single files or directory trees, deletes directory contents, and rewrites text
 * inside a file. File copies go through DataUtil.streamCopy, with each method opening and closing
 * its own streams, closing them also before rethrowing on failure. The delete methods recurse into
 * subdirectories and return every entry that could not be removed instead of throwing.
 * replaceFileText writes the changed lines to a temporary file and then puts it back with
 * copyFile.
 */
package com.ixvevo.tscd.client.version.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 本類別提供檔案寫入、讀取、刪除、複製等作業以完成一檔案作業類別
 */
public class FileUtil
{
  /**
   * 將字串寫入至指定檔案
   *
   * @param file 欲寫入的檔案
   * @param string 欲寫入的字串
   * @exception Exception 運作時例外
   */
  public static void writeFile( File file, String string )
    throws Exception
  {
    // getBytes uses the platform default charset, and the file is always overwritten, never
    // appended.
    writeFile( file, string.getBytes(), false );
  }

  /**
   * 將位元組資料寫入至指定路徑檔案
   *
   * @param filePath 欲寫入的路徑檔案
   * @param dataByte 欲寫入的位元組資料
   * @param isAppend 是否為繼續寫入至檔案
   * @exception Exception 寫入失敗時
   */
  public static void writeFile( String filePath, byte[] dataByte, boolean isAppend )
    throws Exception
  {
    File file = new File( filePath );
    try
    {
      // Appending is only requested when the file already exists.
      if( !file.exists() )
        isAppend = false;
      // writeStream closes the new stream even if the write fails.
      writeStream( new FileOutputStream( filePath, isAppend ), dataByte );
    }
    catch( Exception e )
    {
      throw e;
    }
  }

  /**
   * 將字串寫入至指定路徑檔案
   *
   * @param filePath 欲寫入的路徑檔案
   * @param string 欲寫入的字串
   * @exception Exception 運作時例外
   */
  public static void writeFile( String filePath, String string )
    throws Exception
  {
    writeFile( filePath, string.getBytes(), false );
  }

  /**
   * 將物件資料(Object)寫入至指定路徑檔案 ( 將資料存成檔案用，不為存成字串 )
   *
   * @param obj 欲寫入的物件
   * @param filePath 欲寫入的路徑檔案
   * @exception Exception 寫入失敗時
   */
  public static void writeFile( String filePath, Object obj )
    throws Exception
  {
   FileOutputStream fileOutput = null;
    ObjectOutputStream out = null;
    try
    {
      // The file stream is assigned inside the constructor call so that the catch block can still
      // close it if the object stream cannot be built or writeObject fails.
      out = new ObjectOutputStream( fileOutput = new FileOutputStream( filePath ) );
      out.writeObject( obj );
      // Closing the object stream also closes the underlying file stream.
      out.close();
    }
    catch( Exception e )
    {
      if( fileOutput != null )
        fileOutput.close();
      throw e;
    }
  }

  /**
   * 將位元組資料寫入至指定檔案
   *
   * @param file 欲寫入的檔案
   * @param dataByte 欲寫入的位元組資料
   * @param isAppend 是否為繼續寫入至檔案
   * @exception Exception 寫入失敗時
   */
  public static void writeFile( File file, byte[] dataByte, boolean isAppend )
    throws Exception
  {
    FileOutputStream fileOutput = null;
    try
    {
      // Appending is only requested when the file already exists; otherwise the file is written
      // from the start.
      if( !file.exists() )
        isAppend = false;
      fileOutput = new FileOutputStream( file.getPath(), isAppend );
      fileOutput.write( dataByte );
      fileOutput.close();
    }
    catch( Exception e )
    {
      if( fileOutput != null )
        fileOutput.close();
      throw e;
    }
  }

  /**
   * 將位元組資料寫入至指定輸出串擠流
   *
   * @param outStream 欲寫入的串流
   * @param dataByte 欲寫入的位元組資料
   * @exception Exception 寫入失敗時
   */
  public static void writeStream( OutputStream outStream, byte[] dataByte )
    throws Exception
  {
    try
    {
      outStream.write( dataByte );
    }
    finally
    {
      // The stream is closed in all cases, so callers must not use it after this call.
      outStream.close();
    }
  }

  /**
   * 讀取指定路徑檔案的位元組資料
   *
   * @param filePath 欲讀取的路徑
   * @exception Exception 檔案不存在或讀取失敗時
   */
  public static byte[] readFile( String filePath )
    throws Exception
  {
    return readFile( new File( filePath ) );
  }

  /**
   * 讀取指定檔案的位元組資料
   *
   * @param willReadFile 欲讀取的檔案
   * @exception Exception 檔案不存在或讀取失敗時
   */
  public static byte[] readFile( File willReadFile )
    throws Exception
  {
    FileInputStream inputStream = null;
    byte[] dataByte = null;
    // The missing file is reported before any buffer is allocated.
    if( !willReadFile.exists() )
      throw new FileNotFoundException("file " + willReadFile + " not found !!");
    try
    {
      // The buffer is sized from the file length cast to int.
      dataByte = new byte[(int)willReadFile.length()];
      inputStream = new FileInputStream( willReadFile );
      inputStream.read( dataByte );
      inputStream.close();
    }
    catch( Exception e )
    {
      if( inputStream != null )
        inputStream.close();
      throw e;
    }
    return dataByte;
  }

  /**
   * 將來源檔案複製至指定檔案
   *
   * @param sourceFile 欲讀取的檔案
   * @param goalFile 欲寫入的檔案
   * @exception java.io.IOException 檔案存取資料流發生錯誤
   */
  public final static boolean copyFile( File sourceFile, File goalFile ) throws IOException
  {
    boolean bReturn = true;
    InputStream isFile = null;
    OutputStream osFile = null;
    try
    {
      // These validation errors are caught below and rethrown wrapped in a new IOException, like
      // every other failure.
      if( sourceFile == null || !sourceFile.exists() || !sourceFile.isFile() )
        throw new IOException("來源檔案發生錯誤！");
      if( goalFile == null || goalFile.isDirectory() )
        throw new IOException("目的檔案發生錯誤！");
      // Any existing target file is removed, and missing parent directories are then created,
      // before the copy.
      goalFile.delete();
      // Creates missing parent directories; a bare file name has the current directory as parent.
      goalFile.getAbsoluteFile().getParentFile().mkdirs();
      isFile = new FileInputStream( sourceFile );
      osFile = new FileOutputStream( goalFile );
      // streamCopy leaves both streams open, so they are closed right after it.
      DataUtil.streamCopy( isFile, osFile );
      osFile.close();
      isFile.close();
    }
    catch( Exception exc )
    {
      bReturn = false;
      if( isFile != null )
        isFile.close();
      if( osFile != null )
        osFile.close();
      // Any failure becomes an IOException whose message includes the original exception, so the
      // method either returns true or throws.
      throw new IOException( "複製檔案發生錯誤，錯誤訊息為：" + exc );
    }
    return bReturn;
  }

  /**
   * 將來源路徑下的檔案複製至指定路徑
   *
   * @param sourceFileName 欲讀取的路徑
   * @param goalFileName 欲寫入的路徑
   * @exception java.io.IOException 檔案存取資料流發生錯誤
   */
  public final static void copyFiles( String sourceFileName, String goalFileName ) throws IOException
  {
    InputStream fis = null;
    OutputStream fos = null;
    try
    {
      File sourceFile = new File( sourceFileName );
      // A source directory is mirrored: the goal directory is created and each child is copied,
      // subdirectories through a recursive call with both paths extended by the child's name.
      if( sourceFile.isDirectory() )
      {
        File goalFile = new File( goalFileName );
        goalFile.mkdirs();
        File[] aFiles = sourceFile.listFiles();
        for( int idel = 0; idel < aFiles.length; idel++ )
        {
          if( aFiles[idel].isDirectory() )
            copyFiles( aFiles[idel].getAbsolutePath(), goalFileName + File.separator + aFiles[idel].getName() );
          else
          {
            File target = new File(goalFileName + File.separator + aFiles[idel].getName());
            // An existing read-only target is deleted first so that a new one can be opened for
            // writing.
            if( target.exists() && !target.canWrite() )
              target.delete();
            fis = new FileInputStream( aFiles[idel] );
            fos = new FileOutputStream( goalFileName + File.separator + aFiles[idel].getName() );
            DataUtil.streamCopy( fis, fos );
            fis.close();
            fos.close();
            // The fields are cleared so the catch block does not close streams that are already
            // closed.
            fis = null;
            fos = null;
          }
        }
      }
      else
      {
        File target = new File(goalFileName);
        if( target.exists() && !target.canWrite() )
          target.delete();
        fis = new FileInputStream( sourceFileName );
        fos = new FileOutputStream( goalFileName );
        DataUtil.streamCopy( fis, fos );
        fis.close();
        fos.close();
        fis = null;
        fos = null;
      }
    }
    catch( Exception exc )
    {
      // The error is printed and then rethrown as an IOException carrying only the original
      // message.
      System.out.println(" FileUtil.copyFiles( String, String ) 發生錯誤，錯誤訊息為：" + exc );
      if( fis != null )
        fis.close();
      if( fos != null )
        fos.close();
      throw new IOException( exc.getMessage() );
    }
  }

  /**
   * 刪除指定的檔案目錄
   *
   * @param aFileDirectory 欲刪除之檔案目錄
   * @return 無法刪除之檔案陣列
   */
  public final static File[] deleteFiles( File aFileDirectory )
  {
    // Only the contents are deleted; aFileDirectory itself is left in place.
    File[] aFiles = aFileDirectory.listFiles();
    // A path that is no directory, or cannot be listed, has nothing to delete.
    if( aFiles == null )
      return new File[0];
    // loseFiles collects failures from nested directories, while vLoseFiles collects failures at
    // this level.
    File[] loseFiles = null;
    Vector vLoseFiles = new Vector();
    for( int d = 0; d < aFiles.length; d++ )
    {
      File handleFile = aFiles[d];
      if( handleFile.isDirectory() )
      {
        // A subdirectory's contents are deleted first so that it is empty when its own delete is
        // tried.
        loseFiles = linkFileObjectArray( loseFiles, deleteFiles( handleFile ) );
        if( !handleFile.delete() )
          vLoseFiles.addElement( handleFile );
      }
      else
      {
        if( !handleFile.delete() )
          vLoseFiles.addElement( handleFile );
      }
    }
    // Returns this level's undeleted entries followed by those from nested directories, or an
    // empty array when every delete succeeded.
    return linkFileObjectArray( vLoseFiles.toArray(), loseFiles );
  }

  /**
   * 刪除指定的檔案陣列
   *
   * @param aFiles 欲刪除之檔案陣列
   * @return 無法刪除之檔案陣列
   */
  public final static File[] deleteFiles( File[] aFiles )
  {
    // Unlike the single-directory version, each array element is deleted too, a directory only
    // after its contents.
    File[] loseFiles = null;
    Vector vLoseFiles = new Vector();
    for( int d = 0; d < aFiles.length; d++ )
    {
      File handleFile = aFiles[d];
      if( handleFile.isDirectory() )
      {
        loseFiles = linkFileObjectArray( loseFiles, deleteFiles( handleFile ) );
        if( !handleFile.delete() )
          vLoseFiles.addElement( handleFile );
      }
      else
      {
        if( !handleFile.delete() )
          vLoseFiles.addElement( handleFile );
      }
    }
    return linkFileObjectArray( vLoseFiles.toArray(), loseFiles );
  }

  /**
   * 接合object檔案陣列
   *
   * @param preceding 前端檔案陣列
   * @param behind 後端檔案陣列
   * @return 接合後的檔案陣列
   */
  public final static File[] linkFileObjectArray( Object[] preceding, Object[] behind )
  {
    // Null counts as empty; every element must be a File, since copying any other object into the
    // File array throws ArrayStoreException.
    if( preceding == null )
      preceding = new File[0];
    if( behind == null )
      behind = new File[0];
    File[] allFiles = new File[preceding.length+behind.length];
    System.arraycopy( preceding, 0, allFiles, 0, preceding.length );
    System.arraycopy( behind, 0, allFiles, preceding.length, behind.length );
    return allFiles;
  }

  /**
   * 將被取代字串，取代為指定字串
   *
   * @param replaceFile 被取代字串的檔案
   * @param sSearch 被取代字串
   * @param replaceString 取代為的指定字串
   * @return 是否取代成功
   * @exception java.io.IOException 檔案存取資料流發生錯誤
   */
  public final static boolean replaceFileText( File replaceFile, String sSearch, String replaceString ) throws IOException
  {
    boolean bReturn = true;
    BufferedReader brReplaceFile = null;
    OutputStream osTempFile = null;
    try
    {
      // A null, missing or non-regular file leads to the IOException in the else branch, which the
      // catch block wraps again.
      if( replaceFile != null && replaceFile.exists() && replaceFile.isFile() )
      {
        FileReader frReplaceFile = new FileReader( replaceFile );
        brReplaceFile = new BufferedReader( frReplaceFile );
        // The rewritten text goes to a new temporary file in the default temp directory.
        File tempFile = File.createTempFile( "temp", null );
        osTempFile = new FileOutputStream( tempFile );
        String aReadLine = null;
        while( (aReadLine = brReplaceFile.readLine()) != null )
        {
          // String.replace swaps every literal occurrence in the line, not only the one found by
          // indexOf.
          int iSearch = aReadLine.indexOf( sSearch );
          if( iSearch >= 0 )
          {
            // 取代此行中所有的被取代字串
            aReadLine = aReadLine.replace( sSearch, replaceString );
          }
          // Each line, the last one included, is written back ending in \r\n whatever its original
          // line ending, and both reading and writing use the platform default charset.
          aReadLine += "\r\n";
          osTempFile.write( aReadLine.getBytes() );
        }
        osTempFile.close();
        brReplaceFile.close();
        frReplaceFile.close();
        // copyFile deletes the original file and copies the temporary file into its place.
        copyFile( tempFile, replaceFile );
        // The temporary file is removed only when the JVM exits, not at this point.
        tempFile.deleteOnExit();
      }
      else
      {
        throw new IOException( "檔案開啟錯誤！" );
      }
    }
    catch( Exception exc )
    {
      bReturn = false;
      if( brReplaceFile != null )
        brReplaceFile.close();
      if( osTempFile != null )
        osTempFile.close();
      throw new IOException( "複製檔案發生錯誤，錯誤訊息為：" + exc );
    }
    return bReturn;
  }
  
  
  
	/**
	 * Copies the same source tree into two separate targets, each by its own copyFiles call.
	 */
	public static void main(String[] args) {
		try {
			String filesource = "d:/temp/RPC";
			String fileaim = "d:/temp/RPC_1";
			FileUtil.copyFiles(filesource, fileaim);
			
			filesource = "d:/temp/RPC";
			fileaim = "d:/temp/RPC_2";
			FileUtil.copyFiles(filesource, fileaim);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}  
}
