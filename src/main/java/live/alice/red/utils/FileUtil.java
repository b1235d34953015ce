/*
 * Reads and writes text files in two places. The first is a per-server-version directory on
 * external storage: names get a .txt suffix and are resolved through getPath. The second is the
 * app's private internal storage, reached through the application context. Every method catches
 * and prints its own exceptions, so a failed read returns an empty string and a failed write does
 * nothing. instance() lazily creates one shared object, but the public constructor also allows
 * separate ones.
 */
package live.alice.red.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import live.alice.red.AGApplication;
import live.alice.red.model.ConfigModel;

import org.apache.http.util.EncodingUtils;

public class FileUtil {
	private static FileUtil _instance;

	public FileUtil() {

	}

	public static FileUtil instance() {
		if (_instance == null) {
			_instance = new FileUtil();
		}
		return _instance;
	}

	/**
	 * True only when external storage is mounted read-write; a read-only mount counts as absent.
	 */
	boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public String getSdCardPath() {
		String sdpath;
		if (isSdCardExist()) {
			sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			// Without mounted storage this fixed text is returned in place of a path, so callers
			// always get a non-empty string.
			sdpath = "不适用";
		}
		return sdpath;
	}

	public String rawRead(InputStream is) {
		String ret = "";
		try {
			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8. The stream is closed in every case, so the caller cannot reuse it.
			int len = is.available();
			byte[] buffer = new byte[len];
			is.read(buffer);
			ret = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	public String readFile(String fileName) {
		String string = "";
		try {
			Log.v("file",Environment.getExternalStorageDirectory().getPath());
			File file = new File(getPath(), fileName + ".txt");
            FileInputStream is = new FileInputStream(file);
            byte[] b = new byte[is.available()];
            is.read(b);
            // Unlike rawRead, this decodes the bytes with the platform default charset.
            string = new String(b);
            System.out.println("读取成功：" + fileName + "===" + string);
		} catch (Exception e) {
            e.printStackTrace();
        }
		return string;
	}
	
	String getPath(){
		String path ="";
		
		if (isSdCardExist()) {
			File sd = Environment.getExternalStorageDirectory();
			// For example, with mServerVersion "v" the directory is the external storage root plus
			// "/v". mkdir creates only that last level. When storage is not mounted, the path
			// stays empty.
			path = sd.getPath() + "/" + ConfigModel.getInstance().current.mServerVersion;
			File file = new File(path);
            if(file.exists() == false){
                file.mkdir();
            }
		}
		
		return path;
	}

	public void writeFile(String fileName, String info) {
		try {
			File file = new File(getPath(), fileName + ".txt");
			Log.v("file",getPath());
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(info.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getFileCount(){
		File file = new File(getPath());
		
		int length = 0;
		if(file.listFiles() != null){
			// listFiles returns null when the path is not a readable directory, and that case is
			// counted as zero files.
			length = file.listFiles().length;
		}
		return length;
	}
	
	public void deleteAllFile(){
		String path = getPath();
		
		File file = new File(path);
		// Empties the version directory but keeps the directory itself, because deleteFile removes
		// only the entries it lists.
		deleteFile(file);
	}
	
	public void deleteFile(File oldPath) { 	    
	      if (oldPath.isDirectory()) {   
	          File[] files = oldPath.listFiles();   
	          for (File file : files) {   
	              // The recursive call deletes a plain file at once or empties a subdirectory. The
	              // delete after it then removes the emptied subdirectory; for a plain file it
	              // finds nothing left.
	              deleteFile(file);
	              Log.v("file",file.getPath() + "/" + file.getName());
	              file.delete();
	          }   
	      } else {   
	    	  oldPath.delete();   
	      }   
	 } 
	
	public boolean existsFile(String fileName){
		File file = new File(getPath(), fileName + ".txt");
		return file.exists();
	}
	
	public String readFileFromROM(String filename) {  
	    ByteArrayOutputStream sb = new ByteArrayOutputStream();  
	    FileInputStream f = null;  
	    try {  
	        // openFileInput reads from the app's private files directory, not from getPath. A
	        // missing file is caught and yields an empty string.
	        f = AGApplication.getAppContext().openFileInput(filename);
	        byte[] buf = new byte[1024]; 
	        int hasRead = 0;  
	        while ((hasRead = f.read(buf)) > 0) {  
	            sb.write(buf, 0, hasRead);  
	        }  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	    finally {  
	        if (f != null) {  
	            try {  
	                f.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  
	    // The bytes, collected in 1024-byte chunks, are decoded with the platform default charset.
	    return sb.toString();  
	} 
	
	public void writeFileFromROM(String fileName,String content){  
	    FileOutputStream f =null;  
	    PrintStream printStream = null; 
	    try  
	    {  
	        f = AGApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
	        printStream = new PrintStream(f);  
	         // println adds a line separator, so readFileFromROM returns the content followed by a
	         // newline. MODE_PRIVATE replaces any earlier content.
	         printStream.println(content);  
	    }  
	    catch(FileNotFoundException e){  
	        e.printStackTrace();  
	    }  
	    finally  
	    {  
	        try  
	        {  
	            if(f != null)  
	            {  
	                f.close();  
	            }  
	            if(printStream != null)  
	            {  
	                printStream.close();  
	            }  
	        }  
	        catch(IOException e)  
	        {  
	            e.printStackTrace();  
	        }  
	    }  
	} 
}
