/*
 * Uploads a local file to a servlet in resumable 50 KB chunks and registers file metadata with a
 * REST service. uploadFile asks the server through getStartSize how many bytes it already holds,
 * then posts the next chunk from that offset and reads the XML result. It loops until the server's
 * count reaches the file size or a failure ends it. When built with an Activity, it posts progress
 * percentages on that Activity's UI thread as SyncMessageDistribution runnables for the listener.
 * The uploadAtta* overloads all delegate to the six-argument uploadAttachmentInfo, which posts
 * form fields and returns true only when the parsed result is 1.
 */
package com.talvifen.util;

import android.app.Activity;
import android.content.Context;

import com.talvifen.model.FileUploadResult;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;

public class FileTool {
	
	/**
	 * A failure increments retry while retry is at most this value. With 2, a failing step is
	 * retried three times (at retry 0, 1 and 2) before the method returns false.
	 */
	private static int MAX_RETRY_TIMES = 2;
	/**
	 * Used as both the connect and the read timeout, 60 seconds each, for the upload connection
	 * and for the offset query.
	 */
	private static int TIME_OUT_MILLIS = 60 * 1000;
	
	private ParseTool mTool;
	
	private Activity activity;	
	private SyncMessageDistribution.OnSyncMessageReceivedListener listener;
	
