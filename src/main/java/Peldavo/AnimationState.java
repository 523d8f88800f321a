package Peldavo;

import unnamed.SpriteView;

/**
 * This holds one sprite, the side it plays on and its animation, for a list of running animations.
 */
final class AnimationState {

    /** The animated sprite. */
    public SpriteView sprite;

    /** The side struck: 0 left, 1 right. */
    public int side;

    /** The animation played, always zero. */
    int animation;

    /**
     * Creates the state for the given sprite; the animation is zero whatever is passed.
     */
    public AnimationState(GameCanvas canvas,SpriteView sv,int side,int animation) {
        sprite = sv;
        this.side = side;
        this.animation = 0;
    }
}
