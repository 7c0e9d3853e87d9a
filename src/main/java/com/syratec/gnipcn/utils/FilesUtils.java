package com.syratec.gnipcn.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Each method logs a failure and returns false instead of throwing.
 */
public class FilesUtils {
  
  private final Logger logger =  Logger.getLogger(FilesUtils.class);
  
  // The name of the class to be used on any ResultBean, SingletonObjectException, etc. when the error
  // comes from this class.
  private static final String className = FilesUtils.class.getSimpleName();
  
  /**
   * Writes the content of a String to a file in the local file system.
   * 
   * @param pathToFile
   * @param fileNameWithExt
   * @param fileContents
   * @return
   */
  public boolean writeFile (String pathToFile, String fileNameWithExt, String fileContents) {
    
    String method = "writeFile";
    
    // The two parts are joined as given, so pathToFile needs its trailing separator. For example,
    // "../logs/" + "out.txt" gives "../logs/out.txt", while "../logs" would give "../logsout.txt".
    String fileInSystem = pathToFile + fileNameWithExt;
    
    FileWriter fstream = null;
    BufferedWriter out = null;
    
    try {
      // FileWriter truncates an existing file and writes in the platform default charset. A
      // missing parent directory makes this fail.
      fstream = new FileWriter(fileInSystem);
    } catch (Exception e) {
      LoggingUtils.logError(e, logger, className, method, "while trying to create a FileWriter for the file: " + fileInSystem, 
          null, true);
      
      if (fstream != null) {
        try {
          fstream.close();
        } catch (IOException e1) {
          // Nothing to do here.
        }
      }
      return false;
    }
    
    try {
      out = new BufferedWriter(fstream);
    } catch (Exception e) {
      LoggingUtils.logError(e, logger, className, method, "trying to create a BufferedWriter for the file: " + fileInSystem, 
          null, true);
      
      if (fstream != null) {
        try {
          fstream.close();
        } catch (IOException e1) {
          // Nothing to do here.
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e1) {
          // Nothing to do here.
        }
      }
      return false;
    }
    
    try {
      // The text is buffered and reaches the file when out.close() flushes it.
      out.write(fileContents);
    } catch (Exception e) {
      LoggingUtils.logError(e, logger, className, method, "trying to write down the file: " + fileInSystem, 
          null, true);
      
      if (fstream != null) {
        try {
          fstream.close();
        } catch (IOException e1) {
          // Nothing to do here.
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e1) {
          // Nothing to do here.
        }
      }
      return false;
    }
    
    try {
      out.close();
    } catch (Exception e) {
      LoggingUtils.logError(e, logger, className, method, "trying to close the file: " + fileInSystem, 
          null, true);
      
      if (fstream != null) {
        try {
          fstream.close();
        } catch (IOException e1) {
          // Nothing to do here.
        }
      }
      return false;
    }
    
    return true;
  }
  
  
  /**
   * A true result means no exception occurred, not that a file was removed. delete() returns false
   * for a missing file, and that result is not checked.
   */
  public boolean eraseFile (String pathToFile, String fileNameWithExt) {
    
    String method = "eraseFile";
    
    String fileInSystem = pathToFile + fileNameWithExt;
    
    File f1 = null;
    
    try {
      f1 = new File (fileInSystem);
    } catch (Exception e) {
      LoggingUtils.logError(e, logger, className, method, "trying to locate the file: " + fileInSystem, 
          null, true);
      return false;
    }
    
    try {
      f1.delete();
    } catch (Exception e) {
      LoggingUtils.logError(e, logger, className, method, "trying to delete the file: " + fileInSystem, 
          null, true);
      return false;
    }
    
    return true;
  }

}
