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
  }
}
