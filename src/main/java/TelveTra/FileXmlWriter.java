package TelveTra;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Sends parsed XML text to an output stream, an output file, a source, or the captured text, and
 * tracks the character count so a byte order mark is skipped only at the start of a document.
 */
class FileXmlWriter extends XmlWriterBase {

    private TextBuffer2 inputFiles = new TextBuffer2();
    private TextBuffer2 inputStrings = new TextBuffer2();
    private TextBuffer2 outputFiles = new TextBuffer2();
    private TextBuffer2 outputTexts = new TextBuffer2();
    private TextBuffer2 capturedTexts = new TextBuffer2();

    private int level;
    private boolean enabled;
    private boolean captureEnabled;
    private boolean streaming;
    private boolean overwrite;
    private long characterCount;
    private XmlListener listener;

    protected InputStream input = null;
    protected OutputStream output = null;
    private OutputStream outputFileStream = null;
    private OutputStream textFileStream = null;

    /**
     * Errors during initialize are swallowed, so construction always succeeds.
     */
    public FileXmlWriter(Object option, Object option2) {
        super(option, option2);
        try {
            initialize();
        }
        catch (ArchiveException ex) {

        }
    }

    /**
     * Reads in 4096-char chunks; each chunk is mirrored through writeOutput and then written, and
     * the final empty call ends the document.
     */
    private void parseStream(InputStream stream) {
        try {
            @SuppressWarnings("resource")
            InputStreamReader reader = new InputStreamReader(stream, getEncoding());
            int length;
            char[] cArray = new char[4096];

            while ((length = reader.read(cArray, 0, cArray.length)) > 0) {
                writeOutput(new String(cArray, 0, length), false);
                writeCharArray(cArray, length, false);
            }
            writeOutput("", true);
            writeCharArray(cArray, 0, true);
        }

        catch (IOException ex) {
            throw new ArchiveException((ex), 305, ArchiveException.messageOf(ex));
        }
    }

