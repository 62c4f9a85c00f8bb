package cn.garmevio.http.download;

import cn.garmevio.http.download.content.FileBody;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Form fields and files of an upload: text values (each with extra raw lines written after it)
 * and files by field name. HttpURLConnect writes them as multipart/form-data; createEntity builds
 * the same body for the Apache client.
 */
public class HttpParams
{
	public static class DocWrapper
	{
		public String value;
		public Map<String, String> subParams = new HashMap<String, String>();
	}

	public static class FileWrapper
	{
		public String filePath;
		public String fileName;
		public String contentType;
	}

	public Map<String, DocWrapper> textParams = new LinkedHashMap<String, DocWrapper>();
	public Map<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

	/** With a listener the entity reports the bytes written. */
	public HttpEntity createEntity(MyCustomMultiPartEntity.CustomProgressListener listener)
	{
		MultipartEntity entity = listener != null ? new MyCustomMultiPartEntity(listener) : new MultipartEntity();
		for(Map.Entry<String, DocWrapper> e : textParams.entrySet())
		{
			StringBuilder text = new StringBuilder(e.getValue().value);
			for(Map.Entry<String, String> sub : e.getValue().subParams.entrySet())
			{
				text.append("\r\n").append(sub.getKey()).append(sub.getValue());
			}
			entity.addPart(e.getKey(), new StringBody(text.toString(), ContentType.create("text/plain", "UTF-8")));
		}
		for(Map.Entry<String, FileWrapper> e : fileParams.entrySet())
		{
			FileWrapper f = e.getValue();
			String type = f.contentType != null && f.contentType.length() > 0 ? f.contentType : "application/octet-stream";
			entity.addPart(e.getKey(), new FileBody(new File(f.filePath), f.fileName, type, null));
		}
		return entity;
	}
}
