/*
 * Parses an XML file into a DOM document once, at construction, and hands out Tag wrappers over
 * its elements. It can also write the whole document back to a file as UTF-8. Tags share the
 * parser's document, so attribute changes made through them appear in what toFile writes.
 */
package com.ixvevo.tscd.client.version.tools.parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 讀取XML設定檔，以Tag取得其中的標籤，並可將修改後的內容寫回檔案。
 */
public class XMLParser
{
	private Document document = null;

	/**
	 * @param sFile XML檔案路徑
	 * @exception FileNotFoundException 檔案不存在
	 * @exception XmlException 檔案格式錯誤
	 */
	public XMLParser(String sFile) throws IOException
	{
		File fXml = new File(sFile);
		// A missing path, or one naming a folder, is reported as FileNotFoundException before any
		// parsing is tried.
		if (!fXml.isFile())
			throw new FileNotFoundException(sFile);
		try
		{
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fXml);
		}
		catch (Exception exc)
		{
			// Any parser failure, including malformed XML, becomes an XmlException carrying the
			// file path and the original message; the original exception object is not passed on.
			throw new XmlException(sFile + " : " + exc.getMessage());
		}
	}

	/** 取得文件中第一個指定名稱的標籤，找不到時回傳null */
	public Tag getElementByTagName(String sTagName)
	{
		NodeList nlTags = document.getElementsByTagName(sTagName);
		return nlTags.getLength() > 0 ? new Tag((org.w3c.dom.Element) nlTags.item(0)) : null;
	}

	/** 將整份文件寫入指定檔案 */
	public void toFile(String sFile) throws IOException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(new File(sFile)));
		}
		catch (Exception exc)
		{
			throw new XmlException(sFile + " : " + exc.getMessage());
		}
	}
}
