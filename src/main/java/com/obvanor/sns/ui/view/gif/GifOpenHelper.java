/*
 * Decodes a whole GIF in memory: read buffers the stream into data, and decode walks its blocks
 * with the shared cursor pos. Graphic control values are recorded for the next image; each image
 * is LZW-decoded into colour indices and painted onto a full-size ARGB canvas after the previous
 * frame's disposal is applied. Each result is stored as a bitmap with its delay in two parallel
 * lists indexed by frame.
 */
package com.obvanor.sns.ui.view.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * GIF 解码：read 读入整个文件并解出每一帧（已按处置方式合成为整幅画面）
 */
public class GifOpenHelper {

	/**
	 * LZW codes are at most 12 bits wide, so the table holds at most 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private byte[] data;
	/**
	 * Reading past the end of data throws an index exception, which read catches as a
	 * RuntimeException.
	 */
	private int pos;
	private int width, height;
	private int[] gct;
	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private ArrayList<Integer> delays = new ArrayList<Integer>();

	// 图形控制扩展，作用于下一幅图像
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	/**
	 * 读入并解码，结束时关闭流
	 *
	 * @return 0 成功，1 格式错误（没有解出帧），2 读取失败
	 */
	public int read(InputStream is) {
		// Clearing first lets one helper be reused for another stream.
		frames.clear();
		delays.clear();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			return 2;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		try {
			// Truncated data makes the read helpers throw; frames already added are kept.
			decode();
		} catch (RuntimeException e) {
			// 文件截断或损坏：保留已解出的帧
			e.printStackTrace();
		}
		data = null;
		return frames.isEmpty() ? 1 : 0;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return frames.get(n);
	}

	/**
	 * 第 n 帧的停留时间，毫秒
	 */
	public int getDelay(int n) {
		return delays.get(n);
	}

	private void decode() {
		pos = 0;
		// Data shorter than six bytes throws here and read then returns 1.
		String id = new String(data, 0, 6);
		if (!id.startsWith("GIF")) {
			return;
		}
		pos = 6;
		// Logical screen size; the canvas and every frame bitmap use it.
		width = readShort();
		height = readShort();
		int packed = readByte();
		pos += 2; // 背景色索引、像素宽高比
		// Bit 7 flags a global table and the low 3 bits give its size: 2 << 7 = 256 colours, 2 <<
		// 0 = 2.
		gct = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

		int[] canvas = new int[width * height];
		int[] saved = null;
		int lastDispose = 0;
		int lx = 0, ly = 0, lw = 0, lh = 0;
		dispose = 0;
		transparency = false;
		delay = 0;
		while (pos < data.length) {
			int code = readByte();
			if (code == 0x2C) {
				// Image rectangle, relative to the logical screen.
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				packed = readByte();
				// A local colour table takes precedence over the global one.
				int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
				boolean interlace = (packed & 0x40) != 0;
				// Image data is read before the colour table check; with no table at all decoding
				// stops, keeping earlier frames.
				byte[] pixels = decodeImageData(iw * ih);
				if (act == null) {
					return;
				}
				// 上一帧的处置
				if (lastDispose == 2) {
					// Disposal 2 clears the previous rectangle to transparent 0 rather than to a
					// background colour.
					fill(canvas, lx, ly, lw, lh);
				} else if (lastDispose == 3 && saved != null) {
					// Restores the canvas as it was before the previous frame was drawn.
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (dispose == 3) {
					// Saved before drawing, so a later disposal 3 returns to the picture beneath
					// this frame.
					saved = canvas.clone();
				}
				draw(canvas, pixels, act, ix, iy, iw, ih, interlace);
				// createBitmap copies the int array, so later drawing leaves earlier frames
				// unchanged.
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				// A zero or missing delay becomes 100 ms.
				delays.add(delay > 0 ? delay : 100);
				lastDispose = dispose;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				// Control values apply to one image only.
				dispose = 0;
				transparency = false;
				delay = 0;
			} else if (code == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					readByte(); // 块长度 4
					packed = readByte();
					// Disposal is bits 2 to 4 and transparency bit 0: packed 0x09 gives dispose 2
					// with transparency on.
					dispose = (packed >> 2) & 7;
					transparency = (packed & 1) != 0;
					// Stored in hundredths of a second: 5 becomes 50 ms.
					delay = readShort() * 10;
					transIndex = readByte();
					readByte(); // 块结束
				} else {
					// Other extensions are skipped sub-block by sub-block.
					skipBlocks();
				}
			} else {
				// 0x3B 结束符或未知块
				return;
			}
		}
	}

