package Peldavo;

import unnamed.SpriteView;

/**
 * This holds one sprite and its current frame index for a list of running animations.
 */
final class AnimationState {

    /** The animated sprite. */
    public SpriteView sprite;

    public int frame;

    /** Counter, starts at zero. */
    int timer;

    /**
     * Creates the state for the given sprite; the timer starts at zero.
     */
    public AnimationState(GameCanvas canvas,SpriteView sv,int sequenceIndex,int timerValue) {
        sprite = sv;
        frame = sequenceIndex;
        timer = 0;
    }
}
