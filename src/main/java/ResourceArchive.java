/*
 * Serves numbered data blocks from paged bundles stored as class-path resources. A reference packs
 * a bundle number above bit 10 and an entry index in the low 10 bits. Each accessor first calls
 * selectPage, which loads the bundle's header (entry sizes, one flag byte each and, when loaded
 * this way, the whole data block) only when the bundle number changes. Entries are then read as
 * byte arrays, streams or images, either as slices of the in-memory block or from separate part
 * files.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceArchive {
    /**
     * Static, so every instance shares the record of which bundle is loaded; -1 means none.
     */
    protected static int currentPage = -1;
    protected byte[] flags;
    protected int[] pageSizes;
    protected byte[] data;
    protected boolean inMemory;
    protected boolean hasExtra;
    private static StringBuffer nameBuffer = new StringBuffer(8);

    /**
     * Passing the bare index to getPageData and getPageOffset gives bundle number 0, which
     * selectPage skips, so they keep the bundle chosen here.
     */
    public Image getImage(int pageRef, byte[] workBuffer) {
        this.selectPage(pageRef);
        int memIndex = pageRef & 1023;
        byte[] pageData = this.getPageData(memIndex);
        int pageOffset = this.getPageOffset(memIndex);
        int dataLength = pageSizes[memIndex];
        // patchData is called on the same range both before and after createImage.
        ResourceLoader.patchData(pageData, pageOffset, workBuffer);
        Image image = ResourceLoader.createImage(pageData, pageOffset, dataLength);
        ResourceLoader.patchData(pageData, pageOffset, workBuffer);
        return image;
    }

    public byte[] readPage(int pageRef) {
        this.selectPage(pageRef);
        int memIndex = pageRef & 1023;
        byte[] result;
        // Frees memory first because the entry gets a fresh array of its full size.
        ResourceLoader.freeMemory();
        result = new byte[pageSizes[memIndex]];
        if (inMemory) {
            System.arraycopy(data, getPageOffset(memIndex), result, 0, result.length);
        } else {
            readPageInto(memIndex, result);
        }
        return result;
    }

    /**
     * Reads from a part file of the bundle in currentPage, so a bundle must already be selected.
     */
    protected void readPageInto(int pageIdx, byte[] buffer) {
        DataInputStream stream = this.openResource(
                this.getResourcePath(currentPage, pageIdx));
        try {
            // readFully fills the whole buffer, so the entry size from the header must match the
            // part file's length.
            stream.readFully(buffer, 0, buffer.length);
        }
        catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception e2) {
            }
        }
    }

    public DataInputStream openPage(int pageRef) {
        this.selectPage(pageRef);
        int memIndex = pageRef & 1023;
        byte[] pageData = this.getPageData(memIndex);
        int pageOffset = this.getPageOffset(memIndex);
        int dataLength = pageSizes[memIndex];
        return ResourceLoader.openStream(pageData, pageOffset, dataLength);
    }

    public int getPageOffset(int pageRef) {
        this.selectPage(pageRef);
        int memIndex = pageRef & 1023;
        // Offsets are the running sum of the earlier entry sizes; with sizes 100, 50, 30, index 2
        // starts at 150. Without an in-memory block each entry is its own file and starts at 0.
        int resource = 0;
        if (inMemory) {
            while (--memIndex >= 0) {
                resource += pageSizes[memIndex];
            }
        }
        return resource;
    }

    public byte getFlag(int pageRef) {
        this.selectPage(pageRef);
        int pageIdx = pageRef & 1023;
        return this.flags[pageIdx];
    }

    public byte[] getPageData(int pageRef) {
        this.selectPage(pageRef);
        byte[] pageData = null;
        if (inMemory) {
            pageData = data;
        } else {
            pageData = readPage(pageRef);
        }
        return pageData;
    }

    public void selectPage(int pageRef) {
        int pageNum = pageRef >> 10;
        // Bundle 0 means "keep the current one", which lets internal calls pass bare indexes.
        if ((pageNum == 0) || (pageNum == currentPage))
            return;
        reset();
        if (pageNum > 0) {
            try {
                ResourceLoader.freeMemory();
                DataInputStream extStream = this.loadExtended(pageNum);
                if (extStream != null) {
                    this.readHeader(extStream);
                    extStream.close();
                    extStream = null;
                }
                ResourceLoader.freeMemory();
                ResourceLoader.freeMemory();
            }
            catch (Exception e) {
            }
            // Set even when loading failed, since the exception above is swallowed.
            currentPage = pageNum;
        }
    }

    /* Hook called by reset(); does nothing here */
    void onReset() {
    }

    public boolean readHeader(DataInputStream resource) {
        reset();
        currentPage = 0;
        try {
            // Addition binds before the shift, so the low bit picks 2-byte (bit 0) or 4-byte (bit
            // 1) sizes.
            int dataSizeBytes = 1 + (resource.read() & 1) << 1;
            // readChar yields an unsigned 16-bit entry count.
            int pageCount = resource.readChar();
            byte[] rawSizes = new byte[pageCount * dataSizeBytes];
            resource.readFully(rawSizes);
            pageSizes = new int[pageCount];
            int rawSizePtr = 0;
            int totalSize = 0;
            for (int i = 0; i < pageCount; i++) {
                int k = dataSizeBytes - 1;
                while (k >= 0) {
                    // Sizes are big-endian: the 2-byte pair 0x01, 0x2C gives (1 << 8) | 44 = 300.
                    pageSizes[i] |= (255 & rawSizes[rawSizePtr++]) << (k << 3);
                    k--;
                }
                totalSize += pageSizes[i];
            }
            flags = new byte[pageCount];
            resource.readFully(flags);
            // Only then is the block read; loadExtended sets hasExtra before calling here.
            if (hasExtra) {
                data = new byte[resource.readInt()];
                resource.readFully(data);
            }
            return true;
        }
        catch (Exception e) {
            reset();
            return false;
        }
    }

    public void reset() {
        pageSizes = null;
        flags = null;
        data = null;
        currentPage = -1;
        // onReset runs after the fields are cleared, so an override sees no header.
        this.onReset();
        ResourceLoader.freeMemory();
    }

    public DataInputStream openResource(String path) {
        InputStream rawStream = getClass().getResourceAsStream(path);
        if (rawStream != null) {
            return new DataInputStream(rawStream);
        }
        return null;
    }

    public DataInputStream loadExtended(int pageNum) {
        // These flags make the loaded bundle keep its whole data block in memory.
        inMemory = true;
        hasExtra = true;
        String path = this.getResourcePath(pageNum, -1);
        return this.openResource(path);
    }

    protected String getResourcePath(int pageNum, int subPageIdx) {
        return this.buildPath(pageNum, subPageIdx, null);
    }

    protected String buildPath(int pageNum, int subPageIdx, String ext) {
        // The buffer is static and reused; toString returns a separate string, so later calls do
        // not change earlier results.
        nameBuffer.setLength(0);
        nameBuffer.append('/');
        nameBuffer.append("RP");
        BaseCanvas.appendNumber(nameBuffer, pageNum);
        // -1 means the bundle file itself, giving /RP<page>.rp; otherwise /RP<page>part<sub>.rp.
        if (subPageIdx != -1) {
            nameBuffer.append("part");
            BaseCanvas.appendNumber(nameBuffer, subPageIdx);
        }
        nameBuffer.append('.');
        if (ext == null) {
            ext = "rp";
        }
        nameBuffer.append(ext);
        return nameBuffer.toString();
    }
}
