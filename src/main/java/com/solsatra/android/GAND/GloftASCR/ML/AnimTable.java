package com.solsatra.android.GAND.GloftASCR.ML;

import com.solsatra.android.GAND.GloftASCR.actor.*;

/**
 * Sprite resource decoder and renderer.
 * Decodes paletted pixel data, draws frames, composite parts and
 * animations, and renders bitmap-font text. Decoded frames are cached
 * as images per palette.
 */
public class AnimTable {

    // --- Number of characters in the font's charset ---
    static final int charsetLength = " !\"#$%&'*+,_./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ()-\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00c2\u00cc\u00a9".length();

    // --- Format tags and constants ---
    static final short PALETTE_ARGB8888 = -30584; // 32-bit ARGB palette entries
    static final short PALETTE_ARGB1555 = 21781;  // 0x5515 - 16-bit ARGB1555 palette entries
    static final short PIXELS_RLE_STRIPS = 22258;      // 0x56F2 - runs of one index, or strips of literal indices
    static final short PIXELS_8BPP = 22018;            // 0x5602 - one 8-bit palette index per pixel
    static final short PIXELS_4BPP = 5632;             // 0x1600 - 4 bits per pixel
    static final short PIXELS_2BPP = 1024;             // 0x0400 - 2 bits per pixel
    static final short PIXELS_1BPP = 512;              // 0x0200 - 1 bit per pixel
    static final short PIXELS_RLE_SINGLES = 10225;     // 0x27F1 - runs of one index, or single indices
    static final short PIXELS_RLE_INDEX_COUNT = 25840; // 0x64F0 - index in the low bits, repeat count in the high bits
    static final int NO_FLIP = 0;
    static final int FLIP_H = 1;
    static final int FLIP_V = 2;

    // Color channel adjustment applied when tinting is enabled
    static final int COLOR_BLEND_ALPHA = 70;
    static final int COLOR_BLEND_R_BIAS = 2370;
    static final int COLOR_BLEND_G_BIAS = 5670;
    static final int COLOR_BLEND_B_BIAS = 6420;
    // Shared pixel work buffer for decoding frames
    static int[] pixelBuffer = new int[12288];

    // Text rendering constants
    static final int FONT_MODE_BOLD = 1;
    static final int FONT_MODE_BOLD_ALT = 2;
    static final int FONT_MODE_LARGE = 3;

    // Set to >=0 to measure or draw only a sub-range of the string
    static int rangeStart = -1;
    /**
     * Both range fields are static and shared by all instances. Whoever sets a range must reset
     * both to -1, as drawWrappedText does, or later measureText and drawText calls stay clipped.
     */
    static int rangeEnd = -1;
    // Size of the text last measured by measureText
    static int maxLineWidth;
    static int lineHeight;
    int countShift;

    // --- Decoded resource data ---

    byte[] pixels;
    int[] dataOffsets;
    PixelImage[][] imageCache;
    public int alpha;
    public boolean tintEnabled;
    int transparentColor;
    int frameCount;
    byte[] frameOffsetX;
    byte[] frameOffsetY;
    byte[] frameWidths;
    byte[] frameHeights;
    byte[] framePartCounts;
    short[] framePartStart;
    short[] frameBoundsRowStart;
    byte[] partBounds;
    byte[] frameBounds;
    short[] partRecords;
    byte[] animFrameCounts;
    short[] animStart;
    byte[] animEntries;
    int[][] palettes;
    byte[] packedPalettes;
    int paletteCount;
    int paletteSize;
    // Which palette is currently active
    public int currentPalette;
    boolean hasTransparency;
    int flags;
    short pixelFormat;
    int indexMask;
    private int lineSpacing = 4;

    // --- Static helpers ---

