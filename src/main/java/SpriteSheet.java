import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A frame set: the frames of one image and the animations that play them. An animation is a
 * list of frame indices with a time in ms each and a loop count (0 plays for ever).
 */
public class SpriteSheet
{
  SpriteFrame[] frames;
  short[][] animFrames;
  short[][] animTimes;
  byte[] animLoops;

  /**
   * Reads the animation table: u16 count, then per animation u8 loops, u8 length and length
   * pairs of u16 frame index and u16 time.
   */
  SpriteSheet(DataInputStream in) throws IOException
  {
    int count = in.readUnsignedShort();
    this.animFrames = new short[count][];
    this.animTimes = new short[count][];
    this.animLoops = new byte[count];
    for (int a = 0; a < count; a++)
    {
      this.animLoops[a] = in.readByte();
      int length = in.readUnsignedByte();
      this.animFrames[a] = new short[length];
      this.animTimes[a] = new short[length];
      for (int i = 0; i < length; i++)
      {
        this.animFrames[a][i] = in.readShort();
        this.animTimes[a][i] = in.readShort();
      }
    }
  }

  public void setTiles(SpriteFrame[] frames)
  {
    this.frames = frames;
    for (int i = 0; i < frames.length; i++) {
      frames[i].sheet = this;
    }
  }

  public SpriteFrame getFrame(int index)
  {
    return this.frames[index];
  }

  public void drawFrame(Graphics g, int index, int x, int y, int transform)
  {
    this.frames[index].draw(g, x, y, transform);
  }
}
