/*
 * Defines an IOException subtype for XML parser errors, with or without a message.
 */
package com.ixvevo.tscd.client.version.tools.parser;

import java.io.IOException;

/**
 * Exception thrown by Xml parser.
 */
public class XmlException extends IOException
{
    public XmlException()
    {
        super();
    }

    public XmlException(String s)
    {
        super(s);
    }
}
