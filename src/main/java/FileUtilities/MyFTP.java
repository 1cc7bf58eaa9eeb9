/*
 * An FTP client that connects and logs in inside its constructor, switches to binary transfers and
 * records success in result. TimeOffset estimates clock skew by uploading a small marker file and
 * comparing its local modification time with the timestamp the server lists.
 */
package FileUtilities;

import Common.Constants;
import Common.LMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MyFTP extends FTPClient {
    public long timeOffset=0;                           // difference between server time and local time
    public boolean result=false;
    
    public MyFTP(String hostName, String user, String password){
        try {
            setProxy(Constants.proxy);
            connect(hostName);
            // A refused login is turned into an exception carrying the server's reply, so it is
            // reported and result stays false.
            if (!login(user, password)) throw new IOException(getReplyString());
            setKeepAlive(true);
            setFileType(FTP.BINARY_FILE_TYPE);
            result = true;
        } catch (Exception e){
            LMessage.ExceptionError (e, Constants.debugMode);
        }
    }
    
    public long TimeOffset(){
        String filename = "timeOffset";
        CreateFile("./"+filename);
        new File("./"+filename).setLastModified(System.currentTimeMillis());     // the moment of the upload, also when the file was already there
        try {
            FileInputStream fis = new FileInputStream ("./"+filename);
            OutputStream fos = storeFileStream("/"+filename);
            int b;
            try {
                while ((b=fis.read())!=-1) {
                    fos.write(b);
                }
            } catch(Exception e){
                LMessage.ExceptionError (e, Constants.debugMode);
            }
            fos.flush();
            fos.close();
            fis.close();
            // Needed after storeFileStream to finish the transfer before the listing command runs.
            completePendingCommand();
            FTPFile [] files = listFiles("/"+filename);
            // Gives local time minus server time, so local 12:00:05.000 and server 12:00:00.000
            // give 5000. An empty listing throws and yields -1, like any other failure.
            return new File("./"+filename).lastModified()-files[0].getTimestamp().getTimeInMillis();
        } catch (Exception e){
            LMessage.ExceptionError (e, Constants.debugMode);
            return -1;
        }
    }
    
    public static boolean CreateFile(String filePath){
        File f = new File(filePath);
        try {
            // Returns true even if the file already existed, since the false result from
            // createNewFile is ignored.
            f.createNewFile();
            return true;
        } catch (Exception e){
            return false;
        }
    }    
}