    /**
     * Set the character range for partial string measurement/drawing.
     *
     * @param start  start index (inclusive)
     * @param end    end index (exclusive)
     */
    static void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * Map a character to its glyph part index for use with {@link #drawPart}.
     * Letters and digits map by offset; other characters use their position in the
     * charset, retried with the character shifted down by 32.
     *
     * @param ch  character to look up
     * @return glyph index, or -1 if not found
     */
    private static int charToIndex(char ch) {
        int idx = -1;
        // The letter and digit branches return the same positions indexOf would, and they also
        // send lowercase letters to the uppercase glyphs. 'c' and 'C' both give 33, and '7' gives
        // 21.
        if (ch >= 65 && ch <= 90) {
            idx = (ch - 65) + 31;
        } else if (ch >= 97 && ch <= 122) {
            idx = (ch - 97) + 31;
        } else if (ch >= 48 && ch <= 57) {
            idx = (ch - 48) + 14;
        } else {
            idx = " !\"#$%&'*+,_./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ()-\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00c2\u00cc\u00a9".indexOf(ch);
        }
        if (idx == -1) {
            // Retrying with ch - 32 maps Latin-1 lowercase accented letters onto the uppercase
            // forms in the charset, such as 'ä' onto 'Ä'.
            idx = " !\"#$%&'*+,_./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ()-\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00c2\u00cc\u00a9".indexOf(ch - 32);
        }
        return idx;
    }

    /**
     * Read byte 1 of an animation entry's 5-byte record.
     */
    int getAnimEntryId(int anim, int frame) {
        // Entries are 5 bytes each, counted from the animation's animStart; byte 1 is returned
        // unsigned.
        return animEntries[((animStart[anim] + frame) * 5) + 1] & 0xFF;
    }

    /**
     * Get the X offset of a part within a glyph frame.
     */
    int getPartX(int frame, int part) {
        // Part records are four shorts each, and a frame's parts start at record
        // framePartStart[frame].
        int idx = (framePartStart[frame] + part) << 2;
        return partRecords[idx + 1];
    }

    /**
     * Get the Y offset of a part within a glyph frame.
     */
    int getPartY(int frame, int part) {
        int idx = (framePartStart[frame] + part) << 2;
        return partRecords[idx + 2];
    }

    /**
     * Get the width of the frame a part refers to.
     * Combines the +0 byte (low 8 bits) with the top 2 bits of the +3 flags byte
     * to form a 10-bit frame index.
     */
    int getPartWidth(int frame, int part) {
        int idx = (framePartStart[frame] + part) << 2;
        int lo = partRecords[idx] & 0xFF;
        // The top two bits of the flags byte become bits 8 and 9 of the frame index, widening it
        // to 10 bits. Flags 0x80 with low byte 0x12 give 0x200 | 0x12 = 530.
        int hi = (partRecords[idx + 3] & 0xFF & 0xC0) << 2;
        int frameDataIdx = hi | lo;
        return frameWidths[frameDataIdx] & 0xFF;
    }

    /**
     * Get the height of the frame a part refers to.
     * Uses the same index resolution as {@link #getPartWidth}.
     */
    int getPartHeight(int frame, int part) {
        int idx = (framePartStart[frame] + part) << 2;
        int lo = partRecords[idx] & 0xFF;
        int hi = (partRecords[idx + 3] & 0xFF & 0xC0) << 2;
        int frameDataIdx = hi | lo;
        return frameHeights[frameDataIdx] & 0xFF;
    }

    // --- Frame pixel decoding ---

    /**
     * Decode a frame's raw pixel bytes into the shared {@link #pixelBuffer}
     * using the current palette. Applies horizontal/vertical
     * flip transforms and handles all format variants (PIXELS_RLE_STRIPS, packed, raw).
     *
     * @param frameIdx    frame to decode
     * @param flip        flip flags: 1=horizontal, 2=vertical
     * @return the buffer holding the decoded ARGB pixels, or null if there is no data or palette
     */
    int[] decodeFrame(int frameIdx, int flip) {
        // Returns null once releaseBuffers has run.
        if (pixels == null || dataOffsets == null) {
            return null;
        }
        int w = frameWidths[frameIdx] & 0xFF;
        int h = frameHeights[frameIdx] & 0xFF;
        // Every call writes into and returns this one static array, so the next decode overwrites
        // a returned buffer. A frame's width times height must not exceed the array's length.
        int[] buf = pixelBuffer;
        int[] palette = palettes[currentPalette];
        if (palette == null) {
            return null;
        }
        byte[] data = pixels;
        int pos = dataOffsets[frameIdx];
        int total = w * h;
        int written = 0;
        if (pixelFormat == PIXELS_RLE_INDEX_COUNT) { // low bits = palette index, high bits = number of extra copies
            while (written < total) {
                int token = data[pos++] & 0xFF;
                int colorVal = palette[indexMask & token];
                int count = (token >> countShift) + 1;
                while (count-- > 0) {
                    buf[written++] = colorVal;
                }
            }
        } else if (pixelFormat == PIXELS_RLE_SINGLES) {
            // MSB set: next byte's color repeated (token - 128) times.
            // Otherwise the token itself is a single palette index.
            while (written < total) {
                int token = data[pos++] & 0xFF;
                int runLen;
                if (token > 127) {
                    // A token of exactly 128 is an empty run that still consumes its color byte.
                    runLen = token - 128;
                    int runColor = palette[data[pos++] & 0xFF];
                    while (runLen > 0) {
                        buf[written++] = runColor;
                        runLen--;
                    }
                } else {
                    buf[written++] = palette[token];
                }
            }
        } else if (pixelFormat == PIXELS_RLE_STRIPS) {
            // MSB set: the next (token - 128) bytes are palette indices.
            // Otherwise the next byte's color is repeated token times.
            while (written < total) {
                int token = data[pos++] & 0xFF;
                if (token > 127) {
                    int runLen = token - 128;
                    while (runLen > 0) {
                        buf[written++] = palette[data[pos++] & 0xFF];
                        runLen--;
                    }
                } else {
                    // A token of 0 is an empty run that still consumes its color byte.
                    int runLen = token;
                    int runColor = palette[data[pos++] & 0xFF];
                    while (runLen > 0) {
                        buf[written++] = runColor;
                        runLen--;
                    }
                }
            }
        } else if (pixelFormat == PIXELS_4BPP) { // 2 palette indices per byte, high nibble first
            while (written < total) {
                buf[written++] = palette[(data[pos] >> 4) & 0xF];
                buf[written++] = palette[data[pos] & 0xF];
                pos++;
            }
        } else if (pixelFormat == PIXELS_2BPP) {
            // Unpack 4 pixels per byte (2 bits each, MSB first)
            for (int i = 0; i < total; i += 4) {
                buf[i] = palette[(data[pos] >> 6) & 0x3];
                buf[i + 1] = palette[(data[pos] >> 4) & 0x3];
                buf[i + 2] = palette[(data[pos] >> 2) & 0x3];
                buf[i + 3] = palette[data[pos] & 0x3];
                pos++;
            }
        } else if (pixelFormat == PIXELS_1BPP) {
            // Unpack 8 pixels per byte (1 bit each, MSB first)
            for (int i = 0; i < total; i += 8) {
                buf[i] = palette[(data[pos] >> 7) & 0x1];
                buf[i + 1] = palette[(data[pos] >> 6) & 0x1];
                buf[i + 2] = palette[(data[pos] >> 5) & 0x1];
                buf[i + 3] = palette[(data[pos] >> 4) & 0x1];
                buf[i + 4] = palette[(data[pos] >> 3) & 0x1];
                buf[i + 5] = palette[(data[pos] >> 2) & 0x1];
                buf[i + 6] = palette[(data[pos] >> 1) & 0x1];
                buf[i + 7] = palette[data[pos] & 0x1];
                pos++;
            }
        } else if (pixelFormat == PIXELS_8BPP) {
            // Simple 1 byte = 1 pixel index
            int i = 0;
            while (i < total) {
                buf[i] = palette[data[pos] & 0xFF];
                i++;
                pos++;
            }
        }
        // Flips work in place on the decoded buffer using the frame's own width. drawFrame always
        // decodes with NO_FLIP and applies flips through drawImageRegion instead.
        if ((flip & FLIP_H) != 0) {
            // rx starts at the last column and lx at the first. Each pass swaps that column pair
            // in every row, stepping rowStart through the rows, and moves both inward until they
            // meet.
            int rx = w - 1;
            int lx = 0;
            while (lx < rx) {
                int rowStart = 0;
                while (rowStart < total) {
                    int tmp = buf[rowStart + lx];
                    buf[rowStart + lx] = buf[rowStart + rx];
                    buf[rowStart + rx] = tmp;
                    rowStart += w;
                }
                lx++;
                rx--;
            }
        }
        if ((flip & FLIP_V) != 0) {
            int top = 0;
            // bot starts at the last row. Rows swap in pairs moving inward, and a middle row stays
            // in place when h is odd.
            int bot = w * (h - 1);
            while (top < bot) {
                int cols = 0;
                while (cols < w) {
                    int tmp = buf[top + cols];
                    buf[top + cols] = buf[bot + cols];
                    buf[bot + cols] = tmp;
                    cols++;
                }
                top += w;
                bot -= w;
            }
        }
        return buf;
    }

    // --- Frame rendering ---

    /**
     * Draw a single frame with the given flip at (x, y).
     * Caches decoded PixelImages per palette to avoid re-decoding.
     */
    void drawFrame(GameGraphics g, int frame, int x, int y, int flip) {
        int width = frameWidths[frame] & 0xFF;
        int height = frameHeights[frame] & 0xFF;
        // Frames with zero width or height draw nothing and are never decoded or cached.
        if (width <= 0 || height <= 0) {
            return;
        }
        PixelImage cached = null;
        if (imageCache != null && imageCache[currentPalette] != null) {
            // With flag 0x20000000, all frames share one cached image per palette in slot 0. Each
            // frame is a region of it, located by frameOffsetX/Y and sized by its width and
            // height.
            if ((flags & 0x20000000) != 0) {
                cached = imageCache[currentPalette][0];
            } else {
                cached = imageCache[currentPalette][frame];
            }
        }
        if (cached == null) {
            int[] decoded = decodeFrame(frame, NO_FLIP);
            if (decoded == null) {
                return;
            }
            // Tinting happens only when a frame is decoded on a cache miss, so the tinted pixels
            // are what gets cached. Toggling tintEnabled later does not change frames already
            // cached for this palette. A frame lying wholly above or left of the origin at that
            // moment is cached untinted.
            if (width + x > 0 && height + y > 0 && tintEnabled) {
                int pxi = 0;
                while (pxi < decoded.length) {
                    int color = decoded[pxi];
                    if (color != transparentColor) {
                        // Each channel becomes (c * 70 + bias) / 100. This maps 0..255 onto
                        // 23..202 for red, 56..235 for green and 64..242 for blue, so with these
                        // constants the clamps never trigger.
                        int r = ((color >> 16) & 0xFF) * COLOR_BLEND_ALPHA + COLOR_BLEND_R_BIAS;
                        r /= 100;
                        if (r > 255) {
                            r = 255;
                        }
                        int gg = ((color >> 8) & 0xFF) * COLOR_BLEND_ALPHA + COLOR_BLEND_G_BIAS;
                        gg /= 100;
                        if (gg > 255) {
                            gg = 255;
                        }
                        int b = (color & 0xFF) * COLOR_BLEND_ALPHA + COLOR_BLEND_B_BIAS;
                        b /= 100;
                        if (b > 255) {
                            b = 255;
                        }
                        // The pixel's own alpha is discarded: the low 24 bits keep the tinted
                        // color and the top byte comes from the alpha field.
                        decoded[pxi] = ((alpha << 24) | ((r & 0xFF) << 16) | ((gg & 0xFF) << 8) | (b & 0xFF)) & 0xFFFFFF | (alpha << 24);
                    }
                    pxi++;
                }
            }
            cached = PixelImage.create(decoded, width, height, hasTransparency);
            if (imageCache == null) {
                // Cache rows are created lazily per palette, each sized to frameCount.
                imageCache = new PixelImage[paletteCount][];
                imageCache[currentPalette] = new PixelImage[frameCount];
                imageCache[currentPalette][frame] = cached;
            } else if (imageCache[currentPalette] == null) {
                imageCache[currentPalette] = new PixelImage[frameCount];
                imageCache[currentPalette][frame] = cached;
            } else {
                imageCache[currentPalette][frame] = cached;
            }
        }
        int iw = cached.getWidth();
        int ih = cached.getHeight();
        int srcX = 0;
        int srcY = 0;
        if ((flags & 0x20000000) != 0) {
            srcX = frameOffsetX[frame] & 0xFF;
            srcY = frameOffsetY[frame] & 0xFF;
            iw = frameWidths[frame] & 0xFF;
            ih = frameHeights[frame] & 0xFF;
        }
        if ((flip & FLIP_H) != 0) {
            if ((flip & FLIP_V) != 0) {
                g.drawImageRegion(cached, srcX, srcY, iw, ih, 3, x, y, 0);
            } else {
                g.drawImageRegion(cached, srcX, srcY, iw, ih, 2, x, y, 0);
            }
        } else if ((flip & FLIP_V) != 0) {
            g.drawImageRegion(cached, srcX, srcY, iw, ih, 1, x, y, 0);
        } else {
            g.drawImageRegion(cached, srcX, srcY, iw, ih, 0, x, y, 0);
        }
    }

    /**
     * Draw all parts of a frame recursively.
     * Each part may be directly drawn or may cascade into sub-frames.
     */
    public void drawAllParts(GameGraphics g, int frame, int x, int y, int flip, int offX, int offY) {
        int partCount = framePartCounts[frame] & 0xFF;
        int p = 0;
        while (p < partCount) {
            drawPart(g, frame, p, x, y, flip, offX, offY);
            p++;
        }
    }

    /**
     * Draw one frame of an animation.
     * Looks up the frame's entry, applies its offset (direction controlled by
     * the flip bits) and combines its own flip with the given one.
     */
    public void drawAnimFrame(GameGraphics g, int anim, int frame, int x, int y, int flip, int offX, int offY) {
        int idx = (animStart[anim] + frame) * 5;
        int lo = animEntries[idx] & 0xFF;
        // Animation entries are 5 bytes. Byte 0 holds the low 8 bits of the frame index and byte 1
        // the id read by getAnimEntryId. Bytes 2 and 3 are signed x and y offsets. Byte 4 has flip
        // bits in its low nibble and frame index bits 8 and 9 in its top two bits.
        int entryFrame = ((animEntries[idx + 4] & 0xC0) << 2) | lo;
        if ((flip & FLIP_H) != 0) {
            // The offset is added under a flip and subtracted otherwise, which mirrors the entry's
            // position around the anchor.
            offX += animEntries[idx + 2];
        } else {
            offX -= animEntries[idx + 2];
        }
        if ((flip & FLIP_V) != 0) {
            offY += animEntries[idx + 3];
        } else {
            offY -= animEntries[idx + 3];
        }
        int dx = x - offX;
        int dy = y - offY;
        // Flips combine by XOR, so an entry flipped horizontally inside a horizontally flipped
        // animation ends up unflipped.
        drawAllParts(g, entryFrame, dx, dy, (flip ^ (animEntries[idx + 4] & 0xF)), offX, offY);
    }

    /**
     * Compute the bounding box of a part within a glyph frame.
     * Returns [x0, y0, x1, y1] in the provided array.
     * A nested-frame part (flag 0x10) gets that frame's bounds from computeFrameBounds.
     */
    void getPartBounds(int[] out, int frame, int part) {
        int idx = (framePartStart[frame] + part) << 2;
        int partFlags = partRecords[idx + 3] & 0xFF;
        int lo = partRecords[idx] & 0xFF;
        int hi = (partFlags & 0xC0) << 2;
        int frameDataIdx = hi | lo;
        if ((partFlags & 0x10) != 0) {
            computeFrameBounds(out, frameDataIdx, -1, 0, 0, 0);
        } else {
            out[0] = getPartX(frame, part);
            out[1] = getPartY(frame, part);
            out[2] = out[0] + getPartWidth(frame, part);
            out[3] = out[1] + getPartHeight(frame, part);
        }
    }

    /**
     * Get a frame's bounding box (or the union bounds of all parts if part == -1).
     * Writes [x0, y0, x1, y1] into the provided array.
     * If part >= 0, returns that single part's bounding box.
     */
    void computeFrameBounds(int[] out, int frame, int part, int flip, int offX, int offY) {
        if (part != -1) {
            int prefixIdx = frameBoundsRowStart[frame] + part;
            // A part index at or past the next frame's prefix lies outside this frame's bounds
            // rows and yields an empty rectangle.
            if (frameBoundsRowStart[frame + 1] <= prefixIdx) {
                out[0] = 0;
                out[1] = 0;
                out[2] = 0;
                out[3] = 0;
            } else {
                int idx = prefixIdx << 2;
                int bx0 = partBounds[idx];
                int by0 = partBounds[idx + 1];
                int w = partBounds[idx + 2] & 0xFF;
                int h = partBounds[idx + 3] & 0xFF;
                // Values are negated twice. Unflipped, out[0] is bx0 - offX; flipped, the box is
                // mirrored around the origin. With bx0 = 3, w = 5 and offX = 0, the unflipped box
                // spans 3..8 and the horizontally flipped box spans -8..-3.
                if ((flip & FLIP_V) != 0) {
                    by0 = by0 + h + offY;
                } else {
                    by0 = offY - by0;
                }
                if ((flip & FLIP_H) != 0) {
                    bx0 = bx0 + w + offX;
                } else {
                    bx0 = offX - bx0;
                }
                out[0] = -bx0;
                out[1] = -by0;
                out[2] = out[0] + w;
                out[3] = out[1] + h;
            }
        } else {
            if ((flags & 0x400) != 0) {
                // The union starts as an empty box at the origin, so the result always contains
                // (0, 0). A single part at x 5..10 gives a box of 0..10.
                int fbx = 0;
                int fby = 0;
                int fw = 0;
                int fh = 0;
                int partCount = framePartCounts[frame] & 0xFF;
                int pi = 0;
                while (pi < partCount) {
                    getPartBounds(out, frame, pi);
                    if (out[0] < fbx) {
                        fw += fbx - out[0];
                        fbx = out[0];
                    }
                    if (out[1] < fby) {
                        fh += fby - out[1];
                        fby = out[1];
                    }
                    if (out[2] > fbx + fw) {
                        fw = out[2] - fbx;
                    }
                    if (out[3] > fby + fh) {
                        fh = out[3] - fby;
                    }
                    pi++;
                }
                if ((flip & FLIP_V) != 0) {
                    fby = fby + fh + offY;
                } else {
                    fby = offY - fby;
                }
                if ((flip & FLIP_H) != 0) {
                    fbx = fbx + fw + offX;
                } else {
                    fbx = offX - fbx;
                }

                out[0] = -fbx;
                out[1] = -fby;
                out[2] = fw + out[0];
                out[3] = fh + out[1];
            } else {
                // frameBounds holds 4 signed bytes per frame: x, y, width and height. After idx++,
                // width and height sit at idx + 1 and idx + 2.
                int idx = frame << 2;
                int fx0 = frameBounds[idx] - offX;
                idx++;
                int fy0 = frameBounds[idx] - offY;
                int fx1 = fx0 + frameBounds[idx + 1];
                int fy1 = fy0 + frameBounds[idx + 2];
                out[0] = fx0;
                out[1] = fy0;
                out[2] = fx1;
                out[3] = fy1;
            }
        }
    }

    /**
     * Get the bounding box of one frame of an animation.
     */
    void computeAnimBounds(int[] out, int anim, int frame, int part, int flip, int offX, int offY) {
        int idx = (animStart[anim] + frame) * 5;
        int lo = animEntries[idx] & 0xFF;
        int entryFrame = ((animEntries[idx + 4] & 0xC0) << 2) | lo;
        if ((flip & FLIP_H) != 0) {
            offX += animEntries[idx + 2];
        } else {
            offX -= animEntries[idx + 2];
        }
        if ((flip & FLIP_V) != 0) {
            offY += animEntries[idx + 3];
        } else {
            offY -= animEntries[idx + 3];
        }
        computeFrameBounds(out, entryFrame, part, (flip ^ (animEntries[idx + 4] & 0xF)), offX, offY);
    }

    /**
     * Get the number of frames of the given animation.
     */
    int animFrameCount(int anim) {
        return animFrameCounts[anim] & 0xFF;
    }

    /**
     * Switch to a different palette for subsequent drawFrame / decodeFrame calls.
     */
    public void setPalette(int paletteIdx) {
        // No range check is made here. The index must be below paletteCount, because drawFrame and
        // decodeFrame index palettes and imageCache with it.
        currentPalette = paletteIdx;
    }

    /**
     * Draw a single part of a frame, handling recursive sub-flipping.
     * If the part's flags have bit 0x10 set, it cascades into the referenced frame's parts.
     */
    void drawPart(GameGraphics g, int frame, int part, int x, int y, int flip, int offX, int offY) {
        int idx = (framePartStart[frame] + part) << 2;
        int partFlags = partRecords[idx + 3] & 0xFF;
        int lo = partRecords[idx] & 0xFF;
        int hi = (partFlags & 0xC0) << 2;
        int frameDataIdx = hi | lo;
        int drawX = x;
        if ((flip & FLIP_H) != 0) {
            drawX -= partRecords[idx + 1];
        } else {
            drawX += partRecords[idx + 1];
        }
        int drawY = y;
        if ((flip & FLIP_V) != 0) {
            drawY -= partRecords[idx + 2];
        } else {
            drawY += partRecords[idx + 2];
        }
        // Bit 0x10 marks a nested frame, drawn by recursing through all its parts with the
        // combined flip. Nothing limits the depth, so frames must not refer to each other in a
        // cycle.
        if ((partFlags & 0x10) != 0) {
            int derivedFlip = flip ^ (partFlags & 0xF);
            drawAllParts(g, frameDataIdx, drawX, drawY, derivedFlip, offX, offY);
        } else {
            // A flipped part is placed by its far edge, so its size is subtracted to keep the
            // image on the mirrored side of the anchor.
            int drawW = frameWidths[frameDataIdx] & 0xFF;
            int drawH = frameHeights[frameDataIdx] & 0xFF;
            int finalX = drawX;
            if ((flip & FLIP_H) != 0) {
                finalX -= drawW;
            }
            int finalY = drawY;
            if ((flip & FLIP_V) != 0) {
                finalY -= drawH;
            }
            int derivedFlip = flip ^ (partFlags & 0xF);
            drawFrame(g, frameDataIdx, finalX, finalY, derivedFlip);
        }
    }

    /**
     * Get the rectangle of a frame (for layout calculations).
     * Writes [0, 0, width, height] to the provided array.
     */
    void getFrameRect(int[] out, int frame, int part) {
        out[0] = 0;
        out[1] = 0;
        out[2] = frameWidths[frame] & 0xFF;
        out[3] = frameHeights[frame] & 0xFF;
    }

    /**
     * Draw multi-line text, breaking at '^' and wrapping at spaces once a line
     * exceeds the wrap width (in characters). Returns the y below the last line.
     * The text is prefixed with '}' so drawing starts with palette 0.
     */
    public int drawWrappedText(GameGraphics g, String text, int x, int y, int anchor) {
        // The leading '}' makes drawing start on palette 0. linePositions index into this prefixed
        // string, so the first line's range includes the prefix.
        String src = new StringBuffer().append('}').append(text).toString();
        int wrapWidth = LayoutConstants.COLUMN_WIDTH;
        if (GameWorld.gameState == 20) {
            wrapWidth = LayoutConstants.COLUMN_SPACING;
        } else if (GameWorld.gameState == 21) {
            if (GameWorld.fontMode == FONT_MODE_BOLD || GameWorld.fontMode == FONT_MODE_BOLD_ALT || GameWorld.fontMode == FONT_MODE_LARGE) {
                wrapWidth = LayoutConstants.COLUMN_MARGIN;
            }
        }
        int lineW = 0;
        int srcLen = src.length();
        // The array holds every break plus the final end position; text needing more than 200
        // entries overflows it.
        int[] linePositions = new int[200];
        int lineCount = 0;
        int pos = 0;
        while (pos < srcLen) {
            // A '^' forces a break only while the current line is within the wrap width. Otherwise
            // it falls through to the wrap branch.
            if (src.charAt(pos) == '^' && lineW <= wrapWidth) {
                linePositions[lineCount] = pos;
                lineCount++;
                lineW = 0;
            } else if (wrapWidth <= 0 || (src.charAt(pos) != '^' && src.charAt(pos) != ' ' && pos != srcLen - 1) || lineW <= wrapWidth) {
                lineW++;
            } else {
                // step back to the last space of the line, or cut it if there is none
                pos--;
                // This backs up to the last space after the previous break. If there is none, the
                // line is cut at the previous break plus lineW characters.
                while (src.charAt(pos) != ' ' && pos > (lineCount > 0 ? linePositions[lineCount - 1] : 0)) {
                    pos--;
                }
                if (pos == (lineCount > 0 ? linePositions[lineCount - 1] : 0)) {
                    pos = (lineCount > 0 ? linePositions[lineCount - 1] : 0) + lineW;
                }
                linePositions[lineCount] = pos;
                lineCount++;
                lineW = 0;
            }
            pos++;
        }
        linePositions[lineCount] = srcLen;
        lineCount++;
        // Line height is frame 1's height plus lineSpacing, with 3 more in game state 20. A
        // 10-pixel frame gives 14, or 17 in that state.
        int lh = lineSpacing + (frameHeights[1] & 0xFF);
        if (GameWorld.gameState == 20) {
            lh += 3;
        }
        // Anchor 0x20 lifts the block so its last line sits at y, and anchor 2 centres the block.
        // drawText then applies the same anchor to each line.
        if ((anchor & 0x20) != 0) {
            y -= (lineCount - 1) * lh;
        } else if ((anchor & 2) != 0) {
            y -= ((lineCount - 1) * lh) >> 1;
        }
        int line = 0;
        while (line < lineCount) {
            // Each line runs from just after the previous break up to the next one, so the break
            // character itself is never drawn.
            rangeStart = (line > 0) ? (linePositions[line - 1] + 1) : 0;
            rangeEnd = linePositions[line];
            drawText(g, src, x, y + line * lh, anchor);
            line++;
        }
        rangeStart = -1;
        rangeEnd = -1;
        return y + lh * lineCount;
    }

    // --- Resource loading ---

    /**
     * Parse the raw resource bytes at the given offset, decoding flags, frame data,
     * animation data, palettes, and pixel data.
     */
    public void loadData(byte[] data, int offset) {
        try {
            System.gc();
            int off = offset;
            // 16-bit header value, not used
            off += 2;
            // flags is a little-endian 32-bit bitmask. Bit 1 means frame sizes, 2 frame offsets,
            // 256 part data, 65536 animations, 0x1000000 palettes with per-frame pixels, and
            // 0x20000000 one packed image. drawFrame, releaseBuffers and buildImageCache test the
            // same bits.
            flags = data[off++] & 0xFF;
            flags += (data[off++] & 0xFF) << 8;
            flags += (data[off++] & 0xFF) << 16;
            flags += (data[off++] & 0xFF) << 24;
            if ((flags & 1) != 0) {
                int lo = data[off++] & 0xFF;
                int hi = (data[off++] & 0xFF) << 8;
                frameCount = hi + lo;
                if (frameCount > 0) {
                    if ((flags & 2) != 0) {
                        frameOffsetX = new byte[frameCount];
                        frameOffsetY = new byte[frameCount];
                    }
                    frameWidths = new byte[frameCount];
                    frameHeights = new byte[frameCount];
                    int fi = 0;
                    while (fi < frameCount) {
                        if ((flags & 2) != 0) {
                            frameOffsetX[fi] = data[off++];
                            frameOffsetY[fi] = data[off++];
                        }
                        frameWidths[fi] = data[off++];
                        frameHeights[fi] = data[off++];
                        fi++;
                    }
                }
            }
            if ((flags & 256) != 0) {
                int count = data[off++] & 0xFF;
                count += (data[off++] & 0xFF) << 8;
                if (count > 0) {
                    partRecords = new short[count << 2];
                    int j = 0;
                    while (j < count) {
                        // Each part record is four shorts: [0] the low 8 bits of a frame index,
                        // [1] x, [2] y and [3] flags. Bytes are stored sign-extended, so readers
                        // mask [0] and [3] with 0xFF.
                        partRecords[j << 2] = data[off++];
                        // Flag 1024 selects 16-bit little-endian x and y; otherwise they are
                        // single signed bytes. The same bit later makes computeFrameBounds build
                        // union bounds from the parts instead of reading frameBounds.
                        if ((flags & 1024) != 0) {
                            int lo = data[off++] & 0xFF;
                            int hi = (data[off++] & 0xFF) << 8;
                            partRecords[(j << 2) + 1] = (short) (hi + lo);
                            lo = data[off++] & 0xFF;
                            hi = (data[off++] & 0xFF) << 8;
                            partRecords[(j << 2) + 2] = (short) (hi + lo);
                        } else {
                            partRecords[(j << 2) + 1] = data[off++];
                            partRecords[(j << 2) + 2] = data[off++];
                        }
                        partRecords[(j << 2) + 3] = data[off++];
                        j++;
                    }
                }
                int boundCount = data[off++] & 0xFF;
                boundCount += (data[off++] & 0xFF) << 8;
                if (boundCount > 0) {
                    partBounds = new byte[boundCount << 2];
                    System.arraycopy(data, off, partBounds, 0, partBounds.length);
                    off += partBounds.length;
                }
                int partFrameCount = data[off++] & 0xFF;
                partFrameCount += (data[off++] & 0xFF) << 8;
                if (partFrameCount > 0) {
                    framePartCounts = new byte[partFrameCount];
                    framePartStart = new short[partFrameCount];
                    frameBoundsRowStart = new short[partFrameCount + 1];
                    short prefix = 0;
                    frameBoundsRowStart[0] = 0;
                    int p = 0;
                    while (p < partFrameCount) {
                        framePartCounts[p] = data[off++];
                        // Each record here is 5 bytes: part count, one skipped byte, a 16-bit
                        // start record, and a bounds-row count.
                        off++;
                        framePartStart[p] = (short) ((data[off++] & 0xFF) | ((data[off++] & 0xFF) << 8));
                        // frameBoundsRowStart[p + 1] is the running sum of the last byte of records
                        // 0..p. Entries p and p + 1 therefore bracket frame p's rows in
                        // partBounds, which computeFrameBounds uses to reject out-of-range parts.
                        prefix += data[off++];
                        frameBoundsRowStart[p + 1] = prefix;
                        p++;
                    }
                    frameBounds = new byte[partFrameCount << 2];
                    System.arraycopy(data, off, frameBounds, 0, frameBounds.length);
                    off += frameBounds.length;
                }
            }
            if ((flags & 65536) != 0) {
                int entryCount = data[off++] & 0xFF;
                entryCount += (data[off++] & 0xFF) << 8;
                if (entryCount > 0) {
                    int entriesSize = entryCount * 5;
                    animEntries = new byte[entriesSize];
                    System.arraycopy(data, off, animEntries, 0, entriesSize);
                    off += animEntries.length;
                }
                int animCount = data[off++] & 0xFF;
                animCount += (data[off++] & 0xFF) << 8;
                if (animCount > 0) {
                    animFrameCounts = new byte[animCount];
                    animStart = new short[animCount];
                    int u = 0;
                    while (u < animCount) {
                        animFrameCounts[u] = data[off++];
                        off++;
                        animStart[u] = (short) ((data[off++] & 0xFF) | ((data[off++] & 0xFF) << 8));
                        u++;
                    }
                }
            }
            if ((flags & 16777216) != 0) {
                short format = (short) ((data[off++] & 0xFF) | ((data[off++] & 0xFF) << 8));
                // paletteCount sizes both palettes and imageCache, so currentPalette must stay
                // below it.
                paletteCount = data[off++] & 0xFF;
                int colorEntries = data[off++] & 0xFF;
                // A count byte of 0 stands for 256 entries.
                if (colorEntries == 0) {
                    colorEntries = 256;
                }
                palettes = new int[paletteCount][];
                int pal = 0;
                while (pal < paletteCount) {
                    palettes[pal] = new int[colorEntries];
                    if (format == PALETTE_ARGB8888) {
                        for (int idx = 0; idx < colorEntries; idx++) {
                            int c32 = data[off++] & 0xFF;
                            c32 = c32 | ((data[off++] & 0xFF) << 8);
                            c32 = c32 | ((data[off++] & 0xFF) << 16);
                            c32 = c32 | ((data[off++] & 0xFF) << 24);
                            // Any entry that is not fully opaque marks the whole resource as
                            // transparent. drawFrame passes this flag to PixelImage.create.
                            if ((c32 & 0xFF000000) != 0xFF000000) {
                                hasTransparency = true;
                            }
                            palettes[pal][idx] = c32;
                        }
                        transparentColor = 0xFF00FF;
                    } else if (format == PALETTE_ARGB1555) {
                        for (int m = 0; m < colorEntries; m++) {
                            int c16 = data[off++] & 0xFF;
                            c16 = c16 | ((data[off++] & 0xFF) << 8);
                            int alphaBits;
                            if ((c16 & 32768) == 32768) {
                                alphaBits = 0xFF000000;
                            } else {
                                hasTransparency = true;
                                alphaBits = 0;
                            }
                            // ARGB1555 expands to ARGB8888 with the low three bits of each channel
                            // zero, so 0xFFFF becomes 0xFFF8F8F8. Bit 15 gives full alpha or none.
                            int b = (c16 & 31) << 3;
                            int r = (c16 & 31744) << 9;
                            int g = (c16 & 992) << 6;
                            palettes[pal][m] = alphaBits | r | g | b;
                        }
                        transparentColor = 0xF800F8;
                    }
                    pal++;
                }
                int lo = data[off++] & 0xFF;
                int hi = data[off++] & 0xFF;
                pixelFormat = (short) ((hi << 8) | lo);
                if (pixelFormat == PIXELS_RLE_INDEX_COUNT) {
                    // mask and shift that split a byte into palette index and repeat count
                    indexMask = 1;
                    countShift = 0;
                    // The loop counts the bits needed to hold colorEntries - 1, so indexMask ends
                    // as 2^bits - 1 and countShift as bits. With 16 entries, indexMask is 15 and
                    // countShift is 4, so token 0x35 gives index 5 repeated (0x35 >> 4) + 1 = 4
                    // times. With 256 entries, every token is a single pixel.
                    for (int bits = colorEntries - 1; bits != 0; bits >>= 1) {
                        indexMask <<= 1;
                        countShift++;
                    }
                    indexMask--;
                }
                // This takes two passes. The first walks the 2-byte length prefixes to record each
                // frame's start and size one contiguous array. The second copies the bytes without
                // the prefixes. Frame sizes 10 and 6 give offsets 0 and 10 and a 16-byte array.
                if (frameCount > 0) {
                    dataOffsets = new int[frameCount];
                    int scan = off;
                    int pixelOffset = 0;
                    int f = 0;
                    while (f < frameCount) {
                        int frameSize = (data[scan] & 0xFF) | ((data[scan + 1] & 0xFF) << 8);
                        dataOffsets[f] = pixelOffset;
                        pixelOffset += frameSize;
                        scan += 2 + frameSize;
                        f++;
                    }
                    pixels = new byte[pixelOffset];
                    int frame = 0;
                    while (frame < frameCount) {
                        int low = data[off++] & 0xFF;
                        int high = data[off++] & 0xFF;
                        int totalLen = (high << 8) | low;
                        System.arraycopy(data, off, pixels, dataOffsets[frame], totalLen);
                        off += totalLen;
                        frame++;
                    }
                }
            }
            if ((flags & 536870912) != 0) {
                int lenL = data[off++] & 0xFF;
                int lenH = data[off++] & 0xFF;
                int pixelLen = lenL | (lenH << 8);
                pixels = new byte[pixelLen];
                System.arraycopy(data, off, pixels, 0, pixelLen);
                off += pixelLen;
                paletteCount = data[off++] & 0xFF;
                paletteSize = data[off++] & 0xFF;
                if (paletteSize == 0) {
                    paletteSize = 256;
                }
                // Each palette's block is paletteSize * 3 + 4 color bytes plus paletteSize + 4
                // alpha bytes. 16 entries give 52 + 20 = 72 bytes per palette, and buildImageCache
                // reads the same layout.
                int paletteBlockSize = (paletteSize * 3 + 4) + paletteSize + 4;
                packedPalettes = new byte[paletteCount * paletteBlockSize];
                System.arraycopy(data, off, packedPalettes, 0, paletteCount * paletteBlockSize);
            }
            System.gc();
        } catch (Exception e) {
            // malformed data leaves the resource partially loaded
        }
    }

    /**
     * Release the raw frame data buffers to free memory.
     */
    void releaseBuffers() {
        // After this, decodeFrame returns null and only already cached frames can be drawn. The
        // packed-image path of buildImageCache needs pixels again.
        pixels = null;
        dataOffsets = null;
        if ((flags & 536870912) != 0) {
            packedPalettes = null;
        }
        System.gc();
    }

    /**
     * Build the cached images of frames first..last (last == -1: up to the final frame)
     * for the given palette, either copied from sourcePalette's cache
     * (sourcePalette >= 0) or decoded.
     */
    void buildImageCache(int palette, int first, int last, int sourcePalette) {
        if (last == -1) {
            last = frameCount - 1;
        }
        if (imageCache == null) {
            imageCache = new PixelImage[paletteCount][];
        }
        if ((flags & 0x1000000) != 0) {
            if (imageCache[palette] == null) {
                imageCache[palette] = new PixelImage[frameCount];
            }
            if (sourcePalette >= 0) {
                // Slots receive the same image objects as sourcePalette's, so both palettes share
                // them. An unbuilt source slot is copied as null, and drawFrame then decodes that
                // frame on demand.
                for (; first <= last; first++) {
                    imageCache[palette][first] = imageCache[sourcePalette][first];
                }
            } else {
                // decodeFrame reads currentPalette, so it is switched to the target palette here
                // and restored afterwards.
                int savedPalette = currentPalette;
                currentPalette = palette;
                System.gc();
                for (; first <= last; first++) {
                    int w = frameWidths[first] & 0xFF;
                    int h = frameHeights[first] & 0xFF;
                    if (w > 0 && h > 0) {
                        int[] decoded = decodeFrame(first, NO_FLIP);
                        if (decoded != null) {
                            boolean transparent = false;
                            int total = w * h;
                            for (int k = 0; k < total; k++) {
                                // Transparency is decided per frame from its decoded alpha,
                                // whereas drawFrame uses the resource-wide hasTransparency.
                                if ((decoded[k] & 0xFF000000) != 0xFF000000) {
                                    transparent = true;
                                    break;
                                }
                            }
                            imageCache[palette][first] = PixelImage.create(decoded, w, h, transparent);
                        }
                    }
                }
                System.gc();
                currentPalette = savedPalette;
            }
        }
        if ((flags & 0x20000000) != 0) {
            if (imageCache[palette] == null) {
                imageCache[palette] = new PixelImage[1];
            }
            int colorBytes = paletteSize * 3 + 4;
            int alphaBytes = paletteSize + 4;
            // copy this palette's stored data into the image bytes at fixed offsets, then decode them
            System.arraycopy(packedPalettes, (colorBytes + alphaBytes) * palette, pixels, 41, colorBytes);
            System.arraycopy(packedPalettes, (colorBytes + alphaBytes) * palette + colorBytes, pixels, colorBytes + 41 + 8, alphaBytes);
            imageCache[palette][0] = PixelImage.createImage(pixels, 0, pixels.length);
        }
        System.gc();
    }

    // --- Text rendering ---

    /**
     * Measure a text string in pixels, storing the width in {@link #maxLineWidth}
     * and the line height in {@link #lineHeight}.
     * '{' and '}' take no space, '~' takes two glyph widths and skips the next character,
     * and unknown characters take the width of frame 0.
     *
     * @param text  the string to measure
     */
    void measureText(String text) {
        maxLineWidth = 0;
        // Only a single line is measured: '^' gets no special handling, and maxLineWidth is the
        // sum of all advances in the range.
        lineHeight = frameHeights[1] & 0xFF;
        int start = rangeStart >= 0 ? rangeStart : 0;
        int end = rangeEnd >= 0 ? rangeEnd : text.length();
        int totalW = 0;

        for (int i = start; i < end; ++i) {
            char c = text.charAt(i);
            if (c != '{' && c != '}') {
                if (c == '~') {
                    ++i; // skip '~', move to parameter char
                    totalW += frameWidths[0] * 2;
                } else {
                    int index = charToIndex(c);
                    if (index == -1) {
                        totalW += frameWidths[0] & 0xFF;
                    } else {
                        // The advance is partRecords[1], the x of the first part record used as
                        // spacing for every glyph, plus the width of the glyph's frame. drawText
                        // advances by the same amount.
                        int glyphIdx = partRecords[index << 2] & 0xFF;
                        totalW += partRecords[1] + (frameWidths[glyphIdx] & 0xFF);
                    }
                }
            }
        }

        if (totalW > maxLineWidth) {
            maxLineWidth = totalW;
        }
    }

    /**
     * Calculate the total height for word-wrapped text without actually drawing it,
     * rounded up to a multiple of 10.
     * Mirrors the line-breaking logic of {@link #drawWrappedText}.
     */
    public int measureWrappedHeight(String text) {
        String src = new StringBuffer().append('}').append(text).toString();
        int wrapWidth = LayoutConstants.COLUMN_WIDTH;
        if (GameWorld.gameState == 20) {
            wrapWidth = LayoutConstants.COLUMN_SPACING;
        } else if (GameWorld.gameState == 21) {
            if (GameWorld.fontMode == FONT_MODE_BOLD || GameWorld.fontMode == FONT_MODE_BOLD_ALT || GameWorld.fontMode == FONT_MODE_LARGE) {
                wrapWidth = LayoutConstants.COLUMN_MARGIN;
            }
        }
        int srcLen = src.length();
        int[] linePositions = new int[100];
        int lineCount = 0;
        int lineW = 0;
        int pos = 0;
        while (pos < srcLen) {
            if (src.charAt(pos) == '^' && lineW <= wrapWidth) {
                linePositions[lineCount] = pos;
                lineCount++;
                lineW = 0;
            } else if (wrapWidth <= 0 || (src.charAt(pos) != '^' && src.charAt(pos) != ' ' && pos != srcLen - 1) || lineW <= wrapWidth) {
                lineW++;
            } else {
                pos--;
                while (src.charAt(pos) != ' ' && pos > (lineCount > 0 ? linePositions[lineCount - 1] : 0)) {
                    pos--;
                }
                if (pos == (lineCount > 0 ? linePositions[lineCount - 1] : 0)) {
                    pos = (lineCount > 0 ? linePositions[lineCount - 1] : 0) + lineW;
                }
                linePositions[lineCount] = pos;
                lineCount++;
                lineW = 0;
            }
            pos++;
        }
        linePositions[lineCount] = srcLen;
        lineCount++;
        int lh = lineSpacing + (frameHeights[1] & 0xFF);
        if (GameWorld.gameState == 20) {
            lh += 3;
        }
        // This adds 4, rounds up to a multiple of 10, then adds 10 more when the result is 20 or
        // less. Three lines of 14 give 46, then 50. One line of 14 gives 18, then 20, then 30.
        int total = lineCount * lh + 4;
        if (total % 10 > 0) {
            total = total + 10 - total % 10;
        }
        if (total <= 20) {
            total = total + 10;
        }
        return total;
    }

    /**
     * Draw a text string at the given position, upper-cased.
     * '{' and '}' switch to palette 1 and 0, '~' followed by a digit draws an icon
     * from sprite table 17, and other characters are drawn as glyph parts of frame 0.
     */
    public void drawText(GameGraphics g, String text, int x, int y, int anchor) {
        // Text whose y is more than 20 pixels above the screen or below its bottom is skipped
        // before any measuring.
        if (y < -20 || y > LayoutConstants.SCREEN_HEIGHT) {
            return;
        }
        // Ranges and the measured width refer to the upper-cased string, so they line up with the
        // caller's text only while upper-casing keeps its length.
        String upper = text.toUpperCase();
        // anchor bits: 8 right, 1 horizontal centre, 32 bottom, 2 vertical centre
        if ((anchor & 0x2b) != 0) {
            measureText(upper);
            if ((anchor & 8) != 0) {
                x -= maxLineWidth;
            } else if ((anchor & 1) != 0) {
                x -= maxLineWidth >> 1;
            }
            if ((anchor & 32) != 0) {
                y -= lineHeight;
            } else if ((anchor & 2) != 0) {
                y -= lineHeight >> 1;
            }
        }
        int start = rangeStart >= 0 ? rangeStart : 0;
        int end = rangeEnd >= 0 ? rangeEnd : upper.length();
        boolean hasOpen = false;
        boolean hasClose = false;
        for (int checkIdx = start; checkIdx < end; checkIdx++) {
            char check = upper.charAt(checkIdx);
            if (check == '{') {
                hasOpen = true;
            }
            if (check == '}') {
                hasClose = true;
            }
        }
        // If '}' exists without '{', start on palette 1
        if (hasClose && !hasOpen) {
            setPalette(1);
        }
        for (int i = start; i < end; i++) {
            char c = upper.charAt(i);
            if (c == '{') {
                setPalette(1);
            } else if (c == '}') {
                setPalette(0);
            } else if (c == '~') {
                ++i;
                // The digit after '~' selects an icon: 1 and 2 draw animations 1 and 13 of sprite
                // table 17. Any other character draws nothing but still advances x.
                int icon = upper.charAt(i) - '0';

                if (icon == 1) {
                    GameWorld.sprites[17].drawAnimFrame(g, 1, 0, x, y + (frameHeights[1] & 0xFF) - 5, 0, 0, 0);
                } else if (icon == 2) {
                    GameWorld.sprites[17].drawAnimFrame(g, 13, 0, x, y + (frameHeights[1] & 0xFF) + 3, 0, 0, 0);
                }
                x += frameWidths[0] * 2;
            } else {
                int partIndex = charToIndex(c);
                if (partIndex == -1) {
                    x += frameWidths[0] & 0xFF;
                } else {
                    drawPart(g, 0, partIndex, x, y, 0, 0, 0);
                    int glyphIdx = partRecords[partIndex << 2] & 0xFF;
                    x += partRecords[1] + (frameWidths[glyphIdx] & 0xFF);
                }
            }
        }
    }

}
