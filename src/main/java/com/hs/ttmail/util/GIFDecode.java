/*
 * Parses the GIF block stream from a buffered stream. readHeader sets up the logical screen, the
 * global table and a width x height int canvas, and then readContents dispatches each block until
 * the trailer. Each graphic control extension sets dispose, transparency and delay for the next
 * image only. readImage LZW-decodes that image, applies the previous frame's disposal to the
 * canvas, draws the new pixels on top and snapshots the whole canvas as a new Bitmap. status
 * carries errors between these steps and stops the block loop; after read() only the frame list
 * remains.
 */
package com.hs.ttmail.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a or 89a) into full-size ARGB bitmaps: LZW image data, global
 * and local colour tables, interlacing, the transparent index, frame delays and the disposal
 * methods of the graphic control extension.
 * Usage: read(stream) once (0 = OK), then getFrame(n)/getDelay(n), or next() to step through the
 * frames in a loop.
 */
public class GIFDecode {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * This is the size of the LZW code tables: codes are at most 12 bits wide, which gives at most
	 * 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	private static class Frame {
		final Bitmap image;
		final int delay;

		Frame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	private InputStream in;
	/**
	 * Set by read and the readers it calls; any value other than STATUS_OK stops the readContents
	 * loop.
	 */
	private int status;

	// logical screen
	private int width;
	private int height;
	private int[] gct;
	private int bgIndex;

	// graphic control extension, applies to the next image only
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	// disposal of the previous frame, applied before the next one is drawn
	private int lastDispose;
	private int lastX, lastY, lastW, lastH;
	private int lastBgColor;
	/**
	 * A copy of the canvas taken before a frame with disposal 3 is drawn, and put back before the
	 * following frame.
	 */
	private int[] restoreCanvas;

	private int[] canvas;
	private final List<Frame> frames = new ArrayList<Frame>();
	/**
	 * Index of the frame last returned by next(). It starts at 0, so the first next() returns
	 * frame 1 when there is more than one frame.
	 */
	private int framePointer;

	public GIFDecode() {
	}

	/**
	 * Reads and decodes the whole stream, then closes it.
	 * @return STATUS_OK (0), STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR
	 */
	public int read(InputStream is) {
		init();
		if (is == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
		try {
			readHeader();
			if (status == STATUS_OK) {
				readContents();
			}
			if (status == STATUS_OK && frames.isEmpty()) {
				status = STATUS_FORMAT_ERROR;
			}
		} catch (IOException e) {
			// A stream that ends early after at least one frame keeps the frames already decoded
			// and the status so far, which is STATUS_OK unless an earlier step set an error.
			status = frames.isEmpty() ? STATUS_OPEN_ERROR : status;
		} catch (OutOfMemoryError e) {
			status = STATUS_FORMAT_ERROR;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
			in = null;
			// The canvases are only needed while decoding, because each frame already holds its
			// own bitmap.
			canvas = null;
			restoreCanvas = null;
		}
		return status;
	}

	/**
	 * Delay of frame n in ms; 0 when n is not a frame or the file gives no delay.
	 */
	public int getDelay(int n) {
		if (n >= 0 && n < frames.size()) {
			return frames.get(n).delay;
		}
		return 0;
	}

	/**
	 * Frame n as a full logical-screen bitmap, or null when n is not a frame.
	 */
	public Bitmap getFrame(int n) {
		if (n >= 0 && n < frames.size()) {
			return frames.get(n).image;
		}
		return null;
	}

	/**
	 * Advances to the following frame, wrapping to the first after the last, and returns it.
	 */
	public Bitmap next() {
		if (frames.isEmpty()) {
			return null;
		}
		framePointer = (framePointer + 1) % frames.size();
		return frames.get(framePointer).image;
	}

	private void init() {
		status = STATUS_OK;
		frames.clear();
		framePointer = 0;
		gct = null;
		canvas = null;
		restoreCanvas = null;
		dispose = 0;
		lastDispose = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * Every single-byte read goes through here, so a truncated file surfaces as an IOException
	 * that read(InputStream) catches.
	 */
	private int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("unexpected end of GIF data");
		}
		return b;
	}

	private int readShort() throws IOException {
		// little-endian
		return read() | (read() << 8);
	}

	/**
	 * InputStream.read may return fewer bytes than asked for, so the loop keeps reading until len
	 * bytes are in.
	 */
	private void readFully(byte[] buf, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int count = in.read(buf, n, len - n);
			if (count < 0) {
				throw new IOException("unexpected end of GIF data");
			}
			n += count;
		}
	}

