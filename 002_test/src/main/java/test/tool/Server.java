/*
 * Runs a SOAP server on the fixed test port, either as a separate java process or as an in-process
 * SoapServer thread, and is itself a Client aimed at that port. Process mode runs a command line
 * and then polls the file log until the start message appears. Thread mode builds the server from
 * whatever SoapConfig and HandlerMap were set beforehand. stopServer ends whichever mode was
 * started.
 */
package test.tool;

import com.hp.soap.Dispatcher;
import com.hp.soap.SoapServer;
import com.hp.soap.config.HandlerMap;
import com.hp.soap.config.SoapConfig;
import com.hp.soap.log.FileLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A convenience class for running a soap server over TEST_PORT.
 * The server can be run as either a separate process or a thread.
 */
public class Server extends com.hp.soap.client.util.Client {
    /**
     * Used by the client URL, the child command line, the thread's setPort and the awaited start
     * message, so changing it moves them all together.
     */
    private static final int TEST_PORT = 9080;

    private Process mProc = null;
    private SoapServer mServer = null;
    private HandlerMap mMap = null;
    private SoapConfig mSoapConfig = null;

    public Server() throws MalformedURLException {
        // Create a convenient Client for a SoapServer.
        super (new URL("http://localhost:" + getPort()), null);
    }
    // runs the server in a separate process; mServer is not set
    private void executeServer(String classpath, String args) throws IOException {
        String cp = classpath;
        // A null or empty classpath falls back to this JVM's own classpath, so the child process
        // loads the same classes.
        if ((classpath == null) || (classpath.equals(""))) {
            cp = System.getProperty("java.class.path");
        }
        String cmd = "java -classpath " + cp + " " + args;
        mProc = Runtime.getRuntime().exec(cmd);
    }
    /**
     * mServer is set only by startServerThread, so this and setDispatcher work only in thread
     * mode.
     */
    public int getExitStatus() {
        return mServer.getExitStatus();
    }
    public static int getPort() {
        return TEST_PORT;
    }
    public Process getServerProcess() {
        return mProc;
    }
    public SoapServer getServerThread() {
        return mServer;
    }
    public boolean isServerProcRunning() {
        try {
            // exitValue throws IllegalThreadStateException while the process has not ended, and
            // that exception is the running signal.
            mProc.exitValue();
        } catch (IllegalThreadStateException itse) {
            return true ;    // the proc is still running
        }
        return false ;
    }
    public static boolean isSoapServerProcessFinished() throws InterruptedException {
        FileLogger fl = new FileLogger();
        int i;
        // Checks the log at most 100 times, 100 ms apart, which is about 10 seconds; i stays below
        // 100 only if the exit message was seen.
        for (i = 0 ; i < 100; i++) {
            String le = fl.getLastEntry();
            if ((le != null) && (le.indexOf("SOAP server exiting on port") != -1)) {
                break;
            }
            Thread.sleep(100L);
        }
        if (i < 100) {
            return true;
        }
        return false;
    }
    private void pauseTilServerReady() {
        FileLogger fl = new FileLogger();
        String le;
        do {
            le = fl.getLastEntry();
            // Stops waiting once the child process has ended, so a server that dies before its
            // start message does not keep this loop going.
            if (! isServerProcRunning()) {
                break;
            }
        } while ((le == null) ||
                 (! (le.endsWith("SOAP server started on port " + getPort() + ".")))) ;
    }
    public void setDispatcher(Dispatcher dispatcher) {
        mServer.setDispatcher(dispatcher);
    }
    /**
     * Read only by startServerThread, so this and setSoapConfig must be called before starting the
     * thread.
     */
    public void setHandlerMap(HandlerMap map) {
        mMap = map;
    }
    public void setSoapConfig(SoapConfig soapConfig) {
        mSoapConfig = soapConfig;
    }
    public void startServerProc(String cp, String configXMLFile)
        throws IOException {
        if ((configXMLFile == null) || (configXMLFile.equals(""))) {
            configXMLFile = "soapConfiguration.xml" ;
        }
        // With an empty config name the command becomes java -classpath <cp>
        // com.hp.soap.SoapServer soapConfiguration.xml 9080.
        executeServer(cp, "com.hp.soap.SoapServer " + configXMLFile + " " + getPort());
        pauseTilServerReady();         // wait until server is started
    }
    public void startServerThread() {
        if (mSoapConfig != null) {
            mServer = new SoapServer(mSoapConfig);
        } else {
            mServer = new SoapServer();
        }
        if (mMap != null) {
            mServer.setHandlerMap(mMap);
        }
        mServer.setPort(getPort());
        mServer.start();
    }
    public void stopServer() throws InterruptedException {
        if (mProc != null) {
            mProc.destroy();                // Kill the separate server process
        }
        if (mServer != null) {
            mServer.stopServer();                 // Shutdown the server
            // Waits at most 500 ms for the thread to end, then clears mServer so a second
            // stopServer skips this branch.
            mServer.join(500);              // wait until the thread is dead
            mServer = null ;
        }
    }
    public void waitForServerProc() throws InterruptedException {
        mProc.waitFor();
    }
}
