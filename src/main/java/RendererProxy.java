import javax.microedition.lcdui.Graphics;

/**
 * Forwards all calls to a lazily created, shared DefaultRenderer.
 */
public class RendererProxy implements Renderer {

  /** The shared underlying renderer instance, created on first access. */
  private static Renderer delegate;

  /**
   * Returns the renderer, creating it if necessary.
   * @return the shared Renderer instance
   */
  private static Renderer getDelegate() {
    // The check is not synchronized, and every proxy shares the one delegate.
    if (delegate == null) {
      delegate = new DefaultRenderer();
    }
    return delegate;
  }

  @Override
  public void render(Graphics g, int x, int y, int width, int height, int type) {
    getDelegate().render(g, x, y, width, height, type);
  }
}
