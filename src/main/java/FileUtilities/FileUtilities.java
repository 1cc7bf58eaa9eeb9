/*
 * Static helpers for choosing, listing, copying, deleting and downloading files, where a path can
 * be local or remote. IsWebFile marks a path as remote by its prefix. CopyFile, GetDate and
 * SetLastModified then send remote paths to URL code, which builds the address with URLFileName
 * and fetches through Constants.proxy, and send local paths to java.io and NIO. The folder and
 * file choosers wrap the project's FolderChooser and MyFileChooser, Swing's JFileChooser or AWT's
 * FileDialog; each hands back a path string, with an empty string or null when nothing is chosen.
 * SyncFolders combines recursive listing, date comparison, CreateFolder and CopyFile into a
 * one-way update.
 */
package FileUtilities;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Holds no instance state; every member shown is static.
 */
public class FileUtilities 
{
    /**
     * Chooser filter that shows only directories the process can write to, so plain files never
     * appear.
     */
    static class RWFolderFilter extends javax.swing.filechooser.FileFilter 
    {
        /**
         * Overwritten on each accept call with the entry being tested; only accept reads it.
         */
        Path path;
        @Override
        public boolean accept(File f) 
        {
            path = FileSystems.getDefault().getPath(f.getAbsolutePath());

            return Files.isWritable(path) && Files.isDirectory(path);
        }
        
        @Override
        public String getDescription() 
        {
            // Text the chooser shows for this filter in its filter list.
            return "MyFileFilter";
        }
    }
    
    /**
     * Chooser filter that shows every directory, whatever its permissions.
     */
    static class FolderFilter extends javax.swing.filechooser.FileFilter 
    {
        Path path;
        @Override
        public boolean accept(File f) 
        {
            path = FileSystems.getDefault().getPath(f.getAbsolutePath());

            return Files.isDirectory(path);
        }
        
        @Override
        public String getDescription() 
        {
            return "MyFileFilter";
        }
    }
 
    /**
     * Shows a directory-only FolderChooser and returns the absolute path of the chosen folder. It
     * returns an empty string when the dialog is cancelled, and also when any exception is thrown,
     * after reporting it through LMessage. initialDirectory must not be null, because its length
     * is read.
     */
    public static String ChooseFolder(JFrame parent, String initialDirectory, boolean rwOnly)
    {
        String folder = "";

        try
        {
            FolderChooser fc = new FolderChooser();
            
            fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
            
            // Without rwOnly no filter is set, so read-only folders can be picked as well.
            if(rwOnly)
              fc.setFileFilter(new RWFolderFilter());
             
            // An empty or nonexistent starting folder leaves the chooser at its default location
            // instead of failing.
            if(initialDirectory.length() > 0)
            {
                File f = new File(initialDirectory);
                if(f != null && f.exists())
                   fc.setCurrentDirectory(f);
            }

            int result = fc.showDialog(null, "Select");

            if(result == javax.swing.JFileChooser.APPROVE_OPTION)
            {
                File thisFile = fc.getSelectedFile();
                folder = thisFile.getAbsolutePath();
           }
         }
         catch(Exception e)
         {
             LMessage.ExceptionError(e);
         }

         return(folder);
     }

    /**
     * Hands the request to FileChooser.ChooseFolder unchanged.
     */
    public static String ChooseFolder(Component parent, String initialDirectory) 
    {
        return FileChooser.ChooseFolder(parent, initialDirectory);
    }

    public static String ChooseFolder(Component parent) 
    {
        return FileChooser.ChooseFolder(parent);
    }

    /**
     * Picks a folder through MyFileChooser with FolderFilter, in directory-only mode. The result
     * comes from GetSelectedFile. An exception is reported and gives an empty string.
     */
    public static String ChooseFolder(String message, Component parent, String initialDirectory) 
    {
        String folder = "";

        try
        {
            MyFileChooser mfc = new MyFileChooser(parent, initialDirectory, new FolderFilter());
            mfc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
            mfc.Show(true);
            folder = mfc.GetSelectedFile();
        } 
        catch (Exception e) 
        {
            LMessage.ExceptionError(e);
        }

        return (folder);
    }

    /**
     * Like the rwOnly variant, but it can also preselect an entry and it catches nothing, so
     * exceptions reach the caller. It returns an empty string on cancel. Neither string argument
     * may be null.
     */
    public static String ChooseFolder(Component parent, String initialDirectory, String initialFile)
    {
        String folder = "";
        FolderChooser fc = new FolderChooser();
        fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        
        if (initialDirectory.length() > 0) 
        {
            File f = new File(initialDirectory);
            if (f != null && f.exists()) 
            {
                fc.setCurrentDirectory(f);
            }
        }

        // The starting folder and the preselected entry are each applied only if that path exists
        // on disk.
        if (initialFile.length() > 0) 
        {
            File f = new File(initialFile);
            if (f != null && f.exists()) 
            {
                fc.setSelectedFile(f);
            }
        }

        int result = fc.showDialog(parent, "Select");

        if (result == javax.swing.JFileChooser.APPROVE_OPTION) 
        {
            File thisFile = fc.getSelectedFile();
            folder = thisFile.getAbsolutePath();
        }

        return (folder);
    }

