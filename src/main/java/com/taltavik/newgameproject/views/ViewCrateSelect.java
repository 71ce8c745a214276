package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Crate selection (views 526 to 529: any crate, or with the common, legendary or rare crate
 * picked), built from the chestScreen map like the other GUI views.
 */
public class ViewCrateSelect extends GUIGameView {

    public ViewCrateSelect(int viewId) {
        super(viewId);
    }

    @Override
    public void setupContent() {
        baseScreen = new CrateSelectScreen(viewId, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
    }

    @Override
    public void updateView() {
    }
}
