import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * The ad screen's loading bar: a row of cells, one more lit at each tick of its timer, from the
 * left, starting over once all are lit. AdCanvas paints it with the bar's top left at the origin.
 */
class GameTicker {
	private int width;
	private int height;
	private int gap;
	private int cells;
	private int color;
	private int lit = 0;

	GameTicker(int width, int height, int gap, int cells, int color) {
		this.width = width;
		this.height = height;
		this.gap = gap;
		this.cells = cells;
		this.color = color;
	}

	/** Ticks every 100 ms from now on. */
	void start() {
		new Timer().schedule(new RefreshTask(this), 0, 100);
	}

	void tick() {
		lit = (lit + 1) % (cells + 1);
	}

	void paint(Graphics g) {
		int cell = (width - gap * (cells - 1)) / cells;
		g.setColor(color);
		g.drawRect(0, 0, width - 1, height - 1);
		for (int i = 0; i < lit; i++) {
			g.fillRect(i * (cell + gap), 0, cell, height);
		}
	}
}
