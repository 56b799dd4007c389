/*
 * Mutable event object that carries the progress of zip packaging, unpacking and compression
 * through a ZipUtilListener, whose actionPackage method takes it. The source given to the
 * constructor must itself be a ZipUtilListener. Each setter stores its value as given, with no
 * checks, and the matching getter returns exactly what was last set. Fields never set keep their
 * defaults: null, zero, or the empty string for the state. getState holds a free-form string, and
 * the constants below give the named values that can be compared against it.
 */
package com.ixvevo.tscd.client.version.util;

import java.io.File;
import java.util.EventObject;
import java.util.Vector;
import java.util.zip.ZipEntry;

public class ZipUtilEvent extends EventObject {
  /**
   * Raw Vector, so element types are unchecked; the same Vector instance that was set is returned.
   */
  private Vector vDirectoryList = null;
  /**
   * Starts as the empty string rather than null, so getState().equals(...) is safe before any
   * setState call.
   */
  private String sState = "";
  /**
   * Unlike its neighbours this field is package-private, so classes in this package can assign it
   * without going through setCompressFile.
   */
  File fCompressFile = null;
  private String sUnPackageDirectory = null;
  private String sUnPackageFileName = null;
  private File fSourceDirectory = null;
  private String sPackageFileName = null;
  private ZipEntry zipEntry = null;
  private File fExtractFile = null;
  /**
   * Plain int counters with no range checks; a negative or decreasing value is kept as given.
   */
  private int iExtractNumber = 0;
  private int iHandleNumber = 0;
  private int iSourceEntry = 0;
  /**
   * Same object as the event source, stored already cast to the listener type.
   */
  private ZipUtilListener zipUtilListener = null;
  private ZipUtilEvent zipUtilEvent = null;

  /**
   * Each constant's value equals its own name, so a state string read back from getState or
   * toString can be matched against these with equals.
   */
  public static final String Package_Start = "Package_Start";
  public static final String Package_Execute = "Package_Execute";
  public static final String Package_Stop = "Package_Stop";
  public static final String UnPackage_Start = "UnPackage_Start";
  public static final String UnPackage_Execute = "UnPackage_Execute";
  public static final String UnPackage_Stop = "UnPackage_Stop";
  public static final String Compress_Start = "Compress_Start";
  public static final String Handle_Entry = "Handle_Entry";
  public static final String Compress_Stop = "Compress_Stop";

  /**
   * Throws ClassCastException unless the source implements ZipUtilListener; a null source is
   * rejected by EventObject with IllegalArgumentException.
   */
  public ZipUtilEvent(Object source) {
    super(source);
    zipUtilListener = (ZipUtilListener) source;
    zipUtilEvent = this;
  }

  public File getCompressFile() {
    return fCompressFile;
  }

  public Vector getDirectoryList() {
    return vDirectoryList;
  }

  public File getExtractFile() {
    return fExtractFile;
  }

  public int getExtractNumber() {
    return iExtractNumber;
  }

  public ZipEntry getHandleEntry() {
    return zipEntry;
  }

  public int getHandleNumber() {
    return iHandleNumber;
  }

  public String getPackageFileName() {
    return sPackageFileName;
  }

  public File getSourceDirectory() {
    return fSourceDirectory;
  }

  public int getSourceEntry() {
    return iSourceEntry;
  }

  public String getState() {
    return sState;
  }

  public String getUnPackageDirectory() {
    return sUnPackageDirectory;
  }

  public String getUnPackageFileName() {
    return sUnPackageFileName;
  }

  public void setCompressFile(File fCFile) {
    fCompressFile = fCFile;
  }

  public void setDirectoryList(Vector vDList) {
    vDirectoryList = vDList;
  }

  public void setExtractFile(File fEFile) {
    fExtractFile = fEFile;
  }

  public void setExtractNumber(int iNumber) {
    iExtractNumber = iNumber;
  }

  public void setHandleEntry(ZipEntry newZipEntry) {
    zipEntry = newZipEntry;
  }

  public void setHandleNumber(int iHNumber) {
    iHandleNumber = iHNumber;
  }

  public void setPackageFileName(String pfName) {
    sPackageFileName = pfName;
  }

  public void setSourceDirectory(File fSDirectory) {
    fSourceDirectory = fSDirectory;
  }

  public void setSourceEntry(int iEntry) {
    iSourceEntry = iEntry;
  }

  public void setState(String sStateChange) {
    sState = sStateChange;
  }

  public void setUnPackageDirectory(String unPackageDirectory) {
    sUnPackageDirectory = unPackageDirectory;
  }

  public void setUnPackageFileName(String unPackageFileName) {
    sUnPackageFileName = unPackageFileName;
  }

  /**
   * Builds one line listing the source and most fields for logging; the handle ZipEntry is left
   * out, and a null field prints as "null".
   */
  public String toString() {
    return getClass().getName() + "[source=" +
        source +
        " SourceDirectory=" +
        fSourceDirectory +
        " PackageFileName=" +
        sPackageFileName +
        " UnPackageDirectory = " +
        sUnPackageDirectory +
        " UnPackageFileName = " +
        sUnPackageFileName +
        " State=" +
        sState +
        " CompressFile = " +
        fCompressFile +
        " ExtractFile = " +
        fExtractFile +
        " ExtractNumber = " +
        iExtractNumber +
        " HandleNumber = " +
        iHandleNumber +
        " iSourceEntry = " +
        iSourceEntry +
        " DirectoryList=" +
        vDirectoryList +
        "]";
  }
}
