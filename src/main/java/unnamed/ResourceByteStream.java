/*
 * Reads a whole resource into memory once, then serves it one byte at a time as an InputStream.
 * The position sits one before the next byte, so close and reset both just set it back to -1 to
 * rewind to the start.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import calrarel.CalraRel;

public final class ResourceByteStream extends InputStream
{
    public byte[] data = null;

    public int position = 0;

    static
    {
        CalraRel.classLoaded("k");
    }

    public ResourceByteStream(String resourcePath)
    {
        InputStream fis = CalraRel.getResourceAsStream(getClass(), resourcePath, "k");
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] req = new byte[16384];
            int j;
            while ((j = fis.read(req)) > 0)
                out.write(req, 0, j);
            data = out.toByteArray();
            // Set to -1 because read increments before indexing, so the first read returns
            // data[0].
            position = -1;
            fis.close();
        }
        catch (Exception e)
        {
            try
            {
                fis.close();
            }
            catch (Exception e2)
            {

            }
        }
    }

    public final void close()
    {
        // Only rewinds; data stays loaded, so later reads start again from the first byte.
        position = -1;
    }

    public final int read()
    {
        try
        {
            position++;
            if (position >= data.length)
            {
                return -1;
            }
            else
            {
                // Masking maps the signed byte to 0..255, so a 0xFF byte is not mistaken for the
                // -1 end marker.
                return 0xFF & data[position];
            }
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public final void reset()
    {
        position = -1;
    }

    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("k");
    }

    public static void staticSuperCleaningRoutine(){

    }
}
