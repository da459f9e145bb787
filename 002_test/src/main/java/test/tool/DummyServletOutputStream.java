package test.tool;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;

/**
 * A ServletOutputStream that keeps everything written to it in memory.
 */
public class DummyServletOutputStream extends ServletOutputStream {
    private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public void write(int b) {
        mBuffer.write(b);
    }

    /**
     * Everything written so far.
     */
    public byte[] toByteArray() {
        return mBuffer.toByteArray();
    }
}
