package com.valnotia.dsp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * The application needs to maintain some state data, such as the current
 * practice index and the last time the alarm ringed. App data will be
 * stored in app private storage (R/W by only the app that owns it).
 * 
 * The data is stored a Key-Value pair. We just use the key as the name of
 * the file that stores the data item.
 */
public class AppStateData {
	
	/**
	 * Each key is also the file name holding its value in private storage, so renaming a key loses
	 * the saved value.
	 */
	public static final String LAST_ALARM_TIME = "lastAlarmTime";
	public static final String LAST_PRACTICE_INDEX = "lastPracticeIndex";
	public static final String LOCKED_PRACTICE_INDEX = "lockedPracticeIndex";
	public static final String LAST_PRACTICE_POPUP_DAY ="lastPracticePopupDay";
	public static final String LAST_PRACTICE_CHANGE_DAY ="lastPracticeChangeDay";
	public static final String UNLOCK_CODE = "unlockCode";
	
	private Context m_ctx;
	
	/**
	 * Stores the context used to access the app private storage.
	 */	
	public AppStateData (Context ctx)
	{
		m_ctx = ctx;
	}
	
	
	/**
	 * Returns the practice index representing the practice that should be 
	 * shown to the user when the app is opened.
	 * 
	 * @return - the stored practice index, or -1 if none was stored.
	 */
	public int getLastPracticeIndex()
	{
		// Stays -1 only when getAppData reports nothing stored.
		int index = -1;
		
		String stringId = getAppData(LAST_PRACTICE_INDEX);
		
		if (stringId != "")
		{
			index = 0;
			
			try
			{
				index = Integer.parseInt(stringId);
			}
			catch (NumberFormatException nfe)
			{
			}
		
			// Let's just be sure that the index is in range.
			if (index >= PracticeStrings.practices.size()) index = 0;
		}
		
		return index;
	}

	/**
	 * Saves the practice index representing the practice that should be 
	 * shown to the user when the app is opened.
	 * 
	 * @param intIndex - the practice index expressed as an integer.
	 */
	public void savePracticeIndex(int intIndex)
	{
		// Stored as decimal text, e.g. 7 becomes "7", which getLastPracticeIndex parses back.
		String strVal = "" + intIndex;
		saveAppData(LAST_PRACTICE_INDEX, strVal);
	}
	
	
	/**
	 * Reads application specific data from local private storage.
	 * 
	 * @param key - file specific key that is used to store the value.
	 * @return - the value read from the input file.
	 */
	public String getAppData (String key)
	{
    	String s;
    	
    	try
    	{
	    	// A key that was never saved makes this throw FileNotFoundException, an IOException,
	    	// so it ends in the catch below and yields "".
	    	FileInputStream fIn = m_ctx.openFileInput(key) ;
			InputStreamReader isr = new InputStreamReader ( fIn ) ;
	
			BufferedReader r = new BufferedReader ( isr ) ;
			// Only the first line is read, so values must be single-line text.
			s = r.readLine();
			r.close();
			AppLog.i("SpiritualPractice", "Read value " + s + " from file " + key);
    	}
		catch (IOException ioe) 
		{
			// Just return an empty string in those cases.
			ioe.printStackTrace();
			s = "";
		}
    	
		return s;
	}
	
	
	/**
	 * Saves application-specific data to local private storage.
	 * 
	 * @param key - file specific key that is used to store the value.
	 * @param value - the value that needs to be stored in the input file.
	 */
	public void saveAppData (String key, String value)
	{
    	// MODE_PRIVATE replaces earlier content, so each key keeps only the most recent value.
    	try (FileOutputStream fOut = m_ctx.openFileOutput(key, Context.MODE_PRIVATE))
    	{
    		OutputStreamWriter osw = new OutputStreamWriter(fOut); 
    		osw.write(value);
    		osw.flush();
    		osw.close();
    	}
    	catch (IOException ioe)
    	{
			// Callers are not told of a failed write; the file may keep its previous value.
			ioe.printStackTrace();
    	}
	}
}
