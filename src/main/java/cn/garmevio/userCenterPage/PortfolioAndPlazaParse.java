/*
 * Stores two kinds of cached data as JSON files under the directory resolved by
 * FileUtils.getDirByPath: a list of portfolios for each user at userdata/<uid>/portfolio.json and
 * a shared map of plaza works at userdata/plazaworks.json. Conversion between objects and JSON is
 * left to GetPortfolioInfo and GetPlazaPortfolioInfo. The load methods return null when the file
 * text is empty. The save methods write nothing for null input or empty JSON, and print I/O errors
 * instead of throwing them. Both save methods are static synchronized, so they hold the class lock
 * and never run at the same time.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.CloseUtils;

import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPlazaPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.PLazaInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 作品集、广场作品本地数据存取
 */
public class PortfolioAndPlazaParse
{
    // 解析作品本地数据
    public static List<PortfolioInfo> loadPortfolios(Context context,String uid)
    {
        // Stays null unless the file has text, so callers must treat null as having no cached
        // list.
        List<PortfolioInfo> list = null;
        String path = FileUtils.getDirByPath(context, "userdata/"+uid+"/portfolio.json").getAbsolutePath();
        if(path != null)
        {
            String json = FileUtils.readTextFile(path);
            if (!TextUtils.isEmpty(json))
            {
                // Parsing is done by GetPortfolioInfo, and its result is returned as it is.
                list = GetPortfolioInfo.parsePortfolioList(json);
            }
        }
        return list;
    }

    // 保存作品本地数据
    public static synchronized void savePortfolios(Context context, String uid, List<PortfolioInfo> list)
    {
        // The uid is part of the path, so each user's portfolios go to their own folder.
        String path = FileUtils.getDirByPath(context, "/userdata/"+uid+"/portfolio.json").getAbsolutePath();
        if(list != null && !TextUtils.isEmpty(path))
        {
            String libJson = GetPortfolioInfo.portfoliosToJson(list);
            if(!TextUtils.isEmpty(libJson))
            {
                FileOutputStream os = null;
                File dumpFile = new File(path);
                // Creates missing parent folders; if the folder already exists but a directory
                // sits at the file path, that directory is deleted so the stream can open the path
                // as a file.
                if(!dumpFile.getParentFile().exists())
                {
                    dumpFile.getParentFile().mkdirs();
                }
                else if(dumpFile.isDirectory())
                {
                    dumpFile.delete();
                }
                try
                {
                    // String.getBytes() encodes with the platform default charset.
                    byte[] buffer = libJson.getBytes();
                    os = new FileOutputStream(dumpFile);
                    // Replaces the whole file, since FileOutputStream truncates the file when it
                    // opens it.
                    os.write(buffer);
                    os.flush();
                }
                catch(FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Closing in finally releases the stream whether or not the write threw.
                    CloseUtils.closeIO(os);
                }
            }
        }
    }

    // 保存广场作品本地数据
    public static synchronized void savePlazaWorks(Context context, HashMap<String,List<PLazaInfo>> map)
    {
        String path = FileUtils.getDirByPath(context, "/userdata/plazaworks.json").getAbsolutePath();
        if(map != null && !TextUtils.isEmpty(path))
        {
            String libJson = GetPlazaPortfolioInfo.mapToJson(map);
            if(!TextUtils.isEmpty(libJson))
            {
                FileOutputStream os = null;
                File dumpFile = new File(path);
                // Writing is skipped when the parent folder is missing and cannot be created.
                if(dumpFile.getParentFile().exists() || dumpFile.getParentFile().mkdirs())
                {
                    try
                    {
                        byte[] buffer = libJson.getBytes();
                        os = new FileOutputStream(dumpFile);
                        os.write(buffer);
                        os.flush();
                    }
                    catch(FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        CloseUtils.closeIO(os);
                    }
                }
            }
        }
    }

    // 广场作品
    public static HashMap<String,List<PLazaInfo>> loadPlazaWorks(Context context, List<CategoryInfo> categoryInfos)
    {
        HashMap<String,List<PLazaInfo>> map = null;
        String path = FileUtils.getDirByPath(context, "/userdata/plazaworks.json").getAbsolutePath();
        if(!TextUtils.isEmpty(path))
        {
            String json = FileUtils.readTextFile(path);
            if(!TextUtils.isEmpty(json))
            {
                // categoryInfos is passed to the parser together with the JSON text.
                map = GetPlazaPortfolioInfo.parsePlazaMap(json,categoryInfos);
            }
        }
        return map;
    }
}
