/*
 * Shows a non-modal dialog with one string-painted progress bar running from 0 to a caller-given
 * maximum; setString and setValue update it, and showJProgressBar displays it without blocking the
 * caller.
 */
package com.ixvevo.tscd.client.version;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/** 顯示處理進度的非強制回應視窗，視窗關閉(dispose)後可再次顯示。*/
public class ShowJProgressBar extends JDialog
{
	//進度資訊的JProgressBar
	private JProgressBar jProgressBar = null;

	public ShowJProgressBar(JFrame owner, int max)
	{
		super(owner, false);
		jProgressBar = new JProgressBar(0, max);
		jProgressBar.setStringPainted(true);
		getContentPane().add(jProgressBar);
		setSize(360, 80);
		setLocationRelativeTo(null);
		// The close box is ignored, so only the owning code can dismiss the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	/** 設定進度列上顯示的文字 */
	public void setString(String sMessage)
	{
		jProgressBar.setString(sMessage);
	}

	/** 設定目前進度 */
	public void setValue(int iValue)
	{
		jProgressBar.setValue(iValue);
	}

	/** 顯示進度視窗，不等待視窗關閉 */
	public void showJProgressBar()
	{
		setVisible(true);
	}
}
