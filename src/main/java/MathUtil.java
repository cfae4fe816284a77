import java.util.Random;

public class MathUtil
{
  /** A value from 0 to n - 1. */
  public static int randomBelow(Random random, int n)
  {
    return (random.nextInt() >>> 1) % n;
  }
}
