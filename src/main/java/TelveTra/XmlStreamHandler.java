package TelveTra;

/**
 * This class parses Xml character by character and sends the stream data to XmppEngine for processing.
 */
class XmlStreamHandler extends XmlElementHandler
{
    /**
     * Receives the stream text; when null no buffer is kept and element events are ignored.
     */
    private XmppEngine listener = null;
    private StringBuffer buffer = null;
    private int depth = 0;
    
    /**
     * It adds the XML content to the buffer before processing with SAX.
     *
     * @param l The XmppEngine that receives the stream text, may be null
     * @param handler Passed on to the base handler
     */
    public XmlStreamHandler(XmppEngine l, Object handler)
    {
        super(null, handler);
        
        // Parsing is driven by feed, one character at a time.
        setAutoStart(false);   // Prevent auto start.
        
        listener = l;
        if (listener != null)
            buffer = new StringBuffer();
    }
    
    /*
     * Parse the xml string with sax parser
     * @param data The Xmpp xml string
     * @exception Throws an exception if bad Xmpp xml string is sent.
     */
    @Override
    public void feed(String data) throws ArchiveException
    {
        // Null or empty input is ignored.
        if ((data == null) || (data.length() == 0))
            return;
        
        for (int i=0; i < data.length(); i++)
        {
            // Add to buffer
            char c = data.charAt(i);
            
            if (buffer != null)
                buffer.append(c);        
            
            // Each character is passed to the parser and parsed at once, so element events fire
            // while the buffer ends at that character and takeBuffer returns exactly the text of
            // the tag or element.
            super.feed(CryptoUtil.slice(data, i, i + 1));
            
            // Parse on every character.
            parse();
        }
    }
    
    @Override
    public void reset()
    {
        // Clears depth and buffered text so a new stream starts at the top level.
        depth = 0;
        if (buffer != null)
            buffer.setLength(0);        
        super.reset();
    }
    
    /**
     * Returns the text collected so far and empties the buffer for the next element.
     */
    private String takeBuffer()
    {
        String outStr = buffer.toString();
        buffer.setLength(0);
        
        return outStr;
    }

    /**
     * Called when an element is opened.
     * @param namespaceUri
     * @param local_name
     * @param raw_name
     * @param isFromParser
     */
    @Override
    public void startElement(String namespaceUri, String local_name, String raw_name, boolean isFromParser)
    {
        if (listener != null)
        {
            // Manage the depth
            if (depth == 0)
            {
                // The first element must be stream in the streams namespace; the error is reported
                // but the open is still passed on.
                if (!local_name.equalsIgnoreCase("stream") 
                    || !namespaceUri.equalsIgnoreCase("http://etherx.jabber.org/streams"))
                {
                    // Stream response has to be the first tag
                    String description = "XML data is invalid: expected \"stream\" open tag but found \""
                                        + local_name + "\".";
                    reportError((Exception) new ArchiveException(603, description));
                }
                
                // Pass the full text of the opening stream tag
                listener.onStreamOpen(takeBuffer());
            }
            
            // Depth 1 means inside the stream element, so its direct children are whole stanzas.
            depth++;
        }
    }

    /*
     * Called when an element is closed.
     * @param namespace_uri
     * @param local_name
     * @param raw_name
     * @param isFromParser isFromParser
     */
    @Override
    public void endElement(String namespaceUri, String local_name, String raw_name, boolean isFromParser)
    {       
        if (listener != null)
        {
            // Back at depth 0 means the stream element itself is closing.
            depth--;        
            boolean isStreamTag = false;
            
            if (depth == 0)
            {
                isStreamTag = true;
                
                if (!local_name.equalsIgnoreCase("stream") 
                    || !namespaceUri.equalsIgnoreCase("http://etherx.jabber.org/streams"))
                {
                    // Stream close has to be the last tag
                    String description = "XML data is invalid: expected \"stream\" close tag but found \""
                                        + local_name + "\".";
                    reportError((Exception) new ArchiveException(603, description));
                 
                    // In lenient mode a close named stream:stream is accepted, and the earlier
                    // error is cleared by reporting null.
                    if ((lenient) && (local_name.equalsIgnoreCase("stream:stream")))
                    {
                        // Accept stream:stream as the stream ending
                        reportError((Exception) null);
                    }
                }
            }
            
            if (isStreamTag == true)
            {
                listener.onStreamClose(takeBuffer());
            }
            else if (depth == 1)
            {
                listener.onElement(takeBuffer());
            }
        }
    }
}
