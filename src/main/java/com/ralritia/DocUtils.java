/*
 * Static helpers that turn picked images into page files in DOWN_PATH_DATATEMP, each named by a
 * file id's hex string, an underscore and the page index. saveFile22SdcardNullbg chooses the
 * route. Images under the size estimate are re-encoded as PNG through saveFile and
 * saveFile2Sdcard. Larger ones are downsampled by compressImageByPixel and written by
 * compressImageByQuality. Failures are printed rather than thrown and leave no file.
 */
package com.ralritia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocUtils
{
	
	public static final String PATH = "wsmeeting";
    public static final String DOWN_PATH_DATATEMP = "/sdcard/wsmeeting/datatemp/";
    public static final String DOWN_PATH_CRASH = "/sdcard/wsmeeting/crash/";
    private static final String DOWN_PATH = "/sdcard/";

    // 文档页缓存目录要在第一次写入前存在
    static {
        new File(DOWN_PATH_DATATEMP).mkdirs();
    }
    
    /**
     * Concatenates each byte as two hex digits, e.g. {1, -2, 30} gives "01fe1e", so different ids
     * give different names.
     */
    public static String getFileName(byte[] fileId)
    {
        String fieldIdName = "";

        for (int i = 0; i < fileId.length; i++)
        {
            fieldIdName += String.format("%02x", fileId[i]);
        }
        return fieldIdName;
    }
    
    /**
     * Keeps the text between the last slash and the last dot, so "/a/b/photo.v2.jpg" gives
     * "photo.v2"; a name with no dot makes substring throw.
     */
    public static String getFileName(String imagePath)
    {
    	imagePath = imagePath.substring(imagePath.lastIndexOf("/") + 1);
    	return imagePath.substring(0, imagePath.lastIndexOf("."));
    }
    
	/**
	 * Does nothing unless external storage is mounted and FilePath exists; the opened stream goes
	 * to saveFile2Sdcard, which closes it after reading.
	 */
	public static void saveFile(String FilePath, byte[] fileId, int m_index)
	{
        if (isSdCardExist())
        {
			String InputFileName = getFileName(fileId);
			File imageFile = new File(FilePath);
            if (imageFile.exists())
            {
                try
                {
                    FileInputStream in = new FileInputStream(new File(FilePath));
                    saveFile2Sdcard(InputFileName, in, m_index, FilePath);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
	
	public static void saveFile2Sdcard(String InputFileName,InputStream in,int m_index,String FilePath)
	{
        byte[] buffer = null;
        try
        {
            int length = in.available();
            buffer = new byte[length];
            in.read(buffer);
            in.close();
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
        
        String writeFile = DOWN_PATH_DATATEMP+InputFileName + "_"+m_index; 
        try
        {
        	BitmapFactory.Options newOpts = new BitmapFactory.Options();
        	// The image is decoded again from FilePath and written as PNG; if decoding fails, the
        	// null bitmap throws, the exception is caught and no file is written.
        	Bitmap bitmap = BitmapFactory.decodeFile(FilePath, newOpts);
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        	int quality = 100;
        	bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        	try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(writeFile))) {
        		output.write(baos.toByteArray());
        		output.flush();
        	}
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
     }
     
     /**
      * False for every state except MEDIA_MOUNTED, read-only mounts included.
      */
     public static boolean isSdCardExist()
     {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
     }
     
     public static void saveFile22SdcardNullbg(String FilePath,byte[] FiledId,int m_index)
 	{
 		BitmapFactory.Options options=new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(FilePath, options);
         // The bounds-only decode gives the size without loading pixels. For example, 1200x1000
         // gives 3,600,000 and takes saveFile, while 1500x1000 gives 4,500,000 and is downsampled.
         // An undecodable file reports -1 for both sides, so it also takes saveFile.
         if(options.outWidth * options.outHeight * 3 < 4194304){//4M
         	saveFile(FilePath, FiledId, m_index);
         }else{
         	String InputFileName = getFileName(FiledId);
     		File imageFile = new File(FilePath);
             // The downsampling route runs only if the file exists; otherwise nothing is written.
             if (imageFile.exists()){
             	compressImageByPixel(FilePath, InputFileName, m_index);
             }
         }
     }
 	
     /**
      * inSampleSize is the truncated longer side / 1000, plus 1. For example, 3000x2000 gives 3 +
      * 1 = 4, about 750x500; a square image goes by its width. The decoder rounds the value down
      * to a power of two, so 3 acts as 2.
      */
     public static void compressImageByPixel(String imgPath,String InputFileName,int m_index) {  
         BitmapFactory.Options newOpts = new BitmapFactory.Options();  
         newOpts.inJustDecodeBounds = true;  
         // This pass returns no bitmap; it only fills outWidth and outHeight.
         Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
         newOpts.inJustDecodeBounds = false;  
         int w = newOpts.outWidth;  
         int h = newOpts.outHeight;  
         float hh = 1000f;
         float ww = 1000f;
         int be = 1; 
         // Sides at or under 1000 leave be at 1, which still becomes 2 below.
         if (w >= h && w > ww) {  
             be = (int) (newOpts.outWidth / ww);  
         } else if (w < h && h > hh) {  
             be = (int) (newOpts.outHeight / hh);  
         }  
         be = be+1;  
         newOpts.inSampleSize = be; 
         newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
         newOpts.inPurgeable = true;
         newOpts.inInputShareable = true;
         // The second decode loads the pixels in ARGB_8888, shrunk on each side by inSampleSize.
         bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
         compressImageByQuality(bitmap,imgPath,InputFileName,m_index);
     } 
     
     private static void compressImageByQuality(Bitmap bitmap,String imgPath,String InputFileName,int m_index) {  
         int quality = 100;  
         // Writing here replaces any earlier page with the same file id and index.
         String writeFile = DOWN_PATH_DATATEMP+InputFileName + "_"+m_index; 
         try {
         	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
         	bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos); 
         	// Steps quality down by 10 while the image exceeds 6 MiB, as JPEG since PNG ignores
         	// quality. It stops at 0 whatever the size is.
         	while (baos.toByteArray().length > 6*1024*1024) {
         		baos.reset();
         		quality -= 10;  
         		if(quality < 0){
         			quality = 0;
         		}
         		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
         		if(quality == 0){
         			break;
         		}
         	}
         	try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(writeFile))) {
         		output.write(baos.toByteArray());
         		output.flush();
         	}
         } catch (Exception e)
         {
             e.printStackTrace();
         }
     } 
     
     /**
      * Returns true for odd numbers, negatives included, since -3 % 2 is -1 and not 0.
      */
     public static boolean judgeOdd_even(int num){
    	 if(num % 2 ==0){
    		 return false;
    	 }
    	 return true;
     }
}
