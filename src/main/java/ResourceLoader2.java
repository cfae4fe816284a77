/*
 * Loads packed resources from numbered bank files on the class path, addressing each by an id
 * whose low 10 bits index an entry and whose higher bits select a bank. Each lookup method calls
 * selectBank first; when the bank changes, the tables are cleared, the bank file is opened, and
 * parseHeader reads a length and a tag byte for each entry and, for multi-part banks, the whole
 * data block. The selected bank and the path buffer are static and shared by all instances, while
 * the tables belong to each instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader2
{
    /**
     * -1 means nothing is loaded; 0 is set while a header is being parsed.
     */
    protected static int currentBank = -1;
    protected boolean multiPart;
    protected boolean inMemory;
    protected int[] lengths;
    protected byte[] data;
    protected byte[] tags;
    private static StringBuffer pathBuffer = new StringBuffer(8);
    
    public Image loadImage(int resourceId, byte[] buffer)
    {
        selectBank(resourceId);
        int index = resourceId & 0x3ff;

		// When the bank is not in memory, getBlock returns a fresh copy read from the part file
		// and getOffset returns 0.
		byte[] block = getBlock(index);
        int offset = getOffset(index);

        // the key is applied before decoding and applied again to restore the block
        ResourceLoader.patchData(block, offset, buffer);
        Image image = ResourceLoader.createImage(block, offset, lengths[index]);
        ResourceLoader.patchData(block, offset, buffer);

        return image;
    }

	
    public byte[] readBytes(int resourceId)
    {
        selectBank(resourceId);
        int index = resourceId & 0x3ff;
        // Memory is freed before the copy is allocated at exactly the entry's length.
        ResourceLoader.freeMemory();

        byte[] bytes = new byte[lengths[index]];
        if(inMemory)
        {
            System.arraycopy(data, getOffset(index), bytes, 0, bytes.length);
        }
        else
        {
            readChunk(index, bytes);
        }

        return bytes;
    }

	
    /**
     * Reads one entry's part file from its start; a read failure is rethrown unchecked with the
     * original message, and the stream is closed in every case.
     */
    protected void readChunk(int index, byte[] bytes)
    {
        String path = resourcePath(currentBank, index);
        DataInputStream stream = openResource(path);
        
        try
        {
            stream.readFully(bytes, 0, bytes.length);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch(Exception e) {}
        }
    }

	
    public DataInputStream openStream(int resourceId)
    {
        selectBank(resourceId);
        int index = resourceId & 0x3ff;
        return ResourceLoader.openStream(getBlock(index), getOffset(index), lengths[index]);
    }

	
    /**
     * An in-memory offset is the sum of all earlier lengths, e.g. lengths {10, 20, 5} give entry 2
     * the offset 30.
     */
    public int getOffset(int resourceId)
    {
        selectBank(resourceId);
        int index = resourceId & 0x3ff;
        return inMemory ? getOffsetInMemory(index) : 0;
    }

	
    private int getOffsetInMemory(int index)
    {
        int offset = 0;
        while(--index >= 0)
        {
            offset += lengths[index];
        }
        return offset;
    }

	
    public byte getTag(int resourceId)
    {
        selectBank(resourceId);
        return tags[resourceId & 0x3ff];
    }

	
    public byte[] getBlock(int resourceId)
    {
        selectBank(resourceId);
        return inMemory ? data : readBytes(resourceId);
    }

	
    public void selectBank(int resourceId)
    {
		// bits above the lower 10 select the bank, 0 means the current one
        int bankIndex = resourceId >> 10;
        // The same bank is not reloaded; any other bank resets the tables first, and a negative
        // bank only clears them.
        if(bankIndex == 0 || bankIndex == currentBank)
        {
            
            return;
        }

        reset();
        if(bankIndex > 0)
        {
            try
            {
                DataInputStream stream = null;

                ResourceLoader.freeMemory();
			
                stream = openBank(bankIndex);
			
                if(stream != null)
                {
                    parseHeader(stream);
                    stream.close();
                }
                stream = null;
			
                ResourceLoader.freeMemory();
                ResourceLoader.freeMemory();
            }
            catch(Exception e) {}

            currentBank = bankIndex;
        }
    }

    void onReset() {}

    public boolean parseHeader(DataInputStream stream)
    {
        reset();
        currentBank = 0;
        try
        {
            // the low bit of the first byte selects 2- or 4-byte length entries
            int lengthsSize = (stream.read() & 1) + 1;
            // Shifting turns 1 or 2 into 2 or 4 bytes per length.
            lengthsSize <<= 1;

           
            // readChar reads an unsigned 16-bit count, so a bank holds at most 65535 entries.
            int count = stream.readChar();
            byte[] rawLengths = new byte[lengthsSize * count];
            stream.readFully(rawLengths);

            lengths = new int[count];
            int totalLength = 0;
            for(int i = 0, offset = 0; i < count; i++)
            {
                for(int shift = lengthsSize - 1; shift >= 0; shift--,offset++)
                {
                    // Bytes combine most significant first, e.g. the 2-byte entry 0x01 0x2C gives
                    // 300.
                    lengths[i] |= (((int)rawLengths[offset]) & 0xff) << (shift << 3);
                }
                totalLength += lengths[i];
            }

            
            tags = new byte[count];
            stream.readFully(tags);

            if(multiPart)
            {
                data = new byte[stream.readInt()];
                stream.readFully(data);
            }
        }
        catch(Exception e)
        {
            // Any read failure leaves the loader empty and returns false.
            reset();
            return false;
        }

        return true;
    }

    public void reset()
    {
        lengths = null;
        tags = null;
        data = null;
        currentBank = -1;
        onReset();
        ResourceLoader.freeMemory();
    }

    public DataInputStream openResource(String path)
    {
        InputStream stream = this.getClass().getResourceAsStream(path);
        if(stream != null)
        {
            return new DataInputStream(stream);
        }
        else
            return null;
    }

	
    public DataInputStream openBank(int bankId)
    {
        // Both flags are set before parseHeader runs, because it reads the 4-byte data length and
        // the data block only when multiPart is true.
        inMemory = true;
        multiPart = true;
		
        String path = resourcePath(bankId, -1);
        return openResource(path);
    }


	
    protected String resourcePath(int bankId, int index)
    {
        return buildResourcePath(bankId, index, null);
    }

	
    /**
     * Builds '/RP', the bank number, then 'part' and the index unless the index is -1, then '.'
     * and the suffix or 'rp'; the shared buffer is rewritten on every call.
     */
    protected String buildResourcePath(int bankId, int in, String suffix)
    {
        pathBuffer.setLength(0);

        pathBuffer.append('/');
        pathBuffer.append("RP");
        BaseCanvas.appendNumber(pathBuffer, bankId);
        if(in != -1)
        {
            pathBuffer.append("part");
            BaseCanvas.appendNumber(pathBuffer, in);
        }
        pathBuffer.append('.');
        pathBuffer.append(suffix == null ? "rp" : suffix);
		
        return pathBuffer.toString();
    }

}
