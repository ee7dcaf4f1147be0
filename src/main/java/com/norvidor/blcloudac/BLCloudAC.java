/*
 * Matches an air conditioner from a captured infrared code over HTTP, then turns a downloaded code
 * file into product settings and ready-to-send frames. matchCloudAC posts the code bytes with a
 * SHA-1 token and fills two parallel lists whose positions line up, returning the name list.
 * downloadACCodeWithACInfo then uses a chosen entry's index to fetch that model's file from the
 * stored address. getCloudACInfoWithPath and getCloudACDataWithPath each read and XOR-decrypt the
 * whole file: the first parses the fixed 108-byte header, and the second cuts one 960-byte frame
 * at an offset computed from state, key, mode, temperature and wind speed. Hex helpers convert
 * between strings and bytes on both sides.
 */
package com.norvidor.blcloudac;

import static com.norvidor.blcloudac.Constants.length_irda_basic_product_t;
import static com.norvidor.blcloudac.Constants.length_irda_con_low_frame_mode_t;
import static com.norvidor.blcloudac.Constants.length_irda_con_low_frame_speed_t;
import static com.norvidor.blcloudac.Constants.length_irda_con_low_frame_t;
import static com.norvidor.blcloudac.Constants.length_irda_con_low_frame_temp_t;

import android.util.Log;

import com.norvidor.blcloudac.Constants.BLCloudACKey;
import com.norvidor.blcloudac.Constants.BLCloudACMode;
import com.norvidor.blcloudac.Constants.BLCloudACState;
import com.norvidor.blcloudac.Constants.BLCloudACWindDirect;
import com.norvidor.blcloudac.Constants.BLCloudACWindSpeed;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 云端空调匹配，在联网状态中，可根据空调码来云端获取空调
 * 在非联网状态中，可根据product解析产品，同时根据设置的温度和按键，得到新的数据，用于设备操作
 */
public class BLCloudAC {

	/**
	 * Lazily created by getInstance; the single instance keeps match results between matchCloudAC
	 * and downloadACCodeWithACInfo.
	 */
	public static BLCloudAC mBlCloudAC;
	/**
	 * Entries returned to the caller; each holds a name and its position in mACInfoArray.
	 */
	private List<MatchInfo> mResultArray;
	/**
	 * Parallel to mResultArray: entry i holds the same name plus the download address for match i.
	 * Both lists are cleared at the start of every match.
	 */
	private List<ACInfo> mACInfoArray;
	
	private BLCloudAC(){
		mResultArray = new ArrayList<MatchInfo>();
		mACInfoArray = new ArrayList<ACInfo>();
	}
	
	/**
	 * Creates the instance on first call and returns the same one afterwards, so match results
	 * survive between calls.
	 */
	public static BLCloudAC getInstance(){
		if(mBlCloudAC == null){
			mBlCloudAC = new BLCloudAC();
		}
		return mBlCloudAC;
	}
	
