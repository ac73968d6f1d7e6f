/*
 * Stores per-category lists as JSON text files, one file per tag, in a message folder under the
 * ZST directory on external storage. A single shared instance resolves that folder once, when it
 * is first requested. Each file holds an object with an UpdateTime stamp and a Content array. The
 * readers parse Content into Message or Activity lists, saveMessage replaces it, addMessage merges
 * new items in front of the stored ones, and deleteMessage and cleanMessage rewrite the file with
 * items removed. getTagFileUpdateTime reads the stamp back and falls back to a fixed early date
 * when there is none.
 */
package com.teltalio.customer;

import android.os.Environment;

import com.teltalio.customer.enty.Activity;
import com.teltalio.customer.enty.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息数据的本地文件接口
 * @ClassName: MessageFile 
 * @Description: (封装的操作本地文件的操作) 
 */
public class MessageFile {


	private static final String MESSAGE_DIT="message";		//存放消息的文件夹
	private static final String ROOT_DIT = "ZST";		//项目根目录
	
	/**
	 * Created lazily in getInstance; every later call returns this same object.
	 */
	private static MessageFile instance;
	
	//创建根目录时，外部存储卡不支持时，isUsed为false
	private boolean isUsed=true;
	
	
	/**本地消息存放跟路径**/
	private String messagePath = null;
	
	/**文件存放路径**/
	private String configPath = null;
	
	/**
	 * 上次更新时间的key
	 */
	private final String UpdateTimeTag = "UpdateTime";
	
	/**
	 * 本地消息存储的key
	 */
	private final String ContentTag = "Content";
	
	/**
	 * 24-hour pattern used for every UpdateTime stamp; the fallback returned by
	 * getTagFileUpdateTime uses the same layout, so callers always see one format.
	 */
	private final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 初始化文件路径
	 */
	private MessageFile(){
		// If external storage is not mounted, createRootDir throws, the failure is logged here,
		// and messagePath stays null.
		try {
			messagePath = createMessageDir();
		} catch (Exception e) {
			e.printStackTrace();
			isUsed=false;
		}
	}
	
	/**
	 * Only the first call builds the instance and creates the directories; later calls skip the
	 * storage check.
	 */
	public static MessageFile getInstance(){
		if(instance==null){
			instance= new MessageFile();
		}
		return instance;
	}
	
