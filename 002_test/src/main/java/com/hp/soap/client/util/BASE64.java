package com.hp.soap.client.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * This class provides methods to encode/decode data using BASE64 encoding. The characters "+" and "/" are used
 * together with alphanumeric characters "a"-"z", "A"-"Z" and "0"-"9" to produce encoded data. Three bytes of raw
 * data produce 4 characters of encoded data. Unused positions contain padding characters: "=".
 * Line breaks are inserted after every 76 characters. Raw data frequently end without filling three bytes,
 * in which case the encoded data contain less than 4 characters and are completed with the padding characters.
 * The original data can never exceed 8 bits (1 byte).<p>
 *
 * Each group of 3 raw bytes (24 bits) is split into four 6 bit values, each of which is mapped to one
 * character of the alphabet.
 */

public abstract class BASE64
{
  /**
   * A static string literal for this class's name.
   */
  public static final String CLASS = BASE64.class.getName();

  /**
   * Index in this string is the 6-bit value a character stands for. The decoders below map
   * characters back with the same ordering.
   */
  private static final String s_alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; //$NON-NLS-1$

  /**
   * Encodes raw input data and returns the BASE64 encoded string
   *
   * @param s - raw data string to encode
   * @return The BASE64 encoded String
   */
  public static String encode(String s)
  {
    return encode(s, true);
  }

  /**
   * Encodes raw input data and returns the BASE64 encoded string
   *
   * @param s - raw data string to encode
   * @param lineBreak - true indicates a need to insert a line break every 76 characters
   * @return The BASE64 encoded String
   */
  public static String encode(String s, boolean lineBreak)
  {
    // getBytes() uses the platform default charset, so the same text can encode differently on
    // different platforms.
    return encode(s.getBytes(), lineBreak);
  }

  /**
   * Encodes an input byte array and returns the BASE64 encoded string
   *
   * @param bs - the byte array to encode (57 raw bytes per encoded line)
   * @return The BASE64 encoded String
   */
  public static String encode(byte[] bs)
  {
    return encode(bs, true);
  }

  /**
   * Encodes an input byte array and returns the BASE64 encoded string
   *
   * @param bs - the byte array to encode (57 raw bytes per encoded line)
   * @param lineBreak - true indicates a need to insert a line break every 76 characters
   * @return The BASE64 encoded String
   */
  public static String encode(byte[] bs, boolean lineBreak)
  {
    int octet24 = 0; // Local 24 bit buffer
    int count = 0; // Local 3 octets counter as a group (24 bits)
    int lineLength = 0; // Local counter for line break control
    int maxIndex = bs.length - 1;
    StringBuffer sb = new StringBuffer();

    // An empty array yields an empty string, with no padding and no line break.
    if (maxIndex < 0) return sb.toString();
    for (int i = 0; i <= maxIndex; i++)
    {
      // Get clear byte value, force low in case sign bit is 1
      int n = bs[i];
      // Java bytes are signed, so -1 (0xFF) becomes 255 and only the low 8 bits reach the buffer.
      if (n < 0) n = 256 + n;
      // Insert current byte to 24bit buffer
      octet24 |= n;
      // The shift comes after the OR, so after three bytes the 24 bits sit in bits 31..8. Example:
      // "Man" (77, 97, 110) gives 0x4D616E00.
      octet24 <<= 8;
      count++;

      // Clear 24 bit buffer is count reached 3 or end of clear
      // bytes array
      if (count == 3 || i == maxIndex)
      {
        // A short final group is shifted as if zero bytes followed, so its bits still start at bit
        // 31.
        if (count < 3)
        {
          for (int j = count; j < 3; j++)
          {
            octet24 <<= 8;
          }
        }

        // print encoded string
        for (int j = 0; j <= count; j++)
        {
          // This emits count+1 characters: 1 byte gives 2 characters plus "==", and 2 bytes give 3
          // characters plus "=". It reads the top 6 bits each time, so 0x4D616E00 first yields 19,
          // which is 'T'.
          sb.append(s_alphabet.charAt((octet24 & 0xFC000000) >>> 26));
          octet24 <<= 6;
        }
        for (int j = count + 1; j <= 3; j++)
        {
          sb.append('=');
        }
        // Reset indexes
        lineLength += 4;
        octet24 = 0;
        count = 0;
        // Check if line break required
        if (lineLength == 76)
        {
          // 76 characters are 19 groups, or 57 raw bytes. The counter resets even without line
          // breaks. An input of an exact multiple of 57 bytes ends with "\r\n".
          lineLength = 0;
          if (lineBreak) sb.append("\r\n"); //$NON-NLS-1$
        }
      }
    }
    return sb.toString();
  }

