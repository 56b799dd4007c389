/*
 * Callback interface that receives ZipUtilEvent progress notifications through actionPackage.
 */
package com.ixvevo.tscd.client.version.util;

public interface ZipUtilListener {
  public void actionPackage(ZipUtilEvent zipEvent);
}
