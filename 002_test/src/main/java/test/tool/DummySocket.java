package test.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * A socket without a connection: reads the given request and keeps what is written, also after
 * close.
 */
public class DummySocket extends Socket {
    private InputStream mInput;
    private ByteArrayOutputStream mOutput = new ByteArrayOutputStream();

    public DummySocket(byte[] request) {
        mInput = new ByteArrayInputStream(request);
    }

    public InputStream getInputStream() {
        return mInput;
    }

    public OutputStream getOutputStream() {
        return mOutput;
    }

    public synchronized void close() {
    }

    /**
     * What was written, read as UTF-8.
     */
    public String getResultString() {
        try {
            return mOutput.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return mOutput.toString();
        }
    }
}