    /**
     * Opens MyFileChooser limited by suffix, with its control buttons visible and, if asked, a
     * delete button. It returns the selected file's absolute path, or an empty string when
     * getSelectedFile is null.
     */
    public static String ChooseFile(Component c, String folder, String suffix, boolean allowDelete)
    {
        MyFileChooser mfc = new MyFileChooser(c, folder, suffix);
        mfc.setControlButtonsAreShown(true);
        if(allowDelete)
            mfc.AddDeleteButton(true);
        mfc.Show(true);
        if(mfc.getSelectedFile() != null)
           return mfc.getSelectedFile().getAbsolutePath();
        else
           return "";
    }

    /**
     * Same as the folder/filter variant below, but with a window title. Control buttons are
     * hidden, so the choice is made inside MyFileChooser itself.
     */
    public static String ChooseFile(String title, Component c, String folder, javax.swing.filechooser.FileFilter filter)
    {
        MyFileChooser mfc = new MyFileChooser(title, c, folder, filter);
        mfc.setControlButtonsAreShown(false);
        mfc.Show(true);
        if(mfc.getSelectedFile() != null)
           return mfc.getSelectedFile().getAbsolutePath();
        else
           return "";

    }

    public static String ChooseFile(Component c, String folder, javax.swing.filechooser.FileFilter filter)
    {
        MyFileChooser mfc = new MyFileChooser(c, folder, filter);
        mfc.setControlButtonsAreShown(false);
        mfc.Show(true);
        if(mfc.getSelectedFile() != null)
           return mfc.getSelectedFile().getAbsolutePath();
        else
           return "";

    }

    /**
     * Unlike the MyFileChooser variants, this returns null, not an empty string, when the dialog
     * is not approved. Files and folders can both be returned.
     */
    public static String ChooseFile(Object parent, String initialDirectory, javax.swing.filechooser.FileFilter filter)
    {
        String folder = null;
        javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser(javax.swing.filechooser.FileSystemView.getFileSystemView());
		try
		{
			// Switches the process-wide Swing look and feel to the system one. A failure is
			// ignored, so the dialog then opens in whatever look was current.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Throwable ex)
		{
			/* ignore */
		}


        // The chooser was built before the look-and-feel change, so updateUI is needed to re-skin
        // it with the new look.
        fileChooser.updateUI();
        fileChooser.setFileFilter(filter);
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setLocation(3100,200);

        if(initialDirectory.length() > 0)
        {
            File f = new File(initialDirectory);
            if(f != null && f.exists())
               fileChooser.setCurrentDirectory(f);
        }

        int result = fileChooser.showDialog(null, "Select");


        if(result == javax.swing.JFileChooser.APPROVE_OPTION)
        {
            File thisFile = fileChooser.getSelectedFile();
            folder = thisFile.getAbsolutePath();
        }

        return(folder);
    }

    /**
     * Same flow as the variant above, but it accepts null for initialDirectory and initialFile. It
     * preselects initialFile even when that file does not exist.
     */
    public static String ChooseFile(Object parent, String initialDirectory, String initialFile, javax.swing.filechooser.FileFilter filter)
    {
        String folder = null;
        javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser(javax.swing.filechooser.FileSystemView.getFileSystemView());
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Throwable ex)
		{
			/* ignore */
		}


        fileChooser.updateUI();
        fileChooser.setFileFilter(filter);
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);

        if(initialDirectory != null && initialDirectory.length() > 0)
        {
            File f = new File(initialDirectory);
            if(f != null && f.exists())
               fileChooser.setCurrentDirectory(f);
        }

        // No existence check is made here, so a new name can be preset for the user to confirm.
        if(initialFile != null)
            fileChooser.setSelectedFile(new File(initialFile));

        int result = fileChooser.showDialog(null, "Select");


        if(result == javax.swing.JFileChooser.APPROVE_OPTION)
        {
            File thisFile = fileChooser.getSelectedFile();
            folder = thisFile.getAbsolutePath();
        }

