/*
 * Connects a listening DataHandler, which accepts peer sessions, and an outbound ConnectionHandler
 * to a SessionHandler and an optional logger. Callbacks from either handler arrive as methods
 * here. Inbound ones resolve the peer through a session id or object, outbound ones read the
 * connection's remote host and port, and each is forwarded to the logger when one is set. Raw
 * bytes from both sides go through handleLogBytes, which reassembles complete log messages per
 * peer in the pending table and passes them to SessionHandler.onLogMessage. setActive must run
 * before any bytes arrive, because it creates that table.
 */
package TelveTra;

import java.util.Hashtable;

class SessionControl
{
    private SessionHandler sessionHandler;
    private DataHandler dataHandler;
    private ConnectionHandler connectionHandler;
    private boolean active;
    private Hashtable pending;
    private Logger logger;
    
    public SessionControl(final SessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
        // The DataHandler is given this object, so its callbacks come back here.
        this.dataHandler = new DataHandler(this);
        this.connectionHandler = new ConnectionHandler();
    }
    
    public void setDebug(final boolean b) {
        this.connectionHandler.setDebug(b);
        this.dataHandler.setDebug(b);
    }
    
    public void setTrace(final boolean b) {
        this.dataHandler.setTrace(b);
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    public void setActive(final boolean b) {
        // Activating twice throws; deactivating while inactive still stops listening and
        // disconnects.
        if (this.isActive() && b) {
            throw new ArchiveException(104, "Control is already Active.");
        }
        if (b) {
            this.dataHandler.setLocalHost(this.sessionHandler.getLocalHost());
            ((ComponentBase)this.dataHandler).setLocalPort(this.sessionHandler.getLocalPort());
            this.dataHandler.setListening(true);
            // A local port of 0 lets the listener choose one; the chosen port, and the host when
            // it is empty, are read back into the SessionHandler after listening starts.
            if (this.sessionHandler.getLocalPort() == 0) {
                this.sessionHandler.setLocalPort(this.dataHandler.getLocalPort());
            }
            if (CryptoUtil.isEmpty(this.sessionHandler.getLocalHost())) {
                this.sessionHandler.setLocalHost(this.dataHandler.getLocalHost());
            }
        }
        else {
            this.dataHandler.setListening(false);
            this.deactivate(false);
        }
        this.active = b;
        // Recreated on every call, so bytes still waiting for a terminator are discarded on
        // activation and deactivation alike.
        this.pending = new Hashtable();
    }
    
    public String openConnection(final OptionKey optionKey) throws ArchiveException {
        // UseIPv6 is applied to both handlers; a query, and every other option, goes only to the
        // ConnectionHandler, whose answer is returned.
        if (optionKey.matches("UseIPv6")) {
            if (optionKey.isQuery()) {
                return this.connectionHandler.config(optionKey);
            }
            this.dataHandler.config(optionKey);
            return this.connectionHandler.config(optionKey);
        }
        else {
            final String result = this.connectionHandler.config(optionKey);
            return result;
        }
    }
    
    public void setTimeout(final int n) {
        this.connectionHandler.setIdleTimeout(n);
    }
    
    private void deactivate(final boolean b) {
        // Disconnect runs with a 60-second timeout, then the SessionHandler's configured timeout
        // is restored.
        this.connectionHandler.setTimeout(60);
        this.connectionHandler.disconnect(b);
        this.connectionHandler.setTimeout(this.sessionHandler.getTimeout());
    }
    
    // Buffers incoming bytes per peer and splits them into messages that are either
    // length-prefixed ("<length> <text>") or ended by CR, LF or NUL.
    private void handleLogBytes(final byte[] array, final String address, final int n) {
        // Buffers are kept per address and port, so two connections from one host never mix
        // partial data.
        final String key = address + ":" + n;
        ByteStack stack;
        if (!this.pending.containsKey(key)) {
            final ByteStack byteStack = new ByteStack();
            stack = byteStack;
            HashtableUtil.put(this.pending, key, byteStack);
        }
        else {
            stack = (ByteStack)HashtableUtil.get(this.pending, key);
        }
        stack.append(array);
        final byte[] data = stack.getBuffer();
        final int size = stack.getLength();
        int i = 0;
        while (i < size) {
            // A digit 1 to 9 starts a length prefix; text starting with 0 or any other byte is
            // treated as a terminated line.
            if (data[i] >= 49 && data[i] <= 57) {
                int msgLength = 0;
                final int start = i;
                int j;
                for (j = i; j < size; ++j) {
                    if (data[j] >= 48 && data[j] <= 57) {
                        final int digit = data[j] - 48;
                        // Checks before multiplying that msgLength * 10 + digit stays within int
                        // range; on overflow the whole buffer is dropped.
                        if (msgLength > (Integer.MAX_VALUE - digit) / 10) {
                            this.logCode(-1, "Received invalid log message '" + CryptoUtil.toPrintable(data, 0, size) + "', ignore it.");
                            stack.clear();
                            return;
                        }
                        msgLength = msgLength * 10 + digit;
                    }
                    else {
                        // The prefix must end in one space; any other byte marks the buffer
                        // invalid, and it is discarded.
                        if (data[j] == 32) {
                            ++j;
                            break;
                        }
                        this.logCode(-1, "Received invalid log message '" + CryptoUtil.toPrintable(data, 0, size) + "', ignore it.");
                        stack.clear();
                        return;
                    }
                }
                // Waits for more data if the prefix has no space yet or the body is short. For
                // example, with '12 abc' (6 bytes), j is 3 and 3 < 12, so the consumed bytes are
                // trimmed and the rest is kept.
                if (j >= size || size - j < msgLength) {
                    if (i > 0) {
                        stack.remove(0, i);
                    }
                    return;
                }
                // For '5 hello', msgLength is 5 and j is 2, so the text at 2..6 is delivered and i
                // moves to 7.
                this.sessionHandler.onLogMessage(CryptoUtil.toText(data, j, msgLength), address, n);
                i = j + msgLength;
            }
            else {
                int end;
                for (end = i; end < size && data[end] != 10 && data[end] != 13 && data[end] != 0; ++end) {}
                // An unterminated tail waits in the buffer; an empty line is skipped. A CR directly
                // followed by LF is consumed as one terminator.
                if (end < size) {
                    if (end - i > 0) {
                        this.sessionHandler.onLogMessage(CryptoUtil.toText(data, i, end - i), address, n);
                    }
                    if (data[end] == 13 && end + 1 < size && data[end + 1] == 10) {
                        ++end;
                    }
                    // For the bytes abc CR LF def, abc is delivered, end moves from 3 to 4, i
                    // becomes 5, and def stays buffered until a terminator arrives.
                    i = end + 1;
                }
                else {
                    if (i > 0) {
                        stack.remove(0, i);
                    }
                    return;
                }
            }
        }
        // Consumed bytes are removed so the buffer starts at the next unparsed message.
        if (i > 0) {
            stack.remove(0, i);
        }
    }
    
    public void routeInfo(final String s, final int n, final String s2) {
        // Events whose session id resolves to null are dropped.
        final PeerSession session = this.dataHandler.getSession(s);
        if (session != null) {
            // Inbound info is routed to logLevel and inbound warnings to logTrace, matching the
            // outbound logMessage and logWarning.
            this.routeLevel(session.getRemoteHost(), session.getRemotePort(), n, s2);
        }
    }
    
    public void ignoreFlags(final String s, final int n, final boolean[] array) {
    }
    
    public void handleData(final String s, final byte[] array, final boolean b) {
        final PeerSession session = this.dataHandler.getSession(s);
        this.handleLogBytes(array, session.getRemoteAddress(), session.getRemotePort());
    }
    
    public void routeWarn(final String s, final int n, final String s2) {
        final PeerSession session = this.dataHandler.getSession(s);
        if (session != null) {
            this.routeTrace(session.getRemoteHost(), session.getRemotePort(), n, s2);
        }
    }
    
    public void logConnection(final String s, final int n, final String s2) {
        this.logCode(n, "Connection[" + s + "]: " + s2);
    }
    
    public void onNotice(final String s) {
    }
    
    public void logMessage(final int n, final String s) {
        // Outbound events use the ConnectionHandler's current remote host and port as the source.
        this.routeLevel(this.connectionHandler.getRemoteHost(), this.connectionHandler.getRemotePort(), n, s);
    }
    
    public void logEvent(final String s, final int n, final String s2) {
        this.routeDebug(s, n, s2);
    }
    
    public void handleBytes(final byte[] array, final boolean b) {
        // Outbound bytes are keyed by the ConnectionHandler's remote address and go through the
        // same reassembly as inbound data.
        this.handleLogBytes(array, this.connectionHandler.getRemoteAddress(), this.connectionHandler.getRemotePort());
    }
    
    public void logWarning(final int n, final String s) {
        this.routeTrace(this.connectionHandler.getRemoteHost(), this.connectionHandler.getRemotePort(), n, s);
    }
    
    public void logStatus(final int n, final String s) {
        this.logCode(n, s);
    }
    
    public void reset() {
    }
    
    public void logText(final String s) {
        this.routeText(this.connectionHandler.getRemoteHost(), this.connectionHandler.getRemotePort(), s);
    }
    
    public void onAnnounce(final Object o, final String s, final String s2, final int[] a, final String[] s3, final String[] s4, final String[] s5) {
    }
    
    public void handleResult(final byte[] array, final String s, final String s2, final String s3, final boolean[] flags) {
        this.routeResult(this.connectionHandler.getRemoteAddress(), this.connectionHandler.getRemotePort(), array, s, s2, s3, flags);
    }
    
    public void handleObjectResult(final Object o, final byte[] array, final String s, final String s2, final String s3, final boolean[] flags) {
        // Looks the peer up by object instead of id; unknown objects are dropped.
        final PeerSession session = this.dataHandler.getSessionFor(o);
        if (session != null) {
            this.routeData(session.getRemoteHost(), session.getRemotePort(), array, s, s2, s3, flags);
        }
    }
    
    public void logObject(final Object o, final String s) {
        final PeerSession session = this.dataHandler.getSessionFor(o);
        if (session != null) {
            this.routeText(session.getRemoteHost(), session.getRemotePort(), s);
        }
    }
    
    public void routeLevel(final String s, final int n, final int n2, final String s2) {
        // Each route method does nothing while no logger is set.
        if (this.logger != null) {
            this.logger.logLevel(s, n, n2, s2);
        }
    }
    
    public void routeTrace(final String s, final int n, final int n2, final String s2) {
        if (this.logger != null) {
            this.logger.logTrace(s, n, n2, s2);
        }
    }
    
    public void routeDebug(final String s, final int n, final String s2) {
        if (this.logger != null) {
            this.logger.logDebug(s, n, s2);
        }
    }
    
    public void routeData(final String s, final int n, final byte[] array, final String s2, final String s3, final String s4, final boolean[] array2) {
        if (this.logger != null) {
            this.logger.logData(s, n, array, s2, s3, s4, array2);
        }
    }
    
    public void routeResult(final String s, final int n, final byte[] array, final String s2, final String s3, final String s4, final boolean[] array2) {
        if (this.logger != null) {
            this.logger.logResult(s, n, array, s2, s3, s4, array2);
        }
    }
    
    public void routeText(final String s, final int n, final String s2) {
        if (this.logger != null) {
            this.logger.logText(s, n, s2);
        }
    }
    
    public void logCode(final int i, final String message) {
        if (this.logger != null) {
            this.logger.logCode(i, message);
        }
    }
}
