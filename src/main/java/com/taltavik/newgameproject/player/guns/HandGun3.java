package com.taltavik.newgameproject.player.guns;

/**
 * Built with a null name, so the base constructor throws.
 */
public class HandGun3 extends Pistol {

    public boolean isDisposing9=false;

    protected HandGun3() {
        super(0, null, 0, null, null, 0);
    }

    @Override
    public void dispose() {
        if (isDisposing9) return;
        // The flag is never set to true; the base dispose frees the bullet data.
        isDisposing9 = false;
        super.dispose();
    }
}