        return(folder);
    }
    
    /**
     * Starts FileChooser.Select in the JVM working directory given by UserHomeFolder and casts its
     * result to String.
     */
    public static String SelectProjectBackup()
    {
        return (String) FileChooser.Select(null, UserHomeFolder(), 2, false);
    }
    
    /**
     * Opens a native AWT open dialog owned by a new hidden Frame. It returns directory plus file
     * name as one string, or an empty string when the user cancels and getFile is null.
     */
    public static String ChooseOpenFile(javax.swing.JFrame parent, String initialDirectory, FilenameFilter filter)
    {
        FileDialog fd = new FileDialog(new Frame(), "Choose File to Open", FileDialog.LOAD);
        if(initialDirectory.length() > 0)
            fd.setDirectory(new File(initialDirectory).getAbsolutePath());
        fd.setFilenameFilter(filter);
        // With a parent, Utilities.PositionInFrame places the dialog. Otherwise
        // setLocationRelativeTo(null) centres it on the screen.
        if(parent != null)
            Utilities.PositionInFrame(parent, fd);
        else
            fd.setLocationRelativeTo(parent);
        fd.setVisible(true);
        String file = fd.getFile();
        if(file == null)
            return "";
        String dir = fd.getDirectory();
        return dir + file;
    }

    /**
     * suffix is a comma-separated list, for example "txt,csv", split once and read by the filter.
     * A name matches when it ends with any entry, ignoring case, so "REPORT.Txt" passes. An entry
     * of "*" accepts every name.
     */
    public static String ChooseOpenFile(java.awt.Component parent, String initialDirectory, String suffix)
    {
        final String[] suffixList = suffix.split(",");

        FilenameFilter ff = new FilenameFilter()
        {
            @Override
            public boolean accept(File f, String fname)
            {
                try
                {
                    for(int ct=0; ct < suffixList.length; ct++)
                      if(fname.toUpperCase().endsWith(suffixList[ct].toUpperCase())
                      ||  suffixList[ct].equals("*"))
                        return true;

                    // Directories are always accepted so the user can move through folders. Any
                    // exception while resolving the path rejects the entry.
                    if(new File(f.getCanonicalPath() + "/" + fname).isDirectory())
                        return true;

                    return false;
                }
                catch(Exception e)
                {
                    return false;
                }
            }
        };
            
        FileDialog fd = new FileDialog(new Frame(), "Choose File to Open", FileDialog.LOAD);
        if(initialDirectory.length() > 0)
            fd.setDirectory(new File(initialDirectory).getAbsolutePath());
        fd.setFilenameFilter(ff);
        // getName returns the fully qualified class name, so only a class named LWindow with no
        // package takes the PositionInFrame path. Its instance is cast to JFrame.
        if(parent != null && parent.getClass().getName().equals("LWindow"))
            Utilities.PositionInFrame((javax.swing.JFrame)parent, fd);
        else
            fd.setLocationRelativeTo(parent);
        fd.setVisible(true);
        String file = fd.getFile();
        if(file == null)
            return "";
        String dir = fd.getDirectory();
        return dir + file;
    }


        /**
         * Save-mode counterpart of the suffix-list open dialog above, with the same filter and
         * positioning rules. It also presets the file name, and returns directory plus name, or an
         * empty string on cancel.
         */
        public static String SaveFile(java.awt.Component parent, String initialDirectory, String initialFilename, String suffix)
    {
        final String[] suffixList = suffix.split(",");

        FilenameFilter ff = new FilenameFilter()
        {
            @Override
            public boolean accept(File f, String fname)
            {
                try
                {
                    for(int ct=0; ct < suffixList.length; ct++)
                      if(fname.toUpperCase().endsWith(suffixList[ct].toUpperCase())
                      ||  suffixList[ct].equals("*"))
                        return true;

                    if(new File(f.getCanonicalPath() + "/" + fname).isDirectory())
                        return true;

                    return false;
                }
                catch(Exception e)
                {
                    return false;
                }
            }
        };
            
        FileDialog fd = new FileDialog(new Frame(), "Choose File to Open", FileDialog.SAVE);
        if(initialDirectory.length() > 0)
            fd.setDirectory(new File(initialDirectory).getAbsolutePath());
        fd.setFile(initialFilename);
        fd.setFilenameFilter(ff);
        if(parent != null && parent.getClass().getName().equals("LWindow"))
            Utilities.PositionInFrame((javax.swing.JFrame)parent, fd);
        else
            fd.setLocationRelativeTo(parent);
        fd.setVisible(true);
        String file = fd.getFile();
        if(file == null)
            return "";
        String dir = fd.getDirectory();
        return dir + file;
    }
    
    /**
     * Save-mode AWT dialog that takes a ready-made FilenameFilter. It presets initialFilename and
     * uses the same empty-string-on-cancel rule.
     */
    public static String ChooseSaveFile(javax.swing.JFrame parent, String initialDirectory, String initialFilename, FilenameFilter filter)
    {
        FileDialog fd = new FileDialog(new Frame(), "Choose File to Save to", FileDialog.SAVE);

        if(initialDirectory.length() > 0)
           fd.setDirectory(new File(initialDirectory).getAbsolutePath());
        
        fd.setFile(initialFilename);
        fd.setFilenameFilter(filter);
        if(parent != null)
            Utilities.PositionInFrame(parent, fd);
        else
            fd.setLocationRelativeTo(parent);
        fd.setVisible(true);
        String file = fd.getFile();
        if(file == null)
            return "";
        String dir = fd.getDirectory();
        return dir + file;
    }

    /**
     * Swing save dialog. Its filter matches the exact, case-sensitive suffix and always shows
     * directories. It returns an absolute path, or null on cancel or when nothing is selected.
     */
    public static String ChooseSaveFile(JFrame parent, String initialDirectory, String initialFilename, final String suffix)
    {
        javax.swing.filechooser.FileFilter ff = null;
        
        // A null suffix leaves ff null, so the chooser gets no custom filter.
        if(suffix != null) 
           ff = new javax.swing.filechooser.FileFilter()
            {
                @Override
                public boolean accept(File f)
                {
                    if (f.getName().endsWith(suffix))
                    {
                        return (true);
                    }
                    try
                    {
                        if (!f.isDirectory())
                        {
                            return (false);
                        }
                        return (true);
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }

                @Override
                public String getDescription()
                {
                    return "All files of type '" + suffix + "'";
                }
            };
    
        
        // A null initialDirectory makes JFileChooser open in the user's default directory.
        javax.swing.JFileChooser fd = new javax.swing.JFileChooser(initialDirectory);
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Throwable ex)
		{
			/* ignore */
		}

        fd.updateUI();
        // initialFilename must not be null, because new File(null) throws a NullPointerException.
        fd.setSelectedFile(new File(initialFilename));
        fd.setFileFilter(ff);        
        
        // a cancelled dialog still reports the preset file, so treat it as no selection
        if(fd.showSaveDialog(parent) != javax.swing.JFileChooser.APPROVE_OPTION)
            return null;
        
        File f = fd.getSelectedFile();
        
        if(f == null)
            return null;
        else
            return f.getAbsolutePath();
                
    }
    
    /**
     * Deletes everything inside the folder, recursively through DeleteFile, but keeps the folder
     * itself. A missing path, or a path that is a plain file, returns true and nothing is touched.
     * It stops at the first child that cannot be deleted, leaving earlier deletions in place.
     */
    public static boolean ClearFolder(String filename)
    {
        File f = new File(filename);

        if(!f.exists())
        return(true);

        if(f.isDirectory())
        {
            File list[] = f.listFiles();
            for(int ct=0;  ct < list.length; ct++)
              if(!DeleteFile(list[ct].getAbsolutePath()))
              {
                  LMessage.Inform(null, "Cannot delete file '" + list[ct].getAbsolutePath() + "'");
                  return(false);
              }
        }

        return(true);
    }

    /**
     * Rewrites a text file in place as a serialized Vector. Each line becomes one inner Vector
     * made by Convert.StringListToVector, and SaveVector then overwrites the same filename. The
     * return value only reports that every line was read: it is set before SaveVector runs and
     * does not take SaveVector's result. A missing file returns false.
     */
    public static boolean ConvertQuotedFieldFileToVector(String filename)
    {
        boolean success = false;
        Vector data = new Vector();
        ioFile file = new ioFile(filename);
        try
        {
            if(file.Exists())
            {
                file.OpenReadOnly();

                while(!file.eof())
                {
                    String line = file.get_line();
                    data.add(Convert.StringListToVector(line));
                }
                success = true;
                SaveVector(filename, data);
            }
        }        
        catch(Exception e)
        {
            LMessage.ExceptionError("ConvertQuotedFieldFileToVector", e);
            return success;
        }
        finally
        {
            // Runs on every path, including when the file never existed and was never opened.
            file.close();
        }
        return success;
    }
    
    /**
     * Copy with no progress bar, so the remote and local rules of the three-argument CopyFile
     * apply.
     */
    public static boolean CopyFile(String source, String destination) 
    {
        return (CopyFile(source, destination, null));
    }
    
    /**
     * Reads the remote file's Last-Modified time, formats it with Constants.sdfLocal and parses it
     * back. The round trip drops any precision the pattern lacks and reads the value in that
     * format's time zone. Any exception returns -1.
     */
    public static long GetLocalisedRemoteFileDate(String src)
    {
        URLConnection huc = null;
        
        try
        {
            huc = new URL(URLFileName(src)).openConnection(Constants.proxy);
            return Constants.sdfLocal.parse(Constants.sdfLocal.format(new Date(huc.getLastModified()))).getTime();
        }
        catch(Exception e)
        {
            return -1;
        }
    }
    
    /**
     * Sends the copy down one of three paths. A remote source is downloaded and given the server's
     * date. A remote destination only shows a message and returns true without sending anything. A
     * local copy picks a method by size. The result is true unless an exception occurs or the
     * download fails.
     */
    public static boolean CopyFile(String source, String destination, JProgressBar pb) 
    {        
        if(IsWebFile(source))
        {
            try
            {
                    if(Download(URLFileName(source), destination, pb))
                    {
                        // set the last file modified date to be the same as the server date (but adjusted for local date format)
                        SetLastModified(destination, GetLocalisedRemoteFileDate(source));
                        return true;
                    }

                    return false;
            }
            catch(Exception e)
            {
                return false;
            }
        }
        else if(IsWebFile(destination))
        {
             try
             {
                 LMessage.Inform("Attempt to PUT a remote file in FileUtilities");

                 return true;
             }
             catch(Exception e)
             {
                 return false;
             }
        }

        File src = new File(source);
        File dest = new File(destination);

        // The bar spans the source size in bytes and is labelled with the file name without its
        // extension.
        if(pb != null) 
        {
          pb.setMinimum(0);
          pb.setMaximum((int) src.length());
          pb.setStringPainted(true);
          pb.setString(GetFilename(source));
        }    
        
        try
        {
            double fileLength = src.length();

            // Size picks the copy method, for example: 40,000 bytes goes to the 1 KB stream loop;
            // 75,000 bytes to FileChannel.transferTo; 200,000,000 bytes to
            // FileChannel.transferFrom.
            if (fileLength < 50000)
            {
                CopyFileUsingStream(src, dest, pb);
            } 
            else if (fileLength <100000000)
            {
                CopyFileUsingApacheCommonsIO(src, dest, pb);
            } 
            else 
            {
                CopyFileUsingChannel(src, dest, pb);
            }         
        }
        catch (Exception nf) 
        {
            LMessage.ExceptionError("CopyFile", nf);
            return false;
        }

    return(true);
    }

    public static boolean CopyFolder(String thisFolder, String toFolder, String replaceThis, String withThis, String excludeList)
    {
            return CopyFolder(thisFolder, toFolder, replaceThis, withThis, excludeList, false);
    }
    
    /**
     * Copies a folder tree into toFolder. The new folder takes the source name upper-cased, with
     * replaceThis (upper-cased) swapped for withThis. For example, "proj_old" with "old" and "New"
     * becomes "PROJ_New". An existing target folder without overwrite, or a failed mkdirs, returns
     * false.
     */
    public static boolean CopyFolder(String thisFolder, String toFolder, String replaceThis, String withThis, String excludeList, boolean overwrite)
    {
        File srcFolder = new File(thisFolder);

        if(!srcFolder.exists())
            return(false);

        String newname = srcFolder.getName().toUpperCase();
        newname = newname.replace(replaceThis.toUpperCase(), withThis);
        File destFolder = new File(toFolder,newname);
        if(destFolder.exists())
        {
            if(!overwrite)
               return(false);
        }
        else if(!destFolder.mkdirs())
            return(false);

        // Entries for which Utilities.FindInList returns 0 against excludeList are copied.
        // Matching uses upper-case forms of both.
        File fileList[] = srcFolder.listFiles();

        for(int ct=0; ct < fileList.length; ct++)
        {
            String filename = fileList[ct].getName().toUpperCase();
            if (Utilities.FindInList(filename.toUpperCase(), excludeList.toUpperCase())==0)
            {
                if (fileList[ct].isDirectory())
                {
                    // Subfolders recurse with the new folder as their parent, so the renaming
                    // applies at every level.
                    if (!CopyFolder(fileList[ct].getPath(), toFolder + "/" + destFolder.getName(), replaceThis, withThis, excludeList, overwrite))
                    {
                        return (false);
                    }
                } 
                else
                {
                    // Copied file names are upper-cased and get the same replacement. The first
                    // failure returns false and leaves the part already copied in place.
                    String copyName = filename.replace(replaceThis.toUpperCase(), withThis);
                    if (!CopyFile(fileList[ct].getPath(), toFolder + "/" + destFolder.getName() + "/" + copyName))
                    {
                        return (false);
                    }
                }
            }
        }
        return (true);
    }

    /**
     * createNewFile's own result is not checked, so a file that already exists still gives true.
     * Only an exception, such as a missing parent folder, gives false.
     */
    public static boolean CreateFile(String filePath)
    {
        File f = new File(filePath);
        
        try
        {
            f.createNewFile();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    /**
     * Lists the names directly inside the folder, both files and subfolders, not recursively.
     * Names starting with a dot are skipped.
     */
    public static Vector CreateFileList(String folderName)
    {
        Vector list = new Vector();

        File files[] = new File(folderName).listFiles();

        for(int ct=0; ct < files.length; ct++)
           if(!files[ct].getName().startsWith("."))
              list.add(files[ct].getName());

        return(list);
    }

    /**
     * An empty path returns false and an existing directory returns true. Otherwise the result is
     * that of mkdirs, which is false when the path already exists as a plain file.
     */
    public static boolean CreateFolder(String folderPath)
    {
        if(folderPath.isEmpty())
            return false;
        File f = new File(folderPath);
        if(f.isDirectory())
           return true;
            return f.mkdirs();
    }
    
    /**
     * Returns the user.dir system property, which is the JVM's working directory.
     */
    public static String UserHomeFolder()
    {
        return System.getProperty("user.dir");
    }
    /**
     * An empty relative path resolves against the working directory, so this gives the current
     * folder's absolute path.
     */
    public static String CurrentFolder()
    {
        return new File("").getAbsolutePath();
    }
    
    /**
     * Deletes a file, or a folder after emptying it, because File.delete fails on a non-empty
     * directory. A missing path counts as success. The first child that cannot be removed stops
     * the work with a message and returns false.
     */
    public static boolean DeleteFile(String filename)
    {
        File f = new File(filename);

        if(!f.exists())
        return(true);

        if(f.isDirectory())
        {
            File list[] = f.listFiles();
            for(int ct=0;  ct < list.length; ct++)
              if(!DeleteFile(list[ct].getAbsolutePath()))
              {
                  LMessage.Inform(null, "Cannot delete file '" + list[ct].getAbsolutePath() + "'");
                  return(false);
              }
        }

        return(f.delete());
    }

    /**
     * Deletes only files last modified at least daysOld days ago. For example, with daysOld 7 and
     * a change 3 days ago, the cutoff (now minus 7 days) is earlier than the file's time, so false
     * is returned and nothing is deleted. A missing file has time 0, passes the cutoff, and
     * DeleteFile returns true.
     */
    public static boolean DeleteFile(String fileName, int daysOld) 
    {
        try
        {        
          Calendar now = Calendar.getInstance();
          Calendar old = Calendar.getInstance();

          now.add(Calendar.DAY_OF_MONTH, -daysOld);
          old.setTimeInMillis(new File(fileName).lastModified());    
          if(now.compareTo(old) < 0)
              return false;
          
          return(DeleteFile(fileName));
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public static boolean DeleteFolder(String folderName)
    {
        return DeleteFile(folderName);
    }

    /**
     * Downloads a URL to destName through Constants.proxy. It writes into destName plus
     * ".download" and renames that over the destination only when the expected byte count arrived,
     * so a broken transfer never replaces an existing file. The progress bar's maximum is the
     * reported content length.
     */
    public static boolean Download(String urlSourceName, String destName, JProgressBar pb)
    {
        URL website = null;
        URLConnection con = null;
        InputStream is = null;
        ReadableByteChannel rbc = null;
        FileOutputStream fos = null;
        FileChannel fc = null;
        int put=0;
    
        String dest = new File(destName).getAbsolutePath();
        boolean downloaded = false;
     
        try
        {
             website = new URL(urlSourceName);
             con = website.openConnection(Constants.proxy);
                  
             // getContentLength gives -1 when the server sends no length; the loop below then runs
             // until the stream ends.
             int ssize = con.getContentLength(); 

             is = con.getInputStream();
             rbc = Channels.newChannel(is);
             
             // mkdir creates only the last missing folder level, not a whole chain.
             new File(GetParentPath(dest)).mkdir();
             
             // download to a temporary name and rename once finished
             fos = new FileOutputStream(dest + ".download");            
             fc = fos.getChannel();

             try
             {            
                 if(pb != null)
                    pb.setMaximum(ssize);

                 // got counts the bytes of one pass. Each transferFrom asks for at most 16 bytes
                 // at offset put, so the file is filled strictly in order.
                 long got;
                 while ((put < ssize || ssize < 0) && (got = fc.transferFrom(rbc, put, 16)) > 0)   // till the length is in, or the stream ends when none was given
                 {
                     put += got;
                     if(pb != null)
                        pb.setValue(put);
                 }
                 // For example, with a length of 1000, success needs put to reach 1000. With an
                 // unknown length of -1, any finished stream counts as complete.
                 downloaded = put >= ssize;
             }
             catch(Exception e)
             {
                 return(false);
             }
        }        
        catch(Exception e)
        {
             return(false);
        }
        finally
        {
            try
            {
                if(fc != null)
                   fc.close();
                if(fos != null)
                   fos.close();
                if(rbc != null)
                   rbc.close();
                if(is != null)
                   is.close();

                // This runs in finally, so even an early return from a catch block removes the
                // partial temporary file, because downloaded is still false there.
                if(downloaded)
                   RenameFile(dest + ".download", dest);            
                else
                   DeleteFile(dest + ".download");

                is = null;
                rbc = null;
                fos = null;
                fc = null;
                con = null;
                website = null;
            }
            catch(Exception e)
            {
            }
        } 
        return downloaded;
    }

    public static boolean FileExists(String filename) 
    {
        return (new File(filename)).exists();
    }

    /**
     * Returns a modification time in milliseconds: the Last-Modified header for a remote path, the
     * file system time otherwise. A missing local file gives 0.
     */
    public static long GetDate(String filename)throws Exception
    {
        if (IsWebFile(filename))
        {
            return GetRemoteDate(filename);
        }
        
        return LastModified(filename);
    }

    /**
     * Returns the text after the last dot anywhere in the string, for example "gz" for "a.tar.gz".
     * A dot in a folder name also counts, so "dir.v1/readme" gives "v1/readme". No dot gives an
     * empty string.
     */
    public static String GetFileExtension(String filename)
    {
        int pos = filename.lastIndexOf(".");
        if(pos < 0)
            return "";
        else
            return filename.substring(pos+1);
    }

    /**
     * Returns null when the path has no parent part, such as a bare file name.
     */
    public static String GetParentPath(String path)
    {
        File f = new File(path);

        return f.getParent();
    }
	
    public static String GetPathFilename(String path)
    {
        return(new File(path)).getName();
    }

    /**
     * Non-recursive listing of plain files in a folder. Each match is wrapped in its own
     * one-element Vector holding just the name. The suffix match ignores case, and a null suffix
     * takes every file. A missing folder returns null, not an empty Vector.
     */
    public static Vector GetFileList(String folder, String suff)
    {
        Vector pList = new Vector();
        String suffix = null;
        if(suff != null)
           suffix = suff.toUpperCase();

        File file = new File(folder);

        if(!file.exists())
            return null;

        File f[] = file.listFiles();
        for(int ct=0; ct < f.length; ct++)
           if(f[ct].isFile() && (suffix == null || f[ct].getName().toUpperCase().endsWith(suffix)))
           {
               Vector v = new Vector();
               v.add(GetPathFilename(f[ct].getAbsolutePath()));
               pList.add(v);
           }
        return pList;
    }

        /**
         * A remote folder is walked over FTP and collects FTPFile entries. A local one is walked
         * recursively and collects File objects.
         */
        public static void GetFileList(MyFTP ftp, Vector pList, String folder)
        {
            if(IsWebFile(folder))
                 GetRemoteFileList(ftp, pList, folder);
            else
                GetFileList(pList, folder, null, true);
        }

    public static void GetFileList(Vector pList, String folder)
    {
        GetFileList(pList, folder, null, false);
    }

public static void GetFileList(Vector pList, String folder, JProgressBar pb)
{
        GetFileList(pList, folder, pb, false);
    
}

    /**
     * Walks the folder tree depth-first and appends files to pList. With listType it adds File
     * objects, otherwise "folder/name" strings built with "/". Names starting with a dot are
     * skipped, together with everything under them. A missing path or a non-directory adds
     * nothing.
     */
    public static void GetFileList(Vector pList, String folder, JProgressBar pb, boolean listType)
    {
        String name;

        File src = new File(folder);
        
        if(!src.exists() || !src.isDirectory())
            return;

        File list[] = src.listFiles();

        for(int ct=0; ct < list.length; ct++)
        {
            if(!list[ct].getName().startsWith("."))
            {
                name = String.format("%s/%s", folder, list[ct].getName());

                if(list[ct].isFile())
                    if(listType)
                      pList.add(list[ct]);
                    else
                      pList.add(name);
                if(list[ct].isDirectory())
                       GetFileList(pList, name, pb, listType);
            }
        }
    }

        /**
         * Appends every element of the array Utilities.DoIt returns for src. An exception is
         * swallowed and leaves whatever was added so far.
         */
        public static void GetRemoteFileList(Vector list, String src)
    {
        try
        {
            Object lines[] = Utilities.DoIt("27", src);
            
            for(Object obj : lines)
               list.add(obj);
            
        }
        catch(Exception e)
        {
            return;
        }
    }
    
/**
 * Recursive FTP listing through mlistDir. Each entry's name is rewritten to the full "src/name"
 * path before use, so recursion and callers see complete remote paths. Dot-named entries are
 * skipped, only non-directories are added, and an exception ends the walk quietly with a partial
 * list.
 */
public static void GetRemoteFileList(MyFTP ftp, Vector list, String src)
    {
        try
        {
            FTPFile ftpfiles[] = ftp.mlistDir(src);

            for(int ct=0; ct < ftpfiles.length; ct++)
               if(!ftpfiles[ct].getName().startsWith("."))
               {
                   ftpfiles[ct].setName(src + "/" + ftpfiles[ct].getName());
                   
                   if(ftpfiles[ct].isDirectory())
                       GetRemoteFileList(ftp, list, ftpfiles[ct].getName());
                   else
                       list.add(ftpfiles[ct]);
               }
        }
        catch(Exception e)
        {
            return;
        }
    }
 
    /**
     * Returns the last path component without its final extension. For example,
     * "/a/b/report.final.txt" gives "report.final", a name with no dot is returned whole, and
     * ".hidden" gives an empty string.
     */
    public static String GetFilename(String filepath)
    {
        File f = new File(filepath);

        String name = f.getName();
        int dotpos = name.lastIndexOf(".");
        if(dotpos == -1)
            dotpos = name.length();
        return name.substring(0,dotpos);
    }

    /**
     * File.length is 0 for a missing file, so no error is raised.
     */
    public static long GetFileSize(String filespec)
    {
        File f = new File(filespec);

        return(f.length());
    }

    /**
     * Adds up the sizes of entries directly in the folder whose upper-cased name contains match.
     * Because match itself is not upper-cased, "LOG" counts "app.log" but "log" matches no name
     * that has letters.
     */
    public static long GetTotalFileSize(String folder, String match)
    {
       long totalsize = 0;
       String fileList[];
       File f = new File(folder);

       fileList = f.list();

       for(int fileCt=0; fileCt < fileList.length; fileCt++)
       {
           if(fileList[fileCt].toUpperCase().indexOf(match) >= 0)
           {
               f = new File(folder + "/" + fileList[fileCt]);
               totalsize += f.length();
           }
        }

        return(totalsize);
    }

    public static boolean IsFolder(String fname)
    {
        try
        {
            return new File(fname).isDirectory();
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public static boolean IsWritable(String path)
    {
        return Files.isWritable(FileSystems.getDefault().getPath(path));
    }

    public static boolean IsWebFile(String filename)
    {
        if(filename.startsWith("/public_html/") || filename.startsWith("ftp://") || filename.startsWith("http://"))
            return true;
        return false;
    }

    /**
     * Milliseconds since the epoch, or 0 when the file does not exist.
     */
    public static long LastModified(String filename)
    {
        return (new File(filename)).lastModified();
    }

    /**
     * Tells the user a data file failed to load and, only when recoverBackup is set and the user
     * confirms, copies the file from a sibling Backup folder over it. For example, "/data/app.dat"
     * is restored from "/data/Backup/app.dat". Each outcome ends with a message.
     */
    public static void LoadFileError(String filename, boolean recoverBackup)
    {
        File f = new File(filename);

        String message = "<b>FATAL data error</b><br><br>A FATAL error has occured while trying to load the data file<br><b>"
                + f.getName() + "</b><br>The BACKUP file will need to be RESTORED<br><br>Recover the Backup?";

        
        if(recoverBackup && LMessage.Confirm(null, message))
        {                
            // Replace file with backup

            String backupFile = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/")) + "/Backup/" + f.getName();

            if(!FileExists(backupFile))
            {
                LMessage.Inform(null, "No Backup File Exists");
                return;
            }

            if(!CopyFile(backupFile, filename))
            {
                LMessage.Inform(null, "Unable to Recover Backup");
                return;
            }

            LMessage.Inform(null, "Backup File Successfully restored");
            return;
        }
    }
 
    /**
     * Reads one serialized object from the file and casts it to Vector. It returns null if
     * ObjectFile reports failure or any exception occurs; on error it still tries to close the
     * file.
     */
    public static Vector LoadVector(String filename)
    {
        ObjectFile of = null;

        try
        {
            of = new ObjectFile(filename, false);

            if(!of.success)
               return null;

            Vector v = (Vector)of.Read();

            of.Close();

            return v;
        }
        catch(Exception e)
        {
            try
            {
                of.Close();
                return null;
            }
            catch(Exception e1)
            {
                return null;
            }
        }
    }
  
      /**
       * Connects to the mapped URL and returns its Last-Modified time in milliseconds, which is 0
       * when the header is absent. A failure is reported through LMessage, with
       * Constants.debugMode passed along, and gives -1.
       */
      public static long GetRemoteDate(String fileName)throws Exception
    {
        try
        {
            URLConnection huc = null;
            URL url = new URL(URLFileName(fileName));
            huc = url.openConnection(Constants.proxy);
            huc.connect();
            
            return huc.getLastModified();
        }
        catch (Exception e)
        {
            LMessage.ExceptionError("Remote File Date failed", e, Constants.debugMode);
        }
        return -1;
    }

    /**
     * Turns the FTP entry's Calendar timestamp into epoch milliseconds.
     */
    public static long GetRemoteFileDate(FTPFile ftpf) 
    {
        return ftpf.getTimestamp().getTime().getTime();
    }

    /**
     * Formats the file time as a 14-digit GMT stamp. For example, a missing file (time 0) gives
     * "19700101000000".
     */
    public static String GetSDFLastModified(String filename)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        return (sdf.format(LastModified(filename)));
    }
    
    /**
     * A missing source returns true, as there is nothing to move. An existing target is deleted
     * first, so renameTo can replace it; a failed delete returns false.
     */
    public static boolean RenameFile(String oldName, String newName) 
    {
        File fromfile = new File(oldName);
        File tofile = new File(newName);
        if (!fromfile.exists()) {
            return (true);
        }

        if (tofile.exists()) {
            if (!tofile.delete()) {
                return (false);
            }
        }
        return (fromfile.renameTo(tofile));
    }

    /**
     * Serializes data as one object into the file. It returns false when the file cannot be opened
     * or writing throws, and still tries to close it on error.
     */
    public static boolean SaveVector(String filename, Vector data)
    {
        ObjectFile of = null;

        try
        {
            of = new ObjectFile(filename, true);

            if(!of.success)
            {
               return false;
            }

            of.Write(data);

            of.Close();

            return true;
        }
        catch(Exception e)
        {
            try
            {
                of.Close();
                return false;
            }
            catch(Exception e1)
            {
                return false;
            }
        }
    }

        /**
         * Sends remote paths to SetRemoteLastModified; local paths use File.setLastModified, which
         * returns false for a missing file.
         */
        public static boolean SetLastModified(String filename, long time)
    {
        if(IsWebFile(filename))
            return SetRemoteLastModified(filename, time);
        else
            return (new File(filename)).setLastModified(time);
    }

        /**
         * Shows a message dialog and returns false; the remote time is left as it is.
         */
        public static boolean SetRemoteLastModified(String filename, long time)
    {
        JOptionPane.showMessageDialog(null, "SetRemoteLastModified to coded yet");
        
        return false;
    }
    
    /**
     * One-way update of destFolder from srcFolder. Every source file whose date is later than its
     * counterpart's is copied, after creating its parent folder. A missing destination file has
     * date 0, so it is always copied. Files only in the destination are left alone. A failure on
     * one file is reported and marks the result false, but the loop goes on.
     */
    public static boolean SyncFolders(String destFolder, String srcFolder, JProgressBar pb)
    {
        boolean result = true;
        
        Vector flist = new Vector();
        
        try 
        {
            if(pb != null)
            {
                pb.setValue(0);
                pb.setString("Getting list of files");
            }

            // This overload collects "folder/name" strings, which the relative-path step below
            // depends on.
            GetFileList(flist, srcFolder, pb);
                        

            for (int ct = 0; ct < flist.size(); ct++) 
            {
                 if(pb != null)
                     pb.setValue(0);

                try
                {
                    // Removes the source prefix and its "/" to get the relative path. For example,
                    // srcFolder "/a" and entry "/a/sub/x.txt" give "sub/x.txt", which maps to
                    // destFolder + "/sub/x.txt".
                    String fname = ((String)flist.get(ct)).substring(srcFolder.length() + 1);

                    if (pb != null) 
                       pb.setString(GetFilename(fname));
                    
                    // Local paths compare file system times; a remote destination path compares
                    // against its Last-Modified header.
                    if (GetDate((String)flist.get(ct)) > GetDate(destFolder + "/" + fname))
                    {
                        CreateFolder(GetParentPath(destFolder + "/" + fname));
                        if (!CopyFile((String) flist.get(ct), destFolder + "/" + fname, pb))
                            result = false;
                    }                    
                }
                catch(Exception e)
                {
                   LMessage.ExceptionError(e, false);
                   result = false;
                }
            }

            if (pb != null) {
                pb.setValue(0);
                pb.setString("");
            }
        } 
        catch (Exception e) 
        {
            LMessage.ExceptionError(e, false);
            return false;
        }
        return result;
    }

    /**
     * Copies through a 1 KB buffer until read returns no more bytes, then prints the elapsed
     * milliseconds to standard output.
     */
    public static void CopyFileUsingStream(File source, File dest, JProgressBar pb) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        long time = System.currentTimeMillis();
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            is.close();
            os.close();
        }
        System.out.println("Copy using 'Stream' took  " + (System.currentTimeMillis() - time) + " ms" );
    }

    /**
     * Moves the whole source size in a single transferFrom into a destination opened from offset
     * 0, then prints the elapsed time.
     */
    public static void CopyFileUsingChannel(File source, File dest, JProgressBar pb) throws IOException {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        long time = System.currentTimeMillis();
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(dest).getChannel();
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } finally {
            sourceChannel.close();
            destChannel.close();
        }
        System.out.println("Copy using 'channel' took " + (System.currentTimeMillis() - time) + " ms");
    }
    
    /**
     * Copies with one FileChannel.transferTo call over the source's full size; an IOException is
     * passed back to CopyFile.
     */
    public static void CopyFileUsingApacheCommonsIO(File source, File dest, JProgressBar pb) throws IOException {
        FileChannel inChannel = new FileInputStream(source).getChannel();
        FileChannel outChannel = new FileOutputStream(dest).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            throw e;
        } finally {
            if (inChannel != null) 
            {
                inChannel.close();
            }
            if (outChannel != null) 
            {
                outChannel.close();
            }
        }
    }

    /**
     * Builds the web address for a remote path. Each space becomes "%20" and every "/public_html"
     * is removed before the fixed host prefix is added. For example, "/public_html/docs/my
     * file.txt" becomes the host followed by "/docs/my%20file.txt".
     */
    public static String URLFileName(String filename)
        {
            return "http://www.webhost.example" + filename.replaceAll(" ", "%20").replaceAll("/public_html", "");
        }
}
