/*
 * Keeps the MIDlet in static fields and, once constructed, shows an ad through AdCanvas with
 * itself as the listener, whose callbacks all do nothing.
 */
import javax.microedition.midlet.MIDlet;

public class MidletLauncher implements AdListener
{
	public static MIDlet midlet;
	public static boolean launched = false;
    	public MidletLauncher(MIDlet midlet)
    	{
        	this.launched = true;
        	this.midlet = midlet;
    	}
	public void launch()
	{
		// launched is set only by the constructor.
		if(!launched)
			return;
        	try
        	{
            		AdCanvas.showAd(midlet, this);
        	}
        	catch(Exception e) {}
    	}
	public void onShow() {}
	public void onHide() {}
	public void onAdFailed() {}
	public void onSuspend() {}
	public void onExit() {}
}
