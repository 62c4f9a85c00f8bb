/*
 * Caches the main ad bundle read with Gson from a JSON file under the storage root, loading it on
 * first request.
 */
package cn.garmevio.jsonParse;

import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.utils.FileUtils;

import com.google.gson.Gson;

import java.io.File;

public class MainAdBusyResource {
    private static MainAdBundle cache;
    public static MainAdBundle getCache() {
        return cache;
    }

    public static void setCache(MainAdBundle cache) {
        MainAdBusyResource.cache = cache;
    }

    public static MainAdBundle getOrLoadBundle(){
        // A missing or unparsable file leaves the cache null, so each later call retries the file.
        if(cache==null){
            cache=loadBundleFromFile();
        }
        return cache;
    }

    public static MainAdBundle loadBundleFromFile(){
        File adj=new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Adv/mainad.json");
        if(adj.exists()){
            String json=FileUtils.readFileToString(adj.toString());
            Gson gson=new Gson();
            MainAdBundle bundle=null;
            try {
                bundle=gson.fromJson(json,MainAdBundle.class);
            }catch (Exception e){
                // Any Gson parse failure is printed and treated as no bundle.
                e.printStackTrace();
            }
            if(bundle!=null)
                return bundle;
        }
        return null;
    }
}
