/*
 * Runs an ad flow for a MIDlet on one shared canvas. showAd saves the current screen, shows a logo
 * and progress bar repainted by a background thread, asks a requester for an ad, and blocks on a
 * shared lock until wake clears the loading flag. It then starts a second thread that either
 * repaints the still image or cycles GIF frames, and attaches GO and Skip commands. paint scales
 * tall ads to the screen and records the drawn box, which pointer presses test to open the click
 * link; FIRE, Skip or a missing image return to the saved screen.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Single full-screen canvas that shows a loading screen, then an ad, and returns to the display
 * that was current before showAd.
 */
public class AdCanvas extends Canvas implements Runnable, CommandListener {

	/**
	 * Created in the static initializer, so getInstance normally returns this object; the
	 * constructor copies the canvas size into the static width and height.
	 */
	private static AdCanvas instance = new AdCanvas();
	private static int width;
	private static int height;
	protected static MIDlet midlet;
	protected AdRequester adManager;
	/**
	 * Monitor shared by waitFor and wake; loading is read and cleared under it, so a wake that
	 * arrives before the wait is not missed.
	 */
	protected static Object lock = new Object();
	protected Displayable currentDisplay;
	protected static Displayable previousDisplay;

	private Command goCommand;
	private Command skipCommand;
	/**
	 * The canvas is shared across showAd calls, so this makes sure GO and Skip are added only
	 * once.
	 */
	private static boolean firstRun = true;

	String statusText = "Press Pointer!";
	private int x;
	private int y;
	protected Image adImage;
	protected Vector queue;

	private int adWidth;
	private int adHeight;
	private int adX;
	private int adY;
	/**
	 * Stays true from showAd until wake; while it is set, paint draws the loading screen and run
	 * keeps repainting.
	 */
	private static boolean loading = false;
	private GameTicker loadingBar;

	static boolean gifShowing = false;
	static boolean showing = false;
	static Image logoImage;

	private int anchorX = 0;
	private int anchorY = 0;
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Holds LEFT or the value 1 set by RIGHT, and starts at 0.
	 */
	private int navDirection;

	static Hashtable configHashTable;

	private AdCanvas() {

		// get the device screen size
		width = getWidth();
		height = getHeight();

	}

	/**
	 * Shows the loading screen with a repaint thread, requests an ad and blocks in waitFor until
	 * wake is called. Requester status 4 skips the ad. Any exception goes back to the previous
	 * screen.
	 */
	public static void showAd(MIDlet midlet, AdListener listener) {
		try {
			AdCanvas.midlet = midlet;
			// Resets the queue and the GIF flag first, so the thread started below takes the
			// still-image repaint loop.
			getInstance().clear();
			AdCanvas.previousDisplay = Display.getDisplay(midlet).getCurrent();
			AdCanvas.logoImage = Image.createImage("/logo.jpg");
			getInstance().loadingBar = new GameTicker(width - 40, 30, 5, 10, 0xBA55D3);
			getInstance().loadingBar.start();

			// Set before the thread starts, so the thread's loop condition holds on its first
			// check.
			loading = true;

			new Thread(AdCanvas.instance).start();

			getInstance().setTitle("loading...");
			getInstance().currentDisplay = getInstance();
			getInstance().currentDisplay.setCommandListener(AdCanvas.instance);
			Display.getDisplay(AdCanvas.midlet).setCurrent(getInstance().currentDisplay);

			getInstance().adManager = new AdRequester(AdCanvas.midlet,  width, height);
			if (getInstance().adManager.getStatus() != 4) {

				setAdListener(listener);

				getInstance().adManager.loadAd(true);

				// A non-positive timeout waits with no limit, unless the fetch has already woken it.
				waitFor(-1);

				// A fresh repaint thread for the ad screen, since the first one can end once
				// loading is cleared; if gifShowing is set by now, it plays GIF frames instead.
				new Thread(AdCanvas.instance).start();

				// Status 0 reports onShow and status 3 reports onHide; either way the ad screen
				// with its commands becomes current.
				if (getInstance().adManager.getStatus() == 0
					|| getInstance().adManager.getStatus() == 3) {

					if (null != getInstance().adManager.getListener() && getInstance().adManager.getStatus() == 0)
						getInstance().adManager.getListener().onShow();

					if (null != getInstance().adManager.getListener() && getInstance().adManager.getStatus() == 3)
						getInstance().adManager.getListener().onHide();

					if (firstRun) {
						getInstance().goCommand = new Command("GO", Command.OK, 1);
						getInstance().skipCommand = new Command("Skip", Command.EXIT, 1);
						getInstance().addCommand(getInstance().goCommand);
						getInstance().addCommand(getInstance().skipCommand);
						firstRun = false;
					}

					getInstance().setTitle("Ads by inneractive");
					getInstance().currentDisplay = getInstance();
					getInstance().currentDisplay.setCommandListener(AdCanvas.instance);
					Display.getDisplay(AdCanvas.midlet).setCurrent(getInstance().currentDisplay);
				}

			} else {

				System.out.println("YOUR APP ID IS INVALID!! please verify that your Jad and manifest files contains the IA-X-appID parameter" );

				// Clears loading so the loading-time repaint thread stops and paint leaves the
				// loading screen.
				getInstance().wake();

			}

		} catch (Exception ex) {
			getInstance().restoreDisplay();
		}
	}

