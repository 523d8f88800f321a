package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One running copy of a sprite's animation, with its own clock.
 */
public final class SpriteView {

    /** The animation playing, -1 for none. */
    public int animIndex = -1;

    private final SpriteData data;

    /** Time of the first draw of this animation, -1 before it. */
    private long startTime = -1;

    private boolean finished;

    public SpriteView(SpriteData data) {
        this.data = data;
    }

    /**
     * Draws animation anim for the time since its first draw; the arguments are those of
     * SpriteData.draw.
     */
    public int draw(Graphics g, int anim, long time, int x, int y, int transform, boolean loop) {
        // A new animation, or the first draw after reset, restarts the clock at this draw's time.
        if (anim != animIndex || startTime < 0) {
            animIndex = anim;
            startTime = time;
            finished = false;
        }
        long elapsed = time - startTime;
        // Only non-looping animations finish, and finished stays true until anim changes or reset
        // is called. Example: 5 frames of 100 ms finish at 500 ms.
        if (!loop && elapsed >= data.length(anim)) {
            finished = true;
        }
        // elapsed is passed rather than time, so each start shows frame 0.
        return data.draw(g, anim, elapsed, x, y, transform, loop);
    }

    /** True once a non-looping animation has shown its last frame for its duration. */
    public boolean isFinished() {
        return finished;
    }

    /** Starts the animation again at the next draw. */
    public void reset() {
        startTime = -1;
        finished = false;
    }
}
