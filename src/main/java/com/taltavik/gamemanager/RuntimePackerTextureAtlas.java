package com.taltavik.gamemanager;

import c.b.a.f.a.l;
import c.b.a.f.n;
import c.b.a.j.y;

import java.util.Iterator;

public class RuntimePackerTextureAtlas extends l {


    @Override
    public void dispose() {
        y<n> textures = g();
        Iterator it=textures.iterator();
        while (it.hasNext())
        {
            n text = (n) it.next();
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
