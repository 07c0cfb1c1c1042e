package DorneRex;

/**
 * RFC 9114 Section 7.2.4
 * <p>
 * An HTTP peer (including a client) uses the contents of this SETTINGS frame
 * to configure the state of the HTTP protocol.  This SETTINGS frame is not
 * related to the HTTP/2 SETTINGS frame.
 */
class Http3Settings extends Frame {
    // Protocol Options
    private long maxFieldSectionSize;        // SETTINGS_MAX_FIELD_SECTION_SIZE (0x6)
    private long qpackMaxTableCapacity;      // QPACK_MAX_TABLE_CAPACITY (0x1)
    private long qpackMaxBlockedStreams;     //  SETTINGS_QPACK_BLOCKED_STREAMS (0x07)

    public Http3Settings() {
        // A negative value omits the setting when encoding.
        maxFieldSectionSize = -1; // -1 means unlimited
        qpackMaxTableCapacity = 0;
        // Zero values for the QPACK settings are not encoded, so the default 0 table capacity is
        // never sent.
        qpackMaxBlockedStreams = 10;
        type = 4L; // SETTINGS frame type (0x4)
    }


    public long getMaxFieldSectionSize() {
        return maxFieldSectionSize;
    }

    public long getQpackMaxTableCapacity() {
        return qpackMaxTableCapacity;
    }

    public void setQpackMaxTableCapacity(long maxTableCapacity) {
        qpackMaxTableCapacity = maxTableCapacity;
    }

    public long getQpackMaxBlockedStreams() {
        return qpackMaxBlockedStreams;
    }

    public void setQpackMaxBlockedStreams(long maxBlockedStreams) {
        qpackMaxBlockedStreams = maxBlockedStreams;
    }

    @Override
    protected void encodeSettings() {
        BufferCodec codec = new BufferCodec();

        if (maxFieldSectionSize >= 0) {
            codec.writeVarInt(6L); // SETTINGS_MAX_FIELD_SECTION_SIZE (0x6)
            codec.writeVarInt(maxFieldSectionSize);
        }

        if (qpackMaxTableCapacity > 0) {
            codec.writeVarInt(1L); // QPACK_MAX_TABLE_CAPACITY (0x1)
            codec.writeVarInt(qpackMaxTableCapacity);
        }

        if (qpackMaxBlockedStreams > 0) {
            codec.writeVarInt(7L); // SETTINGS_QPACK_BLOCKED_STREAMS (0x07)
            codec.writeVarInt(qpackMaxBlockedStreams);
        }

        setPayload(codec.toByteArray());
    }

    @Override
    protected void decodeSettings() {
        BufferCodec codec = new BufferCodec(payload);
        // Every identifier/value pair in the payload is read. An unknown identifier is skipped.
        while (codec.remaining() > 0) {
            long param = codec.readVarInt();
            long value = codec.readVarInt();
            if (param == 6) {
                maxFieldSectionSize = value;
            } else if (param == 1) {
                qpackMaxTableCapacity = value;
            } else if (param == 7) {
                qpackMaxBlockedStreams = value;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder settings = new StringBuilder();
        settings.append("[Http3.Settings] Length(" + payload.length + "), ");
        settings.append("MaxFieldSectionSize(" + maxFieldSectionSize + "), ");
        settings.append("QPackMaxTableCapacity(" + qpackMaxTableCapacity + "), ");
        settings.append("QPackMaxBlockedStreams(" + qpackMaxBlockedStreams + ")");
        return settings.toString();
    }
}
