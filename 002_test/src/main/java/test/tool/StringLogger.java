package test.tool;

import com.hp.soap.log.Logger;
import com.hp.soap.util.FileIO;

/**
 *   Concrete implementation of a Logger to help with testing, no file is used
 *   Useful methods:
 * writeEntry();
 * getLastEntry();
 * contains();
 * getContents();
 * clear();
 */
public class StringLogger extends Logger {
    private StringBuffer mLogBuffer;

    /**
     * Create a logger whose contents are written to a StringBuffer
     */
    public StringLogger(StringBuffer logBuffer) {
        // The caller's buffer is kept, not copied, so entries written here appear in it, and
        // clear() empties it.
        mLogBuffer = logBuffer;
    }
    /**
     * Just reset the StringLogger
     */
    public void clear() {
        mLogBuffer.setLength(0);
    }

    /**
     * Search for the passed substring in the StringBuffer passed in the ctor
     */
    public boolean contains(String searchFor) {
        if (mLogBuffer.toString().indexOf(searchFor) > -1) {
            return true;
        }
        return false;
    }
    /**
     * Returns the contents of StringBuffer of the StringLogger
     */
    public String getContents() {
        return toString();
    }
    /**
     * Return the last entry in the StringBuffer of the StringLogger
     */
    public String getLastEntry() {
        // Returns null, not an empty string, when nothing has been written.
        if (mLogBuffer.length() == 0) {
            return null;
        }
        String str = mLogBuffer.toString();
        // Every entry ends with LINE_SEPARATOR, so the trailing one is cut off before searching
        // for the one before it. Example with "\n": "a\nb\n" searches "a\nb", finds 1, so the
        // entry starts at 2 and "b" is returned.
        int secondLastLineIdx = str.substring(0, str.length()-FileIO.LINE_SEPARATOR.length()).lastIndexOf(FileIO.LINE_SEPARATOR);
        if (secondLastLineIdx > -1) {
            secondLastLineIdx += FileIO.LINE_SEPARATOR.length();
        } else {
            secondLastLineIdx = 0;
        }
        return str.substring(secondLastLineIdx, str.length()-FileIO.LINE_SEPARATOR.length()) ;
    }
    /**
     * Convenience method to return the contents of the StringLogger
     */
    public String toString() {
        return mLogBuffer.toString();
    }
    /**
     * Write a new entry to the Logger; the log file directives are written first if the buffer is empty
     */
    public void writeEntry(String entry) {
        String e = makeLogEntry(entry);
        if (mLogBuffer.length() == 0) {
            // Directives are written only before the first entry, and again after clear().
            mLogBuffer.append(getLogFileDirectives());
        }
        mLogBuffer.append(e + FileIO.LINE_SEPARATOR);
    }
}
