import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A stand-in for outside code: the GIF decoder library the ad code uses for animated ads. It
 * reads one GIF from the stream, up to its trailer and no further (the stream may be a socket
 * kept open), and makes each frame a whole image by giving the platform a one-frame GIF: the
 * file's header and colour table with that frame's blocks.
 */
public class GifDecoder {
	private Vector frames = new Vector();
	private Vector delays = new Vector();

	/** Returns 0 once at least one frame was read, 1 on anything else. */
	public int read(InputStream stream) {
		try {
			DataInputStream in = new DataInputStream(stream);
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			byte[] screen = copy(in, head, 13);
			if ((screen[10] & 0x80) != 0)
				copy(in, head, 3 << ((screen[10] & 7) + 1));
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int delay = 0;
			for (int b = in.readUnsignedByte(); b != 0x3B; b = in.readUnsignedByte()) {
				frame.write(b);
				if (b == 0x21) {
					int label = in.readUnsignedByte();
					frame.write(label);
					byte[] data = blocks(in, frame);
					if (label == 0xF9)
						delay = ((data[2] & 0xFF) << 8 | (data[1] & 0xFF)) * 10;
				} else if (b == 0x2C) {
					byte[] box = copy(in, frame, 9);
					if ((box[8] & 0x80) != 0)
						copy(in, frame, 3 << ((box[8] & 7) + 1));
					copy(in, frame, 1);
					blocks(in, frame);
					frame.write(0x3B);
					ByteArrayOutputStream gif = new ByteArrayOutputStream();
					head.writeTo(gif);
					frame.writeTo(gif);
					frames.addElement(Image.createImage(gif.toByteArray(), 0, gif.size()));
					delays.addElement(Integer.valueOf(delay > 0 ? delay : 100));
					frame.reset();
					delay = 0;
				} else {
					return 1;
				}
			}
			return frames.isEmpty() ? 1 : 0;
		} catch (Exception e) {
			return 1;
		}
	}

	private static byte[] copy(DataInputStream in, ByteArrayOutputStream out, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		out.write(b, 0, n);
		return b;
	}

	/** Copies data sub-blocks up to their terminator; returns the first one. */
	private static byte[] blocks(DataInputStream in, ByteArrayOutputStream out) throws IOException {
		byte[] first = null;
		for (int n = in.readUnsignedByte(); n != 0; n = in.readUnsignedByte()) {
			out.write(n);
			byte[] b = copy(in, out, n);
			if (first == null)
				first = b;
		}
		out.write(0);
		return first;
	}

	public Image getImage() {
		return getFrame(0);
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Image getFrame(int i) {
		return (Image) frames.elementAt(i);
	}

	/** Milliseconds to show frame i; 100 where the GIF gives none. */
	public int getDelay(int i) {
		return ((Integer) delays.elementAt(i)).intValue();
	}
}
