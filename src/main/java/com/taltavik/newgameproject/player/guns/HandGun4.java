package com.taltavik.newgameproject.player.guns;

/**
 * Built with a null name, so the base constructor throws.
 */
public class HandGun4 extends Pistol {

    public boolean isDisposing10=false;

    protected HandGun4() {
        super(0, null, 0, null, null, 0);
    }

    @Override
    public void dispose() {
        if (isDisposing10) return;
        // The flag is never set to true; the base dispose frees the bullet data.
        isDisposing10 = false;
        super.dispose();
    }
}
