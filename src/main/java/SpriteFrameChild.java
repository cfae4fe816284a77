/**
 * A frame copied from another: it takes the fields and shares the image.
 */
public class SpriteFrameChild extends SpriteFrame
{
  SpriteFrameChild(SpriteFrame parent)
  {
    parent.copyTo(this);
    this.texX = parent.texX;
    this.texY = parent.texY;
    this.image = parent.image;
  }

  public boolean isTerminal()
  {
    return true;
  }
}