	/**
	 * Creates a new canvas only when the field is null.
	 */
	static AdCanvas getInstance() {
		if (null != AdCanvas.instance) {
			return AdCanvas.instance;
		}

		AdCanvas.instance = new AdCanvas();
		return AdCanvas.instance;
	}

	public void commandAction(Command c, Displayable d) {

		// GO is an OK command and Skip an EXIT command, so the command type alone picks the
		// action.
		if (c.getCommandType() == Command.OK)
			openAdLink();
		else if (c.getCommandType() == Command.EXIT)
			closeAd();
	}

	protected void openAdLink() {
		showing = false;
		String url = adManager.getClickUrl();

		try {
			if (null != getInstance().adManager.getListener()) {
				getInstance().adManager.getListener().onSuspend();
				}

			// A true result from platformRequest means the MIDlet must exit before the link is
			// handled, so another ad manager is set to show at exit; false means the request was
			// handled and the previous screen returns.
			if (midlet.platformRequest(url)) {
				
				configHashTable = new Hashtable();
				configHashTable.put("showAt", "both");
				configHashTable.put("appId","YOUR_APP_ID");
				configHashTable.put("viewMandatory","true");	
		        VservManager vservManager = new VservManager(midlet, configHashTable);
		        vservManager.showAtEnd();
			}
			else {
				restoreDisplay();
			}
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		}

	}

	protected void closeAd() {
		showing = false;
		if (null != getInstance().adManager.getListener())
			getInstance().adManager.getListener().onExit();
		Display.getDisplay(midlet).setCurrent(previousDisplay);
	}

