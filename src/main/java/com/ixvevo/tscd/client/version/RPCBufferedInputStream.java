/*
 * Buffered input stream that moves a progress bar forward as bytes pass through its array read
 * method. The bar is either supplied by the caller or created over a shared hidden frame. A
 * created bar is sized to the expected file size, labelled and shown during construction.
 */
package com.ixvevo.tscd.client.version;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;

/**
 * 主機端與用戶端共用的class,於傳輸資料時顯示進度資訊
 */
public class RPCBufferedInputStream extends BufferedInputStream
{
	//目前已傳輸之大小 
	private int loadedsize = 0;
	//進度資訊的JProgressBar
	private ShowJProgressBar showJProgressBar = null;
	//傳輸檔案大小
	private int maxSize = 0;
	//構成動畫效果所需的JFrame
	private static JFrame ownerframe = null;
	
	public RPCBufferedInputStream(InputStream in, ShowJProgressBar showJProgressBar, int filesize)
	{
		super(in);
		this.showJProgressBar = showJProgressBar;
		maxSize = filesize;
	}

	public RPCBufferedInputStream(InputStream in, String progressbarName, int filesize)
	{
		super(in);
		maxSize = filesize;
		showJProgressBar = new ShowJProgressBar(RPCBufferedInputStream.getJFrameInstance(), filesize);
		showJProgressBar.setString(progressbarName);
		showJProgressBar.showJProgressBar();
	}

	public RPCBufferedInputStream(InputStream in, int size, String progressbarName, int filesize)
	{
		super(in, size);
		maxSize = filesize;
		showJProgressBar = new ShowJProgressBar(RPCBufferedInputStream.getJFrameInstance(), filesize);
		showJProgressBar.setString(progressbarName);
		showJProgressBar.showJProgressBar();
	}

	/**
	 * Only this array form of read updates progress. With filesize 1000, two reads of 600 first
	 * set the bar to 600; the second brings the total to 1200, which is past the maximum, so the
	 * bar is disposed.
	 */
	public synchronized int read(byte b[], int off, int len) throws IOException
	{
		int thissize = super.read(b, off, len);
		loadedsize = loadedsize + thissize;
		if (loadedsize <= maxSize) showJProgressBar.setValue(loadedsize);
		else showJProgressBar.dispose();
		return thissize;
	}

	/**
	 * Creates on first use one invisible 1024x768 frame, which every instance then uses as the
	 * owner of its progress bar.
	 */
	protected static JFrame getJFrameInstance()
	{
		if(ownerframe == null)
		{
			ownerframe = new JFrame();
			ownerframe.setSize(1024, 768);
			ownerframe.setVisible(false);
		}
		return ownerframe;
	}
	
	public void dispostProgressBar()
	{
		if (showJProgressBar != null) showJProgressBar.dispose();
	}

	public void setProgressbarName(String progressbarName)
	{
		showJProgressBar.setString(progressbarName);
	}
}