	private void fill(int[] canvas, int x, int y, int w, int h) {
		// Clipped to the canvas, so a rectangle partly outside never writes out of bounds.
		for (int row = Math.max(y, 0); row < Math.min(y + h, height); row++) {
			for (int col = Math.max(x, 0); col < Math.min(x + w, width); col++) {
				canvas[row * width + col] = 0;
			}
		}
	}

	private void draw(int[] canvas, byte[] pixels, int[] act, int ix, int iy, int iw, int ih, boolean interlace) {
		// Interlaced rows arrive in four passes: every 8th from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1.
		int pass = 0, inc = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				// Skips passes with no rows: for a 3-row image the order is rows 0, 2, 1, because
				// pass 1 starting at row 4 is empty.
				while (line >= ih && pass < 3) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					inc = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += inc;
			}
			row += iy;
			if (row < 0 || row >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int col = ix + j;
				int index = pixels[i * iw + j] & 0xff;
				// A transparent index or one past the table leaves the canvas pixel from earlier
				// frames showing.
				if (col < 0 || col >= width || (transparency && index == transIndex) || index >= act.length) {
					continue;
				}
				canvas[row * width + col] = act[index];
			}
		}
	}

	/**
	 * LZW 解码一幅图像的数据子块，得到 npix 个颜色索引（不足的补 0）
	 */
	private byte[] decodeImageData(int npix) {
		int minCodeSize = readByte();
		// 先把数据子块拼起来
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// Sub-blocks end at a zero-length block.
		while ((size = readByte()) > 0) {
			out.write(data, pos, size);
			pos += size;
		}
		byte[] block = out.toByteArray();
		byte[] pixels = new byte[npix];
		// An out-of-range code size gives every pixel index 0.
		if (minCodeSize < 1 || minCodeSize > 11) {
			return pixels;
		}

		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// With minimum size 8: clear 256, end 257, first free code 258, codes 9 bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int old = -1;
		byte first = 0;
		int datum = 0, bits = 0, bi = 0, n = 0;
		while (n < npix) {
			// Codes are packed least significant bit first, so bytes are added above the bits
			// already held.
			while (bits < codeSize && bi < block.length) {
				datum |= (block[bi++] & 0xff) << bits;
				bits += 8;
			}
			// When data runs out, the remaining pixels stay 0.
			if (bits < codeSize) {
				break;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// The first code after a clear must be a literal.
			if (old == -1) {
				if (code > clear) {
					break;
				}
				pixels[n++] = suffix[code];
				first = suffix[code];
				old = code;
				continue;
			}
			if (code > next) {
				break;
			}
			int in = code;
			int top = 0;
			if (code == next) {
				// 码还不在表里：旧串加上旧串的首字符
				stack[top++] = first;
				// Handles a code one past the table: its string is the previous string plus that
				// string's first byte.
				code = old;
			}
			// Walks the prefix chain, pushing suffixes in reverse; the stack is popped to output
			// them in order.
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			// The walk ends at a single-byte root, which is the string's first byte.
			first = suffix[code];
			stack[top++] = first;
			// Once 4096 entries exist no more are added and the width stays 12 until a clear code.
			if (next < MAX_CODES) {
				prefix[next] = (short) old;
				suffix[next] = first;
				next++;
				// The width grows when next reaches a power of two: with 9-bit codes, at 512 they
				// become 10 bits.
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
			// Output beyond npix is dropped.
			while (top > 0 && n < npix) {
				pixels[n++] = stack[--top];
			}
		}
		return pixels;
	}

	private int[] readColorTable(int ncolors) {
		int[] tab = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte(), g = readByte(), b = readByte();
			// Every colour is fully opaque.
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		// Little-endian 16-bit value.
		return readByte() | (readByte() << 8);
	}
}
