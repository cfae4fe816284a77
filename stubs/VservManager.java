import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * A stand-in for outside code: the ad network library that shows its screen when an application
 * ends. AdCanvas calls it when platformRequest says the MIDlet must exit before the ad's link can
 * open; this stand-in shows nothing and ends the MIDlet.
 */
public class VservManager {
	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
