/*
 * Performs blocking HTTP requests over HttpURLConnection: a GET saved to a file with progress
 * messages, a GET read into memory, and a POST sent as an urlencoded or multipart form. Each
 * request method is synchronized, so one instance runs one request at a time. The running request
 * is kept in the shared volatile field, so disconnect, which locks a separate object, can abort it
 * from another thread. Results come back as NetMsg, holding the status code plus the body or saved
 * path. Status 500 is substituted when the bytes read differ from Content-Length, and any thrown
 * error yields null instead. Static helpers derive file names and extensions from URLs.
 */
package cn.garmevio.tianutils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NetCore2
{
	/**
	 * Set by whichever request is running and cleared by disconnect; volatile so a disconnect from
	 * another thread sees the current connection.
	 */
	protected volatile HttpURLConnection connection;
	/**
	 * Guards disconnect instead of this, so disconnect is not blocked while a synchronized request
	 * holds the instance monitor.
	 */
	protected final Object lock = new Object();

	/**
	 * Read buffer size in bytes for requestBytes and postForm, and the smallest buffer
	 * downloadFile will use.
	 */
	public int bufferSize = 10240;

	/**
	 * Both timeouts are in milliseconds and are applied to every new connection.
	 */
	public int connectTimeout = 60 * 1000;
	public int readTimeout = 60 * 1000;

	/**
	 * 下载文件
	 * <p>
	 * save_path除了可以是路径+文件名，也可以是路径，如果是路径，返回时data中的数据为文件完整路径
	 */
	public synchronized NetMsg downloadFile(String url, HashMap<String, String> request_properties, String save_path, int buffer_size, Handler handler)
	{
		// Returned unchanged with the server's status when it is not 200 or save_path is null;
		// then data stays null and no file is written.
		NetMsg rl = new NetMsg();

		InputStream inputStream = null;
		BufferedOutputStream bos = null;

		try
		{
			// A smaller caller buffer is raised to bufferSize, e.g. 4096 becomes 10240 with
			// defaults; larger sizes are kept.
			if(buffer_size < bufferSize)
			{
				buffer_size = bufferSize;
			}

			byte[] buffer = new byte[buffer_size];
			int bytesRead;
			long length;

			// Stored in the field before the request starts, so disconnect from another thread can
			// close it mid-transfer.
			connection = (HttpURLConnection)(new URL(url)).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);

			// On API levels below 21 the request asks for an uncompressed body with the identity
			// encoding.
			if(Build.VERSION.SDK_INT < 21) connection.setRequestProperty("Accept-Encoding", "identity");

			if(request_properties != null)
			{
				for (Map.Entry<String, String> entry : request_properties.entrySet())
				{
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// getResponseCode sends the request, so all request properties must be set before this
			// point.
			rl.statusCode = connection.getResponseCode();
			if(rl.statusCode == 200 && save_path != null)
			{
				long downloaded = 0;

				if(save_path.endsWith(File.separator))
				{
					String filename = getFileName(connection.getURL().toString());
					if(filename != null)
					{
						save_path += filename;
					}
				}

				// -1 when the server sends no Content-Length; then no intermediate progress is
				// sent and the final length check is skipped.
				length = connection.getContentLength();
				bos = new BufferedOutputStream(new FileOutputStream(save_path), buffer_size);

				inputStream = connection.getInputStream();

				long lastUpdateTime = System.currentTimeMillis();
				long curUpdateTime;
				while((bytesRead = inputStream.read(buffer, 0, buffer_size)) > -1)
				{
					bos.write(buffer, 0, bytesRead);

					downloaded += bytesRead;
					curUpdateTime = System.currentTimeMillis();

					// Progress is throttled to one message per more than 900 ms and capped at 99,
					// so only the final message reports 100; e.g. 5000 of 10000 bytes gives
					// 5000*99/10000 = 49.
					if(length > 0 && curUpdateTime - lastUpdateTime > 900)
					{
						lastUpdateTime = curUpdateTime;

						if(handler != null)
						{
							Message msg = handler.obtainMessage();
							msg.what = 4096;
							msg.arg1 = (int)(downloaded * 99 / length);
							handler.sendMessage(msg);
						}
					}
				}

				// Closed before the final message and the length check so the file is flushed;
				// nulling it keeps the finally block from closing it again.
				bos.close();
				bos = null;

				if(handler != null)
				{
					Message msg = handler.obtainMessage();
					msg.what = 4096;
					msg.arg1 = 100;
					handler.sendMessage(msg);
				}

				// data holds the saved path, including any appended file name, encoded in the
				// platform charset.
				rl.data = save_path.getBytes();

				// A size mismatch turns the result into 500 while the written file stays on disk.
				if(length > 0 && downloaded != length)
				{
					rl.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
			}
		}
		catch(Throwable e)
		{
			// Any failure, including a malformed URL or an IO error, returns null instead of a
			// NetMsg, so callers must check for null.
			e.printStackTrace();
			rl = null;
		}
		finally
		{
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			if(inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			// Runs on every path, releasing the connection and clearing the shared field.
			disconnect();
		}

		return rl;
	}

	public NetMsg downloadFile(String url, HashMap<String, String> request_properties, String save_path, Handler handler)
	{
		// Uses a 20480-byte buffer, which is still raised to bufferSize if that is larger.
		return downloadFile(url, request_properties, save_path, 10240 * 2, handler);
	}

	/**
	 * 请求二进制流
	 */
	public synchronized NetMsg requestBytes(String url, HashMap<String, String> request_properties)
	{
		NetMsg rl = new NetMsg();

		InputStream inputStream = null;
		ByteArrayOutputStream bos = null;

		byte[] buffer;
		int byteRead;

		long length;
		long loaded;

		try
		{
			connection = (HttpURLConnection)(new URL(url)).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);

			if(Build.VERSION.SDK_INT < 21) connection.setRequestProperty("Accept-Encoding", "identity");

			if(request_properties != null)
			{
				for (Map.Entry<String, String> entry : request_properties.entrySet())
				{
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			rl.statusCode = connection.getResponseCode();
			// Only a 200 response has its body read; any other code returns with data null.
			if(rl.statusCode == 200)
			{
				length = connection.getContentLength();
				loaded = 0;

				// Starts at four times bufferSize and grows as needed.
				bos = new ByteArrayOutputStream(this.bufferSize << 2);
				inputStream = connection.getInputStream();

				buffer = new byte[this.bufferSize];
				while((byteRead = inputStream.read(buffer, 0, this.bufferSize)) > -1)
				{
					bos.write(buffer, 0, byteRead);
					loaded += byteRead;
				}

				bos.close();
				rl.data = bos.toByteArray();

				// Unlike downloadFile, a declared length of 0 is checked too, so a response
				// declared empty that still sends bytes becomes 500.
				if(length >= 0 && loaded != length)
				{
					rl.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			rl = null;
		}
		finally
		{
			if(inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			disconnect();
		}

		return rl;
	}

	public NetMsg requestBytes(String url)
	{
		return requestBytes(url, null);
	}

	/**
	 * Same as getExtension(url, true), so the result keeps its leading dot.
	 */
	public static String getExtension(String url)
	{
		return getExtension(url, true);
	}

	public static String getExtension(String url, boolean is_point)
	{
		String rl = "";

		String name = url;
		int cut = name.indexOf('?');
		if(cut >= 0) name = name.substring(0, cut);
		name = name.substring(name.lastIndexOf('/') + 1);
		String[] temp = name.split("[.]");
		if(temp.length > 1)
		{
			rl = is_point ? "." : "";
			rl += temp[temp.length - 1].toLowerCase(Locale.ENGLISH);
		}

		return sanitizeFileName(rl);
	}

	public static String getFileName(String url)
	{
		String rl = "";

		String[] temp = url.split("[/]");
		if(temp.length > 0)
		{
			String temp1 = temp[temp.length - 1];
			temp1 = temp1.toLowerCase(Locale.ENGLISH);
			if(temp1 != null)
			{
				rl = temp1;
			}
		}

		return sanitizeFileName(rl);
	}

	/**
	 * Cuts at the first question mark, then deletes every backslash, slash, colon, asterisk,
	 * question mark, double quote, angle bracket and pipe, e.g. a:b?c gives ab; returns null only
	 * for null input.
	 */
	public static String sanitizeFileName(String file_name)
	{
		String rl = null;

		if(file_name != null)
		{
			int query_index = file_name.indexOf("?");
			if(query_index == 0)
			{
				file_name = "";
			}
			else if(query_index > 0)
			{
				file_name = file_name.substring(0, query_index);
			}

			rl = file_name.replaceAll("[\\\\/:*?\"<>|]", "");
		}

		return rl;
	}

    /**
     * 提交数据
     */
    public synchronized NetMsg postForm(String url, HashMap<String, String> request_properties, HashMap<String, String> forms, List<FormData> forms_data, boolean stream_mode)
	{
		NetMsg rl = new NetMsg();

		InputStream inputStream = null;
		OutputStream out = null;

		try
		{
			connection = (HttpURLConnection)(new URL(url)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// When stream_mode is false the body is sent chunked with the default chunk length;
			// when true the connection's default buffering applies.
			if(!stream_mode) connection.setChunkedStreamingMode(0);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestProperty("Accept-Charset", "UTF-8");

			if(Build.VERSION.SDK_INT < 21) connection.setRequestProperty("Accept-Encoding", "identity");

			if(request_properties != null)
			{
				for (Map.Entry<String, String> entry : request_properties.entrySet())
				{
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

            byte[] buffer;
            int byteRead;

			// Without file parts the body is key=value pairs joined by &, written in HashMap
			// iteration order with the platform charset, e.g. a=1&b=2.
			if(forms_data == null || forms_data.size() <= 0)
			{
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				out = connection.getOutputStream();
				if(forms != null)
				{

					StringBuffer params = new StringBuffer(1024);

					Iterator<Map.Entry<String, String>> iter = forms.entrySet().iterator();
					// index only serves to skip the ampersand before the first pair.
					int index = 0;
					while(iter.hasNext())
					{
						Map.Entry<String, String> entry = iter.next();
						if(index != 0)
						{
                            params.append("&");
						}
						params.append(entry.getKey() + "=" + entry.getValue());
						index++;
					}

					out.write(params.toString().getBytes());
				}
			}
			else
			{
				StringBuffer sb = null;

				// A fresh random UUID is the part boundary for each request.
				String boundary = UUID.randomUUID().toString();
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

				out = connection.getOutputStream();

				// Each text field becomes a part made of the boundary line, a Content-Disposition
				// header, a blank line, then the value and CRLF.
				if(forms != null)
				{
					sb = new StringBuffer(1024);

					Iterator<Map.Entry<String, String>> iter = forms.entrySet().iterator();
					while(iter.hasNext())
					{
						Map.Entry<String, String> entry = iter.next();
						sb.append("--");
						sb.append(boundary);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
						sb.append(entry.getValue() + "\r\n");
					}
					out.write(sb.toString().getBytes());
				}

				if(forms_data != null)
				{
					FormData formData;
					for(int i = 0; i < forms_data.size(); i++)
					{
						formData = forms_data.get(i);
						// Parts with a null value are skipped entirely; a byte array is sent raw,
						// and a String is read as a file path.
						if(formData.value != null)
						{
							sb = new StringBuffer(1024);

							sb.append("--");
							sb.append(boundary);
							sb.append("\r\n");
							sb.append("Content-Disposition: form-data; name=\"" + formData.name + "\"; filename=\"" + formData.fileName + "\"\r\n");
							sb.append("Content-Type: " + formData.contentType + "\r\n\r\n");
							out.write(sb.toString().getBytes());

							if(formData.value instanceof byte[])
							{
								out.write((byte[])formData.value);
							}
							else if(formData.value instanceof String)
							{
								File file = new File((String)formData.value);
								// A path that does not exist still emits the part headers and
								// trailing CRLF, giving an empty part.
								if(file != null && file.exists())
								{
									FileInputStream fis = null;

									byte[] bufferOut = new byte[1024];
									int bytes = 0;

									try
									{
										fis = new FileInputStream(file);
										while((bytes = fis.read(bufferOut)) != -1)
										{
											out.write(bufferOut, 0, bytes);
										}
									}
									catch(Throwable e)
									{
										e.printStackTrace();
										throw e;
									}
									finally
									{
										// File read errors are rethrown, so the request fails
										// instead of sending a truncated part.
										if(fis != null) fis.close();
									}
								}
							}

							out.write("\r\n".getBytes());
						}
					}
				}

				// The closing boundary carries two extra dashes and ends the multipart body.
				out.write(("--" + boundary + "--\r\n").getBytes());
			}

			// Closing the output stream completes the body before getResponseCode reads the reply;
			// nulling it keeps the finally block from closing it again.
			if(out != null)
			{
				out.close();
				out = null;
			}

			rl.statusCode = connection.getResponseCode();
			if(rl.statusCode == HttpURLConnection.HTTP_OK)
			{
				long length = connection.getContentLength();
				long loaded = 0;

				ByteArrayOutputStream bos = new ByteArrayOutputStream(this.bufferSize << 2);
				inputStream = connection.getInputStream();

				buffer = new byte[this.bufferSize];
				while((byteRead = inputStream.read(buffer, 0, this.bufferSize)) > -1)
				{
					bos.write(buffer, 0, byteRead);
					loaded += byteRead;
				}

				bos.close();
				rl.data = bos.toByteArray();

				// Same length check as requestBytes: a mismatch replaces the status with 500 while
				// data keeps the bytes read.
				if(length >= 0 && loaded != length)
				{
					rl.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			rl = null;
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			if(inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			disconnect();
		}

		return rl;
	}

	public NetMsg postForm(String url, HashMap<String, String> forms, List<FormData> forms_data)
	{
		return postForm(url, null, forms, forms_data, false);
	}

	/**
	 * Aborts a request in progress from any thread because it locks the separate lock object; each
	 * request also calls it from its finally block.
	 */
	public void disconnect()
	{
		synchronized(lock)
		{
			if(connection != null) connection.disconnect();
			connection = null;
		}
	}

	/**
	 * statusCode starts at -1 and holds the HTTP code, or 500 after a length mismatch; data is the
	 * body, or the saved path for downloads.
	 */
	public static class NetMsg
	{
		public int statusCode = -1;
		public byte[] data;
	}

	/**
	 * One multipart file part whose value is a byte array or a file path String; any other type
	 * sends its headers with an empty body.
	 */
	public static class FormData
	{
		public String name = "";
		public String fileName = "";
		public Object value = null;
		public String contentType = "application/octet-stream";
	}
}
