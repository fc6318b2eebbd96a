/*
 * An animation player: plays one animation of a sprite (AnimData) at a place on the screen and
 * paints it into Actor.graphics. The code uses it for the QTE button prompts (Actor.spriteSlots),
 * which are touched in a 105 px box around their place, and for the ghost trail behind an actor
 * (Actor.bodyParts); update() draws either at x, y.
 */
package com.solsatra.android.GAND.GloftASBR;

public class BodyPart
{
    /** The sprite played; its palette alpha and shade are set through here for trails. */
    public AnimData sprite;
    /** The animation played; -1 is none, and nothing is drawn. */
    public int animId = -1;
    /** Where update paints the anchor, on the screen. */
    public int x;
    public int y;
    /** Bit 0 flips x; flags & 7 is the transform the frames are painted with. */
    public int flags;
    /** The loop count last asked for, and the plays left: -1 for ever. */
    private int loopsAsked;
    private int loops;
    private int aframe;
    private int tick;
    private boolean finished;

    /** An empty prompt: no sprite, no animation. */
    public BodyPart() {
    }

    /** A trail part playing nothing yet on sprite, at (x, y). */
    public BodyPart(final AnimData sprite, final int x, final int y) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
    }

    public void setSprite(final AnimData sprite) {
        this.sprite = sprite;
    }

    /**
     * Plays anim from its first aframe, loops times (-1 for ever); -1 shows nothing. Asking
     * again for what is already set changes nothing, so a prompt asked every frame plays on.
     */
    public void setAnimation(final int anim, final int loops) {
        if (anim == this.animId && loops == this.loopsAsked) {
            return;
        }
        this.animId = anim;
        this.loopsAsked = loops;
        this.loops = loops;
        this.aframe = 0;
        this.tick = 0;
        this.finished = false;
    }

    /**
     * True when nothing is left to play: no animation, or a counted play that has run out. The
     * prompt sequence waits on it before it ends, and a hit prompt gets animation -1 or a one-shot.
     */
    public boolean isDone() {
        return this.animId < 0 || this.finished;
    }

    /**
     * Called with one int before update (GameEngine.cameraX for the prompts, MathUtil.drawFrame for
     * the trail); the parts are painted in screen space, so it changes nothing here.
     */
    public void render(final int unknown) {
    }

    /** Paints the current aframe at (x, y) and steps the animation. */
    public void update() {
        this.paintAndStep(this.x, this.y);
    }

    private void paintAndStep(final int px, final int py) {
        if (this.sprite == null || this.animId < 0 || this.animId >= this.sprite.getCount()) {
            return;
        }
        final int count = this.sprite.getFrameCount(this.animId);
        if (count <= 0) {
            return;
        }
        if (Actor.graphics != null) {
            this.sprite.paintAnimFrame(Actor.graphics, this.animId, this.aframe, px, py, this.flags & 7, 0, 0);
        }
        final int duration = this.sprite.getFrameDuration(this.animId, this.aframe);
        if (this.finished || duration == 0 || ++this.tick < duration) {
            return;
        }
        this.tick = 0;
        if (++this.aframe < count) {
            return;
        }
        if (this.loops < 0 || --this.loops > 0) {
            this.aframe = 0;
        }
        else {
            this.aframe = count - 1;
            this.finished = true;
        }
    }
}
