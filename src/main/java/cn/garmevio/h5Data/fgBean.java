/*
 * Holds an entry's four paths and name, the isAgain flag, startWaitNum and intervalWaitNum, picNum
 * (default -1), speed and start point; it implements Serializable for Java serialization.
 */
package cn.garmevio.h5Data;

import java.io.Serializable;

public class fgBean implements Serializable{
	public String fgPath = null;
	public String fgNetPath;
	public String fgJsPath = null;
	public String fgNetJsPath = null;
	public String fgName = null;
	public boolean isAgain = false;
	public int startWaitNum = 0;
	public int intervalWaitNum = 0;
	public int picNum = -1;
	public float speed;
	public float fgStartX;
	public float fgStartY;
}
