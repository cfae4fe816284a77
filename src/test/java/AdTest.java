/*
 * Drives the start-up ad end to end against a local AdServer, through the shared headless
 * emulator. Each test edits the emulator's live JAD attributes to pick the app id and the
 * connection mode, starts the game's MidletLauncher, then checks the ad manager's status and the
 * screen shown. In HTTP mode the JVM's proxy properties route requests to the server's port. In
 * socket mode the test puts an open connection into AdRequester's static fields first. The fields
 * are shared by every test, so start and stop save and restore the JAD around each one.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The start-up ad against the stand-in ad server on a free port of 127.0.0.1: HTTP mode reaches it
 * through the JVM's proxy setting; in socket mode the test opens the kept-open connection that
 * AdRequester would open to the code's host, so the ad and its image come over it.
 */
public class AdTest {
	private Display display;
	private Canvas game;
	private AdServer server;
	private Attributes saved;
	private int failures;

	@Before
	public void start() throws Exception {
		// The proxy points at port 1 until serve or a test sets the real port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		display = Display.getDisplay(Emu.init());
		game = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		// The JAD attributes live in the emulator for the whole run, so a copy is kept for stop to
		// put back.
		saved = (Attributes) jad().clone();
		jad().putValue("IA-X-appID", "AdTest");
		display.setCurrent(game);
		// Launches must start with the game canvas current, or await after an ad could not tell a
		// return from never leaving.
		await(game);
	}

	@After
	public void stop() throws Exception {
		if (server != null)
			server.close();
		// Clearing before putAll removes keys a test added, such as IA-X-connection, rather than
		// only overwriting the saved ones.
		jad().clear();
		jad().putAll(saved);
	}

	@Test
	public void aPngOverHttpShowsAndEachWayOutReturnsToTheGame() throws Exception {
		showAndLeave("png", false);
		// Opened with createIfNecessary false, so the store must already exist, made by the ad
		// path, or this throws.
		RecordStore ids = RecordStore.openRecordStore("AdTest", false);
		assertEquals("1001", new String(ids.getRecord(1)));
	}

	@Test
	public void anAnimatedGifOverHttpShowsAndEachWayOutReturnsToTheGame() throws Exception {
		showAndLeave("gif", false);
		assertEquals(2, AdCanvas.getInstance().adManager.gifDecoder.getFrameCount());
		assertEquals(200, AdCanvas.getInstance().adManager.gifDecoder.getDelay(1));
	}

	@Test
	public void aPngInSocketModeShowsAndEachWayOutReturnsToTheGame() throws Exception {
		showAndLeave("png", true);
	}

	@Test
	public void anAnimatedGifInSocketModeShowsAndEachWayOutReturnsToTheGame() throws Exception {
		showAndLeave("gif", true);
	}

	@Test
	public void aReplyWithoutAnAdReturnsToTheGameAndTellsTheListener() throws Exception {
		serve("none", false);
		launch();
		// The manager's status 1 is the value a reply of kind "none" leaves; the failure listener
		// must have fired exactly once.
		assertEquals(1, AdCanvas.getInstance().adManager.getStatus());
		assertEquals(1, failures);
		settle();
	}

	@Test
	public void theServerDownReturnsToTheGameAndTellsTheListener() throws Exception {
		// Binding port 0 and closing again yields a port nothing listens on, so the ad request
		// fails to connect.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		launch();
		assertEquals(2, AdCanvas.getInstance().adManager.getStatus());
		assertEquals(1, failures);
		settle();
	}

	@Test
	public void noAppIdStartsTheGameWithoutAnAd() throws Exception {
		jad().remove(new Attributes.Name("IA-X-appID"));
		launch();
		// With no app id, the status is 4 and the listener is never told of a failure.
		assertEquals(4, AdCanvas.getInstance().adManager.getStatus());
		assertEquals(0, failures);
		settle();
	}

