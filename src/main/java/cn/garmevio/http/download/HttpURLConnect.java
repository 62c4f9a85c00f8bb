/*
 * Opens an HttpURLConnection for a GET or a multipart POST, and for a POST with params writes the
 * whole body before returning it. Text fields go first, each followed by its raw sub-parameter
 * lines. Each readable file then goes out as its own part with progress reports, and the closing
 * boundary comes last. The caller gets back a connection whose request body is flushed and whose
 * streams opened here are closed, and reads the response from it.
 */
package cn.garmevio.http.download;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import cn.garmevio.utils.StringUtils;
public class HttpURLConnect
{
	public static HttpURLConnection openConnection(HttpConnect.Method method, String uri, HttpConfig config, HttpParams params, String mBoundary, final String charset, UploadProgress progress) throws Exception
	{
		final URL url = new URL(uri);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(config.connectTimeout);
		conn.setReadTimeout(config.connectTimeout);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		switch(method)
		{
			case GET: conn.setRequestMethod("GET"); break;
			case POST:
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Chunked streaming with 10 KB chunks means the body length need not be known up
				// front, so files are streamed without buffering the whole request.
				conn.setChunkedStreamingMode(10 * 1024);

				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("connection", "Keep-Alive");
				// mBoundary must be the same string used for every part separator written below,
				// or the server cannot split the body.
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
				break;
			}
			default: new IllegalStateException("unsupported http request method");
		}

		//add headers
		for(String key : config.headers.keySet())
		{
			conn.addRequestProperty(key, config.headers.get(key));
		}

		// The custom factory applies only to https URLs, and the cast holds because an https URL
		// yields an HttpsURLConnection.
		if("https".equals(url.getProtocol()) && config.sslSocketFactory != null)
		{
			((HttpsURLConnection)conn).setSSLSocketFactory(config.sslSocketFactory);
		}

		if(method == HttpConnect.Method.POST && params != null)
		{
			DataOutputStream out = null;
			DataInputStream in = null;

			try
			{
				out = new DataOutputStream(conn.getOutputStream());
				byte[] contentEnd = ("--" + mBoundary + "--\r\n").getBytes(charset);
				StringBuilder contentSb = new StringBuilder();
				//处理`字符串`参数
				Iterator<Map.Entry<String, HttpParams.DocWrapper>> iterator = params.textParams.entrySet().iterator();
				Map.Entry<String, HttpParams.DocWrapper> entry;
				while(iterator.hasNext())
				{
					entry = iterator.next();
					contentSb.append("--");
					contentSb.append(mBoundary);
					contentSb.append("\r\n");
					contentSb.append("Content-Disposition: form-data; name=\"");
					contentSb.append(entry.getKey());
					contentSb.append("\"\r\n\r\n");
					contentSb.append(entry.getValue().value);
					// Each text part is: --boundary, CRLF, the disposition header, a blank line,
					// the value, CRLF.
					out.write(contentSb.toString().getBytes(charset));
					out.write("\r\n".getBytes(charset));

					// Sub-parameters are written as bare key+value lines straight after the
					// field's CRLF, outside any part header.
					for(Iterator it = entry.getValue().subParams.entrySet().iterator(); it.hasNext();){
						Map.Entry subEntry = (Map.Entry) it.next();
						out.write(((String)subEntry.getKey() + (String)subEntry.getValue() + "\r\n").getBytes());
					}

					contentSb.delete(0, contentSb.length());
				}
				//处理`文件`参数
				byte[] fieldHeaderBs;
				Map.Entry<String, HttpParams.FileWrapper> fileEntry;
				byte[] buffer;
				int length;
				int transferred;
				long totalSize;
				Iterator<Map.Entry<String, HttpParams.FileWrapper>> files = params.fileParams.entrySet().iterator();
				while(files.hasNext()){
					fileEntry = files.next();
					File file = new File(fileEntry.getValue().filePath);
					FileInputStream inputStream = null;
					try {
						inputStream = new FileInputStream(file);
					}catch (Exception e) {
					}
					// A file that cannot be opened is skipped, so the server gets no part for that
					// key.
					if(inputStream == null){
						continue;
					}



					contentSb.append("--").append(mBoundary).append("\r\n")
							.append("Content-Disposition: form-data;")
							.append("name=\"").append(fileEntry.getKey()).append("\";")
							.append("filename=\"")
							.append(fileEntry.getValue().fileName);
					if(fileEntry.getValue().contentType != null && !StringUtils.isEmpty(fileEntry.getValue().contentType))
					{
						contentSb.append("\"\r\nContent-Type:")
								.append(fileEntry.getValue().contentType)
								.append("\r\n\r\n");
					}
					else
					{
						contentSb.append("\"\r\nContent-Type:application/octet-stream\r\n\r\n");
					}

					fieldHeaderBs = contentSb.toString().getBytes(charset);
					try
					{
						out.write(fieldHeaderBs);

						//to write file
						if(in != null)
						{
							// The previous file's stream is closed before the next one is wrapped;
							// the last one is closed in the finally block.
							in.close();
						}
						in = new DataInputStream(inputStream);
						transferred = 0;
						// available() is taken as the file size. For a 25000-byte file, reads of
						// 10240, 10240 and 4520 give progress calls (25000, 0), (25000, 10240) and
						// (25000, 20480), and the call after the loop gives (25000, 25000).
						totalSize = in.available();
						buffer = new byte[10240];
						while((length = in.read(buffer)) != -1)
						{
							if(progress != null)
							{
								progress.onProgress(totalSize, transferred);
							}
							transferred += length;
							out.write(buffer, 0, length);
						}
						if(progress != null)
						{
							progress.onProgress(totalSize, transferred);
						}
						out.write("\r\n".getBytes(charset));
						contentSb.delete(0, contentSb.length());
					}catch(Exception e){
						PLog.logVerbose("HttpURLConnection", "Exception=>" + e);
						// The exception is logged and rethrown, so the finally block still closes
						// both streams and the caller sees the failure.
						throw e;
					}
				}
				out.write(contentEnd);
				out.flush();
			}
			finally
			{
				FileUtils.closeAll(out, in);
			}
		}

		return conn;
	}
}
