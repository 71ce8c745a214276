/*
 * Holds an untyped map and renders it as a JSON object string. Keys must be Strings, and any entry
 * that JSONObject rejects is printed and left out.
 */
package com.taltavik.gamemanager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBlob {

    public Map values;

    @Override
    public String toString(){
        JSONObject jsonConverted = new JSONObject();
        Object keys[] = values.keySet().toArray();

        for(int i = 0 ; i < keys.length ; i++){

            try { jsonConverted.put((String)keys[i], values.get(keys[i])); }
            catch (JSONException e) { e.printStackTrace(); }
        }

        return jsonConverted.toString();
    }


}
