/*
 * Forwards each render call to one BasicRenderer, created on first use and kept in a static field
 * shared by all instances.
 */
import javax.microedition.lcdui.Graphics;

public class RenderDelegate implements Renderer {
    private static Renderer renderer;
    
    private static Renderer getRenderer() {
        if (RenderDelegate.renderer == null) {
            RenderDelegate.renderer = new BasicRenderer();
        }
        return RenderDelegate.renderer;
    }
    
    @Override
    public void render(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        getRenderer().render(graphics, n, n2, n3, n4, n5);
    }
}
