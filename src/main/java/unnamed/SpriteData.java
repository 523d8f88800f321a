package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animated sprite: a PNG strip of equal frames and the animations played from it. The file
 * holds, read with DataInputStream:
 * <pre>
 * short frameWidth, short frameHeight
 * int   pngLength, then pngLength bytes: the PNG strip, frames left to right
 * short refX, short refY   the reference point inside a frame
 * byte  animCount, then per animation:
 *       short frameDuration (ms), byte frameCount, frameCount bytes of frame indexes
 * </pre>
 */
public final class SpriteData {

    private final int frameWidth;
    private final int frameHeight;
    private final byte[] png;
    private Image strip;
    private final int refX;
    private final int refY;
    private final int[] durations;
    private final byte[][] animations;

    /**
     * Reads sprite data; palette -1 keeps the strip's own colours. loadNow makes the image at
     * once, otherwise at the first draw.
     */
    public SpriteData(byte[] data, int palette, boolean loadNow) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            frameWidth = in.readShort();
            frameHeight = in.readShort();
            png = new byte[in.readInt()];
            in.readFully(png);
            refX = in.readShort();
            refY = in.readShort();
            // readByte is signed: at most 127 animations, each with at most 127 frames, and frame
            // indexes 0 to 127.
            int count = in.readByte();
            durations = new int[count];
            animations = new byte[count][];
            for (int i = 0; i < count; i++) {
                durations[i] = in.readShort();
                animations[i] = new byte[in.readByte()];
                in.readFully(animations[i]);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad sprite data");
        }
        if (loadNow) {
            image();
        }
    }

    private Image image() {
        if (strip == null) {
            // The image is made once and kept; png stays so it can be made at the first draw.
            strip = Image.createImage(png, 0, png.length);
        }
        return strip;
    }

    /** Milliseconds that animation anim takes to show all its frames once. */
    int length(int anim) {
        // Example: 5 frames of 100 ms give 500.
        return durations[anim] * animations[anim].length;
    }

    /**
     * Draws the frame of animation anim that shows at time ms, its reference point at (x, y).
     * With loop the animation wraps, without it stays on its last frame. transform is a MIDP
     * sprite transform. Returns 1 when the frame drawn is the animation's last, else 0.
     */
    public int draw(Graphics g, int anim, long time, int x, int y, int transform, boolean loop) {
        byte[] frames = animations[anim];
        // durations[anim] must not be 0. step counts frames since time 0. Example: 100 ms frames,
        // time 350 and 3 frames give step 3; looping shows index 0, otherwise index 2.
        long step = time / durations[anim];
        int index;
        if (loop) {
            index = (int) (step % frames.length);
        } else {
            index = (int) Math.min(step, frames.length - 1);
        }
        // With bit 2 set, as in Sprite.TRANS_MIRROR, the frame is flipped left to right, so the
        // reference point sits frameWidth - refX from the left edge. Example: width 32 and refX 10
        // give 22.
        int left = (transform & 2) != 0 ? frameWidth - refX : refX;
        // Frames sit side by side in one row of the strip, frame f starting at f * frameWidth.
        g.drawRegion(image(), frames[index] * frameWidth, 0, frameWidth, frameHeight, transform,
                x - left, y - refY, Graphics.TOP | Graphics.LEFT);
        // Without loop, this keeps returning 1 once the last frame is reached.
        return index == frames.length - 1 ? 1 : 0;
    }

    /** The x distance from the left edge of a frame to its reference point. */
    public int frameOffset(int frame) {
        // All frames share one reference point, so frame does not change the result.
        return refX;
    }
}
