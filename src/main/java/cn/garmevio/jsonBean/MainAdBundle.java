/*
 * Wraps a string-keyed map of AdData; Gson fills it from the main ad JSON file.
 */
package cn.garmevio.jsonBean;

import java.util.HashMap;

public class MainAdBundle {

    public HashMap<String,AdData> adDataMap = new HashMap<>();

    public HashMap<String, AdData> getAdDataMap() {
        return adDataMap;
    }

    public void setAdDataMap(HashMap<String, AdData> adDataMap) {
        this.adDataMap = adDataMap;
    }
}
