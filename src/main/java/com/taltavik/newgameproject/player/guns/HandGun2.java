package com.taltavik.newgameproject.player.guns;

/**
 * Built with a null name, so the base constructor throws.
 */
public class HandGun2 extends Pistol {

    public boolean isDisposing8=false;

    protected HandGun2() {
        super(0, null, 0, null, null, 0);
    }

    @Override
    public void dispose() {
        if (isDisposing8) return;
        // The flag is never set to true; the base dispose frees the bullet data.
        isDisposing8 = false;
        super.dispose();
    }
}
