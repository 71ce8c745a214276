package com.taltavik.newgameproject.player.guns;

/**
 * Built with a null name, so the base constructor throws.
 */
public class HandGun1 extends Pistol {

    public boolean isDisposing7=false;

    protected HandGun1() {
        super(0, null, 0, null, null, 0);
    }

    @Override
    public void dispose() {
        if (isDisposing7) return;
        // The flag is never set to true; the base dispose frees the bullet data.
        isDisposing7 = false;
        super.dispose();
    }
}