	static void waitFor(long milis) {
		synchronized (lock) {
			try {
				// A positive value waits at most that many milliseconds. Otherwise the wait has no
				// limit, but it only happens while loading is still true.
				if (milis > 0)
					lock.wait(milis);
				else if (loading)
					lock.wait();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void wake() {
		synchronized (lock) {
			try {
				// notify wakes one waiter, and showAd is the only caller of waitFor.
				lock.notify();
				loading = false;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	public void pointerDragged(int x, int y) {
		statusText = "Pointer Repeated";
		this.x = x;
		this.y = y;
		repaint();
	}

	public void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		g.setColor(0xF5F5F5);
		// Widens the clip so the background covers the whole screen; the caller's clip is put back
		// at the end.
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());

		if (!loading) {
			if (null != getInstance().adManager) {
				getInstance().adImage = getInstance().adManager.getAdImage();

				if (null != getInstance().adImage) {
					adWidth = getInstance().adImage.getWidth();
					adHeight = getInstance().adImage.getHeight();
					Image img = null;
					// ads taller than 100 pixels are scaled to the screen
					if (adHeight > 100) {
						img = scaleImage(getInstance().adImage);
						adWidth = img.getWidth();
						adHeight = img.getHeight();
					} else {
						img = getInstance().adImage;
					}

					// Top-left corner of the centred image: a 200x80 ad on a 240x320 screen sits
					// at (20, 120). pointerPressed uses this box as the tap target.
					adX = (getWidth() - adWidth) / 2;
					adY = (getHeight() - adHeight) / 2;

					lastX = adX;
					lastY = adY;

					g.drawImage(img, getWidth() >> 1, getHeight() >> 1, (Graphics.HCENTER | Graphics.VCENTER));
				} else {
					// failed to retrieve an ad image, we just move on
					restoreDisplay();
				}

			}
		} else {
			g.setColor(0xF5F5F5);
			g.fillRect(0, 0, width, height);

			try {
				g.drawImage(logoImage, 60, 30, Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception e) {
			}

			// Moves the origin so the bar is drawn 20 pixels from the left at mid-height, then
			// moves it back.
			g.translate(20, height / 2);
			loadingBar.paint(g);
			g.translate(-20, -(height / 2));
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	protected void pointerPressed(int x, int y) {
		statusText = "Pointer Pressed";
		this.x = x;
		this.y = y;

		// Edges count as inside the box; before any ad is painted, the box is zero-sized at the
		// origin.
		if (this.x >= adX && this.x <= adX + adWidth && this.y >= adY && this.y <= adY + adHeight) {
			openAdLink();
		}

		repaint();
	}

	protected void pointerReleased(int x, int y) {
		statusText = "Pointer Released";
		this.x = x;
		this.y = y;

		repaint();
	}

	protected void keyReleased(int c) {
		// NOP
	}

	protected void keyPressed(int keyCode) {
		// Maps raw key codes to game actions, so the same handling works on different keypads.
		int code = getGameAction(keyCode);

		switch (code) {
		case LEFT:
			navDirection = LEFT;
			break;
		case RIGHT:
			navDirection = 1;
			break;
		case FIRE:
			if (navDirection == 1) {
				openAdLink();
			}

			else {
				// FIRE closes the ad unless RIGHT was the last direction pressed.
				closeAd();
			}
			break;
		}

		repaint();

	}

	void restoreDisplay() {
		Display.getDisplay(midlet).setCurrent(previousDisplay);
	}

	private Image scaleImage(Image source) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		Image tmp = Image.createImage(width, sourceHeight);
		Graphics g = tmp.getGraphics();
		// Nearest-neighbour scaling with 16.16 fixed-point steps, first columns to screen width,
		// then rows to screen height. For a source width of 120 and a screen width of 240, ratio
		// is 32768 (0.5) and pos starts at 16384, so each source column is copied twice.
		int ratio = (sourceWidth << 16) / width;
		int pos = ratio / 2;
		for (int x = 0; x < width; x += 1) {
			g.setClip(x, 0, 1, sourceHeight);
			// Shifting the image left by the sampled source column puts exactly that column under
			// the one-pixel clip.
			g.drawImage(source, x - (pos >> 16), 0, Graphics.LEFT | Graphics.TOP);
			pos += ratio;
		}

		Image ret = Image.createImage(width, height);
		g = ret.getGraphics();
		// Same pass for rows, reading from the width-scaled temporary image.
		ratio = (sourceHeight << 16) / height;
		pos = ratio / 2;
		for (int y = 0; y < height; y += 1) {
			g.setClip(0, y, width, 1);
			g.drawImage(tmp, 0, y - (pos >> 16), Graphics.LEFT | Graphics.TOP);
			pos += ratio;
		}

		return ret;
	}

	public void run() {
		// Without a GIF, this repaints every 50 ms while loading or while the ad is shown.
		if (!AdCanvas.gifShowing) {
			while (loading || isShown()) {
				try {
					this.repaint();
					synchronized (this) {
						this.wait(50);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (null == adManager || null == getInstance().adManager.getAdImage()) {
			// there's no image!
		} else {
			// Cycles every frame until openAdLink or closeAd clears showing. Each frame replaces
			// the requester's ad image, is painted at once through serviceRepaints, then waits its
			// own delay.
			while (showing) {
				int frames = adManager.gifDecoder.getFrameCount();

				for (int i = 0; i < frames; i++) {
					adManager.setAdImage(adManager.gifDecoder.getFrame(i));

					int delay = adManager.gifDecoder.getDelay(i);
					this.repaint();
					this.serviceRepaints();

					try {
						Thread.sleep(delay);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Starts with an empty queue of capacity 2 and no GIF.
	 */
	private void clear() {
		getInstance().queue = null;
		queue = new Vector( 2 );
		AdCanvas.gifShowing = false;
	}

	/**
	 * Passes the listener to the ad requester, if one has been created.
	 * 
	 * @param listener
	 *            an instance of {@link AdListener}
	 */
	public static void setAdListener(AdListener listener) {
		if (null != getInstance().adManager) {
			getInstance().adManager.setListener(listener);
		}
	}

}