  /**
   * Encodes raw data read from an input stream and writes the BASE64 encoded data to an
   * output stream. Lines are splitted every 76 characters. Both streams are closed afterwards.
   *
   * @param inputStream The InputStream from which raw data to encode are read.
   * @param outputStream The OutputStream to which the BASE64 encoded data will be written.
   * @throws IOException if a problem occured while reading or writing data
   */
  public static void encode(InputStream inputStream, OutputStream outputStream) throws IOException
  {
    int octet24 = 0; // Local 24 bit buffer
    int count = 0; // Local 3 octets counter as a group (24 bits)
    int n = 0;
    StringBuilder line = new StringBuilder(76);
    byte[] bytes = new byte[512]; // Read up to 512 bytes at a time
    // The writer uses the platform default charset, and newLine() writes the system line separator
    // rather than "\r\n".
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
    int len;

    try
    {
      do
      {
        // read returns -1 at end of stream, which ends the loop. Groups of three may span two reads,
        // because octet24 and count persist across reads.
        len = inputStream.read(bytes);
        if (len > 0)
        {
          for (int i = 0; i < len; i++)
          {
            // Get clear byte value, force low in case sign bit is 1
            n = bytes[i];
            if (n < 0) n = 256 + n;
            // Insert current byte to 24bit buffer
            octet24 |= n;
            octet24 <<= 8;
            count++;

            if (count == 3)
            {
              // Writes 4 BASE64 encoded data chars to output stream
              for (int j = 0; j <= 3; j++)
              {
                line.append(s_alphabet.charAt((octet24 & 0xFC000000) >>> 26));
                octet24 <<= 6;
              }

              // Clear for next 3 bytes.
              octet24 = 0;
              count = 0;

              // Need to flush the line every 76 characters, then add a line break
              if (line.length() == 76)
              {
                writer.write(line.toString());
                writer.newLine();
                line = new StringBuilder(76);
              }
            }
          }
        }

        // Loop to read next 512 bytes from input stream
        // until the end of the stream
      }
      while (len > 0);

      // Only the bytes left over after the whole stream, one or two, get padding.
      if (count > 0)
      {
        for (int j = count; j < 3; j++)
        {
          octet24 <<= 8;
        }
        for (int j = 0; j <= count; j++)
        {
          line.append(s_alphabet.charAt((octet24 & 0xFC000000) >>> 26));
          octet24 <<= 6;
        }
        for (int j = count + 1; j <= 3; j++)
        {
          line.append('=');
        }
      }
      // The last line, full or partial, is written without a trailing line break. Closing the writer
      // also closes outputStream.
      writer.write(line.toString());
    }
    finally
    {
      inputStream.close();
      writer.close();
    }
  }

  /**
   * Decodes a BASE64 encoded string and returns the decoded data as a byte array
   *
   * @param s - the BASE64 encoded string
   * @return The byte array of decoded data
   */
  public static byte[] decode(String s)
  {
    return decode(s, true);
  }

