/**
 * What the start-up ad tells the application. AdCanvas and AdRequester call it; MidletLauncher
 * implements it.
 */
public interface AdListener {

	/** An ad arrived and is about to be shown. */
	void onShow();

	/** A house ad arrived and is about to be shown. */
	void onHide();

	/** No ad came: the ad screen goes back to the previous screen by itself. */
	void onAdFailed();

	/** The user opened the ad's link. */
	void onSuspend();

	/** The user skipped the ad. */
	void onExit();
}
