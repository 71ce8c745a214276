/*
 * Turns raw per-pointer touch positions into four-direction swipe events. findSlot maps pointer
 * ids onto up to four slots, and recordTouch appends timestamped points to that slot's history.
 * detectSwipes compares each slot's first and latest point, and when the dominant axis moves past
 * swipeThreshold it reports a direction code to the game manager. After a swipe fires, the slot
 * stays blocked for 500 ms. releasePointer runs detection once more before it frees the slot.
 */
package com.taltavik.platform;

public class MyGesture {

    public final  int maxTouchAge=1000;
    public final int historySize=maxTouchAge+100;
    /**
     * Read once at construction, so GameGDX.instance must already exist; e.g. a design height of
     * 1200 gives 100.
     */
    public int swipeThreshold = GameGDX.instance.getDesignHeight()/12;
    /**
     * Indexed [slot][sample][0 for x, 1 for y]; historyCount holds the newest sample's index, -1
     * when empty.
     */
    public int[][][] touchHistory;
    public int[] historyIndex;
    public int[] historyCount;
    public int[] pointerIds = {-1, -1, -1, -1}; // Track up to 4 pointers
    public long[][] touchTimes;
    public long[] lastTouchTime;
    public boolean ready = false;
    public boolean[] swipeFired;
    public long[] swipeStartTime;

    public MyGesture() {
        touchHistory = new int[pointerIds.length][historySize][2];
        touchTimes = new long[pointerIds.length][historySize]; // Store touch timestamps
        historyIndex = new int[pointerIds.length];
        historyCount = new int[pointerIds.length];
        for (int i = 0; i < historyCount.length; i++) {
            historyCount[i] = -1; // Reset to -1 to indicate no touch events yet
        }
        lastTouchTime = new long[pointerIds.length];
        swipeFired = new boolean[pointerIds.length];
        swipeStartTime = new long[pointerIds.length];
    }

    public void recordTouch(int pointer, int x, int y) {

        int slot = findSlot(pointer);
        long now = System.currentTimeMillis();
        // Drops an event in the same millisecond as the previous one; after a reset lastTouchTime
        // is 0, so the first new event passes.
        if (now - lastTouchTime[slot] < 1) return; // Ignore duplicate events within 1ms
        // Pre-increment turns the empty marker -1 into index 0 for the first sample.
        historyCount[slot]++;
        touchHistory[slot][historyCount[slot]][0] = x;
        touchHistory[slot][historyCount[slot]][1] = y;
        touchTimes[slot][historyCount[slot]] = lastTouchTime[slot] = System.currentTimeMillis();
    }

    public final int findSlot(int pointer) {

        // A known pointer keeps its slot; otherwise the first free slot (id -1) is claimed. If all
        // four are taken, slot 0 is returned and its id is left unchanged.
        int slot = 0;
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointer == pointerIds[i]) {
                slot = i;
                return slot;
            }
        }
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] == -1) {
                slot = i;
                pointerIds[slot] = pointer;
                return slot;
            }
        }
        return slot;
    }

    public void detectSwipes() {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] == -1 || historyCount[i] == -1) {
                continue; // Skip inactive pointers
            }

            // Ignore touch events only for the lifetime of the swipe
            if (swipeFired[i]) {
                if (currentTime - swipeStartTime[i] > 500) { // 500ms lifetime for swipe
                    historyIndex[i] = 0;
                    historyCount[i] = -1;
                    lastTouchTime[i] = 0;
                    pointerIds[i] = -1;
                    swipeFired[i] = false;
                }
                continue;
            }

            // Check if the touch event is too old
            if (touchTimes[i][historyIndex[i]] != 0 && currentTime - touchTimes[i][historyIndex[i]] > maxTouchAge) {
                historyIndex[i] = 0;
                historyCount[i] = -1;
                lastTouchTime[i] = 0;
                pointerIds[i] = -1;
                swipeFired[i] = false;
                continue; // Skip if the touch event is too old
            }

            // Deltas are first minus latest, so a positive deltaX means motion toward smaller x;
            // e.g. first x 500 and latest x 350 give 150, which beats a threshold of 100 and sends
            // 118.
            int deltaX = touchHistory[i][historyIndex[i]][0] - touchHistory[i][historyCount[i]][0];
            int deltaY = touchHistory[i][historyIndex[i]][1] - touchHistory[i][historyCount[i]][1];

            // The larger axis wins, so a diagonal fires only along its dominant direction; ties
            // take the vertical branch.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                if (Math.abs(deltaX) > swipeThreshold) {
                    if (deltaX > 0) {
                        GameGDX.instance.gameManager.handleSwipe(118, pointerIds[i]);
                        swipeFired[i] = true;
                        // The history is cleared but pointerIds is kept, so the slot stays
                        // reserved until the 500 ms branch above frees it.
                        swipeStartTime[i] = currentTime;
                        historyIndex[i] = 0;
                        historyCount[i] = -1; // Reset to -1
                        lastTouchTime[i] = 0;
                    } else {
                        GameGDX.instance.gameManager.handleSwipe(119, pointerIds[i]);
                        swipeFired[i] = true;
                        swipeStartTime[i] = currentTime;
                        historyIndex[i] = 0;
                        historyCount[i] = -1; // Reset to -1
                        lastTouchTime[i] = 0;
                    }
                }
            } else {
                if (Math.abs(deltaY) > swipeThreshold) {
                    if (deltaY > 0) {
                        GameGDX.instance.gameManager.handleSwipe(120, pointerIds[i]);

                        swipeFired[i] = true;
                        swipeStartTime[i] = currentTime;
                        historyIndex[i] = 0;
                        historyCount[i] = -1; // Reset to -1
                        lastTouchTime[i] = 0;
                    } else {
                        GameGDX.instance.gameManager.handleSwipe(121, pointerIds[i]);

                        swipeFired[i] = true;
                        swipeStartTime[i] = currentTime;
                        historyIndex[i] = 0;
                        historyCount[i] = -1; // Reset to -1
                        lastTouchTime[i] = 0;
                    }
                }
            }
        }

    }

    public void releasePointer(int pointer) {

        // Runs detection first so that a swipe finished right at release still fires before its
        // history is wiped.
        detectSwipes();
        int slot =findSlot(pointer);
        historyIndex[slot] = 0;
        historyCount[slot] = -1; // Free the released pointer's slot
        lastTouchTime[slot] = 0;
        pointerIds[slot] = -1;
    }

    public void clearSwipe(int pointer) {
        // findSlot claims a free slot if this pointer is not tracked.
        int slot = findSlot(pointer);
        swipeFired[slot] = false;
    }
}
