/**
 * Holds a tag, a mode, an origin point and a frame count. The copy constructor copies all five
 * fields from another cell.
 */
class MapCell
{
  byte tag;
  byte mode;
  short originX;
  short originY;
  int frameCount;
  
  private MapCell() {}
  
  MapCell(MapCell source)
  {
    this();
    this.tag = source.tag;
    this.mode = source.mode;
    this.originX = source.originX;
    this.originY = source.originY;
    this.frameCount = source.frameCount;
  }
}
