import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images, frame sets and frame tables from the /RP<n>.rp archives. An id is
 * page << 10 | index.
 */
public class ResourceLoader
{
  static ResourceArchive archive = new ResourceArchive();

  public static Image getImage(int id)
  {
    return archive.getImage(id, null);
  }

  public static SpriteSheet loadSheet(int id)
  {
    try
    {
      return new SpriteSheet(archive.openPage(id));
    }
    catch (Exception e)
    {
      throw new RuntimeException("sheet " + id + ": " + e);
    }
  }

  /**
   * Reads a frame table: u16 image id, u16 count, then ten shorts a frame in the order of
   * SpriteFrame.readFields; the frames share the image.
   */
  public static SpriteFrame[] loadTileSet(int id)
  {
    try
    {
      DataInputStream in = archive.openPage(id);
      int imageId = in.readUnsignedShort();
      SpriteFrame[] frames = new SpriteFrame[in.readUnsignedShort()];
      short[] fields = new short[10];
      for (int i = 0; i < frames.length; i++)
      {
        for (int k = 0; k < fields.length; k++) {
          fields[k] = in.readShort();
        }
        frames[i] = new SpriteFrame();
        frames[i].readFields(fields);
      }
      SpriteFrame.loadImages(frames, imageId, null, in);
      return frames;
    }
    catch (Exception e)
    {
      throw new RuntimeException("frames " + id + ": " + e);
    }
  }

  /**
   * The resource key step. The placeholder resources carry no key, so it leaves the bytes as
   * they are.
   */
  static void patchData(byte[] data, int offset, byte[] key) {}

  static Image createImage(byte[] data, int offset, int length)
  {
    return Image.createImage(data, offset, length);
  }

  static Image createImage(int id, byte[] key)
  {
    return archive.getImage(id, key);
  }

  static void freeMemory()
  {
    System.gc();
  }

  static void prepareFrameCopy()
  {
    freeMemory();
  }

  static DataInputStream openStream(byte[] data, int offset, int length)
  {
    return new DataInputStream(new ByteArrayInputStream(data, offset, length));
  }
}