	/**
	 * 获取本地的message
	 * @param tag
	 * @return
	 */
	public List<Message> getLocalMessage(int tag){
		
		// Tag 3 maps to the message file, 2 to activity, and any other value to qa; see
		// getTagFileName.
		String name = getTagFileName(tag);
		try {
			String fileName = messagePath+"/"+name;
			
			// A missing file makes readFile throw, and an empty file gives text that JSONObject
			// cannot parse; both end in the catch with a null return.
			String text = readFile(fileName);
			if(text!=null){
				JSONObject json = new JSONObject(text);
				
				if(json!=null){
					// optJSONArray returns null when Content is absent or is not an array, for
					// example after cleanMessage, so the method then returns null.
					JSONArray contentJsonaArray = json.optJSONArray(ContentTag);
					if(contentJsonaArray!=null){
						return Message.parseJson(contentJsonaArray);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means no stored list rather than an empty one, so callers must check for it.
		return null;
	}
	
	/**
	 * 获取本地的取得本地的活动
	 * @param tag
	 * @return
	 */
	public List<Activity> getLocalActivity(int tag){
		
		// Same read path as getLocalMessage, but the array is parsed as Activity items.
		String name = getTagFileName(tag);
		try {
			String fileName = messagePath+"/"+name;
			
			String text = readFile(fileName);
			if(text!=null){
				JSONObject json = new JSONObject(text);
				
				if(json!=null){
					JSONArray contentJsonaArray = json.optJSONArray(ContentTag);
					if(contentJsonaArray!=null){
						return Activity.parseJson(contentJsonaArray);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存数据
	 * 将对应的JSONArray中的数据写入本地
	 * 此时会替换所有的数据
	 * @param tag
	 */
	public boolean saveMessage(int tag,JSONArray JsonArray){
		boolean isSuccess = false;
		
		String name = getTagFileName(tag);
		
		try {
			String fileName = messagePath+"/"+name;
			// Starts from a fresh object, so anything stored before is discarded, and the update
			// time is set to now.
			JSONObject json = new JSONObject();
			json.put(UpdateTimeTag, sf.format(new Date()));
			json.put(ContentTag, JsonArray);
			
			// Returns writeFile's result; a JSON error is caught below and also gives false.
			isSuccess = writeFile(fileName, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * 添加数据
	 * 向本地数据库中添加新的消息
	 * @param tag
	 * @param newJsonArray
	 */
	public boolean addMessage(int tag,JSONArray newJsonArray){
		boolean isSuccess = false;
		String name = getTagFileName(tag);
		
		try {
			String fileName = messagePath+"/"+name;
			String text = null;
			// A missing or unreadable file is not an error here: text stays null and a new object
			// is started.
			try {
				text = readFile(fileName);
			} catch (Exception e) {}
			JSONObject json = null;
			if(text!=null){
				json = new JSONObject(text);
			}
			if(json==null){
				json = new JSONObject();
			}
			JSONArray contentJsonaArray = json.optJSONArray(ContentTag);
			
			json.put(UpdateTimeTag, sf.format(new Date())); //更新时间戳
			
			// Stored items are appended onto the caller's own array, so new items come first and
			// older ones follow: new [c] and stored [a, b] become [c, a, b]. The caller's array is
			// changed as a side effect.
			for(int i=0;contentJsonaArray!=null&&i<contentJsonaArray.length();i++){
				newJsonArray.put(contentJsonaArray.opt(i));
			}
			json.put(ContentTag, newJsonArray);
			
			isSuccess = writeFile(fileName, json.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * 清空指定类型的消息
	 * @param tag
	 */
	public void cleanMessage(int tag){
		String name = getTagFileName(tag);
		
		String fileName = messagePath+"/"+name;
		
		try {
			// If the file does not exist, readFile throws and nothing is written.
			String text = readFile(fileName);
			
			if(text!=null){
				JSONObject jsonObject = new JSONObject(text);
				if(jsonObject!=null){
					// Putting null removes the Content key and keeps UpdateTime, so
					// getTagFileUpdateTime still returns the earlier stamp.
					jsonObject.put(ContentTag, null);
				}
				
				writeFile(fileName, jsonObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除指定的的消息
	 * @param tag
	 * @param msg
	 */
	public boolean deleteMessage(int tag,Message msg){
		boolean isSuccess = false;
		String name = getTagFileName(tag);
		
		try {
			String fileName = messagePath+"/"+name;
			String text = readFile(fileName);
			
			JSONObject json = null;
			if(text!=null){
				json = new JSONObject(text);
			}
			// An empty object, or a missing or empty Content array, means there is nothing to
			// delete.
			if(json != null && json.length() > 0){
				JSONArray contentJsonArray = json.optJSONArray(ContentTag);
				if(contentJsonArray == null || contentJsonArray.length() <= 0)
					return false;
				for(int i=0; i<contentJsonArray.length(); i++){
					Message m = new Message(contentJsonArray.optJSONObject(i));
					// Items are matched by id alone. Only the first match is dropped, by copying
					// every other entry into a new array, and the file is rewritten without
					// touching UpdateTime. When no id matches, isSuccess stays false.
					if(m.getId() == msg.getId()){
						//删除这个消息
						JSONArray newJsonArray = new JSONArray();
						for(int j=0; j<contentJsonArray.length(); j++){
							if(j != i) newJsonArray.put(contentJsonArray.opt(j));
						}
						json.put(ContentTag, newJsonArray);
						
						return writeFile(fileName, json.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	
	
	/**
	 * 写入文件
	 * @param fileName
	 * @return 是否写入成功
	 */
	private boolean writeFile(String fileName,String content){
		// 1. 创建文件
		File file = new File(fileName);
		if(!file.exists()){
			try {
				// createNewFile throws when the parent folder does not exist, and false is
				// returned before any write.
				file.createNewFile();
			} catch (IOException ioException) {
				ioException.printStackTrace();
				return false;
			}
		}
		FileWriter fileWriter = null;
		// FileWriter without append mode truncates the file, so the content replaces it entirely.
		try {
			// 2. 创建FileWriter
			fileWriter = new FileWriter(file);
			// 3. 写内容
			fileWriter.write(content);
			// 4. 刷新流
			fileWriter.flush();
			return true;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return false;
		} finally {
			// Close runs on both paths; a close failure is only logged and does not change the
			// result already chosen.
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		}
	}
	
	private String readFile(String fileName) throws Exception{
		String text = null;
		File file = new File(fileName);
		
		// Throwing for a missing file lets callers tell that case apart from a read failure, which
		// returns null instead.
		if(!file.exists()){
			throw new Exception("File not Exist");
		}
		
		FileReader fileReader = null;
		try {
			// 1. 获得FileReader
			fileReader = new FileReader(file);
			
			// 2. 获得字符串
			char[] buff = new char[2048];
			int count = 0;
			StringBuffer buffer = new StringBuffer();
			// Reads in 2048-char chunks until read returns -1; an empty file gives an empty
			// string, not null.
			while ((count = fileReader.read(buff)) > 0) {
				buffer.append(buff,0,count);
			}
			
			text = buffer.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text;
	}
	
	public String getTagFileUpdateTime(int tag){
		String name = getTagFileName(tag);
		
		try {
			String text = readFile(messagePath+"/"+name);
			// A missing file, empty text, unparsable JSON or a missing UpdateTime (optString then
			// gives an empty string) all lead to the fallback below.
			if(text!=null&&text.length()>0){
				JSONObject json = new JSONObject(text);
				if(json!=null){
					String s = json.optString(UpdateTimeTag);
					if(s!=null&&s.length()>0){
						return s;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fallback stamp in the same format as sf, used when the file gives none.
		return "2000-01-01 00:00:00";
	}
	
	/**
	 * 获取类型对应的文件名
	 * @param tag
	 * @return
	 */
	private String getTagFileName(int tag){
		String name ="";
		// Every value other than 2 and 3, including 0 and negatives, shares the qa file.
		if(tag==3){
			name = "message";
		}else if(tag==2){
			name = "activity";
		}else{
			name = "qa";
		}
		
		return name;
	}
	
	/**
	 * 创建消息目录
	 * @throws Exception
	 */
	private String createMessageDir() throws Exception{
		String rootPath = createRootDir();
		
		// The message folder sits directly under the root, for example <storage>/ZST/message.
		File file = new File(rootPath,MESSAGE_DIT);
		if(!file.exists()){
			file.mkdir();
		}
		
		return file.getPath();
		
	}
	
	/**
	 * 创建项目根目录
	 * @return
	 * @throws Exception
	 */
	private String createRootDir() throws Exception{
		// Only the mounted state passes; read-only or removed storage throws, and the constructor
		// catches it.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			throw new Exception("当前手机不支持创建文件路径");
		}
		
		File sdcardDir = Environment.getExternalStorageDirectory(); 
		String path = sdcardDir.getPath() + "/" + ROOT_DIT;
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return path ;
	}
}