    public String getOutputText() {
        return outputTexts.peek();
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void addInputString(String value) {
        inputStrings.push(value);
    }

    public void addOutputText(String value) {
        outputTexts.push(value);
    }

    public void addCapturedText(String value) {
        capturedTexts.push(value);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCaptureEnabled(boolean value) {
        captureEnabled = value;
    }

    public void setStreaming(boolean value) {
        streaming = value;
    }

    public void setOverwrite(boolean value) {
        overwrite = value;
    }

    public void setListener(XmlListener listener) {
        this.listener = listener;
    }

    public void writeChunk(String value, boolean endDocument) {
        writeOutput(value, endDocument);
        writeStringChars(value, getLength(value), endDocument);
    }

    /**
     * Order of preference: an open input stream with bytes available, then a pending source, then
     * the first input file, then the first input string, then buffered output text.
     */
    public void flushPending() {
        if (input != null) {
            int length = -1;
            try {
                // If available() fails, length stays -1 and the stream branch is skipped.
                length = input.available();
            } catch (IOException ex) {

            }

            if (length > 0) {
                parseStream(input);
                return;
            }
        }
        XmlSource source = currentSource();
        if (source != null && source.isPending() && !source.isEnd()) {
            drainSource();
        } else if (inputFiles.size() > 0) {
            parseFile(inputFiles.peek());
        } else if (inputStrings.size() > 0) {
            parseFile(inputStrings.peek());
        } else if (outputTexts.size() > 0) {
            writeStringChars(outputTexts.peek(), getLength(outputTexts.peek()), true);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        setAutoFlush(true);
        setAutoClose(true);
        setAutoEnd(true);
        level = -1;
        enabled = true;
        captureEnabled = false;
        characterCount = 0;
        listener = null;
        current = null;
    }

    private void writeStringChars(String value, int length, boolean endDocument) {
        writeCharArray(value.toCharArray(), length, endDocument);
    }

    private void parseFile(String filepath) throws ArchiveException {
        BufferedReader reader = null;
        try {
            reader = HashtableUtil.openReader(new BufferedInputStream(new FileInputStream(filepath)), getEncoding());
            int length;

            // Each chunk is drained before the next read; the zero-length final call ends the
            // document.
            char[] buffer = new char[10000];
            while ((length = reader.read(buffer, 0, buffer.length)) > 0) {
                writeCharArray(buffer, length, false);
                drainBuffer();
            }
            writeCharArray(buffer, 0, true);
        } catch (IOException ex) {
            throw new ArchiveException((ex), 303, "Could not parse XML file: " + ArchiveException.messageOf(ex));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Silently ignore any error...
                }
            }
        }
    }

    private void drainSource() {
        XmlSource source = currentSource();
        if (source == null) {
            return;
        }
        // result[0] is set by step and ends the loop; each step's text is written without ending
        // the document.
        boolean[] result = new boolean[2];
        result[0] = false;
        while (!result[0]) {
            source.begin("");
            source.step(-1, 1, result);
            String nodeTest = source.getText();
            writeOutput(nodeTest, false);
            writeStringChars(nodeTest, getLength(nodeTest), false);
        }
        source.end(true);
        writeOutput("", true);
        writeStringChars("", 0, true);
    }

    /**
     * Only acts when streaming or when input files exist. The text goes to the file named by the
     * top input file or input string, and to outputTexts when that name is empty.
     */
    private void writeOutput(String test, boolean bool) {
        if (streaming || inputFiles.size() > 0) {
            String path = inputFiles.size() > 0 ? inputFiles.peek() : inputStrings.peek();
            if (getLength(path) > 0) {
                try {
                    if (textFileStream == null) {
                        textFileStream = new FileOutputStream(path);
                    }
                    textFileStream.write(ByteUtil.encode(test));
                    textFileStream.flush();
                    // An end-of-document call closes the file so the next document opens it again,
                    // which overwrites it.
                    if (bool && textFileStream != null) {
                        try {
                            textFileStream.close();
                        } catch (Exception ex3) {
                            // Nothing to do here
                        }
                        textFileStream = null;
                    }
                } catch (Exception ex) {
                    try {
                        textFileStream.close();
                    } catch (Exception ex2) {
                        // Nothing to do here
                    }

                    textFileStream = null;
                    throw new ArchiveException(607, formatMessage("Failed to write XML to file \"{0}\": {1}.", path, ArchiveException.messageOf(ex)));
                }
            } else {
                outputTexts.append(test);
            }
        }
    }

    @Override
    public void onComment(String comment) {
        dispatchEvent(0, currentText(), comment, null, null);
    }

    @Override
    public void onNamespace(String prefix, String uri) {
    }

    @Override
    public void onDeclaration(String name) {
    }

    @Override
    public void onCdata(String data) {

        dispatchEvent(4, currentText(), data, null, null);
    }

    @Override
    public void onPrefix(String prefix, StringBuffer uri) {

    }

    @Override
    public void onStartElement(String name, String id, String value, boolean bool) {

        dispatchEvent(1, currentText(), name, id, value);
    }

    @Override
    public void onEndElement(String name, String id, String value, boolean bool) {

        dispatchEvent(2, currentText(), name, id, value);
    }

    @Override
    public void onProcessing(String data) {

        dispatchEvent(5, currentText(), data, null, null);
    }

    @Override
    public void onEntity(String name) {

        dispatchEvent(3, currentText(), name, null, null);
    }

    @Override
    public void onAttribute(String name, String data) {
        dispatchEvent(6, currentText(), name, data, null);
    }

    @Override
    public void onWhitespace(String data) {
        dispatchEvent(7, currentText(), data, null, null);
    }

    @Override
    public void onEvent(int eventType, String data) {

    }

    protected void dispatchEvent(int eventType, String data, String namespace, String localName, String rawData) {
        processEvent(eventType, data, namespace, localName, rawData);
    }

    protected void processEvent(int eventType, String data, String namespace, String localName, String rawData) {

        writeNode(eventType, data);
    }



    protected void writeCharArray(char[] buffer, int length, boolean endDocument) {
        int start = 0;
        // skip a leading byte order mark
        if (characterCount == 0 && length > 0 && buffer[0] == 0xFEFF) {
            start++;
            length--;
        }
        characterCount += length;
        writeRange(buffer, start, length);
        if (endDocument) {
            endDocument();
        }
    }

    protected void writeNode(int node, String data){
        writeData(data);
    }

    /**
     * Finishes the base writer first, then closes the file, which resets characterCount so the
     * next document can skip its own byte order mark.
     */
    protected void endDocument() {
        super.finish();
        closeFileStream();
        XmlSource source = currentSource();
        if (source != null && source.isReadable() && source.isWritable()) {
            boolean[] result = new boolean[2];
            result[0] = true;
            source.write("");
            source.step(-1, 2, result);
            source.setLocked(false);
        }
        if (listener != null) {
            listener.flush(level);
        }
    }

    protected void closeFileStream() {
        if (outputFileStream != null) {
            try {
                outputFileStream.close();
            } catch (Exception e) {
                
            }
            outputFileStream = null;
        }
        characterCount = 0;
    }

    /**
     * An output stream takes priority; otherwise the value goes to the source and then to the
     * output file or, when there is no file, to the captured text. The listener is called even
     * when writing is disabled.
     */
    protected void writeData(String value) {
        if (enabled) {
            if (output != null) {
                try {
                    output.write(ByteUtil.encode(value));
                    output.flush();
                } catch (Exception ex) {
                    throw new ArchiveException(607, formatText("Failed to write XML to output stream \"{0}\".", ArchiveException.messageOf(ex)));
                }
                if (captureEnabled) {
                    capturedTexts.append(value);
                }
                return;
            } else {
                XmlSource source = currentSource();
                if (source != null && source.isReadable() && source.isWritable()) {
                    boolean[] result = new boolean[2];
                    result[0] = false;
                    source.write(value);
                    source.step(-1, 2, result);
                }
                if (outputFiles.size() > 0) {
                    // The existence check runs only before the file is first opened, so later
                    // chunks of the same document append to it.
                    if (outputFileStream == null && !isOverwrite() && new File(outputFiles.peek()).exists()) {
                        throw new ArchiveException(111, "OutputFile already exists and Overwrite is False.");
                    }
                    try {
                        if (outputFileStream == null) {
                            outputFileStream = new FileOutputStream(outputFiles.peek());
                        }
                        outputFileStream.write(ByteUtil.encode(value));
                        outputFileStream.flush();
                    } catch (Exception ex) {
                        closeFileStream();
                        throw new ArchiveException(607,
                                formatMessage("Failed to write XML to file \"{0}\": {1}.", outputFiles.peek(), ArchiveException.messageOf(ex)));
                    }
                    if (captureEnabled) {
                        capturedTexts.append(value);
                    }
                } else {
                    capturedTexts.append(value);
                }
            }
        }
        if (listener != null) {
            listener.write(level, value);
        }
    }
}
