/*
 * Decodes a GIF stream into a list of fully composited frames, each paired with its delay in
 * milliseconds. decode reads the header and global palette, then parseBlocks walks the blocks in
 * stream order: graphic control extensions set disposal, transparency and delay for the next
 * image, and each image descriptor LZW-decodes its indices, composes them over the previous frame
 * according to the earlier frame's disposal, and appends an AnimFrame. Any read or format problem
 * sets status to nonzero, which stops the block loop. The getters only return frames after decode
 * has run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
    private DataInputStream input;
    /**
     * 0 while decoding succeeds; 1 after malformed data or a failed read; 2 when decode gets a
     * null stream.
     */
    private int status;
    private int width;
    private int height;
    private boolean hasGlobalTable;
    private int globalColorCount;
    private int[] globalColorTable;
    private int[] localColorTable;
    /**
     * Points at either the local or the global table for the image being decoded; colors are
     * opaque ARGB, so only a masked transparent slot or an unused slot holds 0.
     */
    private int[] activeColorTable;
    private int bgColorIndex;
    private int bgColor;
    private int savedBgColor;
    private boolean hasLocalTable;
    private boolean interlaced;
    private int localColorCount;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private int prevX;
    private int prevY;
    private int prevWidth;
    private int prevHeight;
    /**
     * Static, so the last composited image is shared by every decoder instance; decode clears
     * prevDisposal so a new stream never composes over it.
     */
    private static Image currentImage;
    private static Image prevImage;
    private byte[] blockBuffer = new byte[256];
    /**
     * Length byte of the last sub-block read; 0 marks a block terminator, -1 the end of the
     * stream.
     */
    private int blockSize = 0;
    /**
     * Disposal method from the latest graphic control extension, applied when the next frame is
     * composed via prevDisposal.
     */
    private int disposal = 0;
    private int prevDisposal = 0;
    private boolean transparent = false;
    /**
     * Milliseconds, taken from the graphic control extension's hundredths of a second times 10.
     */
    private int delay = 0;
    private int transparentIndex;
    /**
     * LZW dictionary: entry n is the string of entry prefix[n] followed by byte suffix[n]; 4096
     * entries cover the 12-bit code limit.
     */
    private short[] prefix;
    private byte[] suffix;
    /**
     * Holds one decoded string in reverse order, so pops yield pixels front to back; 4097 leaves
     * room for a full-length string plus its first byte.
     */
    private byte[] pixelStack;
    private byte[] indexPixels;
    private int[] pixels;
    private int[] prevPixels;
    private Vector frames;
    private int frameCount;

    /**
     * Returns -1 for an index outside 0..frameCount-1; it also overwrites the delay field, which
     * parseBlocks would otherwise carry to the next image.
     */
    public final int getDelay(final int index) {
        this.delay = -1;
        if (index >= 0 && index < this.frameCount) {
            this.delay = ((AnimFrame) this.frames.elementAt(index)).delay;
        }
        return this.delay;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final Image getFirstImage() {
        return this.getImage(0);
    }

    public final Image getImage(final int i) {
        Image image = null;
        if (i >= 0 && i < this.frameCount) {
            image = ((AnimFrame) this.frames.elementAt(i)).image;
        }
        return image;
    }

    /**
     * Returns the final status and closes the stream on every path where one was given, even after
     * an error.
     */
    public final int decode(final DataInputStream inputStream) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector();
        this.globalColorTable = null;
        this.localColorTable = null;
        // A new stream starts with no earlier frame to dispose of.
        this.prevDisposal = 0;
        if (inputStream != null) {
            this.input = inputStream;
            this.readHeader();
            if (!this.hasError()) {
                this.parseBlocks();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        } else {
            this.status = 2;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ex) {
            }
        }
        return this.status;
    }

    private boolean hasError() {
        return this.status != 0;
    }

    /**
     * An IOException yields 0 with status set to 1; at end of stream the -1 from read is returned
     * as is, and callers reject it through later checks.
     */
    private int readByte() {
        int value = 0;
        try {
            value = this.input.read();
        } catch (IOException ex) {
            this.status = 1;
        }
        return value;
    }

    /**
     * Reads a length byte and then that many bytes into blockBuffer, looping because read may
     * return fewer bytes than asked; a short block sets status to 1, while a length of 0 or -1
     * reads nothing and returns 0.
     */
    private int readBlock() {
        this.blockSize = this.readByte();
        int i = 0;
        if (this.blockSize > 0) {
            try {
                while (i < this.blockSize) {
                    final int read;
                    if ((read = this.input.read(this.blockBuffer, i, this.blockSize - i)) == -1) {
                        break;
                    }
                    i += read;
                }
            } catch (IOException ex) {
            }
            if (i < this.blockSize) {
                this.status = 1;
            }
        }
        return i;
    }

    /**
     * Reads count RGB triples and packs them as opaque ARGB, e.g. bytes 0x10 0x20 0x30 become
     * 0xFF102030. The array is always 256 long so any 8-bit pixel index is in range, with unused
     * slots left 0; a short read returns null and sets status to 1.
     */
    private int[] readColorTable(final int count) {
        final int byteCount = count * 3;
        final byte[] bytes = new byte[byteCount];
        int i = 0;
        try {
            while (i < byteCount) {
                bytes[i] = this.input.readByte();
                ++i;
            }
        } catch (IOException ex) {
        }
        if (i < byteCount) {
            this.status = 1;
            return null;
        }
        final int[] colors = new int[256];
        int j = 0;
        int pos = 0;
        while (j < count) {
            final int red = bytes[pos++] & 0xFF;
            final int green = bytes[pos++] & 0xFF;
            final int blue = bytes[pos++] & 0xFF;
            colors[j++] = (0xFF000000 | red << 16 | green << 8 | blue);
        }
        return colors;
    }

    /**
     * Dispatches on each block introducer: 33 an extension, 44 an image, 59 the trailer that ends
     * the loop, 0 a stray terminator to ignore; anything else, including -1 at end of stream, sets
     * status to 1.
     */
    private void parseBlocks() {
        boolean done = false;
        while (!done && !this.hasError()) {
            switch (this.readByte()) {
                default: {
                    this.status = 1;
                    continue;
                }
                case 33: {
                    switch (this.readByte()) {
                        // Graphic control extension: the leading length byte and the trailing
                        // terminator are read and dropped; disposal is bits 2-4 of the packed
                        // byte, and 0 is treated as 1 so the next frame keeps this one.
                        case 249: {
                            this.readByte();
                            final int packed = this.readByte();
                            this.disposal = (packed & 0x1C) >> 2;
                            if (this.disposal == 0) {
                                this.disposal = 1;
                            }
                            this.transparent = ((packed & 0x1) != 0x0);
                            this.delay = this.readShort() * 10;
                            this.transparentIndex = this.readByte();
                            this.readByte();
                            continue;
                        }
                        // Application extension: either way its remaining sub-blocks are consumed
                        // through the terminator, so the loop resumes at the next introducer.
                        case 255: {
                            this.readBlock();
                            String s = "";
                            for (int i = 0; i < 11; ++i) {
                                s += (char) this.blockBuffer[i];
                            }
                            if (s.equals("NETSCAPE2.0")) {
                                this.skipAppData();
                                continue;
                            }
                            this.skipBlocks();
                            continue;
                        }
                        default: {
                            this.skipBlocks();
                            continue;
                        }
                    }
                }
                case 44: {
                    this.frameX = this.readShort();
                    this.frameY = this.readShort();
                    this.frameWidth = this.readShort();
                    this.frameHeight = this.readShort();
                    final int packed = this.readByte();
                    this.hasLocalTable = ((packed & 0x80) != 0x0);
                    this.interlaced = ((packed & 0x40) != 0x0);
                    // Bits 0-2 give the table size as 2 to the power n+1, e.g. 7 gives 256 and 0
                    // gives 2.
                    this.localColorCount = 2 << (packed & 0x7);
                    if (this.frameX < 0 || this.frameY < 0 || this.frameWidth < 0 || this.frameHeight < 0
                            || (long) this.frameWidth * this.frameHeight > Integer.MAX_VALUE) {
                        this.status = 1;
                    }
                    if (this.hasLocalTable) {
                        this.activeColorTable = (this.localColorTable = this.readColorTable(this.localColorCount));
                    } else {
                        this.activeColorTable = this.globalColorTable;
                        // Without a local table, a background index that equals the transparent
                        // index makes the background transparent, so disposal to background later
                        // clears to 0.
                        if (this.transparent && this.bgColorIndex == this.transparentIndex) {
                            this.bgColor = 0;
                        }
                    }
                    if (this.activeColorTable == null) {
                        this.status = 1;
                    }
                    if (this.hasError()) {
                        continue;
                    }
                    // The transparent slot is zeroed for the duration of this image because
                    // compositing skips color 0; it must be restored before this image's
                    // processing ends, since the global table is reused by later images.
                    final boolean maskTransparent = this.transparent && this.transparentIndex >= 0
                            && this.transparentIndex < this.activeColorTable.length;
                    int savedTransparentColor = 0;
                    if (maskTransparent) {
                        savedTransparentColor = this.activeColorTable[this.transparentIndex];
                        this.activeColorTable[this.transparentIndex] = 0;
                    }
                    final int pixelCount = this.frameWidth * this.frameHeight;
                    if (this.indexPixels == null || this.indexPixels.length < pixelCount) {
                        this.indexPixels = new byte[pixelCount];
                    }
                    if (this.prefix == null) {
                        this.prefix = new short[4096];
                    }
                    if (this.suffix == null) {
                        this.suffix = new byte[4096];
                    }
                    if (this.pixelStack == null) {
                        this.pixelStack = new byte[4097];
                    }
                    // Minimum code size: with 8, the clear code is 256, end of information 257,
                    // the first free entry 258, and codes start at 9 bits with mask 511.
                    final int dataSize = this.readByte();
                    final int clearCode = 1 << dataSize;
                    if (dataSize < 0 || dataSize > 11) {
                        if (maskTransparent) {
                            this.activeColorTable[this.transparentIndex] = savedTransparentColor;
                        }
                        this.status = 1;
                        continue;
                    }
                    final int endOfInformation = clearCode + 1;
                    int available = clearCode + 2;
                    int oldCode = -1;
                    int codeSize = dataSize + 1;
                    int codeMask = (1 << codeSize) - 1;
                    for (int k = 0; k < clearCode; ++k) {
                        this.prefix[k] = 0;
                        this.suffix[k] = (byte) k;
                    }
                    int datum = 0;
                    int bufferIndex = 0;
                    int top = 0;
                    int pixelIndex = 0;
                    int first = 0;
                    int bits = 0;
                    int count = 0;
                    int decoded = 0;
                    // One pixel is emitted per pass that reaches the pop below; passes with an
                    // empty stack instead gather bits or decode a code and continue.
                    while (decoded < pixelCount) {
                        if (top == 0) {
                            // Bits are collected least significant first: each new byte is shifted
                            // above the bits already held in datum.
                            if (bits < codeSize) {
                                if (count != 0) {
                                    datum += (this.blockBuffer[bufferIndex] & 0xFF) << bits;
                                    bits += 8;
                                    ++bufferIndex;
                                    --count;
                                    continue;
                                }
                                // A zero-length or missing block means the image data ran out;
                                // pixels not yet decoded are zero-filled after the loop.
                                if ((count = this.readBlock()) <= 0) {
                                    break;
                                }
                                bufferIndex = 0;
                                continue;
                            }
                            else {
                                int code = datum & codeMask;
                                datum >>= codeSize;
                                bits -= codeSize;
                                // A code beyond the next free entry cannot be valid, so it ends
                                // decoding just as end of information does.
                                if (code > available || code == endOfInformation) {
                                    break;
                                }
                                if (code == clearCode) {
                                    codeSize = dataSize + 1;
                                    codeMask = (1 << codeSize) - 1;
                                    available = clearCode + 2;
                                    oldCode = -1;
                                    continue;
                                }
                                else {
                                    // The first code after a clear is always a single root value
                                    // and adds no dictionary entry.
                                    if (oldCode == -1) {
                                        this.pixelStack[top++] = this.suffix[code];
                                        oldCode = code;
                                        first = code;
                                        continue;
                                    }
                                    final int inCode = code;
                                    // A code that is not yet in the table stands for the previous
                                    // string plus that string's own first byte, so that byte is
                                    // pushed first and decoding continues from oldCode.
                                    if (code == available) {
                                        this.pixelStack[top++] = (byte) first;
                                        code = oldCode;
                                    }
                                    for (; code > clearCode; code = this.prefix[code]) {
                                        this.pixelStack[top++] = this.suffix[code];
                                    }
                                    first = this.suffix[code] & 0xFF;
                                    this.pixelStack[top++] = (byte) first;
                                    // Once the table is full, codes are decoded with no entry past
                                    // slot 4095.
                                    if (available < 4096) {
                                        this.prefix[available] = (short) oldCode;
                                        this.suffix[available] = (byte) first;
                                        ++available;
                                        // The width grows once the next free entry needs one more
                                        // bit: with codeSize 9 and mask 511, reaching 512 makes
                                        // codeSize 10 and mask 1023, stopping at 12 bits.
                                        if ((available & codeMask) == 0x0 && available < 4096) {
                                            ++codeSize;
                                            codeMask += available;
                                        }
                                    }
                                    oldCode = inCode;
                                }
                            }
                        }
                        --top;
                        this.indexPixels[pixelIndex++] = this.pixelStack[top];
                        ++decoded;
                    }
                    for (int i = pixelIndex; i < pixelCount; ++i) {
                        this.indexPixels[i] = 0;
                    }
                    // Consumes any sub-blocks left after the decoded pixels, including the
                    // terminator, so the next read is an introducer.
                    this.skipBlocks();
                    if (this.hasError()) {
                        continue;
                    }
                    ++this.frameCount;
                    // Frames are stored at full logical screen size, so each one starts as a blank
                    // canvas of width by height.
                    GifDecoder.currentImage = Image.createImage(this.width, this.height);
                    try {
                        this.pixels = new int[this.width * this.height];
                        GifDecoder.currentImage.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
                    }
                    catch (Exception ex) {}
                    // Composition follows the previous frame's disposal: 1 keeps it, 2 keeps it
                    // but clears its rectangle, 3 falls back to the frame before it; 0 starts from
                    // the blank canvas.
                    if (this.prevDisposal > 0) {
                        if (this.prevDisposal == 3) {
                            // For disposal 3 the base is the frame two back: decoding the fourth
                            // frame gives restoreIndex 2 and uses frame index 1; for the first two
                            // frames there is none and prevImage is null.
                            final int restoreIndex = this.frameCount - 2;
                            if (restoreIndex > 0) {
                                GifDecoder.prevImage = this.getImage(restoreIndex - 1);
                            }
                            else {
                                GifDecoder.prevImage = null;
                            }
                        }
                        if (GifDecoder.prevImage != null) {
                            try {
                                this.prevPixels = new int[this.width * this.height];
                                GifDecoder.prevImage.getRGB(this.prevPixels, 0, this.width, 0, 0, this.width, this.height);
                            }
                            catch (Exception ex) {}
                            System.arraycopy(this.prevPixels, 0, this.pixels, 0, this.width * this.height);
                            if (this.prevDisposal == 2) {
                                int fillColor;
                                // A cleared rectangle takes the background color saved with the
                                // previous frame, or 0 when the current frame is transparent; rows
                                // and columns past the canvas edge are clipped.
                                if (!this.transparent) {
                                    fillColor = this.savedBgColor;
                                }
                                else {
                                    fillColor = 0;
                                }
                                for (int l = 0; l < this.prevHeight && this.prevY + l < this.height; ++l) {
                                    final int fillLineStart = (this.prevY + l) * this.width;
                                    final int rowStart = fillLineStart + this.prevX;
                                    int rowEnd = rowStart + this.prevWidth;
                                    if (fillLineStart + this.width < rowEnd) {
                                        rowEnd = fillLineStart + this.width;
                                    }
                                    for (int p = rowStart; p < rowEnd; ++p) {
                                        this.pixels[p] = fillColor;
                                    }
                                }
                            }
                        }
                    }
                    int pass = 1;
                    int step = 8;
                    int line = 0;
                    // Source rows are read in order while target rows follow the interlace passes
                    // (every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1);
                    // with 10 rows the targets are 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
                    for (int row = 0; row < this.frameHeight; ++row) {
                        int targetRow = row;
                        if (this.interlaced) {
                            while (line >= this.frameHeight) {
                                ++pass;
                                switch (pass) {
                                    case 2: {
                                        line = 4;
                                        break;
                                    }
                                    case 3: {
                                        line = 2;
                                        step = 4;
                                        break;
                                    }
                                    case 4: {
                                        line = 1;
                                        step = 2;
                                        break;
                                    }
                                }
                            }
                            targetRow = line;
                            line += step;
                        }
                        final int y;
                        if ((y = targetRow + this.frameY) < this.height) {
                            int lineStart;
                            final int start = (lineStart = y * this.width) + this.frameX;
                            int end = start + this.frameWidth;
                            if (lineStart + this.width < end) {
                                end = lineStart + this.width;
                            }
                            for (int source = row * this.frameWidth, dest = start; dest < end; ++dest) {
                                final int index = this.indexPixels[source++] & 0xFF;
                                final int color = this.activeColorTable[index];
                                // Color 0 comes only from the masked transparent slot or an unused
                                // table slot, so such pixels leave the composed background
                                // showing.
                                if (color != 0) {
                                    this.pixels[dest] = color;
                                }
                            }
                        }
                    }
                    GifDecoder.currentImage = Image.createRGBImage(this.pixels, this.width, this.height, false);
                    this.frames.addElement(new AnimFrame(GifDecoder.currentImage, this.delay));
                    if (maskTransparent) {
                        this.activeColorTable[this.transparentIndex] = savedTransparentColor;
                    }
                    // Disposal, rectangle and background color are saved here because they are
                    // applied when the next frame is composed, not this one.
                    this.prevDisposal = this.disposal;
                    this.prevX = this.frameX;
                    this.prevY = this.frameY;
                    this.prevWidth = this.frameWidth;
                    this.prevHeight = this.frameHeight;
                    GifDecoder.prevImage = GifDecoder.currentImage;
                    this.savedBgColor = this.bgColor;
                    // Cleared so the next image without its own table cannot pick up this one's
                    // local palette.
                    this.localColorTable = null;
                    continue;
                }
                case 59: {
                    done = true;
                    continue;
                }
                case 0: {
                    continue;
                }
            }
        }
    }

    /**
     * Only the first three of the six signature bytes are checked; width and height are the
     * logical screen size every frame is drawn on.
     */
    private void readHeader() {
        String s = "";
        for (int i = 0; i < 6; ++i) {
            s += (char) this.readByte();
        }
        if (!s.startsWith("GIF")) {
            this.status = 1;
            return;
        }
        this.width = this.readShort();
        this.height = this.readShort();
        if (this.width <= 0 || this.height <= 0 || (long) this.width * this.height > Integer.MAX_VALUE) {
            this.status = 1;
            return;
        }
        final int packed = this.readByte();
        this.hasGlobalTable = ((packed & 0x80) != 0x0);
        this.globalColorCount = 2 << (packed & 0x7);
        this.bgColorIndex = this.readByte();
        this.readByte();
        // bgColor is set only when a global table exists and the background index falls inside it.
        if (this.hasGlobalTable && !this.hasError()) {
            this.globalColorTable = this.readColorTable(this.globalColorCount);
            if (this.globalColorTable != null && this.bgColorIndex >= 0 && this.bgColorIndex < this.globalColorTable.length) {
                this.bgColor = this.globalColorTable[this.bgColorIndex];
            }
        }
    }

    private void skipAppData() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }

    /**
     * Little-endian: bytes 0x40 then 0x01 give 320; at end of stream both reads give -1, the
     * result is -1, and the size checks reject it.
     */
    private int readShort() {
        return this.readByte() | this.readByte() << 8;
    }

    private void skipBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
}
