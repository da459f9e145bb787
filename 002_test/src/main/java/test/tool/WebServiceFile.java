package test.tool;

import com.hp.soap.config.SoapConfig;
import com.hp.soap.util.FileIO;

import java.io.File;
import java.io.IOException;

/**
 *    Make a temporary test registry file for WebServices
 * This is to be used in tests that do not have their own WebService handlers.
 */
public class WebServiceFile {
    public static void createTempRegistry(String name, String contents) throws IOException {
        // The directory comes from webServicePath in the current SoapConfig.
        createTempRegistry(SoapConfig.getConfig().getValue("webServicePath"), name, contents);
    }
    /**
     * Replaces the registry file for name in directory with the given contents.
     */
    public static void createTempRegistry(String directory, String name, String contents) throws IOException {
        File toDelete = getFileForURLFragment(directory, name);
        FileIO fio = new FileIO(toDelete.getAbsolutePath());
        // Deleting first means appendEntry writes only the given contents, replacing any existing
        // file.
        fio.delete();
        fio.appendEntry(contents);
    }


    /**
     * Check the configuration file for the location of the Web service directory.
     * Returns a File object with the name of the web service appended with .xml:
     * client-example would map to <webServicePath>/client-example.xml
     */
    public static File getFileForURLFragment(String urlFragment) {
        String directory = SoapConfig.getConfig().getValue("webServicePath");
        // The separator is always '/', and ".xml" is appended, so urlFragment must not already end
        // in ".xml".
        FileIO fio = new FileIO(directory +"/" + urlFragment + ".xml");
        return fio.getFile();
    }

    /**
     * Same mapping as the public overload, but with the given directory in place of the configured
     * one.
     */
    private static File getFileForURLFragment(String directory, String urlFragment) {
        FileIO fio = new FileIO(directory +"/" + urlFragment + ".xml");
        return fio.getFile();
    }
}
