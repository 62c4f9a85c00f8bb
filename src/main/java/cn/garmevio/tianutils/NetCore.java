/*
 * Wraps one lazily built Apache HttpClient per instance. GET requests either return text or stream
 * the response to a file with progress messages, and POST requests send url-encoded or multipart
 * bodies. GetHttpClient builds the client on first use with a TLS socket factory and a pooled
 * connection manager, and ClearAll shuts it down. Every request method holds THREAD_LOCK, so calls
 * on one instance run one at a time. MakeHeaderAndBody builds each POST body fully in memory
 * before sending, and results come back in NetMsg.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NetCore
{
	/**
	 * Value of Message.what for download progress; arg1 carries the percent done.
	 */
	public static final int MSG_PROGRESS = 1;

	/**
	 * Guards each whole request in the HttpGet and HttpPost overloads; it is separate from the
	 * instance monitor that GetHttpClient and ClearAll use.
	 */
	protected final Object THREAD_LOCK = new Object();
	/**
	 * Created lazily by GetHttpClient() and reset to null by ClearAll, so the next request builds
	 * a fresh client.
	 */
	protected HttpClient m_httpClient;
	protected Context m_context;

	/**
	 * The pool limits and both timeouts are copied into the client only when it is built, so later
	 * changes reach it only after ClearAll; CONN_TIMEOUT is also set per GET as that request's
	 * socket timeout.
	 */
	public int CONN_TIMEOUT = 60 * 1000;
	public int SO_TIMEOUT = 60 * 1000;
	public int MAX_CONN_PER_HOST = 30;
	public int MAX_TOTAL_CONN = 30;

	public NetCore(Context context)
	{
		m_context = context;
	}

	/**
	 * Returns the lowercased text after the last dot, with a leading dot: "pic.Tar.GZ" gives
	 * ".gz". A name without a dot, or "file." (split drops the trailing empty piece), gives "".
	 */
	public static String GetFileSuffix(String str)
	{
		String suffix = "";
		String[] arr = str.split("[.]");
		if(arr.length > 1) suffix = "." + arr[arr.length - 1].toLowerCase();

		return suffix;
	}

	public static String GetSubFileName(String str)
	{
		String name = "";
		String[] arr = str.split("[/]");
		if(arr.length > 0)
		{
			name = arr[arr.length - 1].toLowerCase(Locale.ENGLISH);
			if(name != null)
			{
				return name;
			}
		}

		return "";
	}

	public static String GetUrl(HttpContext context)
	{
		String uriStr = null;

		if(context != null)
		{
			HttpHost targetHost = (HttpHost)context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			HttpUriRequest currentReq = (HttpUriRequest)context.getAttribute(ExecutionContext.HTTP_REQUEST);
			uriStr = currentReq.getURI().isAbsolute() ? currentReq.getURI().toString() : (targetHost.toURI() + currentReq.getURI());
		}

		return uriStr;
	}

	/**
	 * Shutting down the connection manager closes its pooled connections; a later request then
	 * builds a new client.
	 */
	public synchronized void ClearAll()
	{
		if(m_httpClient != null)
		{
			m_httpClient.getConnectionManager().shutdown();
			m_httpClient = null;
		}
		m_context = null;
	}

	/**
	 * Synchronized so that concurrent first calls create only one client.
	 */
	public synchronized HttpClient GetHttpClient()
	{
		if(m_httpClient == null) m_httpClient = GetHttpClient(m_context);
		return m_httpClient;
	}

	/**
	 * Falls back to a DefaultHttpClient with its own default connection manager when building the
	 * TLS scheme registry throws. Otherwise http on 80 and https on 443 share a
	 * ThreadSafeClientConnManager limited to MAX_TOTAL_CONN overall and MAX_CONN_PER_HOST per
	 * route. The context argument is not read.
	 */
	protected HttpClient GetHttpClient(Context context)
	{
		//创建SSLSocketFactory
		SchemeRegistry registry = null;
		try
		{
			// An empty keystore of the default type; load(null, null) is needed before a keystore
			// can be used.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			// 设置SSLSocketFactory
			SSLSocketFactory mySSLSocketFactory = new MySSLSocketFactory(trustStore);
			mySSLSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// 注册http和https的Scheme
			registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", mySSLSocketFactory, 443));
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			registry = null;
		}

		HttpParams params = new BasicHttpParams();
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONN);
		// 设置每个主机地址的并发数
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONN_PER_HOST));

		// 设置版本
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// 设置编码
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// 不使用Expect: 100-continue
		HttpProtocolParams.setUseExpectContinue(params, false);

		//创建ClientConnectionManager
		ClientConnectionManager manager = null;
		if(registry != null)
		{
			ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, registry);
			manager = connManager;
		}

		// 设置创建HttpClient的参数
		HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);

		// 创建HttpClient实例
		if(manager != null) return new DefaultHttpClient(manager, params);
		else return new DefaultHttpClient(params);
	}

	public NetMsg HttpGet(String url)
	{
		return HttpGet(url, null);
	}

	/**
	 * Reads the whole response body as UTF-8 text into m_msg and the status into m_stateCode. When
	 * execute throws, the result keeps -1 and null.
	 */
	public NetMsg HttpGet(String url, List<NameValuePair> header)
	{
		synchronized(THREAD_LOCK)
		{
			// 创建HttpClient实例
			HttpClient httpClient = GetHttpClient();

			HttpGet get = new HttpGet(url);
			get.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, CONN_TIMEOUT);

			if(header != null)
			{
				for(NameValuePair nv : header)
				{
					// setHeader replaces an earlier header of the same name, so a later pair in
					// the list wins.
					get.setHeader(nv.getName(), nv.getValue());
				}
			}

			NetMsg msg = new NetMsg();

			try
			{
				HttpResponse response = httpClient.execute(get);
				if(response.getEntity() != null)
				{
					msg.m_msg = new String(EntityUtils.toByteArray(response.getEntity()), "UTF-8");
				}
				if(response.getStatusLine() != null) msg.m_stateCode = response.getStatusLine().getStatusCode();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Aborting in finally releases the connection whether or not the body was
				// consumed.
				get.abort();
			}

			return msg;
		}
	}

	public NetMsg HttpGet(String url, List<NameValuePair> header, String save_path, Handler handler)
	{
		return HttpGet(url, header, save_path, 20 * 1024, handler); //默认为20k
	}

	/**
	 * Streams a 200 response into save_path and reports progress to handler, and on success m_msg
	 * holds the final path. Any other status, or a null save_path, leaves m_stateCode at -1 and
	 * m_msg at null.
	 */
	public NetMsg HttpGet(String url, List<NameValuePair> header, String save_path, final int buf_size, Handler handler)
	{
		synchronized(THREAD_LOCK)
		{
			// The buffer is at least 20480 bytes; smaller requested sizes are raised to that.
			final int BUFFER_SIZE = buf_size < 20 * 1024? 20 * 1024 : buf_size;

			// 创建HttpClient实例
			HttpClient httpClient = GetHttpClient();

			HttpGet get = new HttpGet(url);
			get.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, CONN_TIMEOUT);

			if(header != null)
			{
				for(NameValuePair nv : header)
				{
					get.setHeader(nv.getName(), nv.getValue());
				}
			}

			NetMsg msg = new NetMsg();

			FileOutputStream out = null;
			InputStream in = null;
			try
			{
				final BasicHttpContext _context = new BasicHttpContext();
				HttpResponse response = httpClient.execute(get, _context);
				if(save_path != null && save_path.endsWith(File.separator))
				{
					String sub_name = GetSubFileName(GetUrl(_context));
					if(sub_name != null) save_path += sub_name;
				}
				if(response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200 && save_path != null)
				{
					// Content-Length, or a negative value when the server sent none.
					long max_len = response.getEntity().getContentLength();
					out = new FileOutputStream(save_path);
					in = response.getEntity().getContent();

					//已写入文件的长度
					long total_len = 0;
					byte[] buffer = new byte[BUFFER_SIZE];
					int one_time = 0;
					int len = -1;
					// With the 20480-byte minimum, chase is 5120, and the buffer is flushed once
					// less than that much free space remains.
					int chase = BUFFER_SIZE / 4;
					long old_time = System.currentTimeMillis();
					int target = BUFFER_SIZE;
					do
					{
						// Each read fills the buffer from one_time onward, at most target bytes. A
						// flush happens whenever target drops below chase, so target is never 0
						// here.
						if((len = in.read(buffer, one_time, target)) > -1)
						{
							one_time += len;
							target = BUFFER_SIZE - one_time;
							//已下载的长度(含缓存区中未写入的部分)
							long cur_len = total_len + one_time;
							//进度控制
							long new_time = System.currentTimeMillis();
							// When Content-Length is known, progress is sent at most about once every
							// 900 ms, plus once when the byte count reaches it.
							if(max_len > 0 && (new_time - old_time > 900 || cur_len >= max_len))
							{
								if(handler != null)
								{
									Message progressMsg = handler.obtainMessage();
									progressMsg.what = MSG_PROGRESS;
									// Percent done: 512000 of 2048000 bytes gives 25. The 100l
									// keeps the product in long.
									progressMsg.arg1 = (int)(100l * cur_len / max_len);
									handler.sendMessage(progressMsg);
								}
								old_time = new_time;
							}
							//当缓存区剩余空间不多，或者出现最后一次下载数据时，写入文件
							if(target < chase || cur_len >= max_len)
							{
								out.write(buffer, 0, one_time);
								one_time = 0;
								total_len = cur_len;
								target = BUFFER_SIZE;
							}
						}
					}
					while(len > -1);

					msg.m_msg = save_path;
					msg.m_stateCode = response.getStatusLine().getStatusCode();
					// When the length was announced, a written byte count that differs from it
					// turns the result into 500.
					if(msg.m_stateCode == 200 && max_len >= 0 && total_len != max_len) msg.m_stateCode = 500;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Streams are closed after abort, and close failures are ignored so they cannot
				// replace the result.
				get.abort();
				if(out != null)
				{
					try
					{
						out.close();
					}
					catch(Throwable e)
					{
					}
				}
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch(Throwable e)
					{
					}
				}
			}

			return msg;
		}
	}

	public NetMsg HttpPost(String url, List<NameValuePair> paramStr, List<FormData> param)
	{
		return HttpPost(url, null, paramStr, param);
	}

	/**
	 * Builds headers and body first, then posts them; the response is read as in the text HttpGet,
	 * with the UTF-8 body going into m_msg.
	 */
	public NetMsg HttpPost(String url, List<NameValuePair> header, List<NameValuePair> paramStr, List<FormData> paramFile)
	{
		synchronized(THREAD_LOCK)
		{
			// 创建HttpClient实例
			HttpClient httpClient = GetHttpClient();

			HttpPost post = new HttpPost(url);
			ByteArrayOutputStream out = MakeHeaderAndBody(post, header, paramStr, paramFile);
			post.setEntity(new ByteArrayEntity(out.toByteArray()));

			NetMsg msg = new NetMsg();
			try
			{
				HttpResponse response = httpClient.execute(post);
				if(response.getEntity() != null)
				{
					msg.m_msg = new String(EntityUtils.toByteArray(response.getEntity()), "UTF-8");
				}
				if(response.getStatusLine() != null) msg.m_stateCode = response.getStatusLine().getStatusCode();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				post.abort();
			}

			return msg;
		}
	}

	/**
	 * A non-empty file list selects multipart/form-data; otherwise the body is url-encoded and
	 * paramFile is ignored.
	 */
	protected ByteArrayOutputStream MakeHeaderAndBody(HttpPost post, List<NameValuePair> header, List<NameValuePair> paramStr, List<FormData> paramFile)
	{
		if(paramFile != null && paramFile.size() > 0)
		{
			return MakeMultipartHeaderAndBody(post, header, paramStr, paramFile);
		}
		else
		{
			return MakeApplicationHeaderAndBody(post, header, paramStr);
		}
	}

	protected ByteArrayOutputStream MakeMultipartHeaderAndBody(HttpPost post, List<NameValuePair> header, List<NameValuePair> paramStr, List<FormData> paramFile)
	{
		// A random UUID serves as the part boundary, so it is unlikely to appear inside the data.
		String BOUNDARY = UUID.randomUUID().toString();

		post.setHeader("Charset", "UTF-8");
		post.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Caller headers are set last, so a pair named Content-Type replaces the boundary header.
		if(header != null)
		{
			for(NameValuePair nv : header)
			{
				post.setHeader(nv.getName(), nv.getValue());
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(81920);
		StringBuilder buff;

		// Each text field becomes "--BOUNDARY", CRLF, a Content-Disposition line, a blank line,
		// then the value and CRLF. All fields are written in one getBytes() call, which uses the
		// platform default charset.
		if(paramStr != null)
		{
			buff = new StringBuilder();
			for(NameValuePair one : paramStr)
			{
				buff.append("--");
				buff.append(BOUNDARY);
				buff.append("\r\n");
				buff.append("Content-Disposition: form-data; name=\"" + one.getName() + "\"\r\n\r\n");
				buff.append(one.getValue() + "\r\n");
			}
			try
			{
				out.write(buff.toString().getBytes());
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		if(paramFile != null)
		{
			for(FormData one : paramFile)
			{
				// Entries with null data are skipped. A byte[] is copied as is and a String is
				// taken as a file path; any other type, or a path that does not exist, leaves that
				// part with headers but an empty body.
				if(one.m_data != null)
				{
					buff = new StringBuilder();
					buff.append("--");
					buff.append(BOUNDARY);
					buff.append("\r\n");
					buff.append("Content-Disposition: form-data; name=\"" + one.m_name + "\"; filename=\"" + one.m_filename + "\"\r\n");
					buff.append("Content-Type: " + one.m_mimeType + "\r\n\r\n");
					try
					{
						out.write(buff.toString().getBytes());
						if(one.m_data instanceof byte[])
						{
							out.write(((byte[])one.m_data));
						}
						else if(one.m_data instanceof String)
						{
							File file = new File((String)one.m_data);
							if(file != null && file.exists())
							{
								byte[] buffer = new byte[1024];
								FileInputStream fin = null;
								try
								{
									fin = new FileInputStream(file);
									int len = -1;
									while((len = fin.read(buffer)) != -1)
									{
										out.write(buffer, 0, len);
									}
								}
								catch(Throwable e)
								{
									e.printStackTrace();
								}
								finally
								{
									if(fin != null) fin.close();
								}
							}
						}
						// CRLF ends the part's data before the next boundary line.
						out.write("\r\n".getBytes());
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		try
		{
			// The closing delimiter with trailing "--" ends the body, and it is written even when
			// no part was.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes());
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Joins the pairs as name=value with "&" between them, as in "a=1&b=2". Names and values are
	 * written as given, with no URL encoding applied here.
	 */
	protected ByteArrayOutputStream MakeApplicationHeaderAndBody(HttpPost post, List<NameValuePair> header, List<NameValuePair> paramStr)
	{
		post.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, CONN_TIMEOUT);
		post.setHeader("Charset", "UTF-8");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		if(header != null)
		{
			for(NameValuePair nv : header)
			{
				post.setHeader(nv.getName(), nv.getValue());
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(5120);
		if(paramStr != null)
		{
			StringBuilder buff = new StringBuilder();
			int i = 0;
			for(NameValuePair np : paramStr)
			{
				if(i != 0) buff.append("&");
				buff.append(np.getName() + "=" + np.getValue());
				i++;
			}
			try
			{
				out.write(buff.toString().getBytes());
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return out;
	}

	/**
	 * Result of one request: m_stateCode is the HTTP status or -1 when none was read, and m_msg is
	 * the body text or the saved file path.
	 */
	public static class NetMsg
	{
		public int m_stateCode = -1;
		public String m_msg = null;
	}

	/**
	 * One multipart file part, whose m_data is either a byte[] of content or a String file path.
	 */
	public static class FormData
	{
		public String m_name = "";
		public String m_filename = "";
		public Object m_data = null;
		public String m_mimeType = "application/octet-stream";
	}

	/**
	 * A non-static inner class, so it needs a NetCore instance, as in GetHttpClient. Its sockets
	 * come from its own TLS context, not from the one the superclass builds with the keystore.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory
	{
		/**
		 * The constructor initializes it with null managers, which makes JSSE use its default key
		 * and trust managers.
		 */
		protected SSLContext m_sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
		{
			super(truststore);

			//使用系统默认的证书校验
			m_sslContext.init(null, null, null);
		}

		/**
		 * Binds a local address when one is asked for, mapping a negative port to 0 (any port). It
		 * then connects within the connection timeout, sets the read timeout and checks the
		 * certificate host name; the verifier throws on a mismatch, so no socket is returned.
		 */
		@Override
		public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
		{
			int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);

			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			SSLSocket sslSocket = (SSLSocket)(socket != null ? socket : createSocket());

			if((localAddress != null) || (localPort > 0))
			{
				if(localPort < 0) localPort = 0;
				InetSocketAddress isaLocal = new InetSocketAddress(localAddress, localPort);
				sslSocket.bind(isaLocal);
			}

			sslSocket.connect(remoteAddress, connTimeout);
			sslSocket.setSoTimeout(soTimeout);
			//校验证书中的主机名
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException
		{
			// An unconnected socket that connectSocket then binds and connects.
			return m_sslContext.getSocketFactory().createSocket();
		}

		/**
		 * Wraps an already connected socket in TLS for the given host and checks the host name the
		 * same way.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
		{
			SSLSocket sslSocket = (SSLSocket)m_sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}
	}
}
