import java.io.DataInputStream;

/**
 * The game's texts, read from one archive entry: u16 count, then the strings (UTF), an id each.
 */
public class TextTable
{
  String[] texts;

  TextTable(int id)
  {
    try
    {
      DataInputStream in = ResourceLoader.archive.openPage(id);
      this.texts = new String[in.readUnsignedShort()];
      for (int i = 0; i < this.texts.length; i++) {
        this.texts[i] = in.readUTF();
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException("texts " + id + ": " + e);
    }
  }

  public String getString(int id)
  {
    return this.texts[id];
  }
}