	/**
	 *  参数为16进制的String码
	 *  返回匹配到的空调信息列表List<MatchInfo>，获取信息中的name
	 *  即获取到空调名称，匹配到多个空调，需要手机道择，然后根据所选择的空调，得到
	 *  对应信息[ACInfo].
	 *  获取ACInfo集合，方法downloadACCodeWithACInfo ，即可下载
	 *  对应空调码
	 *  
	 *  return List<MatchInfo>
	 */
	public List<MatchInfo> matchCloudAC(String codeString){
		// Clearing first means a rejected or failed request leaves no stale entries from an
		// earlier match for downloadACCodeWithACInfo to pick up.
		mResultArray.clear();
		mACInfoArray.clear();
		//校验原始码是否合法
		if(codeString.length() % 2 != 0){
			return null;
		}
		// Two hex digits make one byte, so an odd length cannot be converted; codes over 900 bytes
		// (1800 hex digits) are refused before any request is made.
		if(codeString.length() / 2 > 900){
			return null;
		}
		
		//////// 以下是请求的http进行post请求///////////////////
		byte[] code = hexStringToBytes(codeString) ;
		String strurl = "http://203.0.113.10:8080/rest/1.0/instruction?";
		String method = "method=query&type=dynamic";
		URL url;
		try {
			url = new URL(strurl + method);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			// The same millisecond value feeds the SHA-1 token and the timestamp header, so both
			// headers must come from this one reading.
			long currentTime = System.currentTimeMillis();
			String token = SHA1(currentTime);
			urlConn.setRequestProperty("token", token);
			urlConn.setRequestProperty("connection", "close");
			urlConn.setReadTimeout(5000);
			urlConn.setConnectTimeout(10000);
			urlConn.setRequestProperty("timestamp", currentTime + "");
			DataOutputStream out = new DataOutputStream(
					urlConn.getOutputStream());
			out.write(code);
			out.flush();
			out.close();
			// A non-200 status gives null, whereas MalformedURLException and IOException are only
			// printed and fall through to return the list, which is then empty.
			int rspcode = urlConn.getResponseCode();
			if (rspcode != 200)
				return null;
			Object content = urlConn.getContent();
			InputStream is = (InputStream) content;
			BufferedReader reader = null;
			StringBuffer buffer = null;
			try {
				InputStreamReader jsonReader = new InputStreamReader(is,
						"gb2312");
				reader = new BufferedReader(jsonReader);
				buffer = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = (JsonObject) jsonParser
						.parse(buffer.toString());
				// The loop trusts number as the entry count; if info holds fewer entries, the get
				// throws, is caught below and the method returns null.
				int matchnum = jsonObject.get("number").getAsInt();
				JsonArray objinfo = jsonObject.get("info")
						.getAsJsonArray();
				for (int i = 0; i < matchnum; i++) {
					byte[] name = new byte[32];
					JsonObject actinfo = objinfo.get(i).getAsJsonObject();
					JsonArray objname = actinfo.get("name").getAsJsonArray();
					String objurl = actinfo.get("url").getAsString();
					// Names are capped at 32 bytes. Shorter names leave zero bytes at the end of
					// the buffer, which decode as trailing NUL characters, and both lists store
					// that same string.
					int size = objname.size() > 32 ? 32 : objname.size();
					for (int j = 0; j < size; j++) {
						name[j] = objname.get(j).getAsByte();
					}
					MatchInfo matchInfo = new MatchInfo();
					ACInfo acInfo = new ACInfo();
					String str = new String(name, "gb2312");
					//获取到返回的空调名称，根据情况显示多个名称，供选择
					matchInfo.setName(str);
					//存储某个空调属性到数组中，根据位置，表示空调在服务其中位置
					matchInfo.setIndex(i);
					//每获取到一个空调信息，存放到结果数组中
					mResultArray.add(matchInfo);
					acInfo.setName(str);
					acInfo.setUrl(objurl);
					//存放信息，用于请求服务器，下载对应码时调用
					mACInfoArray.add(acInfo);
				}
			} catch (Exception e) {
				Log.e("Cloud Match", "Failed to parse JSON due to: " + e);
				return null;
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//空调json数据通过HttpURLConnection请求获取，返回数据为空调信息集合
		//某个空调的数据信息，包含空调码下载地址/名称信息，根据每个地址请求后，获取对应空调码
		
		return mResultArray;
	}
	
	/**
	 * 
	 * @param acinfo 
	 * 匹配到的空调信息
	 * @param path
	 * 保存目录
	 * @return 
	 * 下载空调码文件，保存至path，文件名取自下载地址。返回空调码文件路径，失败返回null
	 */
	public String downloadACCodeWithACInfo(MatchInfo acinfo,String path){
		//在传递的信息数组中，准确获取所需的信息，名称/地址
		ACInfo mACInfo = mACInfoArray.get(acinfo.getIndex());
		// The MatchInfo index selects the entry from the latest matchCloudAC call. The name check
		// returns null when another match has since put a different name at that position.
		String name = mACInfo.getName();
		if(!name.equals(acinfo.getName())){
			return null;
		}
		//获取名称对应的下载地址，请求服务器，保存码至指定目录                                                     
		String urlString = mACInfo.getUrl();
		try {  
	        URL url = new URL(urlString);  
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	        conn.setConnectTimeout(10 * 1000);  
	        conn.setDoInput(true);  
	        conn.setRequestMethod("GET");  
	        int rspcode = conn.getResponseCode();
	        if(rspcode != 200){
	        	return null;
	        }
	        // The file is named after the last URL segment, so two downloads with the same final
	        // segment overwrite each other in one directory.
	        String grbaPath = path+File.separator+getFileNameByUrl(urlString);
	        InputStream inStream = conn.getInputStream();  
	        FileOutputStream fileOutputStream = new FileOutputStream(grbaPath);  
	        byte[] buffer=new byte[1024]; 
	        int len = -1;
	        // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
	        while((len = inStream.read(buffer)) != -1){
	          fileOutputStream.write(buffer,0,len);
	        }
	        inStream.close();  
	        fileOutputStream.close();  
	        File exists = new File(grbaPath);
	        if(exists.exists())
	        	return grbaPath;
	        else
	        	return null;
	    } catch (MalformedURLException e) {  
	        e.printStackTrace();  
	    } catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	    return null;
	}
	
	/**
	 * decrypt code file data
	 * @param codeData
	 * @param len
	 * @param newData
	 */
	private void decrypt(byte[] codeData, int len, byte[] newData) {  
	    int i;  
	    byte[] password = new byte[] { 0x00, 0x00, 0x00, 0x00 }; // placeholder key
	      
	    // XOR with a four-byte key repeated by position: byte i uses key byte i % 4. Decrypting
	    // must therefore start at file offset 0 for the key to line up, which is why callers
	    // decrypt the whole file before taking any slice. newData must hold at least len bytes.
	    for (i = 0; i < len ; i++) {  
	        newData[i] = (byte) (codeData[i] ^ password[i % 4]);  
	    }  

	}
	
	/**
	 * parse Air condition information
	 * return AirConditionProduct obj:@see{@link AirConditionProduct}.
	 * @param path
	 * @return
	 */	
	public AirConditionProduct getCloudACInfoWithPath(String path){
		// Stays null unless every field is read; an I/O error, or a file shorter than the 108-byte
		// header (ArrayIndexOutOfBoundsException), is printed and null is returned.
		AirConditionProduct acProduct = null;
		File file = new File(path);
		 BufferedInputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(file));    
	        ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        // Reads the whole file into memory in 10-byte pieces before decrypting.
	        byte []a = new byte[10];  
	        int count = 0;
	        while((count = in.read(a))!=-1){  
	            out.write(a, 0, count);  
	        }  
	        out.close();    
	        in.close(); 
	        byte[] str = out.toByteArray(); 
	        byte[] newData = new byte[str.length];  
	        decrypt(str, str.length, newData); 
	        //get product info
	       byte[] strData  = new byte[32];  
	        int j =0;
	        // Bytes 0-31 hold the gb2312 name; unused bytes decode as NUL characters.
	        for(j=0;j<strData.length;j++){  
	            strData[j] = (byte) newData[j];//获取名称  
	        }
	        String name = new String(strData,"gb2312");
	        
	        /**
	         * get max temparature
	         */
	        byte[] maxTempData = new byte[4];  
	        for(j=0;j<maxTempData.length;j++){  
	        	maxTempData[j] = (byte) newData[32+j];
	        }  
	        // Header fields are 4 bytes each, but read() on the stream returns only the first byte
	        // as 0-255, e.g. bytes 1E 00 00 00 give 30. Layout: 32 max temp, 36 min temp, 40
	        // status count, 44 two status values, 52 mode count, 56 five modes, 76 wind speed
	        // count, 80 four speeds, 96 wind direction count, 100 two directions, ending at 108.
	        int maxTemp = new ByteArrayInputStream(maxTempData).read();
	        /**
	         * get min temprature
	         */
	        byte[] mintTempData = new byte[4];  
	        for(j=0;j<mintTempData.length;j++){  
	            mintTempData[j] = (byte) newData[36+j];  
	        }  
	        int minTemp = new ByteArrayInputStream(mintTempData).read();
	        
	        byte[] statusNumDt = new byte[4];
	        for(j=0;j<statusNumDt.length;j++){  
	        	statusNumDt[j] = (byte) newData[40+j];  
	        }  
	        int statusCount = new ByteArrayInputStream(statusNumDt).read();
	        
	        // count2 walks the header from offset 44; each field advances it by 4.
	        int count2 = 44;
	        byte[] statusValueDt = new byte[8]; 
	        int[] status = new int[2];
            for(int k=0;k<status.length;k++){
	            for(j=0;j<4;j++){  
	            	statusValueDt[j] = (byte) newData[count2+j];  
	            }
	            count2+=4;
	            // Only the first four bytes of the scratch buffer are overwritten and read() takes
	            // byte 0, so each value is the first byte of its field.
	            status[k] = new ByteArrayInputStream(statusValueDt).read();
            }
	        
            byte[] modeNumDt = new byte[4];
	        for(j=0;j<modeNumDt.length;j++){  
	        	modeNumDt[j] = (byte) newData[count2+j];  
	        }  
            count2+=4;
	        int modeCount = new ByteArrayInputStream(modeNumDt).read();
	        
	        byte[] modeDt = new byte[20]; 
	        int[] mode = new int[5];
	        for(int k=0;k<mode.length;k++){
	            for(j=0;j<4;j++){  
	            	modeDt[j] = (byte) newData[count2+j];  
	            }
	            count2+=4;
	            mode[k] = new ByteArrayInputStream(modeDt).read();
	        }
            
            
	        byte[] windspeedNumDt = new byte[4];
	        for(j=0;j<windspeedNumDt.length;j++){  
	        	windspeedNumDt[j] = (byte) newData[count2+j];  
	        }  
            count2+=4;
	        int speedCount = new ByteArrayInputStream(windspeedNumDt).read();
	        speedCount = 4;
	        
	        byte[] windspeedDt = new byte[16]; 
	        int[] windspeed = new int[speedCount];
	        for(int k=0;k<speedCount;k++){
	            for(j=0;j<4;j++){  
	            	windspeedDt[j] = (byte) newData[count2+j];  
	            }
	            count2+=4;
	            windspeed[k] = new ByteArrayInputStream(windspeedDt).read();
	        }
            
            
            /**
	         * get windDirect number
	         */
            byte[] windRectNumDt = new byte[4];
	        for(j=0;j<windRectNumDt.length;j++){  
	        	windRectNumDt[j] = (byte) newData[count2+j];  
	        }  
            count2+=4;
	        int windDirectCount = new ByteArrayInputStream(windRectNumDt).read();
	        
	        /**
	         * get wind direct data array
	         */
	        byte[] windDirectDt = new byte[8]; 
	        int[] windDirect = new int[2];
	        for(int k=0;k<windDirect.length;k++){
	            for(j=0;j<4;j++){  
	            	windDirectDt[j] = (byte) newData[count2+j];  
	        }
	        count2+=4;
	        windDirect[k] = new ByteArrayInputStream(windDirectDt).read();
	        }
	        
	        acProduct = new AirConditionProduct(); 
	        acProduct.name = name;
	        acProduct.maxTemp = maxTemp;
	        acProduct.minTemp = minTemp;
	        acProduct.statusCount = statusCount;
	        acProduct.status = status;
	        acProduct.modeCount = modeCount;
	        acProduct.mode = mode;
	        //风速与风向均取风向数据
	        acProduct.windspeedCount = windDirectCount;
	        acProduct.windspeed = windDirect;
	        acProduct.windirectCount = windDirectCount;
	        acProduct.windirect = windDirect;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
        
        return acProduct;
	}
	
	/**
	 * 
	 * @param path				空调码文件目录
	 * @param acstate			空调开关
	 * @param acTemp			空调温度
	 * @param acWindSpeed		空调风速
	 * @param acMode			空调模式
	 * @param acKey				空调按键类型
	 * @param acProduct			空调属性
	 * @return					生成数据的16进制string
	 */
	public String getCloudACDataWithPath(String path,BLCloudACState acstate,int acTemp,BLCloudACWindSpeed acWindSpeed,BLCloudACMode acMode,BLCloudACKey acKey,AirConditionProduct acProduct){
		IrdaConState irdaConState = new IrdaConState();
		String hexStr = null;
		irdaConState.windDirect = BLCloudACWindDirect.CLOUD_AC_WINDDIRECT_AUTO;
		irdaConState.temperature = acTemp;
		irdaConState.windSpeed = acWindSpeed;
		irdaConState.mode = acMode;
		irdaConState.status = acstate;
		// begin is the byte offset of the wanted 960-byte frame in the decrypted file, after the
		// 108-byte header. Worked open case: key TEMP_ADD (ordinal 2), mode COLD (1), acTemp 26
		// with minTemp 16, speed LOW (1) gives 108 + 960 + 288000*2 + 57600*1 + 3840*10 + 960*1 =
		// 674028.
		int begin = 0;
		// The first two branches take the frame right after the header. The open branch multiplies
		// each enum ordinal and the temperature offset by its block size, and any other state uses
		// only the key term. acProduct is always read here, so it must be non-null and should come
		// from getCloudACInfoWithPath for the same file.
		if(acstate == BLCloudACState.CLOUD_AC_STATE_CLOSE && acProduct.statusCount == 1){
			/**关机，取第一个位置数据*/
			begin = length_irda_basic_product_t;
		}else if((acProduct.statusCount == 0) & acKey == BLCloudACKey.CLOUD_AC_KEY_SWITCH){
			/**只能解析关机格式，调用获取第一个位置数据*/
			begin = length_irda_basic_product_t;
		}else if(acstate == BLCloudACState.CLOUD_AC_STATE_OPEN){
			/**解析开机*/
			begin = length_irda_basic_product_t + length_irda_con_low_frame_t + length_irda_con_low_frame_mode_t * acKey.ordinal() + length_irda_con_low_frame_temp_t * acMode.ordinal() + length_irda_con_low_frame_speed_t * (acTemp - acProduct.minTemp) + length_irda_con_low_frame_t * acWindSpeed.ordinal();
		}else{
			/**解析关机*/
			begin = length_irda_basic_product_t + length_irda_con_low_frame_t + length_irda_con_low_frame_mode_t * acKey.ordinal();
		}
		
		File file = new File(path);
		byte[] frame = null;
		 BufferedInputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(file));    
	        ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        byte []a = new byte[10];
	        int count = 0;
	        while((count = in.read(a))!=-1){  
	        	out.write(a, 0, count);
	        }
	        out.close();   
	        in.close(); 
	        byte[] str = out.toByteArray();
	        byte[] newData = new byte[str.length];  
	        // The whole file is decrypted because the key position depends on the absolute offset,
	        // not on begin.
	        decrypt(str, str.length, newData); 
	        
	        frame = new byte[960];
	        // Copies exactly 960 bytes from begin; a file that ends earlier makes arraycopy throw
	        // before any hex string is built.
	        System.arraycopy(newData, begin, frame, 0, 960);
	        hexStr = convertToHex(frame);
	        String lengthData = null;
	        // Frame bytes 2 and 3 (hex digits 4-7) hold the frame length, low byte first. Swapping
	        // them gives the value, e.g. 2C 01 becomes 012C = 300, so the string is cut to 600 hex
	        // digits. Because the frame is always 960 bytes, this length check passes whenever it
	        // is reached.
	        if(hexStr != null && hexStr.length()  >=8){
	        	lengthData = hexStr.substring(4,8);
	        	String temp1 = lengthData.substring(0, 2);
	        	String temp2 = lengthData.substring(2, 4);
	        	int length = Integer.parseInt(temp2+temp1, 16);
	        	Log.e("length", length+"");
	        	hexStr = hexStr.substring(0, length*2);
	        } else {
	        	hexStr = null;
	        }
		} catch (IOException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
        
		return hexStr;
	}
	
	
	/** 
	 * 按照约定的前缀、时间戳和后缀合成SHA1值，用作请求token
	 */
	public String SHA1(long now) {
		try {
			// Returns 40 lowercase hex digits of the SHA-1 of prefix + millisecond time + suffix,
			// or an empty string if hashing fails.
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			String text = "YOUR_TOKEN_PREFIX" + now + "YOUR_TOKEN_SUFFIX";
			
			// With ISO-8859-1 each character encodes to one byte, so text.length() equals the byte
			// count passed to update.
			messageDigest.update(text.getBytes("iso-8859-1"), 0, text.length());
			byte[] sha1hash = messageDigest.digest();
			return convertToHex(sha1hash);
		} catch (Exception e) {
		}
		return "";
	}
	
