/**
 * Told about a Widget; the widgets of this version have none.
 */
public interface Listener {}
