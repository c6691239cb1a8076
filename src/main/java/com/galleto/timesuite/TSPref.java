/*
 * Keeps one shared preferences object for the application, loaded into a Properties map from a
 * file named tsPref in the working directory. On first use the file is created if absent and, if
 * it is empty, filled with default key/value lines before loading. The setters change only the
 * in-memory map; nothing here writes changes back to the file.
 */
package com.galleto.timesuite;

import com.galleto.timesuite.utils.TimeSuiteUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class TSPref {
    /**
     * getInstance is synchronized, so only one instance is built. The field is volatile, so other
     * threads see it once it is set.
     */
    private volatile static TSPref prefInstance;
    private Properties appPrefs;
    
    private TSPref(){
	appPrefs = new Properties();
	// Loading happens in the constructor, so the first getInstance call does the file I/O.
	loadPrefs();
    }
    
    /**
     * Loads preferences from the tsPref file, writing defaults first if it is empty
     */
    private void loadPrefs(){
	FileReader reader = null;
	BufferedReader buffReader = null;
	try {
	    TimeSuiteUtils.createUnlessFileExists("tsPref");
	    File fTSPref = new File("tsPref");
	    // A length of 0 covers both a newly created file and an existing empty one.
	    // Properties.load accepts the \r\n-separated default lines.
	    if(fTSPref.length() == 0){
		//newly created, populate with default values
		try(FileOutputStream os = new FileOutputStream(fTSPref)){
		    String defPropStr = "";
		    defPropStr += "#--- TimeSuite Preferences ---\r\n";
		    defPropStr += "#Sat Oct 16 11:14:55 MST 2010\r\n";
		    defPropStr += "port=50001\r\n";
		    defPropStr += "server=localhost\r\n";
		    defPropStr += "dbName=abtt\r\n";
		    defPropStr += "dbPass=<DB_PASSWORD>\r\n";
		    defPropStr += "userName=Administrator\r\n";
		    defPropStr += "userPassword=password\r\n";
		    os.write(defPropStr.getBytes());
		}catch(IOException e){ e.printStackTrace(); }
	    }
	    reader = new FileReader(fTSPref);
	    buffReader = new BufferedReader(reader);
	    // An IOException here is printed and swallowed, leaving the map empty or partly filled, so
	    // getters may return null.
	    appPrefs.load(buffReader);
	    buffReader.close();
	    reader.close();
	} catch (IOException e) { e.printStackTrace(); }
	finally{
	    // Closing a BufferedReader that is already closed has no effect.
	    try{ if(buffReader != null) buffReader.close();
	    }catch(IOException e){}
	}
    }
    
    /**
     * Returns the instance of this class
     */
    public static synchronized TSPref getInstance(){
	if(prefInstance == null){
	    prefInstance = new TSPref();
	}
	return TSPref.prefInstance;
    }
    
    /**
     * Each getter returns null when its key is absent from the file.
     */
    public String getUserName(){ return appPrefs.getProperty("userName"); }
    public void setUserName(String newData){ appPrefs.setProperty("userName", newData); }
    
    /**
     * Reads the userPassword key despite the method's spelling.
     */
    public String getUserPssword(){ return appPrefs.getProperty("userPassword"); }
    public void setUserPassword(String newData){ appPrefs.setProperty("userPassword", newData); }
    
    public String getServer(){ return appPrefs.getProperty("server"); }
    public void setServer(String newData){ appPrefs.setProperty("server", newData); }
    
    public String getPort(){ return appPrefs.getProperty("port"); }
    public void setPort(String newData){ appPrefs.setProperty("port", newData); }
    
    public String getDBName(){ return appPrefs.getProperty("dbName"); }
    public void setDBName(String newData){ appPrefs.setProperty("dbName", newData); }
    
    public String getDBPass(){ return appPrefs.getProperty("dbPass"); }
    public void setDBPass(String newData){ appPrefs.setProperty("dbPass", newData); }
}
