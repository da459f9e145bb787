package org.apache.cocoon.reading;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avalon.excalibur.io.IOUtil;
import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.excalibur.source.impl.FileSource;
import org.xml.sax.SAXException;

/**
 * 
 * Extends the resource reader to support image manipulation with ImageMagick.
 * 
 */
public class ImageMagickReader extends ResourceReader
{
    /** Prefix for the temporary files */
    private static final String TEMP_PREFIX = "notix-imReader";

    /** Suffix for the tmp files */
    private static final String TEMP_SUFFIX = ".bin";

    /** Method resize */
    private static final int METHOD_RESIZE = 0;

    /** Method crop */
    private static final int METHOD_CROP = 1;

    int x, y, h, w;

    /**
     * Disables byte ranges before setting up the headers.
     */
    protected void setupHeaders()
    {
        // The bytes sent are the converted image rather than the resource itself, so ranges taken
        // against the resource would not match them; ranges are turned off before the parent
        // builds the headers.
        if (this.byteRanges)
        {
            this.byteRanges = false;
        }
        super.setupHeaders();
    }

    /**
     * Reads the offsets and sizes, before getKey uses them.
     */
    public void setup(SourceResolver resolver, Map objectModel, String src, Parameters par)
      throws ProcessingException, SAXException, IOException
    {
        super.setup(resolver, objectModel, src, par);

        // A value of -1 marks a dimension or offset that was not given.
        this.x = parameters.getParameterAsInteger("x", -1);
        this.y = parameters.getParameterAsInteger("y", -1);
        this.h = parameters.getParameterAsInteger("h", -1);
        this.w = parameters.getParameterAsInteger("w", -1);
    }

    /**
     * Resizes or crops the image with ImageMagick when a size is given,
     * otherwise reads the resource unchanged.
     */
    public void generate()
      throws IOException, ProcessingException
    {
        boolean resize = false;

        // One positive dimension is enough to convert; otherwise the resource is passed through
        // unchanged.
        if ((this.w > 0) || (this.h > 0))
        {
            resize = true;
        }

        if (resize)
        {
            int method = METHOD_RESIZE;

            // Cropping needs all four values above zero, so an x or y of 0 falls back to a resize.
            if ((this.x > 0) && (this.y > 0) && (this.w > 0) && (this.h > 0))
            {
                method = METHOD_CROP;
            }

            // Temporary file receiving the converted image
            File tmpImg = File.createTempFile(TEMP_PREFIX, TEMP_SUFFIX);

            String fromSize = "";
            String resizeCoords = "";
            String cropCoords = "";

            // Crop is written as: -crop WxH+x+y
            // i.e. convert fileName -crop WxH+x+y fileName
            if (method == METHOD_RESIZE)
            {
                // A missing dimension is left out of both geometries, e.g. w=200, h=-1 gives "200x",
                // letting ImageMagick keep the aspect ratio.
                if (this.w > 0)
                {
                    resizeCoords += this.w;
                }

                resizeCoords += "x";

                if (this.h > 0)
                {
                    resizeCoords += this.h;
                }
                fromSize = resizeCoords;
            }
            else
            {
                // Example: x=10, y=20, w=100, h=50 gives "100x50+10+20".
                cropCoords = this.w + "x" + this.h + "+" + this.x + "+" + this.y;
            }

            /*
             * Order in command makes a difference. Only file sources are supported,
             * since the physical path of the image file on disk is needed.
             */
            inputSource.getURI();
            if (!(inputSource instanceof FileSource))
            {
                tmpImg.delete();
                throw new ProcessingException(inputSource.getURI() + " n'est pas un fichier.");
            }

            // The file's real path on disk is what ImageMagick is given.
            String fileName = ((FileSource) inputSource).getFile().getCanonicalPath();

            List commandArgs = new ArrayList();
            // The "im" prefix is joined directly to "convert", so a directory prefix must end with
            // a separator.
            commandArgs.add(parameters.getParameter("im", "") + "convert");    // Prefix for
                                                                                // the ImageMagick
                                                                                // binaries
            if (fromSize.length() > 0)
            {
                // "-size" comes before the input file so it applies while the image is read.
                commandArgs.add("-size");                                       // Resize going
                commandArgs.add(fromSize);                                      // from
            }
            commandArgs.add(fileName);                                          // Original
                                                                                // image
            if (cropCoords.length() > 0)
            {
                // "-crop" and "-resize" come after the input file so they act on the loaded image.
                commandArgs.add("-crop");                                       // Crop
                commandArgs.add(cropCoords);                                    // coordinates
            }
            if (method == METHOD_RESIZE)
            {
                commandArgs.add("-resize");                                     // Resize
                commandArgs.add(resizeCoords);
            }
            commandArgs.add(tmpImg.getAbsolutePath());                          // store this
                                                                                // temporary

            String[] commandArray = (String[]) commandArgs.toArray(new String[commandArgs.size()]);

            // This joined text is only for log output; exec gets the array, so a path with spaces
            // stays one argument.
            StringBuffer commandText = new StringBuffer();
            for (int i = 0; i < commandArray.length; i++)
            {
                if (i > 0)
                {
                    commandText.append(' ');
                }
                commandText.append(commandArray[i]);
            }
            String command = commandText.toString();

            Process process = Runtime.getRuntime().exec(commandArray);

            // Captures errors and warnings from imageMagick
            BufferedReader outputError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String respuesta = null;

            try
            {
                // The error stream is read to the end before waiting, so the process cannot stall
                // on a full pipe.
                while ((respuesta = outputError.readLine()) != null)
                {
                    getLogger().warn(respuesta);
                    System.out.println("[IMReader err] " + respuesta);
                    System.out.println("               " + System.getProperty("user.dir"));
                    System.out.println("               " + command);
                    System.out.println();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }

            try
            {
                // Waiting ensures the temporary file is fully written before it is copied; after a
                // failed conversion it is empty or partial, so nothing is sent.
                if (process.waitFor() != 0)
                {
                    throw new ProcessingException(command + " a échoué.");
                }
            }
            catch (Exception ex)
            {
                tmpImg.delete();
                getLogger().warn(ex.getMessage(), ex);
                throw new ProcessingException(ex);
            }

            FileInputStream istream = new FileInputStream(tmpImg);

            try
            {
                IOUtil.copy(istream, this.out);
                this.out.flush();
                istream.close();
            }
            finally
            {
                if (istream != null)
                {
                    istream.close();
                }
                // Delete the temporary file
                tmpImg.delete();
            }
        }
        else
        {
            // Normal code for resourceReader
            super.generate();
        }
    }

    /**
     * Parameterize the object (Parameterizable)
     */
    public void parameterize(Parameters parameters)
      throws ParameterException
    {
        this.parameters = parameters;
    }

    /**
     * Generate a unique key Parallel images could have the same location, but different parameters If it has extra
     * parameters, it's added to the key, used for caching
     * 
     * @return The generated key
     */
    public Serializable getKey()
    {
        // Offsets and sizes are part of the key, so each size of the same URI is cached apart,
        // e.g. "uri:10:20:100:50:" plus the parent key.
        return new StringBuffer().append(this.inputSource.getURI()).append(':').append(
                this.x).append(':').append(this.y).append(":").append(this.w).append(
                ":").append(this.h).append(":").append(super.getKey()).toString();
    }
}
