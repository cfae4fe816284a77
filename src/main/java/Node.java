/**
 * A point of a chaser's path in the level: where it is, what the chaser does on arriving (kind)
 * and the zone it lies in.
 */
public class Node
{
  public int x;
  public int y;
  public int kind;
  public int zone;

  public Node(PatrolActor owner, int x, int y, int kind, int zone)
  {
    this.x = x;
    this.y = y;
    this.kind = kind;
    this.zone = zone;
  }
}
