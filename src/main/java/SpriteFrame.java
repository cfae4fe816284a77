/*
 * One frame of a sprite sheet: where it draws relative to an origin (srcX, srcY, width, height),
 * where its pixels sit in a shared Image (texX, texY), and a bounding box for hit tests. Transform
 * bit 0x2 mirrors x and bit 0x1 mirrors y; in toRect, bit 0x4 also swaps the axes. ReadFields
 * fills a frame from a ten-short record and loadImages gives all frames one Image. The static
 * helpers mirror pixel arrays of ints or bytes in place.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame extends Drawable {
	/**
	 * Offset from the drawing origin, not a position in the image; texX and texY give the image
	 * position.
	 */
	public short srcX;
    
    public short srcY;
    
    public short width;
    
    public short height;
    
    /**
     * Offset of the bounding box, added to srcX and srcY in toRect.
     */
    public short offsetX;
    
    public short offsetY;
    
    public short boundWidth;
    
    public short boundHeight;
    
    /**
     * Taken from the top bit of the record's ninth short; toRect turns it into shape type 3 when
     * zero and 4 otherwise.
     */
    public byte flip;
    
    short texX;
    
    short texY;
    
    private static int magic = 55524;
    
    Image image;

    // the frame set that holds this frame (SpriteSheet.setTiles)
    SpriteSheet sheet;

    public SpriteSheet getSpriteSheet() {
        return this.sheet;
    }
    
    /**
     * Copies geometry only; texX, texY, image and sheet are not copied.
     */
    void copyTo(SpriteFrame target) {
        target.srcX = this.srcX;
        target.srcY = this.srcY;
        target.width = this.width;
        target.height = this.height;
        target.offsetX = this.offsetX;
        target.offsetY = this.offsetY;
        target.boundWidth = this.boundWidth;
        target.boundHeight = this.boundHeight;
        target.flip = this.flip;
    }
    
    /**
     * When mirrored, the frame is placed on the other side of the origin. For example, srcX 0 and
     * width 16 give -16, so it covers -16 to 0.
     */
    public int getX(int transform) {
        return ((transform & 0x2) == 0) ? this.srcX : (-(this.srcX + this.width));
    }
    
    public int getY(int transform) {
        return ((transform & 0x1) == 0) ? this.srcY : (-(this.srcY + this.height));
    }
    
    /**
     * The transform is ignored, so an axis swap is not reflected in the width or height.
     */
    public int getWidth(int transform) {
        return this.width;
    }
    
    public int getHeight(int transform) {
        return this.height;
    }
    
    /**
     * Fills rect with the bounding box under the transform, shifted by dx and dy. The box is
     * written even when it is empty, but the method then returns false. For example, srcX 2,
     * offsetX 3 and boundWidth 10 under transform 2 give x = -15 before dx is added.
     */
    public boolean toRect(Hitbox rect, int dx, int dy, int transform) {
        if (transform == 0) {
            rect.x = this.srcX + this.offsetX;
            rect.y = this.srcY + this.offsetY;
            rect.width = this.boundWidth;
            rect.height = this.boundHeight;
        }
        else if ((transform & 0x4) == 0) {
            rect.x = (((transform & 0x2) == 0) ? (this.srcX + this.offsetX) : (-(this.srcX + this.offsetX + this.boundWidth)));
            rect.y = (((transform & 0x1) == 0) ? (this.srcY + this.offsetY) : (-(this.srcY + this.offsetY + this.boundHeight)));
            rect.width = this.boundWidth;
            rect.height = this.boundHeight;
        }
        else {
            rect.x = (((transform & 0x1) == 0) ? (this.srcY + this.offsetY) : (-(this.srcY + this.offsetY + this.boundHeight)));
            rect.y = (((transform & 0x2) == 0) ? (this.srcX + this.offsetX) : (-(this.srcX + this.offsetX + this.boundWidth)));
            rect.width = this.boundHeight;
            rect.height = this.boundWidth;
        }
        rect.ownerId = -1;
        rect.shapeType = ((this.flip == 0) ? 3 : 4);
        rect.x += dx;
        rect.y += dy;
        return this.boundWidth > 0 && this.boundHeight > 0;
    }
    
    /**
     * The sequence is used as the transform. At most one box is written, always into result[0]
     * whatever offset is, and the count 0 or 1 is returned.
     */
    public int lookup(final int sequence, final Hitbox[] result, int offset) {
        final boolean hit = this.boundWidth > 0 && this.boundHeight > 0;
        if (hit && result.length > 0) {
            this.toRect(result[0], 0, 0, sequence);
        }
        return hit ? 1 : 0;
    }
    
    public int getCount() {
        return (this.boundWidth > 0 && this.boundHeight > 0) ? 1 : 0;
    }
    
    /**
     * Transform 3 reverses the whole array, which for a width-by-height array equals mirroring
     * both the rows and the row order. Otherwise 0x2 mirrors each row and 0x1 reverses the row
     * order.
     */
    static void transformInts(final int[] array, final int width, final int height, final int transform) {
        if (transform == 3) {
            reverseInts(array, width, height);
            return;
        }
        if ((transform & 0x2) != 0x0) {
            flipRowsInts(array, width, height);
        }
        if ((transform & 0x1) != 0x0) {
            flipColumnsInts(array, width, height);
        }
    }
    
    static void reverseInts(final int[] array, final int width, final int height) {
        int i = 0;
        int j = array.length - 1;
        while (i < j) {
            final int temp = array[i];
            array[i++] = array[j];
            array[j--] = temp;
        }
    }
    
    /**
     * Reverses each row of width elements; for an odd width the middle element stays in place.
     */
    static void flipRowsInts(final int[] array, final int width, final int height) {
        int kp = 0;
        for (int i = 0; i < height; ++i, kp += width) {
            int ln = kp;
            int rn = kp + width - 1;
            for (int ie = width >>> 1, j = 0; j < ie; ++j, ++ln, --rn) {
                final int t = array[ln];
                array[ln] = array[rn];
                array[rn] = t;
            }
        }
    }
    
    /**
     * Swaps row r with row height - 1 - r, one column at a time.
     */
    static void flipColumnsInts(final int[] array, final int width, final int height) {
        for (int i = 0; i < width; ++i) {
            int tn = i;
            int bn = tn + width * (height - 1);
            for (int ie = height >>> 1, j = 0; j < ie; ++j, tn += width, bn -= width) {
                final int t = array[tn];
                array[tn] = array[bn];
                array[bn] = t;
            }
        }
    }
    
    /**
     * Byte-array counterpart of transformInts with the same rules.
     */
    static void transformBytes(final byte[] array, final int width, final int height, final int transform) {
        if (transform == 3) {
            reverseBytes(array, width, height);
            return;
        }
        if ((transform & 0x2) != 0x0) {
            flipRowsBytes(array, width, height);
        }
        if ((transform & 0x1) != 0x0) {
            flipColumnsBytes(array, width, height);
        }
    }
    
    static void reverseBytes(final byte[] array, final int width, final int height) {
        int i = 0;
        int j = array.length - 1;
        while (i < j) {
            final byte temp = array[i];
            array[i++] = array[j];
            array[j--] = temp;
        }
    }
    
    static void flipRowsBytes(final byte[] array, final int width, final int height) {
        int kp = 0;
        for (int i = 0; i < height; ++i, kp += width) {
            int ln = kp;
            int rn = kp + width - 1;
            for (int ie = width >>> 1, j = 0; j < ie; ++j, ++ln, --rn) {
                final byte t = array[ln];
                array[ln] = array[rn];
                array[rn] = t;
            }
        }
    }
    
    static void flipColumnsBytes(final byte[] array, final int width, final int height) {
        for (int i = 0; i < width; ++i) {
            int tn = i;
            int bn = tn + width * (height - 1);
            for (int ie = height >>> 1, j = 0; j < ie; ++j, tn += width, bn -= width) {
                final byte t = array[tn];
                array[tn] = array[bn];
                array[bn] = t;
            }
        }
    }
    
    /**
     * The transform goes straight to Graphics.drawRegion, whose MIDP codes 2 and 1 mirror
     * horizontally and vertically, matching the offset math here. Frames with zero or negative
     * size draw nothing.
     */
    public void draw(final Graphics g, final int originX, final int originY, final int transform) {
        final int x = originX + (((transform & 0x2) == 0) ? this.srcX : (-(this.srcX + this.width)));
        final int y = originY + (((transform & 0x1) == 0) ? this.srcY : (-(this.srcY + this.height)));
        final short w = this.width;
        final short h = this.height;
        final short sx = this.texX;
        final short sy = this.texY;
        if (w > 0 && h > 0) {
            g.drawRegion(this.image, sx, sy, w, h, transform, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Creates one Image and gives every frame the same instance.
     */
    static void loadImages(final SpriteFrame[] frames, final int resId, final byte[] data, final DataInputStream in) {
        final Image img = ResourceLoader.createImage(resId, data);
        for (int kp = 0; kp < frames.length; ++kp) {
            frames[kp].image = img;
        }
    }
    
    /**
     * Record layout: source x, y, texture x, y, width, height, box offset x, y, box width with the
     * flip bit, and box height.
     */
    void readFields(final short[] data) {
        this.srcX = data[0];
        this.srcY = data[1];
        this.texX = data[2];
        this.texY = data[3];
        this.width = data[4];
        this.height = data[5];
        this.offsetX = data[6];
        this.offsetY = data[7];
        // the top bit of data[8] carries the flip flag, the rest the bound width
        this.boundWidth = (short)(data[8] & 0x7FFF);
        this.boundHeight = data[9];
        // The short is widened to a signed int before the shift, so a set top bit gives 0x1FFFF,
        // which the cast turns into -1; a clear bit gives 0.
        this.flip = (byte)(data[8] >>> 15);
    }
    
    /**
     * Calls ResourceLoader.prepareFrameCopy before wrapping this frame in a SpriteFrameChild.
     */
    public SpriteFrame createChild() {
        ResourceLoader.prepareFrameCopy();
        return new SpriteFrameChild(this);
    }
    
    public boolean isTerminal() {
        return false;
    }
    
    public void onHit(final int damage) {
    }
    
    /**
     * Only the first frame is tested: an empty array, or one whose first frame is terminal, is
     * left alone. Otherwise every frame is replaced by its child.
     */
    public static void expandAll(final SpriteFrame[] frames) {
        if (frames.length <= 0 || frames[0].isTerminal()) {
            return;
        }
        for (int i = 0; i < frames.length; ++i) {
            frames[i] = frames[i].createChild();
        }
    }

    SpriteFrame() {
    }
}