	public FileTool(Context context, 
			SyncMessageDistribution.OnSyncMessageReceivedListener listener) {
		super();
		// A non-Activity context leaves activity null, which turns off progress callbacks in
		// uploadFile.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		} else {
			this.activity = null;
		}
		this.listener = listener;
		mTool = new ParseTool();
	}
	
	/**
	 * Leaves listener null; progress runnables are still posted when the context is an Activity,
	 * but with a null listener.
	 */
	public FileTool(Context context) {
		super();
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		} else {
			this.activity = null;
		}
		mTool = new ParseTool();
	}
	
	/**
	 * 上传文件
	 * 
	 * @param localPath
	 * @param fileName
	 * @return
	 */
	public boolean uploadFile(String fileId, String localPath, String fileName) {
		// Returns false at once if the file does not exist. Each loop pass opens one POST, sends
		// at most one 50 KB chunk starting at the server's offset, and then re-reads the offset.
		// The loop ends on success, on result code 1, or when retries run out.
		String filePath = localPath;
		String fileCreatedTime = null;
		File file = new File(filePath);
		// fileCreatedTime is always null at this point, so the creation time sent is always the
		// file's last-modified time, formatted as yyyy-MM-dd HH:mm:ss.
		if (null == fileCreatedTime) {
			fileCreatedTime = PublicFunction.milMillis2String(file.lastModified(),
					"yyyy-MM-dd HH:mm:ss");
		}
		Log.i("url:" + "http://service.example:5903/FileUploadAndDownloadServlet" + "?fileId="
				+ fileId + "&" + "fileCreatedTime=" + fileCreatedTime
				+ "&fileName=" + fileName);
		
	    HttpURLConnection conn = null;
	    InputStream is = null;
		if (file.exists()) {
			long fileSize = file.length();
			long startSize = 0;
			boolean flag = false;
			int retry = 0;
			while (!flag) {
				String link = "http://service.example:5903/FileUploadAndDownloadServlet";
				try {
					// The server's byte count decides where this pass resumes; if it already
					// equals the file size, the upload is done. Any failure of this query ends the
					// upload with false instead of retrying.
					startSize = getStartSize(link, fileId);
					if (startSize == fileSize) {
						return true;
					}
				} catch (ClientProtocolException e2) {
					e2.printStackTrace();
					return false;
				} catch (IOException e2) {
					e2.printStackTrace();
					return false;
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
					return false;
				}
				URL url = null;
				try {
					url = new URL(link);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					return false;
				}
				try {
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "text/html");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Cache-Control", "no-cache");
					conn.setRequestProperty("Charsert", "UTF-8");
					// These custom headers carry the resume offset, total size, file identity and
					// name, plus request type 1; getStartSize sends type 3 on the same servlet.
					conn.addRequestProperty("range", String.valueOf(startSize));
					conn
							.addRequestProperty("totalsize",
									String.valueOf(fileSize));
					conn.addRequestProperty("fileid", fileId);
					conn.addRequestProperty("filecreatetime", fileCreatedTime);
					conn.addRequestProperty("filename", fileName);
					conn.addRequestProperty("type", "1");
					conn.addRequestProperty("source", "s5");
					conn.setConnectTimeout(TIME_OUT_MILLIS);
					conn.setReadTimeout(TIME_OUT_MILLIS);
					// 50K缓冲区
					conn.setChunkedStreamingMode(1024 * 50);
				} catch (IOException e) {
					e.printStackTrace();
					if (retry <= MAX_RETRY_TIMES) {
						retry++;
						e.printStackTrace();
						continue;
					} else {
						return false;
					}
				}
				// A failed connect disconnects and retries the whole pass, which begins again by
				// re-querying the offset.
				try {
					conn.connect();
				} catch (IOException e) {
					conn.disconnect();
					e.printStackTrace();
					if (retry <= MAX_RETRY_TIMES) {
						retry++;
						e.printStackTrace();
						continue;
					} else {
						return false;
					}
				}
				OutputStream out = null;
				RandomAccessFile in = null;
				try {
					out = conn.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
					if (retry <= MAX_RETRY_TIMES) {
						retry++;
						e.printStackTrace();
						continue;
					} else {
						return false;
					}
				}
				try {
					in = new RandomAccessFile(file, "r");
					// Seeking to startSize skips the bytes the server already holds, so only the
					// remainder is sent.
					if (startSize > 0) {
						in.seek(startSize);
					}
					double totalsize = startSize;
					byte[] buffer = new byte[1024 * 50];
					// There is only one read per pass: at most 50 KB go out on this connection,
					// and the next chunk waits for the next loop pass.
					int bytes = in.read(buffer);
					if (bytes > 0) {
						double progress = 0;
						// Progress is reported before the write, computed from startSize, and
						// again after it, from totalsize. Example: fileSize 200000, startSize
						// 100000 and bytes 51200 give 50, then 151200/200000*100 = 75.6, shown as
						// 75. A zero-length file reports 0.
						if (fileSize != 0) {
							progress = (double) totalsize
									/ (double) fileSize;
						}
						progress = progress * 100;
						if (activity != null) {
							activity.runOnUiThread(new SyncMessageDistribution(
									1, String
									.valueOf((int) progress), null,
									this.listener));
						}
						out.write(buffer, 0, bytes);
						totalsize += bytes;
					}
					in.close();
					out.flush();
					out.close();
					double progress = 0;
					if (fileSize != 0) {
						progress = (double) totalsize / (double) fileSize;
					}
					progress = progress * 100;
					if (activity != null) {
						activity.runOnUiThread(new SyncMessageDistribution(1,
								String.valueOf((int) progress), null,
								this.listener));
					}
					// 判断文件是否上传成功
					is = conn.getInputStream();
					boolean result = false;
					ParseTool xmlTool = new ParseTool();
					FileUploadResult uploadResult = xmlTool.getFileUploadResult(is);
					// Result codes: 0 moves on to the next chunk, and 1 stops with false. Code 2
					// sets flag, so a short server count afterwards ends with false. Codes 3 to 5,
					// unknown codes and a missing result are failures that use up a retry.
					if (uploadResult != null) {
						final String resultCode = uploadResult.getResultCode();
						if ("0".equals(resultCode)) {
							result = true;
							flag = false;
						} else if ("1".equals(resultCode)) {
							Log.e("upload result code",
									"UPLOAD_PARAMETER_ERROR");
							return false;
						} else if ("2".equals(resultCode)) {
							Log.e("upload result code", "UPLOAD_FILEID_ERROR");
							result = true;
							flag = true;
						} else if ("3".equals(resultCode)) {
							Log.e("upload result code",
									"UPLOAD_FILEID_UNEXIST");
							result = false;
						} else if ("4".equals(resultCode)) {
							Log.e("upload result code", "UPLOAD_FILE_UN");
							result = false;
						} else if ("5".equals(resultCode)) {
							Log.e("upload result code", "UPLOAD_OTHER_ERROR");
							result = false;
						}
					}
					// After a successful chunk the offset is re-read. Reaching or passing fileSize
					// returns true; otherwise the loop continues without using a retry. A
					// URISyntaxException here is only logged and the loop goes on.
					if (result) {
						try {
							startSize = getStartSize(link, fileId);
							if (startSize >= fileSize) {
								return true;
							} else if (flag) {
								return false;
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					} else if (retry <= MAX_RETRY_TIMES) {
						retry++;
					} else {
						return false;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					if (retry <= MAX_RETRY_TIMES) {
						retry++;
						e.printStackTrace();
					} else {
						return false;
					}
				} finally {
					// This finally block runs on every exit from the try, including its returns,
					// so the file, the streams and the connection are released on each pass.
					closeQuietly(in);
					closeQuietly(out);
					closeQuietly(is);
					conn.disconnect();
				}
			}
		}
		return false;
	}
	
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a GET with fileid and type 3 asking how many bytes the servlet holds for fileId. The
	 * response body is joined line by line and parsed as a long. A non-200 status, a null content
	 * stream or an unparsable body yields 0, so the upload restarts from the beginning. The
	 * client's connection manager is shut down in every case.
	 */
	protected long getStartSize(String url, String fileId)
		throws ClientProtocolException, IOException, URISyntaxException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_MILLIS);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_MILLIS);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(new URI(url));
		httpGet.setHeader("fileid", fileId);
		httpGet.setHeader("type", "3");
		try {
		HttpResponse res = client.execute(httpGet);
		if (res != null && res.getStatusLine().getStatusCode() == 200) {
			InputStream in = res.getEntity().getContent();
			if (in != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line = reader.readLine();
				StringBuilder b = new StringBuilder();
				while (line != null) {
					b.append(line);
					line = reader.readLine();
				}
				reader.close();
				String s = b.toString();
				try {
					return Long.parseLong(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	public boolean uploadAttachmentInfo(String fileId, String fileType, String orderId, String createTime, String doHaveModified) {
		// Sends fileType "1", doModified "0" and type 1, whatever fileType and doHaveModified are
		// passed in.
		return uploadAttachmentInfo(fileId, "1", orderId, createTime, "0", 1);
	}
	
	/**
	 * 上传文件信息到服务器
	 * @param fileId
	 * @param fileType
	 * @param orderId
	 * @param createTime
	 * @return
	 */
	public boolean uploadAttaInfo(String fileId, String fileType,String orderId, String createTime, String doHaveModified) {
		// Same as the method above but with type 4, which posts to the same CRM files endpoint as
		// type 1.
		return uploadAttachmentInfo(fileId, "1", orderId, createTime, "0", 4);
	}
	
	/**
	 * 上传文件信息到服务器
	 * @param fileId
	 * @param fileType
	 * @param orderId
	 * @param createTime
	 * @return
	 */
	public boolean uploadAttaInfoOfType(String fileId, String fileType,String orderId, String createTime, String doHaveModified,int type) {
		// Passes doHaveModified and type through, while fileType is always sent as "1".
		return uploadAttachmentInfo(fileId, "1", orderId, createTime, doHaveModified, type);
	}
	
	/**
	 * 上传文件信息到服务器
	 * @param fileId
	 * @param fileType
	 * @param orderId
	 * @param createTime
	 * @return
	 */
	public boolean uploadAttachmentInfo(String fileId, String fileType,String orderId, String createTime, String doHaveModified,int type) {
		// type picks the endpoint: 1 and 4 go to the CRM files service, 2 to message files, 3 to
		// after-sale files, and any other value keeps the CRM default. A null orderId is sent as
		// an empty string. Any network, URI or XML parsing exception is logged and counts as 0, so
		// only a parsed result of exactly 1 returns true.
		String url = "http://service.example/qpi/rest/crmServiceInfo/uploadCrmFiles";
		if (type==1) {
			url = "http://service.example/qpi/rest/crmServiceInfo/uploadCrmFiles";
		} else if (type==2) {
			url = "http://service.example/qpi/rest/goodsModuleInfo/uploadMessageFiles";
		} else if (type == 4) {
			url = "http://service.example/qpi/rest/crmServiceInfo/uploadCrmFiles";
		} else if (type==3) {//售后补充特殊处理
            url = "http://service.example/qpi/rest/goodsModuleInfo/uploadAfterSaleFiles";
		} 
		if (null == orderId) {
			orderId = "";
		}
		Map<String, String> valuePair = new HashMap<String, String>();
		valuePair.put("fileId", fileId);
		valuePair.put("orderId", orderId);
		valuePair.put("fileType", fileType);
		valuePair.put("fileStatu", "0");
		valuePair.put("createTime", createTime);
		valuePair.put("doModified", doHaveModified);
		
		Log.i("url:" + url + "?fileId=" + valuePair.get("fileId")
				+ "&orderId=" + valuePair.get("orderId") + "&fileType="
				+ valuePair.get("fileType") + "&fileStatu="
				+ valuePair.get("fileStatu") + "&createTime="
				+ valuePair.get("createTime") + "&doModified="		
				+ valuePair.get("doModified"));
		int result = 0;
		try {
			InputStream inputStream = mTool.getUrlDataOfPost(url, valuePair, -1);
			result = mTool.getResult(inputStream);
			Log.i("upload file infor result=" + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = 0;
		} catch (IOException e) {
			e.printStackTrace();
			result = 0;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			result = 0;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = 0;
		}
		if (result == 1) {
			return true;
		}
		return false;
	}
}
