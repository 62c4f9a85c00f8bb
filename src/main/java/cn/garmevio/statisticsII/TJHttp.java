/*
 * Posts statistics as UTF-8 JSON, each on its own background thread. postJson sends one live log;
 * on any failure it converts the log with TJRequest.toOfflineLog and stores it as an offline row.
 * postOffline resends a stored row and deletes it by its _id once the server answers 200. Database
 * writes take TongJi.lock so they do not overlap with those in TongJi and TJRequest.
 */
package cn.garmevio.statisticsII;

import android.content.Context;
import android.util.Log;

import cn.garmevio.statistics.TongJi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class TJHttp {

	/**
	 *  一次访问请求发送一份统计  在线访问
	 *  @param params 可以发送的参数  统一采用map结构
	 * */
	public static void postJson(final Context app , final String url,final Map<String,String> params){
		{
			// The body is built on the caller's thread before the thread starts, so later changes
			// to params do not change what is sent. The failure paths still convert and store the
			// params map itself.
			final JSONObject json = new JSONObject(params);
			new Thread(new Runnable() {
				@Override
				public void run() {						
					try
					{
						URL aurl = new URL(url);
		                HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();
		                conn.setRequestProperty("Content-type", "application/json; charset = UTF-8");
		                conn.setRequestProperty("Accept", "application/json");       
		                conn.setRequestMethod("POST");
		                // Only a 3 s connect timeout is set; reads use the connection's default.
		                conn.setConnectTimeout(3000);
		                conn.setDoOutput(true);
		                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
						dos.write(json.toString().getBytes("UTF-8"));
						dos.flush();
						dos.close();      
						
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
							Log.d("TongJiII", "TJOnPost \u670d\u52a1\u5668\u54cd\u5e94\u6210\u529f");
							//分析返回数据
							InputStream inStream = conn.getInputStream();
							byte[] bt = readStream(inStream);
							String res = new String(bt);
							JSONObject data = new JSONObject(res);
							// A reply with code 0 is a success. A nonzero code is stored offline.
							// A reply without a code field stores nothing.
							if(data.has("code")){
								int code = Integer.valueOf(data.getString("code"));
								if(code == 0){
									Log.d("TongJiII", "TJOnPost \u7edf\u8ba1\u53d1\u9001\u6210\u529f!");
								}
								else{
									Log.d("TongJiII", "TJOnPost \u53d1\u9001\u7edf\u8ba1\u5931\u8d25");
									//离线日志
									synchronized (TongJi.lock)
									{
										TJSqlHelper.getInstance(app).insertOffPackage(new JSONObject(TJRequest.toOfflineLog(params)).toString());
									}
								}
							}
						}
						else {
							// A status other than 200 is stored for a later offline resend.
							Log.d("TongJiII", "TJOnPost \u53d1\u9001\u7edf\u8ba1\u5931\u8d25");
							//离线日志
							synchronized (TongJi.lock)
							{
								TJSqlHelper.getInstance(app).insertOffPackage(new JSONObject(TJRequest.toOfflineLog(params)).toString());
							}
						}
					}
					catch(Exception e)
					{
						// Covers network errors, a malformed reply body and a code that is not
						// numeric; each leads to the log being stored offline.
						e.printStackTrace();
						Log.d("TongJiII", "TJOnPost \u53d1\u9001\u7edf\u8ba1\u5931\u8d25");
						//离线日志
						synchronized (TongJi.lock)
						{
							TJSqlHelper.getInstance(app).insertOffPackage(new JSONObject(TJRequest.toOfflineLog(params)).toString());
						}
					}
				}
			}).start();
		}
	}
	
	
	/**
	 *  离线日志发送
	 *  @param params 可以发送的参数  统一采用map结构
	 * */
	public static void postOffline(final Context app , final String url,final Map<String,String> params){
		{
			new Thread(new Runnable() {
				@Override
				public void run() {						
					try
					{
						URL aurl = new URL(url);
		                HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();
		                conn.setRequestProperty("Content-type", "application/json; charset = UTF-8");
		                conn.setRequestProperty("Accept", "application/json");       
		                conn.setRequestMethod("POST");
		                conn.setConnectTimeout(3000);
		                conn.setDoOutput(true);
		                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		                String body;
		                // A row that carries params_string is sent as that raw string. Otherwise
		                // the whole map is serialized, including any _id key.
		                if(params.containsKey("params_string"))
		                	body = params.get("params_string");
		                else
		                	body = new JSONObject(params).toString();
		                dos.write(body.getBytes("UTF-8"));
						dos.flush();
						dos.close();      
						System.out.print("conn.getResponseCode() = " + conn.getResponseCode());
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
							Log.d("TongJiII", "TJOffPost \u670d\u52a1\u5668\u54cd\u5e94\u6210\u529f");
							//分析返回数据
							InputStream inStream = conn.getInputStream();
							byte[] bt = readStream(inStream);
							String res = new String(bt);
							JSONObject data = new JSONObject(res);
							if(data.has("code")){
								int code = Integer.valueOf(data.getString("code"));
								if(code == 0){
									Log.d("TongJiII", "TJOffPost \u7edf\u8ba1\u53d1\u9001\u6210\u529f!");
								}
								else{
									Log.d("TongJiII", "TJOffPost \u53d1\u9001\u7edf\u8ba1\u5931\u8d25");
								}
							}
							// Deletion depends only on the 200 status, so a row is removed even
							// when the reply code is nonzero. A non-200 status, or an exception
							// before this point, keeps the row for another attempt.
							if(params.containsKey("_id"))
							{
								synchronized (TongJi.lock)
								{
									TJSqlHelper.getInstance(app).deleteOffPackage(params.get("_id"));
								}
							}
						}
						else
							Log.d("TongJiII", "TJOffPost \u53d1\u9001\u7edf\u8ba1\u5931\u8d25");
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Log.d("TongJiII", "TJOffPost \u53d1\u9001\u7edf\u8ba1\u5931\u8d25");
					}
				}
			}).start();
		}
	}
	
	//流转成数据字节
	public static byte[] readStream(InputStream inStream) throws IOException {
		 // Copies the stream in 1024-byte chunks until it ends, then closes it; callers decode the
		 // bytes with the platform's default charset.
		 ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		 byte[] buffer = new byte[1024];
		 int len = 0;
		 while( (len=inStream.read(buffer)) != -1){
			  outStream.write(buffer, 0, len);
		 }
		 inStream.close();
		 return outStream.toByteArray();
	}
}
