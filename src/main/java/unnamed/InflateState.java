package unnamed;

import com.jcraft.jzlib.ZStream;

/**
 * The inflate state of an {@link Inflater}: hands the zlib decoding on to JZlib's ZStream,
 * copying the Inflater's buffers and counters in and out around each call.
 */
final class InflateState {

    private final ZStream stream = new ZStream();

    final int inflateInit(Inflater z, int w) {
        return stream.inflateInit(w);
    }

    static int inflate(Inflater z, int f) {
        ZStream s = z.state.stream;
        s.next_in = z.buffer;
        s.next_in_index = z.bufferPos;
        s.avail_in = z.bufferLen;
        s.next_out = z.outBuffer;
        s.next_out_index = z.outPos;
        s.avail_out = z.outLen;
        int result = s.inflate(f);
        z.bufferPos = s.next_in_index;
        z.bufferLen = s.avail_in;
        z.totalIn = s.total_in;
        z.outPos = s.next_out_index;
        z.outLen = s.avail_out;
        z.totalOut = s.total_out;
        z.message = s.msg;
        return result;
    }

    final int inflateEnd(Inflater z) {
        return stream.inflateEnd();
    }
}
