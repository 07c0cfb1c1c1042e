/*
 * Holds the settings and working buffers for an envelope operation. A header object inside
 * EnvelopeSettings holds compression, counts and party info, while tuning options such as salt
 * length, iteration count and key encoding are kept in fields. config gives string get and set
 * access to both by name and passes any other name to the superclass. resetState clears the
 * buffers, counters and settings but not the tuning options, so those survive reset(). Messages
 * arriving at accept go to the listener when one was given.
 */
package DorneRex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class CmsEnvelope extends EmptyBytes {
    private EnvelopeSettings settings = new EnvelopeSettings();
    private TextBuffer headerBuffer = new TextBuffer();
    private TextBuffer bodyBuffer = new TextBuffer();
    private TextBuffer keyBuffer = new TextBuffer();
    private TextBuffer cekBuffer = new TextBuffer();
    private BinaryBuffer dataBuffer = new BinaryBuffer();
    private TextBuffer rawHeaderBuffer = new TextBuffer();
    private boolean initialized;
    private EnvelopeStream currentStream = null;
    private Vector pendingItems = new Vector();
    private int processedCount;
    private int operationCount;
    private boolean processing = false;
    private boolean closed = false;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Stays null unless the constructor's first argument is a MessageSink, and in that case accept
     * drops every message.
     */
    protected MessageSink listener = null;
    
    private boolean closeInputAfter;
    private boolean closeOutputAfter;
    private int keyEncoding;
    private int serializationMethod;
    private int saltLength;
    private int iterationCount;
    private boolean strictValidation;
    private boolean pendingFlag;
    
    public CmsEnvelope(Object messageSink, Object notifyTarget) {
        super(notifyTarget);
        if (messageSink instanceof MessageSink) {
            this.listener = (MessageSink) messageSink;
        }
        // resetState runs before the defaults below are assigned, and it never touches those
        // fields, so a later reset() leaves whatever config has set.
        this.resetState();
        this.closeInputAfter = true;
        this.closeOutputAfter = true;
        this.serializationMethod = 0;
        this.keyEncoding = 0;
        this.saltLength = 16;
        this.iterationCount = 1000;
        this.strictValidation = false;
        this.pendingFlag = false;
    }
    
    public void setHeaderValue(String hv) {
        settings.header.setValue(hv);
    }
    
    /**
     * Maps the header's compression name back to a code: an empty name gives 0, DEF gives 1, and
     * any other name throws error 102.
     */
    public int getCompressionAlgorithm() {
        return this.compressionValue(settings.header.getCompression());
    }
    
    /**
     * Only codes 0 and 1 are accepted; 0 stores an empty name, which means no compression, and for
     * example 2 throws error 102 before the header is changed.
     */
    public void setCompressionAlgorithm(int ca) {
        String algName = this.compressionName(ca);
        settings.header.setCompression(algName);
    }
    
    /**
     * Stores the count in both this field and the header, so the two stay the same until the next
     * reset.
     */
    public void setOperationCount(int ou) {
        this.operationCount = ou;
        settings.header.setOperationCount(ou);
    }
    
    public void setCount(int cnt) {
        this.processedCount = cnt;
        settings.header.setCount(cnt);
    }
    
    public void setDataHeader(String data) {
        rawHeaderBuffer.set(data);
    }
    
    public void setData(byte[] data) {
        dataBuffer.set(data);
    }
    
    /**
     * Clears the buffers, pending items, flags and counters, and resets settings, but keeps the
     * config options such as PBES2Count and StrictValidation.
     */
    public void reset() {
        resetState();
    }
    
    @Override
    protected String config(ConfigParameter parameterInfo) throws ComponentException {
        if (parameterInfo.is("SerializationMethod")) {
            if (parameterInfo.isGet()) {
                return "" + serializationMethod;
            }
            serializationMethod = parameterInfo.intValue();
        }
        else if (parameterInfo.is("PBES2Count")) {
            if (parameterInfo.isGet()) {
                return "" + iterationCount;
            }
            iterationCount = parameterInfo.intValue();
        }
        else if (parameterInfo.is("PBES2SaltLength")) {
            if (parameterInfo.isGet()) {
                return "" + saltLength;
            }
            saltLength = parameterInfo.intValue();
        }
        else if (parameterInfo.is("CloseInputStreamAfterProcess")) {
            if (parameterInfo.isGet()) {
                return "" + closeInputAfter;
            }
            closeInputAfter = parameterInfo.booleanValue();
        }
        else if (parameterInfo.is("CloseOutputStreamAfterProcess")) {
            if (parameterInfo.isGet()) {
                return "" + closeOutputAfter;
            }
            closeOutputAfter = parameterInfo.booleanValue();
        }
        else if (parameterInfo.is("CompressionAlgorithm")) {
            if (parameterInfo.isGet()) {
                return "" + this.getCompressionAlgorithm();
            }
            // A set goes through setCompressionAlgorithm, so an unsupported code throws and leaves
            // the header as it was.
            this.setCompressionAlgorithm(parameterInfo.intValue());
        }
        else if (parameterInfo.is("PartyUInfo")) {
            if (parameterInfo.isGet()) {
                return settings.header.getPartyUInfo();
            }
            settings.header.setPartyUInfo(parameterInfo.stringValue());
        }
        else if (parameterInfo.is("PartyVInfo")) {
            if (parameterInfo.isGet()) {
                return settings.header.getPartyVInfo();
            }
            settings.header.setPartyVInfo(parameterInfo.stringValue());
        }
        else if (parameterInfo.is("StrictValidation")) {
            if (parameterInfo.isGet()) {
                return "" + strictValidation;
            }
            strictValidation = parameterInfo.booleanValue();
        }
        else {
            // KeyEncoding is handled after this block. RawHeader can only be read, so a set of
            // RawHeader, like any unknown name, is passed to the superclass.
            if (!parameterInfo.is("KeyEncoding")) {
                if (parameterInfo.is("RawHeader") && parameterInfo.isGet()) {
                    return "" + settings.header.toString();
                }
                return super.config(parameterInfo);
            }
            if (parameterInfo.isGet()) {
                return "" + keyEncoding;
            }
            keyEncoding = parameterInfo.intValue();
        }
        // Reached only after a successful set of one of the names handled here.
        return "";
    }
    
    /**
     * settings.reset() comes first, so both the header's counts and the mirrored fields below end
     * at zero.
     */
    private void resetState() throws ComponentException {
        settings.reset();
        headerBuffer.clear();
        bodyBuffer.clear();
        keyBuffer.clear();
        cekBuffer.clear();
        dataBuffer.clear();
        rawHeaderBuffer.clear();
        
        pendingItems.clear();
        initialized = false;
        processing = false;
        closed = false;
        currentStream = null;
        operationCount = 0;
        processedCount = 0;
    }
    
    private String compressionName(int ca) {
        if (ca == 0) {
            return "";
        }
        else if (ca == 1) {
            return "DEF";
        }
        else {
            throw new ComponentException(102, "Unsupported compression algorithm.");
        }
    }
    
    private int compressionValue(String value) {
        // The name is wrapped in a TextBuffer so that its length and match checks can be used; a
        // name of DEF gives 1.
        TextBuffer temp = new TextBuffer();
        temp.set(value);
        if (temp.length() <= 0) {
            return 0;
        }
        else if (temp.matches("DEF")) {
            return 1;
        }
        else {
            throw new ComponentException(102, "Unsupported compression algorithm.");
        }
    }
    
    @Override
    public void accept(int severity, String message) {
        if (listener != null) {
            listener.accept(severity, message);
        }
    }
}
