/*
 * Implements the c_2 callbacks on top of ExtensionGDX, passing the time stamp, screen height and
 * width, and preference reads and writes straight through. Method c opens a Spine skeleton from a
 * path and appends three sets of names to the lists it is given: animation names, bone names and
 * the names of bounding-box attachments in the default skin. It then frees the loaded resources.
 * Creating an instance runs initialize, which hands the PanelManager singleton and this client to
 * a_2 and then calls a_2.a.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.multispine.ri_spine.AttachmentRI;
import com.taltavik.multispine.ri_spine.BoundingBoxAttachmentRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

import e.g.a_2;
import e.g.c.w.c_2;

import java.util.ArrayList;

public class IGeneralInterfaceClient implements c_2 {
    public IGeneralInterfaceClient(){
        this.initialize();
    }
    @Override
    public long a() {
        return ExtensionGDX.timeStamp;
    }

    @Override
    public int b() {
        return ExtensionGDX.getScreenHeight();
    }

    @Override
    public void c(String s, float v, boolean b, ArrayList<String> arrayList, ArrayList<String> arrayList1, ArrayList<String> arrayList2) {
        SkeletonResourcesRI skeletonResources=new SkeletonResourcesRI(s,1);
        SpineSkeletonRI spineSkeletonRI=new SpineSkeletonRI(null,skeletonResources);
        for(int i=0;i<spineSkeletonRI.skeleton.getData().getAnimations().b;i++){
            arrayList.add(spineSkeletonRI.skeleton.getData().getAnimations().get(i).getName());
        }
        for(int i=0;i<spineSkeletonRI.skeleton.getData().getBones().b;i++){
            arrayList1.add(spineSkeletonRI.skeleton.getData().getBones().get(i).getName());
        }
        for (AttachmentRI attachmentRI:spineSkeletonRI.skeleton.getData().getDefaultSkin().getAttachments()) {
            if(attachmentRI instanceof BoundingBoxAttachmentRI){
                arrayList2.add(attachmentRI.getName());
            }
        }

        // Freed once the names are copied out, so only the names outlive the call; the lists are
        // appended to and never cleared, so entries from earlier calls remain in reused lists.
        skeletonResources.dispose();
    }

    @Override
    public int d() {
        return ExtensionGDX.getScreenWidth();
    }

    @Override
    public void e(String s, String s1) {
        ExtensionGDX.savePreference(s,s1);
    }

    @Override
    public String f(String s, String s1) {
        return ExtensionGDX.getPreference(s,s1);
    }

    /**
     * Declared final because the constructor calls it, so a subclass cannot override it and have
     * its version run before the subclass's own fields are set up.
     */
    public final void initialize(){
        a_2.b(PanelManager.getInstance());
        a_2.c(this);
        a_2.a();
    }
}