  /**
   * Decodes a BASE64 encoded string and returns the decoded data as a byte array
   *
   * @param s - the BASE64 encoded string
   * @param lineBreak - true indicates a need to check if line breaks exist every 76 characters
   * @return The byte array of decoded data
   */
  public static byte[] decode(String s, boolean lineBreak)
  {
    int len = s.length();
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(len); // Eventual returned data
    int octet24 = 0; // Local 24 bit buffer
    int count = 0; // Count of chars read
    int h;
    int output = 0; // Number of actual data chars to decode (without padding chars)

    for (int i = 0; i < len; i++)
    {
      // count counts characters in the current line only. It is reset at each '\n' when line
      // breaks are checked.
      char c = s.charAt(i);
      switch (c)
      {
      // '\r' is skipped entirely and never counts toward a quartet or the 76-character limit.
      case '\r':
        break;
      case '\n':
        // Each line break except for the last one should occur after a quartet
        if (lineBreak)
        {
          if (count % 4 != 0) throw new IllegalArgumentException("The encoded string contains a line break inside 4 character group"); //$NON-NLS-1$
          count = 0;
        }
        else
        {
          throw new IllegalArgumentException("The encoded string contains line break"); //$NON-NLS-1$
        }
        break;
      default:
        if (c >= 'A' && c <= 'Z')
        {
          h = c - 'A';
          output++;
        }
        else if (c >= 'a' && c <= 'z')
        {
          h = c - 'a' + 26;
          output++;
        }
        else if (c >= '0' && c <= '9')
        {
          h = c - '0' + 52;
          output++;
        }
        else if (c == '+')
        {
          h = 62;
          output++;
        }
        else if (c == '/')
        {
          h = 63;
          output++;
        }
        else if (c == '=') h = 0;
        else
        {
          throw new IllegalArgumentException("The character is not valid for a BASE64 encoded string: <" + c + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Collect usable char to the 24bits buffer
        octet24 |= h;
        count++;

        // Check if count has reached max limit of 76 chars
        if (lineBreak && count > 76) throw new IllegalArgumentException("Required line break not encountered after 76 characters"); //$NON-NLS-1$

        // Shift current 24 bits buffer for next char. Moving 6 bits at a time
        octet24 <<= 6;

        // Reaching the end of a 4 characters quartet
        if (count % 4 == 0)
        {
          // output is the number of non-padding characters in the quartet, and output-1 bytes are
          // written: 4 give 3 bytes, 3 give 2, 2 give 1. Fewer than 2 are rejected.
          if (output - 1 < 1) throw new IllegalArgumentException("More than two \"=\" padding characters found"); //$NON-NLS-1$
          // Need to convert each group of packed 24 bit data to 3 8bit data
          octet24 <<= 2;
          // Loop dumping data from buffer
          for (int j = 0; j < output - 1; j++)
          {
            h = (octet24 & 0xFF000000) >>> 24;
            octet24 <<= 8;
            outputStream.write(h);
          }

          // Reset buffers, counters for next quartet of chars
          octet24 = 0;
          output = 0;
        }
        break;
      }
    }

    // After loop should be count%4=0 or we have a bad encoding
    if (count % 4 != 0) throw new IllegalArgumentException("The encoded content is not a multiple of 4 characters"); //$NON-NLS-1$

    // Without line-break checking, count is never reset, so the whole string must be a multiple of
    // 4 characters.
    return outputStream.toByteArray();
  }

  /**
   * Decodes a BASE64 encoded data from an input stream and writes to an output stream the decoded data.
   *
   * @param inputStream The InputStream from which BASE64 encoded data to decode are read.
   * @param outputStream The OutputStream to which the decoded data will be written.
   * @throws IOException if a problem occured while reading or writing data
   */
  public static void decode(InputStream inputStream, OutputStream outputStream) throws IOException
  {
    int octet24 = 0; // Local 24 bit buffer
    int h = 0; // Value of the current character
    int output = 0; // Number of actual data chars to decode (without padding chars)

    // This reads with the platform default charset, and readLine drops the line terminators.
    // Neither stream is closed here.
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String line;

    do
    {
      line = reader.readLine();
      if (line == null) break;

      int len = line.length();
      // Each line must hold whole quartets of at most 76 characters. An empty line passes and
      // decodes to nothing.
      if (len > 76 || len % 4 != 0) throw new IllegalArgumentException("The encoded content is not a multiple of 4 characters"); //$NON-NLS-1$

      for (int i = 0; i < len; i++)
      {
        char c = line.charAt(i);
        switch (c)
        {
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'G':
        case 'H':
        case 'I':
        case 'J':
        case 'K':
        case 'L':
        case 'M':
        case 'N':
        case 'O':
        case 'P':
        case 'Q':
        case 'R':
        case 'S':
        case 'T':
        case 'U':
        case 'V':
        case 'W':
        case 'X':
        case 'Y':
        case 'Z':
          h = c - 'A';
          output++;
          break;
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
        case 'g':
        case 'h':
        case 'i':
        case 'j':
        case 'k':
        case 'l':
        case 'm':
        case 'n':
        case 'o':
        case 'p':
        case 'q':
        case 'r':
        case 's':
        case 't':
        case 'u':
        case 'v':
        case 'w':
        case 'x':
        case 'y':
        case 'z':
          h = c - 'a' + 26;
          output++;
          break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          h = c - '0' + 52;
          output++;
          break;
        case '+':
          h = 62;
          output++;
          break;
        case '/':
          h = 63;
          output++;
          break;
        case '=':
          h = 0;
          break;
        default:
          throw new IllegalArgumentException("The character is not valid for a BASE64 encoded string: <" + c + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Collect usable char to the 24bits buffer
        octet24 |= h;

        // Shift current 24 bits buffer for next char. Moving 6 bits at a time
        octet24 <<= 6;

        // Reaching the end of a 4 characters quartet
        if (i > 0 && (i + 1) % 4 == 0)
        {
          // The quartet test uses the index within the line, which works only because each line
          // length is a multiple of 4. After the fourth character the 24 bits sit in bits 29..6.
          // The shift by 2 moves them to 31..8, and each byte is then read from the top.
          if (output - 1 < 1) throw new IllegalArgumentException("More than two \"=\" padding characters found"); //$NON-NLS-1$
          // Need to convert each group of packed 24 bit data to 3 8bit data
          octet24 <<= 2;
          // Loop dumping data from buffer
          for (int j = 0; j < output - 1; j++)
          {
            h = (octet24 & 0xFF000000) >>> 24;
            octet24 <<= 8;
            outputStream.write(h);
          }
          // Reset buffers, counters for next quartet of chars
          octet24 = 0; // Local 24 bit buffer
          output = 0; // Number of actual data chars to decode (without padding chars)
        }
      }
    }
    while (line != null);
  }
}
