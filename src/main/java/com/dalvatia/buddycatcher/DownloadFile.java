/*
 * Downloads a named image from a fixed server into "/sdcard/Buddy Catcher/" on an AsyncTask
 * background thread. downloadAllImage packs the name and a refresh flag into one "name;flag"
 * string, and doInBackground splits it back, rejects names that resolve outside the folder, then
 * fetches the file if it is absent or refetches it when the flag is true. onPostExecute does
 * nothing, so callers get no signal when the work ends.
 */
package com.dalvatia.buddycatcher;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	ProgressBar progressBar;
	MainActivity ref;
	public DownloadFile(MainActivity ref){
		this.ref=ref;
	}
	
	/**
	 * Canonical paths resolve "." and ".." segments and symlinks first; the separator appended to
	 * base stops a sibling such as "/sdcard/Buddy Catcher2/x" from matching by prefix. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file){
		try {
			String base=folder.getCanonicalPath()+File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The flag travels as the text "true" or "false" because execute takes strings.
	 */
	public void downloadAllImage(String imageName,boolean status){
		new downImage().execute(imageName+";"+status);
        
    }
	
	
	class downImage extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(String... args) {

        	// Example: "\"a.jpg\";true" becomes "a.jpg;true", giving imgName "a.jpg" and status
        	// "true"; every double quote is stripped, not just the outer ones.
        	args[0]=args[0].replace("\"", "");
        	String [] spliter=args[0].split(";");
        	String imgName=spliter[0];
            String status=spliter[1];
         	
         	File img=new File("/sdcard/Buddy Catcher/"+imgName);
         	
            new File("/sdcard/Buddy Catcher/").mkdirs();
            
            // A name like "../x.jpg" resolves outside the folder, so the task returns before any
            // network access.
            if(!isInsideFolder(new File("/sdcard/Buddy Catcher/"), img)){
            	return args[0];
            }
            
            if(!img.exists()){
         	 try {  
  		        URL imageUrl = new URL("http://androidapp.images.example/android_api/mobile_upload/"+imgName);
  	            InputStream in = imageUrl.openStream();
  	            // Writes straight into img, so on IOException the catch deletes the partial file
  	            // and a later call sees it missing and tries again.
  	            OutputStream  out = new BufferedOutputStream(new FileOutputStream(img));
  	            int b;
  	               while ((b = in.read()) != -1)
  	                  out.write(b);
	               out.close();
	               in.close();  
  	             
	            } catch (MalformedURLException e) {} catch (IOException e) {img.delete();}
           }else{
        	   // Reached only for an existing file, which is refetched only when status is "true"
        	   // and otherwise kept unchanged.
        	   if(img.exists() && status.equals("true")){
        				 try {  
        				        URL imageUrl = new URL("http://androidapp.images.example/android_api/mobile_upload/"+imgName);
        				        try {
									InputStream in = imageUrl.openStream();
									// the stored image is replaced only once the new one is whole
									File part = new File(img.getPath() + ".part");
									OutputStream out = new BufferedOutputStream(new FileOutputStream(part));
				                    int b;
				                    while ((b = in.read()) != -1)
				                    	out.write(b);
				                    out.close();
				                    in.close();  
				                    part.renameTo(img);
								} catch (MalformedURLException e) {}
        				               } catch (IOException e) {
        				        
        				}
        				
        			}
        	   
           }
            
           return args[0];
        }
  
        
        @Override
        protected void onPostExecute(String result) {
        
        }
        
    }
	
	

}
