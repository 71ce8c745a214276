package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;

public class RuntimePackerTextureAtlas extends TextureAtlas {


    @Override
    public void dispose() {
        ObjectSet<Texture> textures = getTextures();
        Iterator it=textures.iterator();
        while (it.hasNext())
        {
            Texture text = (Texture) it.next();
            // Each texture is disposed on its own, and errors are swallowed so one failing texture
            // does not stop the rest.
            try {
                text.dispose();
            } catch (Exception e) {
            }
        }
        // The collection is emptied before the base dispose runs.
        textures.clear();

        super.dispose();
    }
}
