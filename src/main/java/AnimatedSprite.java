/*
 * Plays one animation of a SpriteSheet at a time. setAnimation picks a sequence and resets its
 * timing, and advance spends elapsed milliseconds against the sheet's per-frame times. The
 * drawing, size and hitbox methods all forward to the sprite of the current frame. Loop counts
 * come from sheet.animLoops.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of a frame set and draws the current frame at its own position plus
 * the offset given.
 */
public class AnimatedSprite extends Drawable
{
  SpriteSheet sheet;
  int animation;
  int frame;
  int frameTime;
  int elapsed;
  int loopsLeft;
  public int posX;
  public int posY;

  public AnimatedSprite(SpriteSheet sheet)
  {
    this.sheet = sheet;
    setAnimation(0);
  }

  public void setAnimation(int animation)
  {
    this.animation = animation;
    this.frame = 0;
    this.frameTime = 0;
    this.elapsed = 0;
    // A stored count of 0 becomes -1, which the decrement in advance never brings to zero, so that
    // animation repeats forever.
    this.loopsLeft = this.sheet.animLoops[animation] == 0 ? -1 : this.sheet.animLoops[animation];
  }

  public int getAnimation()
  {
    return this.animation;
  }

  /**
   * Moves the animation on by ms; false once its last loop has ended.
   */
  public boolean advance(int ms)
  {
    if (this.loopsLeft == 0) {
      return false;
    }
    short[] times = this.sheet.animTimes[this.animation];
    this.elapsed += ms;
    this.frameTime += ms;
    // One large step can pass several frames: with times {100, 100} and frameTime 250, the loop
    // moves two frames on and keeps 50.
    while (this.frameTime >= times[this.frame])
    {
      this.frameTime -= times[this.frame];
      if (++this.frame == times.length)
      {
        // Only a finite count is decremented. When the last loop ends, the sprite stays on its
        // final frame and later calls return false at once.
        if (this.loopsLeft > 0 && --this.loopsLeft == 0)
        {
          this.frame = times.length - 1;
          this.frameTime = 0;
          return false;
        }
        this.frame = 0;
      }
    }
    return true;
  }

  public int getFrame()
  {
    return this.frame;
  }

  public void setFrame(int frame)
  {
    this.frame = frame;
    this.frameTime = 0;
  }

  public int getRemainingLoops()
  {
    return this.loopsLeft;
  }

  /**
   * Counts every millisecond passed to advance since setAnimation, across all loops.
   */
  public int getTime()
  {
    return this.elapsed;
  }

  /**
   * Sums one pass of the sequence, so times {100, 150} give 250.
   */
  public int getDuration()
  {
    int total = 0;
    short[] times = this.sheet.animTimes[this.animation];
    for (int i = 0; i < times.length; i++) {
      total += times[i];
    }
    return total;
  }

  public SpriteFrame getCurrentSprite()
  {
    return this.sheet.getFrame(this.sheet.animFrames[this.animation][this.frame]);
  }

  public SpriteSheet getSpriteSheet()
  {
    return this.sheet;
  }

  public void setPosY(int y)
  {
    this.posY = y;
  }

  public void draw(Graphics g, int x, int y, int transform)
  {
    getCurrentSprite().draw(g, this.posX + x, this.posY + y, transform);
  }

  public int getX(int transform)
  {
    return getCurrentSprite().getX(transform);
  }

  public int getY(int transform)
  {
    return getCurrentSprite().getY(transform);
  }

  public int getWidth(int transform)
  {
    return getCurrentSprite().getWidth(transform);
  }

  public int getHeight(int transform)
  {
    return getCurrentSprite().getHeight(transform);
  }

  public int getCount()
  {
    return getCurrentSprite().getCount();
  }

  public int lookup(int transform, Hitbox[] result, int skipIndex)
  {
    return getCurrentSprite().lookup(transform, result, skipIndex);
  }
}
