/*
 * Loads the player-guns map and collects its BulletSpawner objects. It groups them by their
 * "namespace" attribute and hands out namespace IDs from a pool. Spawners are also registered in
 * PolygonMap.extraDictionary under name plus namespace before createAllObjects runs. loadVariants
 * must run before getSpawners or nextNamespaceId, which read the static map and pool it fills.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class BulletSpawnerPowerUpVariants {
    public static NumberPool namespacePool;
    public static PolygonMap levelMap;
    public static DictionaryKeyValue namespaceMap;

    public static ArrayList getSpawners(String namespaceId){
        return (ArrayList) namespaceMap.get(namespaceId);
    }

    public static String nextNamespaceId(){
        return (String) namespacePool.next();
    }

    public static void loadVariants(){
        // Cleared so the dictionary holds only spawners registered by this load.
        PolygonMap.extraDictionary = null;
        levelMap = PolygonMap.createInstance();
        levelMap.load(102, new String[]{"maps/playerGuns/playerGuns.map"},null,".tex","gameData", new EntityCreatorAlphaGuns2());
        ArrayList spawners = new ArrayList();
        for(int i = 0; i< levelMap.gameObjects.count(); i++){
            Entity e = (GameObject) levelMap.gameObjects.get(i);
            // Filtering is by name only; the cast below expects every match to be a BulletSpawner.
            if(e.name.contains("BulletSpawner")){
                spawners.add(e);
            }
        }
        namespaceMap = new DictionaryKeyValue();
        for(int i = 0; i< spawners.size(); i++){
            BulletSpawner spawner = (BulletSpawner) spawners.get(i);
            String namespace = spawner.entityMapInfo.attributes.get("namespace");
            // Spawners without a namespace attribute are skipped; they appear neither in
            // namespaceMap nor in the pool.
            if(namespace == null) continue;

            ArrayList list = (ArrayList) namespaceMap.get(namespace);
            if(list == null) list = new ArrayList();
            list.add(spawner);
            // Put back after adding, which stores a newly created list for a namespace seen for
            // the first time.
            namespaceMap.put(namespace, list);

            if(PolygonMap.extraDictionary == null) PolygonMap.extraDictionary = new DictionaryKeyValue();
            PolygonMap.extraDictionary.put(spawner.name + namespace, spawner);
        }
        // Runs after all spawners are registered in extraDictionary.
        levelMap.createAllObjects();

        // The pool is built from the namespace keys, so nextNamespaceId can only return namespaces
        // that have at least one spawner.
        namespacePool = new NumberPool(namespaceMap.keys());
        // The map reference is dropped; the spawners stay reachable through namespaceMap and
        // extraDictionary.
        levelMap = null;
    }
}
