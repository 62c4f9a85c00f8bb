/*
 * Wraps a JSONObject and reads values by dot-separated paths such as "data.user.id", returning
 * null instead of throwing when the text fails to parse or a lookup fails. getString builds on
 * getValue and turns non-string values into text.
 */
package cn.garmevio.httpService.qiniu;

import org.json.JSONObject;

public class JSONQuery
{
    /**
     * Stays null when the string constructor gets null, empty or unparseable text; every lookup
     * then returns null.
     */
    public JSONObject json;

    public JSONQuery(String str) {
        if (str != null && str.length() > 0) {
            try {
                json = new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONQuery(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        Object val = getValue(key);
        if (val != null) {
            if (val instanceof String) {
                return (String)val;
            }
            // Non-string values such as numbers or booleans are converted by string concatenation,
            // e.g. 12 becomes "12".
            return  val + "";
        }
        return null;
    }

    /**
     * Walks the key one segment at a time, stepping into a segment's value only when it is a
     * JSONObject, and returns the value found for the last segment. For example, on {"a":{"b":1}}
     * the key "a.b" steps into a and returns 1. A segment whose value is not an object leaves
     * curJson where it is, so the next segment is looked up at the same level. A null key throws
     * inside the try and gives null.
     */
    public Object getValue(String key) {
        if (json == null) {
            return null;
        }

        JSONObject curJson = json;
        Object obj = null;

        try {
            int keyLen = key.length();
            int startPos = 0;
            // endPos marks the end of the current segment; -1 means no further dot, and the
            // segment then runs to the end of the key.
            int endPos = key.indexOf('.');
            while (true) {
                if (endPos == -1) {
                    endPos = keyLen;
                }
                String curNodeKey = key.substring(startPos, endPos);
                if (curJson.has(curNodeKey)) {
                    obj = curJson.get(curNodeKey);
                    if (obj instanceof JSONObject) {
                        curJson = (JSONObject)obj;
                    }
                }
                else {
                    // 节点不存在时，下一节点仍在当前层查找
                    obj = null;
                }
                if (endPos < keyLen) {
                    startPos = endPos + 1;
                    endPos = key.indexOf('.', startPos);
                    if (endPos > keyLen) {
                        break;
                    }
                }
                else {
                    break;
                }
            }
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }
}
