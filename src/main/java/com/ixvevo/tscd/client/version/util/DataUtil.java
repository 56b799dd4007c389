/*
 * Static helpers that slice, join and resize arrays, find a char in an array, and pump one stream
 * into another. Each join helper allocates a new array of the combined length and copies the first
 * array ahead of the second, treating a null argument as empty. FileUtil uses streamCopy for its
 * file copies; streamCopy closes neither stream, so its callers close them.
 */
package com.ixvevo.tscd.client.version.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataUtil
{
  /**
   * Returns the range [start, end) as a new array of length end-start; a null source gives null.
   */
  public final static byte[] getBytesArray( byte[] bytes, int start, int end )
  {
    if( bytes == null )
      return null;
    byte[] allbytes = new byte[end-start];
    // When the source is shorter than end, only source.length-start bytes are copied and the tail
    // of the result stays zero, e.g. bytes of length 4 with start 1 and end 6 give five bytes, the
    // last two zero.
    if( bytes.length < end )
      end = bytes.length;
    System.arraycopy( bytes, start, allbytes, 0, end-start );
    return allbytes;
  }

  /**
   * No clamping here, so end must not exceed Strings.length or System.arraycopy throws
   * IndexOutOfBoundsException.
   */
  public final static String[] getStringArray( String[] Strings, int start, int end )
  {
    if( Strings == null )
      return null;
    String[] allString = new String[end-start];
    System.arraycopy( Strings, start, allString, 0, end-start );
    return allString;
  }

  public final static Object[] linkArray( Object[] preceding, Object[] behind )
  {
    // Null on either side counts as empty, so joining null with {a} yields a new one-element
    // array.
    if( preceding == null )
      preceding = new Object[0];
    if( behind == null )
      behind = new Object[0];
    Object[] allObjects = new Object[preceding.length+behind.length];
    System.arraycopy( preceding, 0, allObjects, 0, preceding.length );
    System.arraycopy( behind, 0, allObjects, preceding.length, behind.length );
    return allObjects;
  }

  public final static byte[] linkBytesArray( byte[] preceding, byte[] behind )
  {
    if( preceding == null )
      preceding = new byte[0];
    if( behind == null )
      behind = new byte[0];
    byte[] allbytes = new byte[preceding.length+behind.length];
    System.arraycopy( preceding, 0, allbytes, 0, preceding.length );
    System.arraycopy( behind, 0, allbytes, preceding.length, behind.length );
    return allbytes;
  }

  public final static int[] linkIntArray( int[] preceding, int[] behind )
  {
    if( preceding == null )
      preceding = new int[0];
    if( behind == null )
      behind = new int[0];
    int[] allInts = new int[preceding.length+behind.length];
    System.arraycopy( preceding, 0, allInts, 0, preceding.length );
    System.arraycopy( behind, 0, allInts, preceding.length, behind.length );
    return allInts;
  }

  public final static String[] linkStringArray( String[] preceding, String[] behind )
  {
    if( preceding == null )
      preceding = new String[0];
    if( behind == null )
      behind = new String[0];
    String[] allStrings = new String[preceding.length+behind.length];
    System.arraycopy( preceding, 0, allStrings, 0, preceding.length );
    System.arraycopy( behind, 0, allStrings, preceding.length, behind.length );
    return allStrings;
  }

  /**
   * Copies min(size, length) leading values into a new array of the given size, e.g. {1,2,3} with
   * size 5 gives {1,2,3,0,0} and with size 2 gives {1,2}; a null input gives an empty array
   * whatever the size.
   */
  public final static int[] resetIntArray( int[] preceding, int size )
  {
    if( preceding == null )
      return new int[0];
    int[] allInts = new int[size];
    if( size > preceding.length )
      System.arraycopy( preceding, 0, allInts, 0, preceding.length );
    else
      System.arraycopy( preceding, 0, allInts, 0, size );
    return allInts;
  }

  /**
   * Linear scan returning the first index holding achar, or -1 when absent.
   */
  public final static int searchArray( char[] chars, char achar )
  {
    for( int ic = 0; ic < chars.length; ic++ )
    {
      if( chars[ic] == achar )
        return ic;
    }
    return -1;
  }

  public final static void streamCopy(InputStream in, OutputStream out) throws IOException
  {
    // Locks the input and then the output stream, so other code synchronizing on either stream
    // waits until the whole copy ends.
    synchronized (in)
    {
      synchronized (out)
      {
        byte[] buffer = new byte[65536];
        // Reads up to 64 KiB at a time and writes exactly the bytes read, stopping at end of
        // stream (-1); neither stream is closed here.
        while (true)
        {
          int bytesRead = in.read(buffer);
          if (bytesRead == -1)
            break;
            out.write(buffer, 0, bytesRead);
        }
      }
    }
  }
}
