/*
 * Serves locally stored JSON in place of a network request: injectIsParams checks the requested
 * URL against the configured base URL, takes its last path segment as a file name, finds the
 * matching entry in the offline data source directory, and reads that file from the entry's final
 * directory into an in-memory stream. When nothing matches, the result is null.
 */
package com.brarara.mundo.util;

import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.FileService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OfflineUrl
{
    	public static InputStream injectIsParams(String domain)
    	{
    		InputStream is = null;
    		// The last 12 characters of the configured URL are dropped, so any URL sharing the
    		// remaining prefix qualifies.
    		if (domain.contains(getKayleV2Url().substring(0, getKayleV2Url().length() - 12)))
    		{
    			// The last segment after the final slash is the file name, e.g. "x/y/menu.json"
    			// gives "menu.json".
    			String[] arr = domain.split("/");
    			String parentFileName = null;
    			String fileName = null;
    			if (getFileName(FileService.getInstance().getOfflineFilesDataSourceDir().list(), arr[arr.length - 1]))
    			{
    				parentFileName = FileService.getInstance().getOfflineFilesFinalDataSourceDir(getParentFileName(FileService.getInstance().getOfflineFilesDataSourceDir().list(),arr[arr.length - 1])).getAbsolutePath();
    				fileName = arr[arr.length - 1];
    				String filePath =parentFileName + "/" + fileName;
    				// If the file is absent, readJson returns "", so the caller gets an empty
    				// stream, not null.
    				String fileStr = readJson(filePath);
    				is = new ByteArrayInputStream(fileStr.getBytes());
    			}
    		}
    		return is;
    	}
    	
    	
    	public static String readJson(String filePath)
    	{
    		String body = "";
    		BufferedReader bufferedReader = null;
    		InputStreamReader inputReader = null;
    		try {
    			File file = new File(filePath);
    			if (file.exists())
    			{
    				inputReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
    				bufferedReader = new BufferedReader(inputReader);
    				String str = null;
    	            // readLine strips line terminators, so lines are joined with no separator.
    	            while((str = bufferedReader.readLine()) != null) {
    	            	body = body + str;
    	            }
    			}
    		} catch (FileNotFoundException e) {
    			// On a read error the partial body read so far is returned.
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
				if (bufferedReader != null)
				{
					try {
						bufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
    		return body;
    	}
    	
    	public static String getKayleV2Url()
    	{
    		return MundoService.getInstance().getSysConfig().kayleV2Url;
    	}
    	
    	/**
    	 * Entry "menu" matches "menu.json" because ".json" is appended when missing; a null list
    	 * gives false.
    	 */
    	public static boolean getFileName(String[] names, String fileName)
    	{
    		if (names != null)
    		{
    			for(String str : names)
    			{
    				if (!str.endsWith(".json"))
    				{
    					str = str + ".json";
    				}
    				if(fileName.equals(str))
    					return true;
    			}
    		}
    		return false;
    	}
		
		/**
		 * Returns the entry name as listed, without the appended suffix, so it can locate the
		 * directory; it uses the same test as getFileName.
		 */
		private static String getParentFileName(String[] names, String fileName)
		{
			 if (names != null)
	    		{
	    			for(String str : names)
	    			{
	    				// An entry matches when its name, with ".json" added unless it already ends with it, equals fileName.
	    				if(fileName.equals(str.endsWith(".json") ? str : str + ".json"))
	    					return str;
	    			}
	    		}
	    		return null;
		}

}