	private int[] readColorTable(int ncolors) throws IOException {
		byte[] c = new byte[3 * ncolors];
		readFully(c, c.length);
		int[] tab = new int[ncolors];
		for (int i = 0, j = 0; i < ncolors; i++) {
			int r = c[j++] & 0xff;
			int g = c[j++] & 0xff;
			int b = c[j++] & 0xff;
			// Colours are packed as opaque ARGB, so a table colour is never 0; drawPixels relies
			// on that to tell the transparent entry apart.
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void readHeader() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			// Reads six bytes, the signature and the version; only the GIF prefix is checked, so
			// both 87a and 89a pass.
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		boolean gctFlag = (packed & 0x80) != 0;
		// The low three bits n give 2^(n+1) entries: 0 gives 2 and 7 gives 256.
		int gctSize = 2 << (packed & 7);
		bgIndex = read();
		read(); // pixel aspect ratio
		if (width <= 0 || height <= 0) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (gctFlag) {
			gct = readColorTable(gctSize);
		}
		// The canvas exists only after a valid header, and readImage draws every frame into it.
		canvas = new int[width * height];
	}

	private void readContents() throws IOException {
		boolean done = false;
		while (!done && status == STATUS_OK) {
			int code = read();
			switch (code) {
			case 0x2C: // image descriptor
				readImage();
				break;
			case 0x21: // extension
				// 0xF9 is the graphic control label; its fields are held for the next image.
				if (read() == 0xF9) {
					readGraphicControlExt();
				} else {
					// application, comment and plain text extensions carry nothing needed here
					skipBlocks();
				}
				break;
			case 0x3B: // trailer
				done = true;
				break;
			case 0x00: // stray padding
				break;
			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readGraphicControlExt() throws IOException {
		read(); // block size, always 4
		int packed = read();
		// Bits 2 to 4 of the packed byte: for example, 0x09 gives dispose 2 with transparency on.
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		// A stored value of 10 becomes 100 ms.
		delay = readShort() * 10; // hundredths of a second
		transIndex = read();
		read(); // block terminator
	}

	private void skipBlocks() throws IOException {
		int size;
		// Sub-blocks are a size byte followed by that many bytes, and a size of 0 ends the chain.
		while ((size = read()) > 0) {
			long left = size;
			while (left > 0) {
				long skipped = in.skip(left);
				// skip may return 0 before the end of the stream; reading one byte instead still
				// makes progress, and it throws at the end of the stream.
				if (skipped <= 0) {
					read();
					skipped = 1;
				}
				left -= skipped;
			}
		}
	}

	private byte[] readDataBlocks() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = new byte[255];
		int size;
		while ((size = read()) > 0) {
			readFully(block, size);
			out.write(block, 0, size);
		}
		return out.toByteArray();
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean lctFlag = (packed & 0x80) != 0;
		boolean interlace = (packed & 0x40) != 0;
		int lctSize = 2 << (packed & 7);
		// A local table replaces the global one for this image only; with neither table the image
		// has no colours, and the file is rejected.
		int[] act = lctFlag ? readColorTable(lctSize) : gct;
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (transparency && transIndex < act.length) {
			// the table may be the global one, shared with later frames
			act = act.clone();
			// Setting the entry to 0 marks it transparent for drawPixels.
			act[transIndex] = 0;
		}
		// This is the minimum LZW code size, which comes before the data sub-blocks.
		int dataSize = read();
		byte[] data = readDataBlocks();
		byte[] pixels = decodeLzw(dataSize, data, iw * ih);

		// The previous frame's disposal runs before the disposal-3 snapshot, so the saved canvas
		// is exactly what this frame is drawn over.
		applyLastDisposal();
		if (dispose == 3) {
			restoreCanvas = canvas.clone();
		}
		drawPixels(pixels, act, ix, iy, iw, ih, interlace);
		// Each frame bitmap is a full copy of the canvas, so it also shows the earlier frames
		// beneath this one.
		frames.add(new Frame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));

		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// Disposal 2 fills with the global background colour, or with transparent 0 when this
		// frame used transparency or bgIndex has no colour.
		lastBgColor = (transparency || gct == null || bgIndex >= gct.length) ? 0 : gct[bgIndex];
		// a graphic control extension covers only the image that follows it
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	private void applyLastDisposal() {
		if (lastDispose == 2) {
			// restore the previous frame's area to the background
			int bottom = Math.min(lastY + lastH, height);
			int right = Math.min(lastX + lastW, width);
			for (int y = Math.max(lastY, 0); y < bottom; y++) {
				int row = y * width;
				for (int x = Math.max(lastX, 0); x < right; x++) {
					canvas[row + x] = lastBgColor;
				}
			}
		} else if (lastDispose == 3 && restoreCanvas != null) {
			// restore to what was shown before the previous frame
			System.arraycopy(restoreCanvas, 0, canvas, 0, canvas.length);
		}
	}

	private void drawPixels(byte[] pixels, int[] act, int ix, int iy, int iw, int ih, boolean interlace) {
		// In an interlaced image, decoded row i goes to image row iline, which steps by inc
		// through the four passes; for ih = 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				// rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
				// every 2nd from 1
				if (iline >= ih) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = iy + line;
			// Rows and columns outside the logical screen are skipped, so a frame placed partly
			// off screen is clipped.
			if (y < 0 || y >= height) {
				continue;
			}
			int row = y * width;
			int src = i * iw;
			for (int x = 0; x < iw; x++) {
				int dx = ix + x;
				if (dx < 0 || dx >= width) {
					continue;
				}
				int index = pixels[src + x] & 0xff;
				// An index beyond the active table leaves the canvas pixel as it was.
				if (index >= act.length) {
					continue;
				}
				int color = act[index];
				// 0 is the transparent index: the canvas below shows through
				if (color != 0) {
					canvas[row + dx] = color;
				}
			}
		}
	}

	/**
	 * Variable-length-code LZW decoder. Missing pixels of a truncated image stay index 0.
	 */
	private byte[] decodeLzw(int dataSize, byte[] data, int npix) {
		byte[] pixels = new byte[npix];
		// Sizes outside 1 to 11 leave every pixel at index 0, since the first code width would
		// otherwise pass 12 bits.
		if (dataSize < 1 || dataSize > 11) {
			return pixels;
		}
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

		// For dataSize 8, clear is 256, end of information is 257, the first free code is 258, and
		// codes start 9 bits wide.
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int oldCode = -1;
		int first = 0;
		// Codes below clear stand for themselves, one pixel each.
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int bits = 0;
		int datum = 0;
		int pos = 0;
		int pi = 0;
		while (pi < npix) {
			// Bytes are added to datum above the bits already held, because GIF packs codes least
			// significant bit first.
			while (bits < codeSize && pos < data.length) {
				datum |= (data[pos++] & 0xff) << bits;
				bits += 8;
			}
			if (bits < codeSize) {
				break; // out of data
			}
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = dataSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			if (code == endOfInformation || code > available) {
				break;
			}
			// The first code after a clear is written out directly and seeds oldCode and first.
			if (oldCode == -1) {
				pixels[pi++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code;
			int top = 0;
			if (code == available) {
				// the KwKwK case: the code is being defined by this very step
				pixelStack[top++] = (byte) first;
				code = oldCode;
			}
			// Walking the prefix chain pushes the suffixes, so the stack holds the string reversed
			// and is popped in order below.
			while (code > clear) {
				pixelStack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			pixelStack[top++] = (byte) first;

			if (available < MAX_STACK_SIZE) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// When the next free code needs another bit, the code width grows: codeSize 9 with
				// mask 511 and available reaching 512 gives codeSize 10 and mask 1023. Growth
				// stops before 4096, so codes stay at most 12 bits.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
			}
			oldCode = inCode;
			// Pixels beyond npix are dropped.
			while (top > 0 && pi < npix) {
				pixels[pi++] = pixelStack[--top];
			}
		}
		return pixels;
	}
}
