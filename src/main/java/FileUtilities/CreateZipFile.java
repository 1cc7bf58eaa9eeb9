/*
 * Compresses a file or folder tree into one zip archive, synchronously, inside the constructor.
 * The constructor stores the paths, exclusions and optional status labels, then calls run, which
 * opens the output stream and walks the tree through AddEntry. AddEntry recurses into folders,
 * skips excluded paths via IsExcluded and copies each file through the shared buffer. The outcome
 * lands in result, and isRunning is cleared when run ends.
 */
package FileUtilities;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CreateZipFile {
    ZipOutputStream zipout;
    int bufferLength = 8192;           //-- 8 kb
    byte[] buffer = new byte[bufferLength];
    /**
     * Stays false if the destination's folder fails the writability check, if the walk fails, or
     * if run throws.
     */
    public boolean result = false;
    
    public boolean isRunning;

    
    public String pathToZip;    //-- path to compressed
    public String zipFileName;  //-- output file name
    public String root;
    /**
     * Null means nothing is excluded; the first constructor leaves it null when given an empty
     * array.
     */
    public Object[] excludeFromZip = null;
    
    long toPut = 0, amountPut = 0;
    JLabel status, subStatus;
    
    public CreateZipFile (String source, String dest, String rootPath, Object[] exclude, JLabel status, JLabel subStatus){
        // Returning here skips run entirely, so result and isRunning both stay false.
        if (!FileUtilities.IsWritable(FileUtilities.GetParentPath(dest))) return;
        pathToZip=source;
        zipFileName = dest;
        root = rootPath;
        if (exclude.length>0)excludeFromZip=exclude;
        this.status = status;
        this.subStatus = subStatus;

        isRunning = true;
        run();
    }
    public CreateZipFile (String source, String dest, String rootPath, JLabel status, JLabel subStatus){
        if (!FileUtilities.IsWritable(FileUtilities.GetParentPath(dest))) return;
        pathToZip=source;
        zipFileName = dest;
        root = rootPath;
        this.status = status;
        this.subStatus = subStatus;

        isRunning = true;
        run();
    }
    
    public void run(){
        try {
            if (status!=null){
                SetText(status,"Zipping '"+zipFileName+"'");
                toPut = GetSize(pathToZip);
            } else {
                SetText(status,"Backing up "+zipFileName);
            }
            FileOutputStream out = new FileOutputStream( zipFileName );
            zipout = new ZipOutputStream( out );
            result = AddEntry(pathToZip);
            zipout.close();
            out.close();
        } catch (Exception e){
        } finally {
            if (status!=null){
                SetText(status,"");
                SetText(subStatus,"");
            }
        }        
        isRunning=false;        
    }

    public static void SetText(JComponent c, String text){
        if (c!=null){
            // The exact-class tests mean subclasses of JLabel or JTextField get no text, only the
            // repaint. paintImmediately draws at once, so progress text shows during the
            // synchronous walk.
            if (c.getClass()==JLabel.class) ((JLabel)c).setText(text);
            if (c.getClass()==JTextField.class) ((JTextField)c).setText(text);
            c.paintImmediately(0, 0, c.getWidth(), c.getHeight());
        }
    }

    /**
     * Climbs getParent until it reaches the root; a null input returns null.
     */
    public static Component GetTopMostContainer(Component c){
        Component topMost = c;
        while ( topMost != null && topMost.getParent() != null ){
            topMost=topMost.getParent();
        } 
        return topMost;
    }
    
    boolean AddEntry(String pathname){
        File f = new File(pathname);
        // Excluded paths count as success, so the walk continues past them.
        if (IsExcluded(pathname)){
            return true;
        }
        Thread.yield();
        // Folders get no entry of their own, so an empty folder leaves no trace in the archive.
        if (f.isDirectory()){
            File[] list= f.listFiles();
            if (list==null) return false;                                       //-- a folder that can't be read fails the zip, as a file does
            for (int ct=0;ct<list.length;ct++){
                if (!AddEntry(list[ct].getAbsolutePath())){
                    return false;
                }
            }
            return true;
        } else {
            try {
                if (status!=null)SetText(subStatus,"Storing '"+FileUtilities.GetPathFilename(pathname)+"'");
                String entryPath;
                // The entry name is what follows the first occurrence of root in the path. For
                // example, root 'C:\data\' and path 'C:\data\proj\a.txt' give 'proj\a.txt'; if
                // root isn't found, the full path is used.
                if (root!=""){
                    int pos = pathname.indexOf(root);
                    if (pos>-1){
                        entryPath=pathname.substring(pos+root.length());
                    } else entryPath=pathname;
                } else entryPath=pathname;
                ZipEntry entry = new ZipEntry(entryPath);
                zipout.putNextEntry( entry );
                FileInputStream fi = new FileInputStream( pathname );
                if (fi != null){
                    int len;
                    // read returns -1 at end of file; each chunk writes only len bytes, since the
                    // last chunk is usually short.
                    while ((len = fi.read( buffer, 0, bufferLength )) != -1){ 
                        Thread.yield();
                        zipout.write( buffer, 0, len );
                    }
                    fi.close();
                }
                zipout.closeEntry();
                return true;

            } catch (IOException _ioe){
                // An I/O error on any file fails the whole zip, because every caller of AddEntry
                // stops on the first false.
                return false;
            }
        }        
    }
    
    long GetSize (String pathname){
        File f = new File(pathname); 
        long totalSize=0;
        if (f.isDirectory()){
            // Only folders are tested for exclusion here, so an excluded single file still counts
            // toward the total.
            if (IsExcluded(f.getAbsolutePath()))return 0; 
            File[] list= f.listFiles();
            for (int ct=0;ct<list.length;ct++){
                totalSize+=GetSize(list[ct].getAbsolutePath());
            }
        } else totalSize=f.length();
        return totalSize;
    }
    
    boolean IsExcluded(String name){
        if (excludeFromZip==null)return false;                                  //-- return now if nothing to do
        for (int ct=0;ct<excludeFromZip.length;ct++){
            try {
                // Backslashes become slashes in the path but not in the patterns, and both sides
                // are uppercased, so '/temp' matches 'C:\proj\Temp'. A non-String pattern throws
                // and is skipped.
                if (name.replace("\\", "/").toUpperCase().endsWith(((String)excludeFromZip[ct]).toUpperCase())){
                    return true;
                }
            } catch(Exception e){}
        }
        return false;
    }
}
