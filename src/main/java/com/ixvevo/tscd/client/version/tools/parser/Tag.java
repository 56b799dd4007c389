/*
 * Wraps a DOM element so callers can walk its child elements and read or set attributes;
 * getSubTagsByAttrib builds on getSubTags and getAttribValue to find the first child whose
 * attribute matches.
 */
package com.ixvevo.tscd.client.version.tools.parser;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML中的一個標籤，提供子標籤與屬性的存取。
 */
public class Tag
{
	private Element element = null;

	public Tag(Element element)
	{
		this.element = element;
	}

	/** 取得所有子標籤(Tag) */
	public Vector getSubTags()
	{
		Vector vSubTags = new Vector();
		NodeList nlChild = element.getChildNodes();
		for (int i = 0; i < nlChild.getLength(); i++)
		{
			// Text, comment and other non-element children are skipped, so whitespace between tags
			// never yields a Tag.
			if (nlChild.item(i).getNodeType() == Node.ELEMENT_NODE)
				vSubTags.addElement(new Tag((Element) nlChild.item(i)));
		}
		return vSubTags;
	}

	/** 取得第一個指定屬性為指定值的子標籤，找不到時回傳null */
	public Tag getSubTagsByAttrib(String sAttribute, String sValue)
	{
		Vector vSubTags = getSubTags();
		for (int i = 0; i < vSubTags.size(); i++)
		{
			Tag tSub = (Tag) vSubTags.elementAt(i);
			// A child lacking the attribute gives null here and simply fails the match; sValue
			// itself must not be null.
			if (sValue.equals(tSub.getAttribValue(sAttribute)))
				return tSub;
		}
		return null;
	}

	/** 取得屬性值，無此屬性時回傳null */
	public String getAttribValue(String sAttribute)
	{
		return element.hasAttribute(sAttribute) ? element.getAttribute(sAttribute) : null;
	}

	/** 設定屬性值 */
	public void addAttribElement(String sAttribute, String sValue)
	{
		element.setAttribute(sAttribute, sValue);
	}
}
