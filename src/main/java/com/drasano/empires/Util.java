/*
 * Lazily created single instance that maps download URLs to local paths under Consts.preloadPath
 * and keeps a version file there. A static helper also turns a Bitmap into Base64 text.
 */
package com.drasano.empires;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	private static Util instance;

	public static Util getInstance() {
		if (instance == null) {
			instance = new Util();
		}
		return instance;
	}
	/**
	 * Overwrites the version file with the string's bytes in the platform default charset; an
	 * IOException from opening or writing goes to the caller.
	 */
	public void writeVersion(String str) throws IOException {
		String newPath =getInstance().getLocalVersionPath();
		File file = new File(newPath);
		byte[] bytes = str.getBytes();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(bytes);
		}
		Log.d("msg", "writeVersion:"+str);
	}
	public String getLocalVersion(){
		String ver_path = getLocalVersionPath();
		// Returns null when the file is missing or unreadable, so callers can treat null as no
		// local version.
		try (FileInputStream fis = new FileInputStream(ver_path)) {
			byte[] bytes=new byte[1024];
			int length=0;
			StringBuilder builder = new StringBuilder();
			while (true) {
				length=fis.read(bytes);
				if(length==-1){
					break;
				}
				builder.append(new String(bytes,0,length));
			}
			return builder.toString();

		} catch (IOException e) {
			return null;
		}
	}

	public String getLocalVersionPath(){
		// Path is preloadPath, then the local folder of zipUrl, then versionName.
		String path=Consts.preloadPath+getFileDirByUrl(Consts.zipUrl)+Consts.versionName;
		return path;
	}

	public  String getLocalGameDirPath(){
		String path=Consts.preloadPath+getFileDirByUrl(Consts.gameUrl);
		return path;
	}

	/**
	 * 截取url的目录及协议
	 * 取url文件所在的目录作为相对本地存取路径
	 * @return result 截取结果 例：http://cdn.example/test_zip/data/***.zip
	 *                         res为    http/cdn.example/test_zip/data/
	 **/
	public  static String getFileDirByUrl(String url) {
		String res= url.substring(0, url.lastIndexOf('/') + 1);
		res=res.replaceFirst("://", "/");
		res=res.replace(":", "#0A");
		return res;
	}

	// Bitmap 转 base64
	public static String bitmapToBase64(Bitmap bitmap){
		String result=null;
		ByteArrayOutputStream baos=null;
		try {
			if(bitmap !=null){
				baos=new ByteArrayOutputStream();
				// JPEG at quality 100; a null bitmap leaves the result null.
				bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);

				baos.flush();
				baos.close();

				byte[] bitmapByte=baos.toByteArray();
				// Base64.DEFAULT inserts line breaks into the encoded text.
				result=Base64.encodeToString(bitmapByte,Base64.DEFAULT);
			}

		}catch (IOException e){
			e.printStackTrace();
		}finally {
			try {
				if(null!=baos){
					baos.flush();
					baos.close();
				}
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		return result;
	}
}
