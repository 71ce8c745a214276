/*
 * Spawns confetti pieces at random spots in four screen quarters and plays one of three frame sets
 * at each, staggered by per-piece random delays within a burst window. initialize builds parallel
 * arrays indexed by piece (position, animation, active flag, delay timer), and attachListeners
 * must follow it so each animation's completion clears its own active flag. start opens the burst
 * window and starts the delay timers. update, called each frame, switches a piece on when its
 * timer reports true while the window runs, and draw renders only active pieces. Counts and scale
 * are static, so configure changes them for every instance.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.BitmapCacher;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FrameAnimation;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.Timer;

import e.b.a.u.s.e_2;

public class BurstingConfettiGeneratorTimeBased {

    public static float scale = 2;
    public Timer burstTimer;
    public static int groupOneCount = 5;
    public static int groupTwoCount = 5;
    public static int groupThreeCount = 5;
    public static int groupFourCount = 5;
    /**
     * Computed once at class load from the defaults, 5+5+5+5 = 20; configure recomputes it after
     * changing the group counts.
     */
    public static int totalCount = groupFourCount + groupOneCount + +groupThreeCount + +groupTwoCount;

    public Point points[];

    public FrameAnimation[] animations;

    /**
     * True while a piece is showing; set in update and cleared by that piece's completion
     * listener.
     */
    public boolean active[];
    public boolean enabled;

    /**
     * Per-piece start delays, each of a random length from getRandomFloat(0f, 5f).
     */
    public Timer[] timers;

    public static BurstingConfettiGeneratorTimeBased instance = null;
    /**
     * Lazily creates one shared generator on the first call and returns that same one afterwards.
     */
    public static BurstingConfettiGeneratorTimeBased getInstance() {
        if (instance == null)
            instance = new BurstingConfettiGeneratorTimeBased();
        return instance;
    }

    public BurstingConfettiGeneratorTimeBased() {
        // initialize must run first, because attachListeners walks the animations array it
        // creates.
        initialize();
        attachListeners();
    }

    public final void startAnimation(int i) {
        // Type 0 picks the first confetti set, 1 the second, and any other value the third.
        int type = PlatformService.getRandom(3);
        if (type == 0)
            animations[i].setFrames(BitmapCacher.confettiOne, 1500);
        else if (type == 1) {
            animations[i].setFrames(BitmapCacher.confettiTwo, 1500);
        } else {
            animations[i].setFrames(BitmapCacher.confettiThree, 1500);
        }
    }

    public static boolean[] getActive(BurstingConfettiGeneratorTimeBased generator) {
        return generator.active;
    }

    public final void attachListeners() {

        for (int i = 0; i < animations.length; i++) {

            // Copied into a final local so each anonymous listener keeps its own slot number
            // rather than the loop variable.
            final int index = i;
            animations[i].listener = new AnimationEventListener() {
                public int index1;

                {
                    index1 = index;

                }

                @Override
                public void onAnimationComplete(int frameCount) {
                    // the confetti piece disappears once its animation has played
                    getActive(BurstingConfettiGeneratorTimeBased.this)[index1] = false;

                }

                @Override
                public void onAnimationEvent(int animation, float trackTime, String event) {

                }

                @Override
                public void onAnimationLoop(int animation, int loop) {

                }

                @Override
                public void onAnimationStart(int animation) {

                }
            };
        }
    }

    public final void initialize() {


        // All arrays are sized from the static totalCount, so it must already reflect the group
        // counts when this runs.
        points = new Point[totalCount];

        float[] lifetimes = new float[totalCount];
        float[] delays = new float[totalCount];
        float[] durations = new float[totalCount];

        animations = new FrameAnimation[totalCount];
        active = new boolean[totalCount];
        timers = new Timer[totalCount];


        for (int i = 0; i < totalCount; i++) {
            points[i] = new Point();
            animations[i] = new FrameAnimation(null);
            // Each piece gets its own random delay so the pieces appear staggered rather than all
            // at once.
            timers[i] = new Timer(PlatformService.getRandomFloat(0f, 5f));
            // Only assigns frames here; playback begins later when update activates the piece.
            startAnimation(i);


        }
        // each group spawns its confetti in its own quarter of the screen
        int t = 0;
        // Pixels kept clear inside the screen margin on the outer edges; with a margin of 10,
        // group one's x falls between 30 and half the screen width.
        int offset = 20;
        for (int i = t; i < t + groupOneCount; i++) {
            points[i].x = PlatformService.getRandomRange((int) (ExtensionGDX.getScreenMargin() + offset), (int) ExtensionGDX.getScreenWidth() / 2);
            points[i].y = PlatformService.getRandomRange((int) (ExtensionGDX.getScreenMargin() + offset), (int) ExtensionGDX.getScreenHeight() / 2);

        }
        // t advances by each group's count so the four loops fill consecutive index ranges, with
        // the defaults 0–4, 5–9, 10–14 and 15–19.
        t = t + groupOneCount;
        for (int i = t; i < t + groupTwoCount; i++) {
            points[i].x = PlatformService.getRandomRange((int) ExtensionGDX.getScreenWidth() / 2, (int) (ExtensionGDX.getScreenWidth() - offset - ExtensionGDX.getScreenMargin()));
            points[i].y = PlatformService.getRandomRange((int) (ExtensionGDX.getScreenMargin() + offset), (int) ExtensionGDX.getScreenHeight() / 2);

        }

        t = t + groupTwoCount;
        for (int i = t; i < t + groupThreeCount; i++) {
            points[i].x = PlatformService.getRandomRange((int) (ExtensionGDX.getScreenMargin() + offset), (int) ExtensionGDX.getScreenWidth() / 2);
            points[i].y = PlatformService.getRandomRange((int) ExtensionGDX.getScreenHeight() / 2, (int) (ExtensionGDX.getScreenHeight() - offset - ExtensionGDX.getScreenMargin()));

        }

        t = t + groupThreeCount;
        for (int i = t; i < t + groupFourCount; i++) {
            points[i].x = PlatformService.getRandomRange((int) ExtensionGDX.getScreenWidth() / 2, (int) (ExtensionGDX.getScreenWidth() - offset - ExtensionGDX.getScreenMargin()));
            points[i].y = PlatformService.getRandomRange((int) ExtensionGDX.getScreenHeight() / 2, (int) (ExtensionGDX.getScreenHeight() - offset - ExtensionGDX.getScreenMargin()));

        }
    }

    public void draw(e_2 batch) {

        if (!enabled)
            return;

        for (int i = 0; i < BurstingConfettiGeneratorTimeBased.totalCount; i++) {


            if (!active[i])
                continue;

            float scale = BurstingConfettiGeneratorTimeBased.scale;

            // Subtracting half the frame size centres the frame on the piece's point.
            float x = points[i].x - (animations[i].getWidth() / 2f);
            float y = points[i].y - (animations[i].getHeight() / 2f);
            Bitmap.drawTransformed(batch, animations[i].frames[animations[i].currentAnimation][animations[i].currentFrame],
                    x,
                    y,
                    animations[i].getWidth() / 2f,
                    animations[i].getHeight() / 2f,
                    scale,
                    scale,
                    0, 255, 255, 255, 255);

        }
    }

    public void reset(int type) {


    }

    /**
     * Creates a fresh burst window of the given length on each call; when enable is false the
     * window is still created, but no piece timers start and update returns early.
     */
    public void start(boolean enable, float time) {

        burstTimer = new Timer(time);
        burstTimer.start();
        BurstingConfettiGeneratorTimeBased.getInstance().reset(0);
        this.enabled = enable;
        if (!enabled)
            return;
        else {
            for (int i = 0; i < totalCount; i++) {
                timers[i].start();

            }
        }
    }

    public void configure(int i, int j, int k, int l, float scale) {

        // These writes go to static fields, so every instance, including the singleton, sees the
        // new counts and scale.
        this.scale = scale;
        this.groupOneCount = i;
        this.groupTwoCount = j;
        this.groupThreeCount = k;
        this.groupFourCount = l;
        this.totalCount = groupFourCount + groupOneCount + +groupThreeCount + +groupTwoCount;

        // Rebuilding replaces the arrays, so listeners must be attached again to the new
        // animations.
        this.initialize();
        this.attachListeners();
    }

    public void update() {
        // Advanced before the enabled check so the window keeps counting even while disabled; once
        // it reports true it is stopped.
        if (burstTimer != null) {
            if (burstTimer.update()) {
                burstTimer.stop();

            }
        }

        if (!enabled)
            return;
        for (int i = 0; i < BurstingConfettiGeneratorTimeBased.totalCount; i++) {
            // A piece starts only if its delay elapses while the burst window is still running;
            // pieces due after the window closes stay hidden.
            if (timers[i].update() && burstTimer.isRunning()) {
                // Skipping pieces already active avoids restarting an animation that is still
                // playing.
                if (!active[i]) {
                    active[i] = true;
                    animations[i].setAnimation(0, true, 1);
                }
            }


            // Active pieces keep advancing after the burst window closes, until their completion
            // listener clears them.
            if (active[i]) {
                animations[i].update();
            }


        }
    }
}
