package com.alibaba.mobileim.fundamental.graphic;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GIF picture (87a or 89a) into its frames: each image's LZW codes are decoded with its
 * colour table, drawn over what the earlier frames left (after their disposal: kept, cleared, or
 * put back) and kept as a whole-picture frame, with its delay and transparent colour from the
 * graphic control before it. Frames are added as they are read, so a failed read keeps the ones
 * before.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;
	private static final int MAX_STACK_SIZE = 4096;

	private final List<GifFrame> frames = new ArrayList<GifFrame>();
	private InputStream in;
	private int status;
	private int width;
	private int height;
	private int[] globalTable;
	private int[] canvas;
	private int[] saved;
	private final byte[] block = new byte[256];
	private int blockSize;
	// graphic control of the next image
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;
	// the previous image's area and disposal
	private int lastDispose;
	private int lastX, lastY, lastWidth, lastHeight;

	/**
	 * Reads the whole stream and returns a STATUS_ code. Frames already added stay in getFrames()
	 * even when the result is an error.
	 */
	public int read(InputStream is) {
		in = is;
		status = STATUS_OK;
		try {
			readHeader();
			// Block types: 0x2C starts an image, 0x21 an extension (0xF9 is graphic control, any
			// other is skipped by its sub-blocks), 0x3B ends the picture. Stray zero bytes are
			// passed over.
			while (status == STATUS_OK) {
				int code = read();
				if (code == 0x2C) {
					readImage();
				} else if (code == 0x21) {
					if (read() == 0xF9) {
						readGraphicControl();
					} else {
						skip();
					}
				} else if (code == 0x3B) {
					break;
				} else if (code != 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} catch (IOException e) {
			status = STATUS_OPEN_ERROR;
		}
		return status;
	}

	public List<GifFrame> getFrames() {
		return frames;
	}

	/**
	 * End of stream throws, so a short file can never feed -1 into the bit and colour arithmetic.
	 */
	private int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("end of GIF data");
		}
		return b;
	}

	private int readShort() throws IOException {
		// Little-endian: bytes 0x10 0x01 give 0x0110 = 272.
		return read() | (read() << 8);
	}

	private int readBlock() throws IOException {
		blockSize = read();
		for (int n = 0; n < blockSize;) {
			// in.read may return fewer bytes than asked, so this loops until the block is full.
			int count = in.read(block, n, blockSize - n);
			if (count < 0) {
				throw new IOException("end of GIF data");
			}
			n += count;
		}
		return blockSize;
	}

	private void skip() throws IOException {
		while (readBlock() > 0) {
		}
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Red, green, blue bytes become an opaque ARGB int.
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	private void readHeader() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index: the canvas starts transparent
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The table has 2^(n+1) entries: n = 7 gives 256, n = 0 gives 2.
			globalTable = readColorTable(2 << (packed & 7));
		}
		// Starts all zeros, i.e. fully transparent.
		canvas = new int[width * height];
	}

	private void readGraphicControl() throws IOException {
		read(); // block size
		int packed = read();
		// Bits 2 to 4 give the disposal method.
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		// The delay is stored in hundredths of a second; 5 becomes 50 ms.
		delay = readShort() * 10;
		transIndex = read();
		read(); // block terminator
	}

	private void readImage() throws IOException {
		int x = readShort();
		int y = readShort();
		int w = readShort();
		int h = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		if (table == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		byte[] pixels = decodeImageData(w * h);
		if (pixels == null) {
			return;
		}
		// what the previous image asked to be done with its area
		if (lastDispose == 2) {
			fill(lastX, lastY, lastWidth, lastHeight);
		} else if (lastDispose == 3 && saved != null) {
			System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		if (dispose == 3) {
			saved = canvas.clone();
		}
		int pass = 1;
		int step = 8;
		int line = 0;
		for (int row = 0; row < h; row++) {
			int target = row;
			// Interlaced rows come in four passes: rows 0, 8, 16…, then 4, 12…, then 2, 6…, then
			// 1, 3…
			if (interlace) {
				if (line >= h) {
					pass++;
					line = pass == 2 ? 4 : pass == 3 ? 2 : 1;
					step = pass == 2 ? 8 : pass == 3 ? 4 : 2;
				}
				target = line;
				line += step;
			}
			target += y;
			// Rows and columns outside the logical screen are dropped, not wrapped.
			if (target >= height) {
				continue;
			}
			for (int col = 0; col < w && x + col < width; col++) {
				int index = pixels[row * w + col] & 0xff;
				// Out-of-table and transparent indexes leave the pixel below showing.
				if (index < table.length && !(transparency && index == transIndex)) {
					canvas[target * width + x + col] = table[index];
				}
			}
		}
		frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));
		lastDispose = dispose;
		lastX = x;
		lastY = y;
		lastWidth = w;
		lastHeight = h;
		// A graphic control applies only to the image right after it.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	private void fill(int x, int y, int w, int h) {
		for (int row = y; row < Math.min(y + h, height); row++) {
			for (int col = x; col < Math.min(x + w, width); col++) {
				canvas[row * width + col] = 0;
			}
		}
	}

	/**
	 * The image's colour indexes from its LZW codes (a missing rest left 0), read up to the end of
	 * its data blocks.
	 */
	private byte[] decodeImageData(int count) throws IOException {
		byte[] pixels = new byte[count];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] stack = new byte[MAX_STACK_SIZE + 1];
		int dataSize = read();
		if (dataSize > 11) {
			// codes are at most 12 bits, so the tables cannot hold a larger start size
			status = STATUS_FORMAT_ERROR;
			return null;
		}
		// With dataSize 8: clear is 256, end is 257, and the first free code is 258.
		int clear = 1 << dataSize;
		int end = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		int datum = 0;
		int bits = 0;
		int left = 0;
		int bi = 0;
		int first = 0;
		int top = 0;
		int pi = 0;
		while (pi < count) {
			if (top == 0) {
				if (bits < codeSize) {
					if (left == 0) {
						left = readBlock();
						if (left <= 0) {
							left = -1; // the terminator came before the end code
							break;
						}
						bi = 0;
					}
					// Codes are packed least-significant bit first.
					datum += (block[bi++] & 0xff) << bits;
					bits += 8;
					left--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free slot is corrupt. Decoding stops and the remaining
				// pixels stay 0.
				if (code > available || code == end) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a plain literal and adds no table entry.
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// This code is not in the table yet. Its string is the previous string plus that
				// string's own first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// Codes above clear are table entries; this follows prefixes down to a root
				// colour. The stack gets the bytes in reverse order.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				// The table is full at 4096 entries, so decoding stops.
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				stack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The code width grows when the next free slot reaches a power of two, capped at
				// 12 bits. For example, at width 9 (mask 511), slot 512 gives width 10 (mask
				// 1023).
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			pixels[pi++] = stack[--top];
		}
		// left is -1 when the terminator was already read. Skipping again would consume the next
		// block.
		if (left >= 0) {
			skip(); // the data blocks after the end code, to their terminator
		}
		return pixels;
	}
}
