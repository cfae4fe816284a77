/*
 * Fetches one ad for a MIDlet and hands its image to AdCanvas. The constructor reads the IA-X-*
 * application properties into request settings, and loadAd starts an AdFetchThread, which sets
 * adType 2 and runs processAd. processAd calls requestAd to get the server's reply text, takes the
 * status, client id, image URL and click URL out of it, stores the client id in a record store
 * named by the app ID, then downloads the image. Text and images travel either over HttpConnection
 * or, in socket mode, as hand-written HTTP/1.1 GETs on kept-open sockets held in static fields
 * shared by every instance. The status field and the AdListener tell callers how the fetch ended,
 * and AdCanvas.wake is called on every finish.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AdRequester {
	/**
	 * 0 until something sets it: 1 for a reply with no ad, 2 for an error, 3 for a house ad, 4
	 * when IA-X-appID is missing.
	 */
	private int status = 0;
	MIDlet midlet;
	private int width;
	private int height;
	/**
	 * Cleared by loadAd and set true only on the adType 1 path, after the image and click URL have
	 * been queued.
	 */
	private boolean ready = false;
	private String clickUrl;
	private String clientId;
	private String appID;
	private String sdkVersion = "1.0.6";
	/**
	 * Sent as the v parameter: "2.0.1-J2ME-" followed by sdkVersion, giving "2.0.1-J2ME-1.0.6".
	 */
	private String version = "2.0.1-J2ME-" + sdkVersion;
	private String requestUrl;
	private Image adImage;
	private String adStatus;
	private String responseText;
	private InputStream inputStream = null;
	private StringBuffer responseBuffer;

	/**
	 * Used by buildRequestUrl in plain HTTP mode; secondaryUrl is used in socket mode, and testUrl
	 * with verbose=true in test mode.
	 */
	private final String primaryUrl = "http://m2m1.adserver.example/simpleM2M/clientRequestAd?";
	/**
	 * Its host also supplies serverHost, serverAddress and cdnAddress in readAppProperties.
	 */
	private final String secondaryUrl = "http://m2m2.adserver.example/simpleM2M/clientRequestAd?";
	private final String testUrl = "http://test.adserver.example:8080/simpleM2M/clientRequestAd?";

	protected String publisherId = "";
	protected String adSlot = "";
	protected boolean testMode = false;
	/**
	 * When true, text and images go through the raw sockets below instead of HttpConnection; set
	 * when IA-X-connection is 1.
	 */
	protected boolean socketMode = false;
	/**
	 * -1 until readAppProperties stores the parsed IA-X-age or 0; buildRequestUrl sends only
	 * values from 1 to 120.
	 */
	protected int age = -1;
	protected String gender = "";
	protected String keywords = "";
	protected String gpsCoordinates = "";
	protected String imei = "";
	protected String location = "";
	protected String msisdn = "";

	/* Socket objects */
	protected static SocketConnection socket;
	/**
	 * Static, so every instance shares them: they are opened on first use, reused by later
	 * requests, and cleared by dropSocket.
	 */
	protected static SocketConnection cdnSocket;

	/**
	 * Opened once along with their socket; a dropped socket is null, so the next request reopens
	 * its output stream too.
	 */
	protected static DataOutputStream socketOut, cdnSocketOut;
	protected static DataInputStream socketIn, cdnSocketIn;

	/**
	 * Each reader wraps the matching DataInputStream: response headers are read a character at a
	 * time through the reader, and bodies are read through the stream.
	 */
	protected static InputStreamReader socketReader, cdnSocketReader;

	/**
	 * Derived from secondaryUrl: serverHost "m2m2.adserver.example", serverAddress
	 * "m2m2.adserver.example:80", cdnDomain ".adserver.example" and cdnAddress
	 * "cdn1.adserver.example:80".
	 */
	private String serverHost;
	private String cdnDomain;
	private final String cdnPrefix = "cdn1";
	private String cdnAddress;
	private String serverAddress;
	/**
	 * Follows the request target in a GET line and is followed by the Host value, e.g. "GET <url>
	 * HTTP/1.1\r\nHost: m2m2.adserver.example:80".
	 */
	private final String httpHostHeader = "" + " HTTP/1.1" + "\r\n" + "Host: ";
	/**
	 * Ends the request headers; the socket readers also search for it to find the end of the
	 * response headers.
	 */
	private final String httpHeaderEnd = "" + "\r\n" + "\r\n";

	private static boolean gifDetected;

	GifDecoder gifDecoder;

	private String[] supportedTypes;
	/**
	 * 1 makes processAd queue the image and click URL on AdCanvas; 2 makes it show the canvas.
	 * AdFetchThread sets 2 before each fetch.
	 */
	private int adType = 0;
	/**
	 * Set while the platform's supported content types are checked; when false, GIF images are
	 * decoded with GifDecoder.
	 */
	static boolean gifSupported;

	private AdListener listener;

	protected AdListener getListener() {
		return this.listener;
	}

	protected void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * readAppProperties fills appID, publisherId, the targeting fields and the socket addresses,
	 * or sets status 4 when IA-X-appID is absent.
	 */
	public AdRequester(MIDlet midlet, int width, int height) {
		this.midlet = midlet;
		readAppProperties();
		this.width = width;
		this.height = height;
	}

	public String getClickUrl() {
		return this.clickUrl;
	}

	public Image getAdImage() {
		return this.adImage;
	}

	protected void setAdImage(Image adImage) {
		this.adImage = adImage;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Loads ad
	 * 
	 * @param force
	 *            flag sent with the request as the fs parameter
	 */
	public void loadAd(boolean force) {
		// The exception handler only covers creating and starting the thread; failures during the
		// fetch are handled inside AdFetchThread.
		ready = false;
		try {
			AdFetchThread adThread = new AdFetchThread(this, force);
			adThread.start();
		} catch (Exception e) {
			status = 2;
			if (listener != null) {
				listener.onAdFailed();
			}
			// Woken here as well, so a caller waiting on AdCanvas does not wait for a thread that
			// never started.
			AdCanvas.getInstance().wake();
		}
	}

	private void requestAd(boolean force) throws IOException {
		// The reply is cleared at the start of each request, and adStatus is set to a placeholder
		// in case the fetch throws.
		responseBuffer = new StringBuffer();
		adStatus = " ";

		// Read from the record store on every request; the first run gets "-1".
		clientId = readClientId(appID);
		requestUrl = buildRequestUrl(force);

		responseText = fetchText(requestUrl);

		// Skips the 6 characters of Error= plus the opening quote, then cuts at the closing quote:
		// a reply holding Error="OK" gives adStatus "OK". An empty reply, as fetchText returns
		// when the socket fetch yields nothing, makes substring(6) throw, which AdFetchThread
		// records as status 2.
		adStatus = responseText.substring(responseText.indexOf("Error=") + 7);
		adStatus = adStatus.substring(0, adStatus.indexOf("\""));

	}

	private void processAd(boolean force) throws IOException {
		String clickUrlTagOpen = "<tns:URL>";
		String clickUrlTagClose = "</tns:URL>";
		String imgUrlTagOpen = "<tns:Image>";
		String imgUrlTagClose = "</tns:Image>";
		requestAd(force);

		int clientIndex = responseText.indexOf("Client Id=");

		// "Client Id=" is 10 characters and the quote makes 11, so Client Id="12345" yields
		// "12345".
		int beginIndex = clientIndex + 11;

		String clientId = responseText.substring(beginIndex);
		int endIndex = clientId.indexOf("\"");
		clientId = clientId.substring(0, endIndex);
		// The id is saved before the status check, so the server's id is kept even when the reply
		// carries no ad.
		saveClientId(clientId);

		// Only OK and House Ad replies go on to the download; a house ad also sets status 3.
		if ((adStatus.indexOf("OK") != -1)
				|| (adStatus.indexOf("House Ad") != -1)) {
			if (adStatus.indexOf("House Ad") != -1)
				status = 3;

			// The image URL is the text between its open and close tags.
			int imgBeginIndex = responseText.indexOf(imgUrlTagOpen)
					+ imgUrlTagOpen.length();
			int imgEndIndex = responseText.indexOf(imgUrlTagClose);
			String imgUrl = responseText.substring(imgBeginIndex, imgEndIndex);
			String begin, end;
			String newUrl;
			// Each "amp;" is removed, so the escaped "&amp;" becomes "&": "a?x=1&amp;y=2" becomes
			// "a?x=1&y=2".
			while (imgUrl.indexOf("amp;") != -1) {
				begin = imgUrl.substring(0, imgUrl.indexOf("amp;"));
				end = imgUrl.substring(imgUrl.indexOf("amp;") + 4);
				newUrl = begin + end;
				imgUrl = newUrl;
			}

			int clickBeginIndex = responseText.indexOf(clickUrlTagOpen)
					+ clickUrlTagOpen.length();
			int clickEndIndex = responseText.indexOf(clickUrlTagClose);

			clickUrl = responseText.substring(clickBeginIndex, clickEndIndex);

			byte respBytes[] = null;

			// The same unescaping as for the image URL, applied to the click URL.
			while (clickUrl.indexOf("amp;") != -1) {
				begin = clickUrl.substring(0, clickUrl.indexOf("amp;"));
				end = clickUrl.substring(clickUrl.indexOf("amp;") + 4);
				newUrl = begin + end;
				clickUrl = newUrl;
			}

			if (adType == 1) {

				if (!socketMode) {
					respBytes = downloadBytes(imgUrl);
					adImage = Image.createImage(respBytes, 0, respBytes.length);
				} else {
					// Image URLs on the ad server's own host use the main socket; any other host
					// goes through the CDN socket.
					if (socketMode && imgUrl.indexOf(serverHost) != -1) {
						respBytes = fetchViaSocket(imgUrl, false);// regular, no
																	// cdn
						if (respBytes != null)
							adImage = Image.createImage(respBytes, 0,
									respBytes.length);
					} else {
						respBytes = fetchViaSocket(imgUrl, true);// send via cdn
																	// server
						if (respBytes != null)
							adImage = Image.createImage(respBytes, 0,
									respBytes.length);
					}
				}

				// Inserted at the front of the queue, image first at index 0, then the click URL
				// at index 1.
				AdCanvas.getInstance().queue.insertElementAt(adImage, 0);
				AdCanvas.getInstance().queue.insertElementAt(clickUrl, 1);
				ready = true;
				AdCanvas.getInstance().wake();
			} else if (adType == 2) {

				// downloadImage and fetchImageViaSocket return null on failure, or when a GIF is
				// not decoded, and the canvas is shown either way.
				if (!socketMode) {
					adImage = downloadImage(imgUrl);
				} else {
					if (socketMode && imgUrl.indexOf(serverHost) != -1)
						adImage = fetchImageViaSocket(imgUrl, false);
					else
						adImage = fetchImageViaSocket(imgUrl, true);
				}

				// The canvas's saved display is made current, then repainted and woken so that a
				// waiting showAd continues.
				Display.getDisplay(AdCanvas.getInstance().midlet)
						.setCurrent(AdCanvas.getInstance().currentDisplay);
				AdCanvas.getInstance().repaint();
				AdCanvas.getInstance().wake();

			}

		}

	}

	/*** Read Client ID from RMS */
	private String readClientId(String appID) {
		// The argument is replaced by the field, so the record store is always the one named by
		// this instance's appID.
		appID = this.appID;
		String clientId = "-1";
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(appID, true);
			// The id is read only when the store holds exactly one record; with any other count,
			// or on any exception, "-1" is returned.
			if (rs.getNumRecords() == 1) {
				byte[] clientIdBytes = new byte[rs.getRecordSize(1)];

				int bytes = rs.getRecord(1, clientIdBytes, 0);
				clientId = new String(clientIdBytes, 0, bytes);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return clientId;
	}

	/*** Add or update Client ID in RMS */
	private void saveClientId(String clientId) {
		String appID = this.appID;
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore(appID, true);

			// Record 1 is overwritten when it is the only record; otherwise the id is added as a
			// new record. Errors are ignored and the id is simply not stored.
			if (rs.getNumRecords() == 1) {
				rs.setRecord(1, clientId.getBytes(), 0, clientId.getBytes().length);
			} else {
				rs.addRecord(clientId.getBytes(), 0, clientId.getBytes().length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Values are appended as they are, without URL encoding; readAppProperties has already removed
	 * their spaces.
	 */
	private String buildRequestUrl(boolean force) {
		String url = "";

		if (testMode) {
			url = testUrl + "verbose=true" + "&";
		} else if (socketMode)
			url = secondaryUrl;
		else
			url = primaryUrl;

		// Mandatory fields:
		url += "aid" + "=" + appID;
		// Example for HTTP mode with appID "abc", a first-run client id and the default publisher:
		// "...clientRequestAd?aid=abc&v=2.0.1-J2ME-1.0.6&cid=-1&po=551&h=50&w=240".
		url += "&" + "v" + "=" + version;
		url += "&" + "cid" + "=" + clientId;
		url += "&" + "po" + "=" + publisherId;
		url += "&" + "h" + "=" + height;
		// After the width, age is added only when it is from 1 to 120; readAppProperties stores 0
		// for a missing or unparsable age, so in that case it is left out.
		url += "&" + "w" + "=" + width;

		// Optional fields:
		if (age > 0 && age <= 120)
			url += "&" + "a" + "=" + age;
		if (!gender.equals(""))
			url += "&" + "g" + "=" + gender;
		if (!keywords.equals(""))
			url += "&" + "k" + "=" + keywords;
		if (!gpsCoordinates.equals(""))
			url += "&" + "lg" + "=" + gpsCoordinates;
		// A location is sent only when validateLocation accepts its format.
		if (!location.equals(""))
			if (validateLocation())
				url += "&" + "l" + "=" + location;

		if (!imei.equals(""))
			url += "&" + "hid" + "=" + imei;
		if (!msisdn.equals(""))
			url += "&" + "mn" + "=" + msisdn;

		// Because force is appended only when true, the parameter can only be "&fs=true".
		if (force)
			url += "&fs=" + force;

		return url;
	}

	/***
	 * Download byte array
	 * 
	 * @param url
	 *            url for requested array
	 * @return array
	 */
	synchronized byte[] downloadBytes(String url) throws IOException {
		HttpConnection connection = null;
		InputStream inputStream = null;
		byte[] responseData = null;
		// A non-200 reply throws an IOException before any bytes are read.
		connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
		connection.setRequestMethod(HttpConnection.GET);
		int responseCode = connection.getResponseCode();
		if (responseCode != HttpConnection.HTTP_OK) {
			throw new IOException("HTTP response code: " + responseCode);
		}

		inputStream = connection.openInputStream();

		int length = 0;
		boolean chunking = false;
		// getLength is the Content-Length or -1 when it is unknown; 0 or less switches to chunking
		// with a 10 KB starting buffer.
		length = (int) connection.getLength();

		String type = connection.getType();

		// If we don't know the size of the data we're downloading, use
		// chunking
		if (length <= 0) {
			chunking = true;
			length = 10 * 1024;
		}
		int chunkSize = 10 * 1024;
		int index = 0;

		// With a known length the buffer starts at min(length, 10 KB) and grows toward the length:
		// for 25,000 bytes it is 10,240, then 20,480, then 25,000.
		responseData = new byte[chunking ? length : Math.min(length, chunkSize)];

		int ch = 0;
		while (ch != -1) {
			ch = inputStream.read(responseData, index, responseData.length
					- index);
			if (ch > 0) {
				index += ch;
			}
			// When chunking, a full buffer grows by 10 KB and reading continues until read returns
			// -1; the later length assignments do not change the buffer sizes.
			if (chunking) {
				if (index == responseData.length) {
					byte tmpImg[] = new byte[responseData.length + chunkSize];
					System.arraycopy(responseData, 0, tmpImg, 0,
							responseData.length);
					responseData = tmpImg;
					length = 100 * 1024;
				} else {
					length = responseData.length - index;
				}
			} else {
				// With a known length, reading stops as soon as that many bytes have arrived,
				// without waiting for end of stream.
				if (index == length) {
					ch = -1;
				} else if (index == responseData.length) {
					byte tmpImg[] = new byte[Math.min(length,
							responseData.length + chunkSize)];
					System.arraycopy(responseData, 0, tmpImg, 0, index);
					responseData = tmpImg;
				}
			}
		}

		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		if (connection != null) {
			connection.close();
			connection = null;
		}
		// Trims the unused end of the buffer: 15,000 bytes read while chunking leave a 20,480-byte
		// buffer that is cut to 15,000.
		if (index < responseData.length) {
			byte[] data = new byte[index];
			System.arraycopy(responseData, 0, data, 0, index);
			responseData = data;
		}
		return responseData;
	}

	private void readAppProperties() {
		// replaceAll turns a missing property into "", so appID is never null. Without it, status
		// becomes 4 and every other setting keeps its default.
		appID = AdRequester.replaceAll((midlet.getAppProperty("IA-X-appID")),
				" ", "");

		if (appID != null && !appID.equals("")) {
			publisherId = AdRequester.replaceAll(
					(midlet.getAppProperty("IA-X-distID")), " ", "");
			// Defaults to 551 when IA-X-distID is missing or blank.
			if (publisherId == null || "".equals(publisherId))
				publisherId = "551";

			try {
				// A missing property makes parseInt throw, so test mode is on only when IA-X-test
				// is exactly 1.
				int testAppProperty = Integer.parseInt(midlet
						.getAppProperty("IA-X-test"));

				if (testAppProperty == 1)
					testMode = true;
				else
					testMode = false;
			} catch (Exception e) {
				testMode = false;
			}

			gender = AdRequester.replaceAll(
					(midlet.getAppProperty("IA-X-gender")), " ", "");
			String age = AdRequester.replaceAll(
					midlet.getAppProperty("IA-X-age"), " ", "");
			// age cannot be null here, because replaceAll returns "" for a missing property; a
			// non-numeric value becomes 0.
			boolean validAge = (age != null) & (!age.equals(""));
			if (validAge)
				try {
					this.age = Integer.parseInt(age);
				} catch (Exception e) {
					this.age = 0;
				}
			else
				this.age = 0;

			// A gender is kept only if it is one of female, Female, f, F, male, Male, m or M; any
			// other value is cleared, so no g parameter is sent.
			if (gender != null && !gender.equals("")
					&& !gender.equals("female")) {
				if (!gender.equals("Female") && !gender.equals("f")
						&& !gender.equals("F")) {
					if (!gender.equals("male") && !gender.equals("Male")) {
						if (!gender.equals("m") && !gender.equals("M"))
							gender = "";
					}
				}
			}

			keywords = AdRequester.replaceAll(
					(midlet.getAppProperty("IA-X-keywords")), " ", "");
			gpsCoordinates = AdRequester.replaceAll(
					(midlet.getAppProperty("IA-X-gpsCoordinates")), " ", "");
			imei = AdRequester.replaceAll(
					(midlet.getAppProperty("IA-X-imei")), " ", "");
			location = AdRequester.replaceAll(
					(midlet.getAppProperty("IA-X-location")), " ", "");
			msisdn = AdRequester.replaceAll(
					(midlet.getAppProperty("IA-X-msisdn")), " ", "");

			serverHost = secondaryUrl.substring(7);
			int serverHostInd = serverHost.indexOf("/");

			if (serverHostInd != -1) {
				serverHost = serverHost.substring(0, serverHostInd);
				serverAddress = serverHost + ":80";
				cdnDomain = serverHost.substring(4);
				cdnAddress = cdnPrefix + cdnDomain + ":80";
			}

			try {
				// As with IA-X-test, only the value 1 turns socket mode on; a missing or
				// non-numeric value leaves it off.
				int socMode = Integer.parseInt(midlet
						.getAppProperty("IA-X-connection"));

				if (socMode == 1)
					socketMode = true;
				else
					socketMode = false;
			} catch (Exception e) {
				socketMode = false;
			}

		} else {
			status = 4;

		}

	}

	/**
	 * Returns "" for a null source; otherwise it splits at each match in turn: replaceAll("a b c",
	 * " ", "") gives "abc". pattern must not be empty, since indexOf("") is always 0 and source
	 * would never shrink.
	 */
	public static String replaceAll(String source, String pattern,
			String replacement) {
		if (source == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		int index = -1;
		int i = 0;

		while ((index = source.indexOf(pattern)) != -1) {
			sb.append(source.substring(0, index) + replacement);
			source = source.substring(index + pattern.length());
		}
		sb.append(source);
		return sb.toString();
	}

	/**
	 * Reads exactly length bytes, growing the buffer 10 KB at a time: for 25,000 bytes it is
	 * 10,240, then 20,480, then 25,000. A length of 0 gives an empty array, and if the stream ends
	 * early, readFully throws EOFException.
	 */
	private byte[] readBody(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid Content-Length: " + length);
		}
		int chunkSize = 10 * 1024;
		byte[] body = new byte[Math.min(length, chunkSize)];
		int index = 0;
		while (index < length) {
			if (index == body.length) {
				byte[] tmp = new byte[Math.min(length, body.length + chunkSize)];
				System.arraycopy(body, 0, tmp, 0, index);
				body = tmp;
			}
			int n = body.length - index;
			in.readFully(body, index, n);
			index += n;
		}
		return body;
	}

	/**
	 * Sends a GET on the main or CDN kept-open socket, reads headers up to the blank line, and
	 * returns the body only for a 200 reply. It returns null for any other status, for an
	 * interrupted read, or when the stream ends before the headers do. Any other IOException drops
	 * the socket and is rethrown.
	 */
	synchronized byte[] fetchViaSocket(String urlStr, boolean cdn) throws IOException {
		byte buf[] = null;

		try {
			StringBuffer imgData = new StringBuffer(150000);

			int imgLength = 0;
			int ch = 0;

			if (!cdn) {
				// Opened with timeouts enabled (the third argument), and with the keep-alive
				// option so that later requests can reuse it.
				if (socket == null) {
					socket = (SocketConnection) Connector.open("socket://"
							+ serverAddress,
							Connector.READ_WRITE, true);
					socket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					socketOut = socket.openDataOutputStream();
				}

				// The whole absolute URL is the request target, followed by " HTTP/1.1", a Host
				// header and the blank line.
				byte[] packet = ("GET " + urlStr + httpHostHeader
						+ serverAddress + httpHeaderEnd).getBytes();

				socketOut.write(packet);
				socketOut.flush();

				// The input side is opened after the first request is sent; after dropSocket
				// clears socketIn, the stream and reader are both created again.
				if (socketIn == null || socketReader == null) {
					socketIn = new DataInputStream(socket.openInputStream());
					socketReader = new InputStreamReader(socketIn);
				}

			} else {// really want cdn

				if (cdnSocket == null) {
					cdnSocket = (SocketConnection) Connector.open("socket://"
							+ cdnAddress, Connector.READ_WRITE, true);
					cdnSocket
							.setSocketOption(SocketConnection.KEEPALIVE, 2);
					cdnSocketOut = cdnSocket.openDataOutputStream();
				}// if

				byte[] packet = ("GET " + urlStr + httpHostHeader + cdnAddress + httpHeaderEnd)
						.getBytes();

				cdnSocketOut.write(packet);
				cdnSocketOut.flush();

				if (cdnSocketIn == null || cdnSocketReader == null) {
					cdnSocketIn = new DataInputStream(
							cdnSocket.openInputStream());
					cdnSocketReader = new InputStreamReader(cdnSocketIn);
				}

			}

			// Every character, including the -1 that marks end of stream, is appended, and the
			// whole buffer is searched again for the blank line after each one.
			while (ch != -1) {
				if (!cdn)
					ch = socketReader.read();
				else
					ch = cdnSocketReader.read();
				imgData.append((char) ch);

				if (imgData.toString().indexOf(httpHeaderEnd) > 0) {
					// Content-Length is the trimmed text after its 15-character label:
					// "Content-Length: 5120" gives 5120. When the header is absent, imgLength
					// stays 0 and the body read is empty.
					Vector myVect = splitLines(imgData.toString(), "\r\n");
					for (int i = 0; i < myVect.size(); i++) {
						if (myVect.elementAt(i).toString().indexOf(
								"Content-Length") >= 0) {
							imgLength = Integer.valueOf(
									myVect
											.elementAt(i)
											.toString()
											.substring(
													myVect
															.elementAt(i)
															.toString()
															.indexOf(
																	"Content-Length:") + 15,
													myVect.elementAt(i)
															.toString()
															.length()).trim())
									.intValue();

						}// if

					}// for

					// The first line must contain "HTTP" and "200" anywhere in it, as "HTTP/1.1
					// 200 OK" does.
					if (myVect.elementAt(0).toString().indexOf("HTTP") != -1) {
						if (myVect.elementAt(0).toString().indexOf("200") != -1) {

							if (!cdn)
								buf = readBody(socketIn, imgLength);
							else
								buf = readBody(cdnSocketIn, imgLength);

							break;
						}// if - 200 ok
						// another status: its body is read past, so the kept-open connection stays in step
						readBody(cdn ? cdnSocketIn : socketIn, imgLength);
						break;
					}// HTTP
				}// delimiter
			}// while
			// End of stream before the headers finished means the server closed the connection, so
			// it is forgotten and null is returned.
			if (ch == -1)
				dropSocket(cdn);
		}// try
		catch (InterruptedIOException iioe) {
		}
		catch (IOException e) {
			// Any other I/O failure leaves the socket in an unknown state, so it is dropped before
			// the exception goes on to the caller.
			dropSocket(cdn);
			throw e;
		}

		return buf;
	}

	/** Forgets the kept-open connection that failed or that the server closed: the next request opens a new one. */
	private static void dropSocket(boolean cdn) {
		// Only the socket and its input stream are cleared; the null socket makes the next call
		// reopen the output stream, and the null input stream makes it recreate the reader.
		if (!cdn) {
			socket = null;
			socketIn = null;
		} else {
			cdnSocket = null;
			cdnSocketIn = null;
		}
	}

	/**
	 * Splits s at each occurrence of d. Adjacent delimiters give empty entries, and a trailing
	 * delimiter adds nothing: "A\r\nB\r\n\r\n" gives ["A", "B", ""]. A null s gives an empty
	 * Vector.
	 */
	Vector splitLines(String s, String d) {
		Vector v = new Vector();
		if (s != null) {
			int j = 0, l;
			l = 0;
			while ((j = s.indexOf(d, l)) != -1) {
				v.addElement(s.substring(l, j));
				l = j + d.length();
			}
			if (l < s.length()) {
				v.addElement(s.substring(l));
			}
		}
		return v;
	}

	/**
	 * Downloads text from given url
	 * 
	 * @param url
	 *            requested url
	 * @return responce in String
	 */
	synchronized String fetchText(String url) throws IOException {
		// The reply is decoded as UTF-8. A null result from the socket path leaves "", which
		// requestAd's parsing then turns into an exception.
		String response = "";
		byte[] data = new byte[0];
		if (!socketMode) {

			data = downloadBytes(url);
			if (data != null) {
				response = new String(data, "utf-8");
			}
		} else {
			data = fetchViaSocket(url, false);
			if (data != null) {
				response = new String(data, "utf-8");
			}

		}

		return response;
	}

	Image downloadImage(String url) {
		HttpConnection connection = null;
		DataInputStream inputStream = null;
		Image returnMe = null;

		try {
			// Every failure, including a non-200 reply, is caught at the end of the method, and
			// the result is then null.
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + responseCode);
			}

			int length = (int) connection.getLength();
			inputStream = connection.openDataInputStream();
			String type = connection.getType();

			// handle gif differently
			if (adType == 2 && type != null
					&& type.equals("image/gif")) {
				gifDetected = true;
				supportedTypes = Manager.getSupportedContentTypes(null);
				int i = supportedTypes.length;
				gifSupported = false;
				for (int s = 0; s < i; s++) {
					if (supportedTypes[s] == "image/gif")
						gifSupported = true;
				}

				if (!gifSupported) {
					gifDecoder = new GifDecoder();
					if (gifDecoder != null) {
						int retCode = gifDecoder.read(inputStream);
						// A return code of 0 means the decode succeeded; the AdCanvas GIF flags
						// are set whatever the result.
						if (retCode == 0) {
							returnMe = gifDecoder.getImage();
						}

						AdCanvas.gifShowing = true;
						AdCanvas.showing = true;
					}
				}
			} else {

				// Non-GIF types are read with the same growing-buffer loop as downloadBytes. A GIF
				// when adType is not 2 matches neither branch, so the result stays null.
				if (!"image/gif".equals(type)) {
					gifDetected = false;
					boolean chunking = false;
					byte[] data = null;
					int chunkSize = 10 * 1024;
					int chunk = chunkSize;
					int index = 0;

					// If we don't know the size of the data we're downloading,
					// use
					// chunking
					if (length <= 0) {
						chunking = true;
						length = chunkSize;
					}

					// Now get the bytes for the content
					data = new byte[chunking ? length : Math.min(length, chunk)];
					int ch = 0;
					while (ch != -1) {
						ch = inputStream.read(data, index, data.length - index);
						if (ch > 0) {
							index += ch;
						}
						if (chunking) {
							if (index == data.length) {
								byte tmpImg[] = new byte[data.length + chunk];
								System.arraycopy(data, 0, tmpImg, 0, data.length);
								data = tmpImg;
								length = 100 * 1024;
							} else {
								length = data.length - index;
							}
						} else {
							if (index == length) {
								ch = -1;
							} else if (index == data.length) {
								byte tmpImg[] = new byte[Math.min(length,
										data.length + chunk)];
								System.arraycopy(data, 0, tmpImg, 0, index);
								data = tmpImg;
							}
						}
					}

					// Only the first index bytes are decoded, so the unused end of the buffer does
					// not matter.
					returnMe = Image.createImage(data, 0, index);

					// On the adType 1 path this method appends the image and click URL to the end
					// of the queue, while processAd inserts them at the front.
					if (adType == 1) {
						adImage = Image.createImage(data, 0, index);
						AdCanvas.getInstance().queue.addElement(adImage);
						AdCanvas.getInstance().queue.addElement(clickUrl);
					} else
						adImage = Image.createImage(data, 0, index);
				}
			}
			connection.close();

			inputStream.close();
		} catch (Exception e) {
		}

		return returnMe;
	}

	/**
	 * Works like fetchViaSocket, and also reads Content-Type. On the display path a GIF is decoded
	 * straight from the socket stream; any other type is read whole with readBody and then turned
	 * into an Image.
	 */
	synchronized Image fetchImageViaSocket(String urlStr, boolean cdn) throws IOException {
		Image returnMe = null;

		try {
			StringBuffer imgData = new StringBuffer(150000);
			String imgType = "";
			int imgLength = 0;
			int ch = 0;

			if (!cdn) {
				if (socket == null) {
					socket = (SocketConnection) Connector.open("socket://"
							+ serverAddress,
							Connector.READ_WRITE, true);
					socket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					socketOut = socket.openDataOutputStream();
				}

				byte[] packet = ("GET " + urlStr + httpHostHeader
						+ serverAddress + httpHeaderEnd).getBytes();

				socketOut.write(packet);
				socketOut.flush();

				if (socketIn == null || socketReader == null) {
					socketIn = new DataInputStream(socket.openInputStream());
					socketReader = new InputStreamReader(socketIn);
				}
			} else {

				if (cdnSocket == null) {
					cdnSocket = (SocketConnection) Connector.open("socket://"
							+ cdnAddress, Connector.READ_WRITE, true);
					cdnSocket
							.setSocketOption(SocketConnection.KEEPALIVE, 2);
					cdnSocketOut = cdnSocket.openDataOutputStream();
				}// if

				byte[] packet = ("GET " + urlStr + httpHostHeader + cdnAddress + httpHeaderEnd)
						.getBytes();

				cdnSocketOut.write(packet);
				cdnSocketOut.flush();

				if (cdnSocketIn == null || cdnSocketReader == null) {
					cdnSocketIn = new DataInputStream(
							cdnSocket.openInputStream());
					cdnSocketReader = new InputStreamReader(cdnSocketIn);
				}

			} // else

			while (ch != -1) {
				if (!cdn)
					ch = socketReader.read();
				else
					ch = cdnSocketReader.read();
				imgData.append((char) ch);

				if (imgData.toString().indexOf(httpHeaderEnd) > 0) {
					Vector myVect = splitLines(imgData.toString(), "\r\n");
					for (int i = 0; i < myVect.size(); i++) {
						if (myVect.elementAt(i).toString().indexOf(
								"Content-Length") >= 0) {
							imgLength = Integer.valueOf(
									myVect
											.elementAt(i)
											.toString()
											.substring(
													myVect
															.elementAt(i)
															.toString()
															.indexOf(
																	"Content-Length:") + 15,
													myVect.elementAt(i)
															.toString()
															.length()).trim())
									.intValue();

						}// if

						if (myVect.elementAt(i).toString().indexOf(
								"Content-Type") >= 0) {
							// The value is the trimmed text after the 13-character label:
							// "Content-Type: image/gif" gives "image/gif".
							imgType = myVect.elementAt(i).toString().substring(
									myVect.elementAt(i).toString().indexOf(
											"Content-Type:") + 13,
									myVect.elementAt(i).toString().length())
									.trim();

						}// if
					}// for

					// imgType starts as "" and is never null, so gifDetected follows the type of
					// each response.
					if (imgType != null)
						if (imgType.equals("image/gif"))
							gifDetected = true;
						else
							gifDetected = false;

					if (myVect.elementAt(0).toString().indexOf("HTTP") != -1) {
						if (myVect.elementAt(0).toString().indexOf("200") != -1) {
							if (adType == 2 && imgType != null
									&& imgType.equals("image/gif")) {
								gifDetected = true;
								supportedTypes = Manager
										.getSupportedContentTypes(null);
								int j = supportedTypes.length;
								gifSupported = false;
								for (int s = 0; s < j; s++) {
									if (supportedTypes[s] == "image/gif")
										gifSupported = true;
								}
								if (!gifSupported) {
									gifDecoder = new GifDecoder();
									if (gifDecoder != null) {
										int retCode = 0;
										// The decoder reads from the DataInputStream under the
										// reader, because the headers have already been taken
										// through the reader.
										if (!cdn)
											retCode = gifDecoder
													.read(socketIn);
										else
											retCode = gifDecoder
													.read(cdnSocketIn);

										if (retCode == 0) {

											returnMe = gifDecoder.getImage();
										}
										AdCanvas.gifShowing = true;
										AdCanvas.showing = true;
									}
								}
								// Returns at once, so neither the end-of-stream check nor
								// dropSocket runs for a GIF.
								return returnMe;
							} // if gif
							else {
								byte[] ba;

								if (!cdn) {
									ba = readBody(socketIn, imgLength);
								} else {
									ba = readBody(cdnSocketIn, imgLength);
								}

								// decode only once the whole body has been read
								if (ba != null && ba.length > 0) {
									returnMe = Image.createImage(ba, 0,
											ba.length);
								}

								break;
							}// else not gif
						}// if - 200 ok
						// another status: its body is read past, so the kept-open connection stays in step
						readBody(cdn ? cdnSocketIn : socketIn, imgLength);
						break;
					}// HTTP
				}// delimiter
			}// while
			if (ch == -1)
				dropSocket(cdn);
		}// try

		catch (InterruptedIOException e) {
		}
		catch (IOException e) {
			dropSocket(cdn);
			throw e;
		}

		return returnMe;
	}// fetch

	/**
	 * Accepts only two letters or the form XY,ZT,WR: "US" and "US,NY,NY" pass, while "USA" fails
	 * on length. For a two-letter value the loop never reaches the comma positions 2 and 5.
	 */
	private boolean validateLocation() {

		if (location != null && !location.equals("")) {
			if (location.length() != 2) {
				if (location.length() != 8) {
					System.out
							.println("The IA-X-location is INVALID! please check your Jad and MAnifest file. should be of this format: XY or XY,ZT,WR - for example IA-X-location: US or IA-X-location: US,NY,NY");
					return false;

				}
			}
			for (int i = 0; i < location.length(); i++) {
				if (i == 2 || i == 5) {
					if (location.charAt(i) != ',') {
						System.out
								.println("The IA-X-location is INVALID! please check your Jad and MAnifest file. should be of this format: XY or XY,ZT,WR - for example IA-X-location: US or IA-X-location: US,NY,NY");
						return false;
					}
				} else if (!(java.lang.Character.isLowerCase(location.charAt(i))) && !(java.lang.Character.isUpperCase(location.charAt(i)))) {
					System.out
							.println("The IA-X-location is INVALID! please check your Jad and MAnifest file. should be of this format: XY or XY,ZT,WR - for example IA-X-location: US or IA-X-location: US,NY,NY");
					return false;

				}// else
			}// for

			return true;
		}// if

		// A null or empty location is rejected, although buildRequestUrl already skips empty
		// values before calling this method.
		return false;
	}// validate

	/**
	 * Fetches the ad off the caller's thread on the display path (adType 2: the image is
	 * downloaded, a GIF decoded). A reply without an ad sets status 1, an error status 2; both
	 * are told to the listener. It always wakes showAd, which waits for it.
	 */
	static class AdFetchThread extends Thread {
		private AdRequester requester;
		private boolean force;

		AdFetchThread(AdRequester requester, boolean force) {
			this.requester = requester;
			this.force = force;
		}

		public void run() {
			// Set before every fetch, so this thread always uses the display path in processAd.
			requester.adType = 2;
			try {
				requester.processAd(force);
				// processAd returns normally for replies without an ad, so this check is what
				// gives them status 1.
				if (requester.adStatus.indexOf("OK") == -1
						&& requester.adStatus.indexOf("House Ad") == -1)
					fail(1);
			} catch (Exception e) {
				fail(2);
			} finally {
				// Runs on success and on failure, so a caller waiting in showAd is always
				// released.
				AdCanvas.getInstance().wake();
			}
		}

		/**
		 * The status is set before the listener is told, so onAdFailed, which runs on this worker
		 * thread, already sees the new value.
		 */
		private void fail(int status) {
			requester.status = status;
			if (requester.listener != null)
				requester.listener.onAdFailed();
		}
	}
}
