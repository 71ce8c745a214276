/*
 * Keeps two lookups. The first holds assets keyed by their original path, each stored as a copy
 * whose "path" has the Gdx.e.d() prefix removed and uses forward slashes. The second maps a
 * backslash-separated local path to the project path it came from. The two getters return the
 * stored values as lists for callers to iterate.
 */
package com.jalnelia.packcreatortool;

import com.badlogic.gdx.Gdx;
import com.jalnelia.gamemanager.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SecondaryAssetsManager {
    public DictionaryKeyValue assetsByPath;
    public DictionaryKeyValue projectPaths;//key = local path, value = project path
    public SecondaryAssetsManager(){

        assetsByPath = new DictionaryKeyValue();
        projectPaths = new DictionaryKeyValue();

    }

    /**
     * Copies every key as a string and rewrites "path" in the copy only; the original path stays
     * the lookup key, so adding the same path again replaces the entry. Any exception is printed
     * and nothing is stored.
     */
    public void addAsset(JSONObject object) {

        try {

            JSONObject copy = new JSONObject();

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {

                String key = keys.next();
                copy.put(key,object.getString(key));
            }

            copy.put("path", object.getString("path").replace(Gdx.e.d(),"").replace("\\","/"));
            assetsByPath.put(object.getString("path"), copy);

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Strips "IapPackProjects/<project folder>" from the path and prefixes rootPath; paths outside
     * "IapPackProjects" are prefixed with Gdx.e.d() instead. For example, with folder "demo",
     * rootPath "R" and "IapPackProjects/demo/img/a.png", the key becomes "R\img\a.png" and the
     * value stays the original path.
     */
    public void addProjectPath(String rootPath, String path){

        try{
            String modifiedPath = rootPath + path.replace("IapPackProjects/" + PanelCreatorTool.currentProject.getFolderName(), "");

            if(!path.startsWith("IapPackProjects")){
                modifiedPath = Gdx.e.d() + path;
            }

            modifiedPath = modifiedPath.replace("/","\\");

            projectPaths.put(modifiedPath, path);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public ArrayList getProjectPaths(){

        Object[] keys = projectPaths.getAllKeys();
        ArrayList projectPathsForward = new ArrayList<String>();
        for(int x=0; x<keys.length; x++){
            projectPathsForward.add((String)projectPaths.get((String)keys[x]));
        }


        return projectPathsForward;
    }


    /**
     * Skips null entries; an exception is printed and null is returned.
     */
    public ArrayList getAssets(){

        try {

            ArrayList assets = new ArrayList<JSONObject>();

            Object[] keys = assetsByPath.getAllKeys();

            for (int x = 0; x < keys.length; x++) {
                JSONObject object = (JSONObject) assetsByPath.get((String) keys[x]);
                if (object != null) {
                    assets.add(object);
                }
            }

            return assets;
        } catch (Exception ex){
            ex.printStackTrace();
            return null;

        }
    }
}
