import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * A stand-in for the outside ad server, for runs and tests on this machine only (it listens on
 * 127.0.0.1). It answers AdRequester's ad request, over HTTP or in socket mode (one kept-open
 * connection for the request and the image), with the reply text AdRequester reads, and serves
 * the placeholder ad: a flat colour box as /ad.png, or an animated GIF of two boxes as /ad.gif.
 * Kind "none" answers that there is no ad. Run: java -cp target/classes AdServer PORT [png|gif|none]
 */
public class AdServer extends Thread {
	private ServerSocket server;
	private String kind;
	private byte[] png;
	private byte[] gif;

	public AdServer(int port, String kind) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.kind = kind;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(box(0x3366CC), "png", out);
		this.png = out.toByteArray();
		this.gif = gif(box(0xCC3333), box(0x33CC33));
		setDaemon(true);
	}

	public static void main(String[] args) throws IOException {
		new AdServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "png").run();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Answers the requests of one connection, kept open between them. */
	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			OutputStream out = socket.getOutputStream();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String host = "localhost";
				for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine()) {
					if (h.toLowerCase().startsWith("host:"))
						host = h.substring(5).trim();
				}
				System.out.println("ad server: " + line);
				if (line.indexOf("/clientRequestAd?") != -1) {
					reply(out, "text/xml", answer(line, host).getBytes("UTF-8"));
				} else if (line.indexOf("/ad.png") != -1) {
					reply(out, "image/png", png);
				} else if (line.indexOf("/ad.gif") != -1) {
					reply(out, "image/gif", gif);
				} else {
					out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** The reply text: status, client id (the one sent, or a new one), image and click addresses. */
	private String answer(String line, String host) {
		String cid = line.substring(line.indexOf("cid=") + 4);
		cid = cid.substring(0, cid.indexOf('&'));
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tns:Response Error=\""
				+ ("none".equals(kind) ? "No Ad" : "OK") + "\">\n<tns:Client Id=\""
				+ ("-1".equals(cid) ? "1001" : cid) + "\"/>\n";
		if (!"none".equals(kind))
			text += "<tns:Ad><tns:Image>http://" + host + "/ad." + kind + "</tns:Image><tns:URL>http://"
					+ host + "/click?ad=1&amp;from=game</tns:URL></tns:Ad>\n";
		return text + "</tns:Response>\n";
	}

	/** Sends the head, then the body a moment later: in socket mode the client reads the head
	 * through a reader that would also swallow a body sent with it. */
	private static void reply(OutputStream out, String type, byte[] body) throws Exception {
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n\r\n").getBytes("ISO-8859-1"));
		out.flush();
		Thread.sleep(300);
		out.write(body);
		out.flush();
	}

	private static BufferedImage box(int rgb) {
		int[] pixels = new int[120 * 60];
		Arrays.fill(pixels, rgb);
		BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 120, 60, pixels, 0, 120);
		return image;
	}

	/** An animated GIF showing each frame for a fifth of a second. */
	private static byte[] gif(BufferedImage first, BufferedImage second) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		BufferedImage[] frames = { first, second };
		for (int i = 0; i < frames.length; i++) {
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frames[i]), null);
			IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0");
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", "20");
			control.setAttribute("transparentColorIndex", "0");
			root.appendChild(control);
			meta.mergeTree("javax_imageio_gif_image_1.0", root);
			writer.writeToSequence(new IIOImage(frames[i], null, meta), null);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}
}