	/** Shows the ad three times, left by GO, Skip and a tap on the ad. */
	private void showAndLeave(String kind, boolean socketMode) throws Exception {
		serve(kind, socketMode);
		// Round 0 leaves by the OK command, round 1 by the EXIT command, round 2 by a tap at the
		// screen's centre.
		for (int way = 0; way < 3; way++) {
			if (socketMode)
				keptOpen(server.port());
			launch();
			AdCanvas ad = AdCanvas.getInstance();
			await(ad);
			assertNotNull(ad.adManager.getAdImage());
			assertEquals("Ads by inneractive", ad.getTitle());
			if (way == 0) {
				ad.commandAction(new Command("GO", Command.OK, 1), ad);
			} else if (way == 1) {
				ad.commandAction(new Command("Skip", Command.EXIT, 1), ad);
			} else {
				// One paint on a screen-sized image comes before the tap.
				ad.paint(Image.createImage(ad.getWidth(), ad.getHeight()).getGraphics());
				ad.pointerPressed(ad.getWidth() / 2, ad.getHeight() / 2);
			}
			await(game);
			// a GIF's frame loop ends after its last frame, and the repaint loops with the ad screen
			Thread.sleep(500);
			// No thread may still be inside AdCanvas.run once the game is back.
			assertFalse(adCanvasRuns());
		}
	}

	@Test(timeout = 20000)
	public void inSocketModeAnotherStatusEndsTheReadAndAClosedConnectionIsOpenedAnew() throws Exception {
		serve("png", true);
		AdRequester requester = new AdRequester(MIDletBridge.getCurrentMIDlet(), 240, 266);
		keptOpen(server.port());
		// On the same connection, a request for "none.png" yields null and the next request still
		// yields an image.
		assertNull(requester.fetchViaSocket("http://m2m2.adserver.example/none.png", false));
		assertNotNull(requester.fetchViaSocket("http://m2m2.adserver.example/ad.png", false));

		ServerSocket closing = new ServerSocket(0);
		keptOpen(closing.getLocalPort());
		// The connection completes before accept, and is then closed at once, so the next fetch
		// reads from a closed peer.
		closing.accept().close();
		closing.close();
		try {
			requester.fetchViaSocket("http://m2m2.adserver.example/ad.png", false);
		} catch (IOException e) {
		}
		assertNull(AdRequester.socket);
	}

	/** Opens the kept-open connection that AdRequester would open to the code's host, to the port. */
	private static void keptOpen(int port) throws IOException {
		AdRequester.socket = (SocketConnection) Connector.open("socket://127.0.0.1:" + port);
		AdRequester.socketOut = AdRequester.socket.openDataOutputStream();
		// Clears any input stream from an earlier connection, so nothing is read from the old
		// socket.
		AdRequester.socketIn = null;
	}

	private static boolean adCanvasRuns() {
		// Scans the stacks of every live thread for a frame of AdCanvas.run; true on the first one
		// found.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (int i = 0; i < stack.length; i++)
				if (stack[i].getClassName().equals("AdCanvas") && stack[i].getMethodName().equals("run"))
					return true;
		return false;
	}

	private void serve(String kind, boolean socketMode) throws Exception {
		// Port 0 lets the system pick a free port, read back with port().
		server = new AdServer(0, kind);
		server.start();
		System.setProperty("http.proxyPort", "" + server.port());
		// "1" selects socket mode, "0" HTTP mode.
		jad().putValue("IA-X-connection", socketMode ? "1" : "0");
	}

	private void launch() {
		new MidletLauncher(MIDletBridge.getCurrentMIDlet()) {
			// Counts onAdFailed calls into failures, which tests compare with 0 or 1.
			public void onAdFailed() {
				failures++;
			}
		}.launch();
	}

	private void await(Displayable d) throws InterruptedException {
		// Polls every 10 ms for at most 300 tries, about 3 s, before the final assertion.
		for (int i = 0; i < 300 && display.getCurrent() != d; i++)
			Thread.sleep(10);
		assertSame(d, display.getCurrent());
	}

	/** Gives the ad screen time to come and go, then checks the game is back. */
	private void settle() throws InterruptedException {
		Thread.sleep(300);
		await(game);
	}

	private static Attributes jad() throws Exception {
		// Reaches the private jad field of the emulator's Common by reflection; getMainAttributes
		// returns the manifest's own Attributes, so edits reach what the MIDlet reads.
		Field jad = Common.class.getDeclaredField("jad");
		jad.setAccessible(true);
		return ((Manifest) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
	}
}
