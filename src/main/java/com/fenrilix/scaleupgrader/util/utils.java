/*
 * Builds a file location from a name, an optional extension and two optional base directories,
 * applying each base only while the result is still relative.
 */
package com.fenrilix.scaleupgrader.util;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class utils {
    protected static final Logger mLogger = Logger.getLogger(utils.class.getName());
    static Charset UTF16LE = Charset.forName("UTF-16LE");
    public static File resolveFilePaths(String rootPath, String path, String name, String extension){
        File fileName = null;
        File filePath = null;
        File fileRootPath = null;
        
        fileName = new File(name);
        // The extension is added only when the name's last component has no dot, so "data.bak" is
        // left unchanged.
        if( null != extension && !extension.isEmpty() && !fileName.getName().contains(".")){
            fileName = new File(name + extension);
        }
        if( null != path && !path.isEmpty() ){   
            filePath = new File(path);
        }
        if( null != rootPath && !rootPath.isEmpty() ){   
            fileRootPath = new File(rootPath);
        }
        // A missing or empty path leaves the name as it is, because File treats a null parent as
        // absent.
        if( !fileName.isAbsolute() ){
            fileName = new File(filePath, fileName.getPath());
        }
        // Example: name "cfg", extension ".xml", path "conf" and root "/opt" give
        // "/opt/conf/cfg.xml"; an absolute path skips the root.
        if( !fileName.isAbsolute() ){
            fileName = new File(fileRootPath, fileName.getPath());
        }
        mLogger.trace("resolveFilePaths rootPath="+rootPath+" path="+path+" name="+name+" extension="+extension+" resolved to:"+(null == fileName ? "null" : fileName.getAbsolutePath()));
        return fileName;
    }    
    
}
