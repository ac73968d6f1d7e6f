/*
 * Sends a multipart/form-data POST on its own thread and reports progress and the outcome to an
 * optional listener. After start(), run calls upload, which opens the connection through
 * getHttpURLConnection and setConnection. It writes each byte[] value in postParams as a file part
 * in 1024-byte chunks, then every other value as a text part, then reads the reply with
 * readInputStream. The conn field is shared by getHttpURLConnection and close, and upload's
 * finally block always ends by disconnecting it.
 */
package com.teltalio.pay.file;

import com.teltalio.pay.http.PayException;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class FileUploader extends Thread {
	/**
     * 连接超时设置
     */
    private static final int CONNECTION_TIMEOUT = 65000;
    /**
     * 读数据超时设置
     */
    private static final int READ_TIMEOUT = 65000;
    
    private static final String TAG="HttpConnection";
    /**
     * Null when the two-argument constructor is used; every callback in upload is guarded, so the
     * upload then runs without reporting.
     */
    private  FileUploadListener listener;
    
    private  String url ;
    /**
     * Never opened as a file; it is only handed back to each listener callback so the caller can
     * tell uploads apart.
     */
    private  String path;
    /**
     * Must be non-null before the thread starts, because upload iterates its keys without a check.
     */
    private Map<String, Object> postParams=null;
	/**
	 * This uploader's own connection, so uploads running at the same time do not cut each other.
	 */
	private HttpURLConnection conn = null;
    public FileUploader(String url,String path,Map<String, Object> postParams,FileUploadListener listener) {
    	super();
    	this.url=url;
    	this.path=path;
    	this.listener=listener;
    	this.postParams=postParams;
    	
    	setPriority(Thread.MAX_PRIORITY);
	}
    /**
     * Leaves path and listener null, so the server reply is only logged by readInputStream.
     */
    public FileUploader(String url,Map<String, Object> postParams) {
    	super();
    	this.url=url;
    	this.postParams=postParams;
    	
    	setPriority(Thread.MAX_PRIORITY);
	}
    
    /**
     * Any connection still held in conn is dropped first. On failure conn is cleared again and the
     * exception becomes a PayException with code 700, 702 or 400. openConnection does not contact
     * the server; that happens when upload asks for the output stream.
     */
    private HttpURLConnection getHttpURLConnection(String urlStr) throws PayException {
		if(conn != null) {
			close();
		}
		try {
			URL url=new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			setConnection(conn);
			return conn;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			close();
			throw new PayException(700);
		} catch (ProtocolException e) {
			e.printStackTrace();
			close();
			throw new PayException(702);
		} catch (IOException e) {
			e.printStackTrace();
			close();
			throw new PayException(400);
		}
    }
    
    /**
     * The boundary must match BOUNDARY in upload, or the server cannot split the body into parts.
     */
    private static void setConnection(HttpURLConnection conn) throws ProtocolException {
    	conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setRequestMethod("POST");
		String boundary = "*****";
		
		conn.setDoInput(true);
    	conn.setDoOutput(true);
    	conn.setUseCaches(false);
    	conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
    }
    
	/**
	 * Runs on the new thread after start(); calling run directly would upload on the caller's
	 * thread.
	 */
	@Override
	public void run() {
		upload();
	}
	private void upload(){
		// Shadows the field but holds the same object, since getHttpURLConnection stores the
		// connection in the field before returning it.
		HttpURLConnection conn=null;
		DataOutputStream outStream = null;
		InputStream is = null;
		String BOUNDARY = "*****"; 
		String PREFIX = "--" ;
		String LINEND = "\r\n"; 
		String CHARSET = "UTF-8";
		
		try {
			conn=getHttpURLConnection(url);
			outStream = new DataOutputStream(conn.getOutputStream());
			
			Iterator<String> iterator = postParams.keySet().iterator();
			StringBuilder textSB = new StringBuilder();
			while(iterator.hasNext()){
				String key=iterator.next();
				Object ob=postParams.get(key);
				// A null value is sent as an empty text part instead of being skipped.
				if(ob == null) {
					ob="";
				}
				
				if(ob instanceof byte[]){
					byte[] datas=(byte[]) ob;
					StringBuilder imageSB = new StringBuilder();
					// Every byte[] part gets this filename whatever its key.
					String filename="sign.png";
		            imageSB.append(PREFIX); // 分隔符 
		            imageSB.append(BOUNDARY); 
		            imageSB.append( LINEND); 
		            imageSB.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + filename+ "\"" + LINEND); 
		            imageSB.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
		            imageSB.append(LINEND);
		            outStream.write(imageSB.toString().getBytes());
			           
		            int len=0;
		            int offset=0;
		            int dataSize=datas.length;
		            if(listener!=null){
		            	listener.onStart(path, dataSize);
		            }
		            // 按 1024 字节分块写出并回报进度
		            while(offset<dataSize){
		            	// Example: 2500 bytes go out as 1024, 1024 and 452, with onUploading
		            	// reporting 1024, 2048 and 2500; an empty array only gets onStart with 0.
		            	len=dataSize-offset;
		            	len=len<1024?len:1024;
		            	outStream.write(Arrays.copyOfRange(datas, offset, offset+len));
		            	offset += len;
		            	if(listener!=null){
			            	listener.onUploading(path, offset);
			            }
		            }
		            outStream.write(LINEND.getBytes());
				}else{
					// Text parts are buffered and written after the loop, so they follow all file
					// parts whatever the map order.
					textSB.append(PREFIX);
					textSB.append(BOUNDARY); 
					textSB.append(LINEND); 
					textSB.append("Content-Disposition: form-data; name=\"" + key+"\"" + LINEND); 
					textSB.append("Content-Type: text/plain; charset=" + CHARSET + LINEND); 
					textSB.append("Content-Transfer-Encoding: 8bit" + LINEND); 
					textSB.append(LINEND); 
					textSB.append(ob.toString()); 
					textSB.append(LINEND); 	
				}
			}
			
			byte[] paramsDatas=textSB.toString().getBytes(); 
			outStream.write(paramsDatas); 
			
			// The closing delimiter "--*****--" plus CRLF marks the end of the body.
			byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINEND).getBytes();
			outStream.write(end_data);
			
			outStream.flush();
			
			// HttpURLConnection throws an IOException here for status codes of 400 and above,
			// which reaches the IOException branch. A 200 reply with an empty body still counts as
			// failure.
			is=conn.getInputStream();
			String result = readInputStream(is);
			
			if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK|| StringUtil.isEmpty(result)){
				if(listener!=null){
					listener.onError(path, "上传失败!");
				}
			} else if(listener!=null){
				listener.onCompelete(path, result);
			}
			
		} catch (IOException e) {
			if(listener!=null){
				listener.onError(path, "连接中断!");
			}
		}catch (PayException e) {
			e.printStackTrace();
			if(listener!=null){
				listener.onError(path, e.getMessage());
			}
		} finally{
			if(outStream!=null){
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			close();
		}
	}
	/**
	 * Reads 4096-byte chunks until read returns -1 or 0, then decodes the bytes as UTF-8 and logs
	 * the whole body.
	 */
	private static String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[4096];
			int count = 0 ;
			while(count > -1){
				count=is.read(buff);
				if (count <= 0) {
					break;
				}
				
				bos.write(buff, 0, count);
			}
		} 
		catch (IOException e) {
			throw e;
		}
		String result = bos.toString("UTF8");
		LogUtil.log(TAG, result);
		return result;
	}
	/**
	 * Only this uploader's conn is disconnected and cleared. Calling this when it is null does nothing.
	 */
	private void close() {
		if(conn != null) {
			LogUtil.log(TAG, "关闭连接!"+"URL:"+conn.getURL().toString());
			conn.disconnect();
			conn = null;
		}
	}
	/**
	 * Callbacks run on the uploader thread, not on the thread that called start().
	 */
	interface FileUploadListener{
		public void onStart(String path,long fileLength);
		public void onUploading(String path,long uploadingSize);
		public void onCompelete(String path,String result);
		public void onError(String path,String error);
    }
}
