/*
 * Runs as its own thread and drains an input stream line by line into the given logger, prefixing
 * each line with the type label, until the stream reports its end or a read fails, which is logged
 * as an error under the same label.
 */
package com.ixvevo.tscd.client.version;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/** 讀取外部程式的輸出或錯誤串流至結束，逐行寫入log，避免外部程式因串流緩衝區滿而停住。*/
public class StreamGobbler extends Thread
{
	private InputStream isStream = null;
	private String sType = null;
	private Logger logger = null;

	public StreamGobbler(InputStream is, String type, Logger log)
	{
		isStream = is;
		sType = type;
		logger = log;
	}

	public void run()
	{
		try
		{
			BufferedReader brStream = new BufferedReader(new InputStreamReader(isStream));
			String sLine = null;
			while ((sLine = brStream.readLine()) != null)
			{
				logger.info(sType + "> " + sLine);
			}
			brStream.close();
		}
		catch (Exception exc)
		{
			logger.error(sType, exc);
		}
	}
}