	/** 
	 * 字符串转换16进制命令字节数组 
	 * 
	 * @param hexString
	 *            待转换的字符串 
	 */
	public byte[] hexStringToBytes(String hexString) {
		// Returns null for null or empty input; an odd trailing digit is dropped by the integer
		// division.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high digit goes into the upper nibble, e.g. "A1" gives 10<<4 | 1 = 0xA1.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}
	
	/** 
	 * 字符转换为字节 
	 * 
	 * @param c
	 *            字符 
	 * @return byte 
	 */
	private byte charToByte(char c) {
		// Maps an uppercase hex digit to its value 0-15 by its position in the digit table;
		// hexStringToBytes uppercases the input before calling.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
	/** 
	 * bytes to Hex 
	 */
	private String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		int len = data.length;
		for (int i = 0; i < data.length; i++) {
			// 0xFF & data[i] turns negative bytes into 0-255 first. Single-digit values are padded
			// with a leading zero so each byte gives two lowercase hex digits, e.g. 0x0A becomes
			// 0a.
			if (Integer.toHexString(0xFF & data[i]).length() == 1) {
				buf.append("0").append(Integer.toHexString(0xFF & data[i]));
			} else {
				buf.append(Integer.toHexString(0xFF & data[i]));
			}
		}
		return buf.toString();
	}
	
	public String getFileNameByUrl(String url) {
		// Returns the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
		// string is returned, e.g. a/b/c.bin gives c.bin.
		return url.substring(url.lastIndexOf("/") + 1);
	}  
	
	/**
	 * 将对象转换为byte[]
	 * 
	 * @param obj
	 * @return
	 */
	public byte[] ObjectToByte(java.lang.Object obj) {
		// Java serialization of obj into a byte array; any failure, such as a non-serializable
		// object, is swallowed and null returned.
		byte[] bytes = null;
		try {
			// object to bytearray
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);

			bytes = bo.toByteArray();

			bo.close();
			oo.close();
		} catch (Exception e) {
		}
		return bytes;
	}
	
	/**
	 * 将byte[]转换为Object
	 * 
	 * @param bytes
	 * @return
	 */
	private java.lang.Object ByteToObject(byte[] bytes) {
		// Reverse of ObjectToByte: returns the deserialized object, or null after printing the
		// error.
		java.lang.Object obj = null;
		try {
			// bytearray to object
			ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
			ObjectInputStream oi = new ObjectInputStream(bi);

			obj = oi.readObject();

			bi.close();
			oi.close();
		} catch (Exception e) {
			System.out.println("translation" + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}
	
	
	
}
