/*
 * Item information whose unlock immediately persists the new state through save.
 */
package com.taltavik.newgameproject.shop;

public class UtilitiesItems extends Information {

    public UtilitiesItems(String itemId, int type){
        super(itemId, type);
    }

    @Override
    public void unlock() {
        super.unlock();
        save();
    }
}
