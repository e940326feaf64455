package unnamed;

public final class Inflater {

    public byte[] buffer;
    public int bufferPos;
    public int bufferLen;
    public long totalIn;
    public byte[] outBuffer;
    public int outPos;
    public int outLen;
    public long totalOut;
    public String message;
    InflateState state;
    Adler32Util checksum = new Adler32Util();

    public final int init(int w, boolean nowrap) {
        state = new InflateState();
        return state.inflateInit(this, nowrap ? -w : w); // JZlib takes a raw stream (no zlib header) as negative window bits
    }

    public final int inflate(int f) {
        if (state == null) {
            return -2;
        }
        return InflateState.inflate(this, 0);
    }

    public final int end() {
        if (state == null) {
            return -2;
        }
        state.inflateEnd(this);
        state = null;
        return 0;
    }

}
