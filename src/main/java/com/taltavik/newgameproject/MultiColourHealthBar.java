/*
 * Splits a total health amount into 100-point frames, each coloured from a fixed table, and
 * answers colour, fill and count queries for a given current health. Damage taken (total minus
 * current) divided by 100 picks the active frame, so frame 0 drains first and the last frame may
 * hold a remainder below 100. The current getters return the active frame's colour and the next
 * getters return the frame behind it. Negative health or an index outside the frames makes these
 * getters return 0.
 */
package com.taltavik.newgameproject;

public class MultiColourHealthBar {
    /**
     * Each row holds red, green and blue components; frames wrap around the rows when there are
     * more frames than rows.
     */
    public static int[][] colourTable = {
            {255, 0, 0},
            {7, 121, 234},
            {69, 219, 79},
            {255, 240, 10},
            {1, 63, 135},
            {51, 255, 204},
            {255, 127, 0},
            {102, 153, 255},
            {0, 153, 0},
            {255, 204, 0},
            {113, 0, 211},
            {255, 153, 255},
            {255, 153, 102},
            {51, 255, 102},
            {255, 255, 51},
            {255, 102, 255},
            {51, 153, 255},
            {255, 153, 51},
            {153, 51, 255}};

    public float totalHealth;
    public HealthFrame[] healthFrames;

    public MultiColourHealthBar(float health) {
        this.totalHealth = health;
        // Frames are built once from the starting health; changing totalHealth later does not
        // rebuild them.
        this.healthFrames = createFrames(health);
    }

    public int getBarAlpha(float currentHealth) {
        if (currentHealth < 0) return 0;
        return 255;
    }

    public int getCurrentBlue(float currentHealth) {
        float delta = totalHealth - currentHealth;

        if (currentHealth < 0) return 0;
        // Example: total 350 and current 120 give delta 230 and index 2.
        int index = (int) (delta / 100);

        if (index < 0 || index >= healthFrames.length) return 0;
        return healthFrames[index].getBlue();
    }

    public int getCurrentGreen(float currentHealth) {
        float delta = totalHealth - currentHealth;

        if (currentHealth < 0) return 0;
        int index = (int) (delta / 100);
        if (index < 0 || index >= healthFrames.length) return 0;
        return healthFrames[index].getGreen();
    }

    public float getFrameFraction(float currentHealth) {
        if (currentHealth < 0) return 0;

        float delta = totalHealth - currentHealth;

        int index = (int) (delta / 100);
        if (index < 0 || index >= healthFrames.length) return 0;

        // Example: total 350 gives a last frame of length 50; current 20 gives delta 330, index 3,
        // remain 30, ratio 0.6 and a fraction of 0.4.
        float remain = delta % 100;
        float rratio = remain / healthFrames[index].getLength();
        return 1 - rratio;
    }

    public int getFrameIndex(float currentHealth) {
        float delta = totalHealth - currentHealth;

        // No range check here; when current health exceeds the total by less than 100, the
        // negative quotient truncates toward zero and gives 0.
        int index = (int) (delta / 100);
        return index;
    }

    public int getCurrentRed(float currentHealth) {
        float delta = totalHealth - currentHealth;

        if (currentHealth < 0) return 0;
        int index = (int) (delta / 100);
        if (index < 0 || index >= healthFrames.length) return 0;
        return healthFrames[index].getRed();
    }

    public int getNextRed(float currentHealth) {
        if (currentHealth < 0) return 0;
        float delta = totalHealth - currentHealth;
        int index = (int) (delta / 100);
        // The bound is length - 1 because index + 1 must exist; on the last frame there is no next
        // colour and 0 is returned.
        if (index < 0 || index >= healthFrames.length - 1) {
            return 0;
        }

        return healthFrames[index + 1].getRed();
    }

    public int getNextBlue(float currentHealth) {
        if (currentHealth < 0) return 0;
        float delta = totalHealth - currentHealth;
        int index = (int) (delta / 100);
        if (index < 0 || index >= healthFrames.length - 1) {
            return 0;
        }

        return healthFrames[index + 1].getBlue();
    }

    public int getNextGreen(float currentHealth) {
        if (currentHealth < 0) return 0;
        float delta = totalHealth - currentHealth;
        int index = (int) (delta / 100);
        if (index < 0 || index >= healthFrames.length - 1) {
            return 0;
        }

        return healthFrames[index + 1].getGreen();
    }

    public int getTrailAlpha(float currentHealth) {
        if (currentHealth < 0) return 0;

        int index = getFrameIndex(currentHealth);

        // The trail is hidden on the last frame since no frame lies behind it.
        if (index >= healthFrames.length - 1) return 0;
        return 255;
    }

    public String getRemainingText(float currentHealth) {
        // Uses <= 0, unlike the other getters, so exactly zero health shows "0".
        if (currentHealth <= 0) return "0";

        int index = getFrameIndex(currentHealth);

        // Counts the active frame and those after it: 4 frames at index 2 give "2".
        return "" + (healthFrames.length - index);

    }

    public final HealthFrame[] createFrames(float healthCapacity) {
        // Example: 350 gives 3 full frames and a remainder of 50, so count becomes 4; a capacity
        // of 0 gives an empty array.
        int count = (int) (healthCapacity / 100);
        float remains = healthCapacity % 100;

        if (remains > 0) count++;

        HealthFrame[] tempFrames = new HealthFrame[count];

        for (int i = 0; i < count; i++) {

            // Colours are assigned in reverse, so the last frame takes row 0; with count 4, frame
            // 0 uses row 3 and frame 3 uses row 0.
            int index = (count - i - 1) % colourTable.length;
            int[] cols = colourTable[index];

            int r = cols[0];
            int g = cols[1];
            int b = cols[2];

            float len = 100;
            // Only the last frame takes the remainder as its length, matching the order in which
            // damage reaches it.
            if (i == (count - 1) && remains > 0) len = remains;

            HealthFrame hf = new HealthFrame(r, g, b, len);
            tempFrames[i] = hf;
        }
        return tempFrames;
    }

    public void clear() {
        // After clear, every getter that reads healthFrames.length throws NullPointerException
        // until the field is set again.
        this.healthFrames = null;
    }

    /**
     * Inner, non-static class, so each frame holds a reference to its bar.
     */
    public class HealthFrame {
        public int red;
        public int green;
        public int blue;
        public float length;

        public HealthFrame(int r, int g, int b, float l) {
            this.red = r;
            this.green = g;
            this.blue = b;
            this.length = l;
        }

        public int getRed() {
            return red;
        }

        public int getBlue() {
            return blue;
        }

        public int getGreen() {
            return green;
        }

        public float getLength() {
            return length;
        }
    }
}
