/*
 * Shows Swing file and folder dialogs preconfigured for several kinds of selection. Callers use a
 * wrapper or Select with a type code. Select stores a rule in approveFilter and hands off to a
 * dialog helper; each helper calls Init, where the rule is captured for that chooser and cleared,
 * so the approve button closes the dialog only for selections the rule accepts. Each helper starts
 * in the given folder, or in lastFolder when none is given, and after an approved choice records
 * the chosen item's parent in lastFolder. SetLocationRelativeTo and GetSystemBounds place the
 * chooser over its parent within the desktop.
 */
package FileUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class FileChooser {
    /**
     * Shared across all dialogs: it is the starting folder when a helper gets an empty
     * initialDirectory, and it is replaced by the parent of the first item after each approved
     * choice.
     */
    static File lastFolder = new File("");
    /**
     * approveFilter is written by Select just before a helper runs and is read once by Init; a
     * helper called directly with nothing pending gets no approval rule.
     */
    static FileFilter fileFilter, approveFilter;
    /**
     * Holds the chooser most recently built by Init; the helpers work through their own local
     * reference.
     */
    static JFileChooser fc;
    /**
     * Type codes for Select; each one picks an approval rule and a dialog helper.
     */
    public static final int project_folder_chooser = 1;
    public static final int restore_project_chooser = 2;
    public static final int new_projects_folder = 3;
    public static final int file_or_folder = 4;
    public static final int folder_only = 5;
    public static final int file_only = 6;
    public static final int folders_only = 7;
    public static final int files_only = 8;
    public static final int change_projects_folder = 9;
    
    /**
     * Must run after approveFilter is set for this dialog, since the rule is read only here; a
     * fresh JFileChooser is built on each call.
     */
    static JFileChooser Init(){
        final FileFilter approve = approveFilter;   //-- the rule Select set belongs to this dialog alone
        approveFilter = null;
        fc = new JFileChooser() {
            @Override
            public void approveSelection(){   //-- only approve selections the current approveFilter accepts
                // A rejected selection simply leaves the dialog open.
                if (approve == null || approve.accept(getSelectedFile()))
                     super.approveSelection();
            }
            @Override
            public void setVisible (boolean mode){
                super.setVisible(mode);
            }
        };
        try {
            // Switches the look and feel for the whole application, not only this chooser, on
            // every call; failures are ignored and the current look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable ex) {
        }
        // updateUI must follow setLookAndFeel, because the chooser was built under the previous
        // look and feel.
        fc.updateUI();
        fc.setBackground(Color.white);
        return fc;
    }

    /**
     * Starts in the user's home folder whatever initFolder holds, as the new_projects_folder case
     * decides.
     */
    public static String CreateNewProjectsFolder(Component parent, String title, String initFolder){
        return (String)Select(parent, initFolder, new_projects_folder, false);
    }  

    public static String SelectProjectBackup(Component parent, String initFolder){
        return (String)Select(parent, initFolder, restore_project_chooser, false);
    }
    
    public static String Choose(JComponent parent){
        return (String)Select(parent, "", file_or_folder, false);
    }
    
    public static File[] ChooseMultiple(JComponent parent){
        return (File[])Select(parent, "", file_or_folder, true);
    }
    
    public static String ChooseFolder(Component parent){
        return (String)Select(parent, "", folder_only, false);
    }
    
    public static File[] ChooseFolders(Component parent){
        return (File[])Select(parent, "", folders_only, true);
    }
    
    public static String ChooseFile(Component parent){
        return (String)Select(parent, "", file_only, false);
    }
    
    public static File[] ChooseFiles(Component parent){
        return (File[])Select(parent, "", files_only, true);
    }
    
    public static String ChangeProjectFolder(Component parent){
        return (String)Select(parent, "", change_projects_folder, false);
    }
    
    /**
     * Returns a String path for a single selection and a File[] for multiple ones, or null on
     * cancel or for an unknown type. Only the file_or_folder case consults multiple, so each
     * wrapper pairs its cast with the type it passes. initialDirectory is used only by the two
     * project cases.
     */
    public static Object Select(Component parent, String initialDirectory, int selectType, boolean multiple){
        switch (selectType){
            case project_folder_chooser:
                approveFilter =new FileFilter(){
                    public String getDescription() {return "Project Folder";}
                    public boolean accept(File f) {
                        // The check ignores case, so a folder named 'alpha.Dir' is accepted, while
                        // a file named 'alpha.dir' is not.
                        if (f.isDirectory() && f.getName().toUpperCase().endsWith(".DIR")){
                            return true;
                        } else return false;
                    }
                };
                return FileChooser.ChooseFolder(parent, initialDirectory, "Select Project Folder");
            
            case restore_project_chooser:
                approveFilter = new FileFilter(){
                    public String getDescription() {return "Restore project";}
                    public boolean accept(File f) {
                        if (f.isDirectory()){
                            if (f.getName().toUpperCase().endsWith(".DIR")) return true;
                            else return false;
                        } else {
                            // These extensions are matched with case, unlike the '.DIR' check
                            // above, so 'x.BACKUP' is rejected.
                            if (f.getName().endsWith(".estzip") || f.getName().endsWith(".backup")){
                                return true;
                            } else return false;
                        }
                    }
                };
                return FileChooser.Choose(parent, initialDirectory, "Select Project Backup");
                
            case new_projects_folder:
                approveFilter=new FileFilter(){
                    public String getDescription() {return "Choose Location for new 'Estdata8'";}
                    public boolean accept(File f) {
                        if (f.isDirectory()){
                            // Rejects a folder whose path already ends in ESTDATA8 in any case,
                            // such as '/home/u/Estdata8', while '/home/u' is accepted.
                            if (f.getAbsolutePath().toUpperCase().endsWith("ESTDATA8")){
                                return false;
                            } else return true;
                        } else return false;
                    }
                };
                return FileChooser.ChooseFolder(parent, UserHomeFolder(), "New Folder for 'Estdata8'");

            case file_or_folder:
                approveFilter = new FileFilter(){
                    public String getDescription() {return "File or Folder";}
                    public boolean accept(File f) {
                        // Accepting everything means approval is never blocked for this type.
                        return true;
                    }
                };
                // This branch builds its own chooser, starts at lastFolder and does not update
                // lastFolder afterwards.
                if (multiple){
                    File[] selectedFiles=null;
                    JFileChooser fc = FileChooser.Init();
                    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    fc.setMultiSelectionEnabled(true);
                    fc.setCurrentDirectory(lastFolder);
                    FileChooser.SetLocationRelativeTo(parent, fc);
                    if (fc.showDialog(null, "Select files or Folders")== JFileChooser.APPROVE_OPTION){
                        selectedFiles = fc.getSelectedFiles(); 
                    }                
                    return selectedFiles;
                } else {
                    // The absolute path is non-empty, so the helper starts there instead of at
                    // lastFolder.
                    return FileChooser.Choose(parent, new File("").getAbsolutePath(), "Select File or Folder");
                }
            case folder_only:
                approveFilter = new FileFilter(){
                    public String getDescription() {return "Folder Only";}
                    public boolean accept(File f) {
                        if (f.isDirectory()){
                            return true;
                        } else return false;
                    }
                };
                return FileChooser.ChooseFolder(parent, new File("").getAbsolutePath(), "Select Folder");
            case file_only:
                approveFilter = new FileFilter(){
                    public String getDescription() {return "File Only";}
                    public boolean accept(File f) {
                        if (!f.isDirectory()){
                            return true;
                        } else return false;
                    }
                };
                return FileChooser.ChooseFile(parent, new File("").getAbsolutePath(), "Select File");
            case folders_only:
                approveFilter = new FileFilter(){
                    public String getDescription() {return "Folders Only";}
                    public boolean accept(File f) {
                        if (f.isDirectory()){
                            return true;
                        } else return false;
                    }
                };
                return FileChooser.ChooseFolders(parent, new File("").getAbsolutePath(), "Folders Only");
            case files_only:
                approveFilter = new FileFilter(){
                    public String getDescription() {return "Files Only";}
                    public boolean accept(File f) {
                        if (!f.isDirectory()){
                            return true;
                        } else return false;
                    }
                };
                return FileChooser.ChooseFiles(parent, new File("").getAbsolutePath(), "Select Files");
            case change_projects_folder:
                approveFilter=new FileFilter(){
                    public String getDescription() {return "Choose a different 'Estdata8'";}
                    public boolean accept(File f) {
                        if (f.isDirectory()){
                            // Only a folder whose path ends in ESTDATA8, in any case, can be
                            // approved; files never can.
                            if (f.getAbsolutePath().toUpperCase().endsWith("ESTDATA8")){
                                return true;
                            } else return false;
                        } else return false;
                    }
                };
                return FileChooser.ChooseFolder(parent, UserHomeFolder(), "Choose an 'Estdata8' Project Folder");

            // No dialog is shown for an unknown code.
            default:return null;
        }
    }
    
    public static String UserHomeFolder(){
        return System.getProperty("user.home");
    }
    
    /**
     * Unlike the Select path, filter here only narrows what the list shows; approval follows
     * whatever rule Init picked up. With multiple false, the single selection is wrapped in a
     * one-element array so the return type stays the same.
     */
    public static File[] Choose(JComponent parent, String initialDirectory, FileFilter filter, boolean multiple){
    	File[] selectedFiles=null;
        JFileChooser fc = FileChooser.Init();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setMultiSelectionEnabled(multiple);
        fc.setFileFilter(filter);
        // A non-empty path that does not exist leaves the chooser at its own default folder rather
        // than at lastFolder.
        if (initialDirectory.length()>0){
            File f = new File(initialDirectory);
            if (f!=null && f.exists()){
                fc.setCurrentDirectory(f);
            }
        } else {
            fc.setCurrentDirectory(lastFolder);
        }
        FileChooser.SetLocationRelativeTo(parent, fc);
    	if (fc.showDialog(null, "Select File or Folder")== JFileChooser.APPROVE_OPTION){
    		selectedFiles = multiple ? fc.getSelectedFiles() : new File[]{fc.getSelectedFile()}; 
    	}                
    	// lastFolder becomes the parent of the first selected item, so choosing '/a/b/c.txt'
    	// stores '/a/b'.
    	if (selectedFiles!=null)lastFolder=selectedFiles[0].getParentFile();
    	return selectedFiles;		    	
    }
    
    /**
     * Takes one file or folder and returns its absolute path; lastFolder follows the same rule as
     * in the array helpers.
     */
    public static String Choose(Component parent, String initialDirectory, String title){
    	String selectedFile=null;
        JFileChooser fc = FileChooser.Init();
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setMultiSelectionEnabled(false);
        if (initialDirectory.length()>0){
            File f = new File(initialDirectory);
            if (f!=null && f.exists()){
                fc.setCurrentDirectory(f);
            }
        } else {
            fc.setCurrentDirectory(lastFolder);
        }
        FileChooser.SetLocationRelativeTo(parent, fc);
    	if (fc.showDialog(null, title)== JFileChooser.APPROVE_OPTION){
    		selectedFile = fc.getSelectedFile().getAbsolutePath(); 
    	}                
    	if (selectedFile!=null && !selectedFile.isEmpty())lastFolder=new File(selectedFile).getParentFile();
    	return selectedFile;		    	
    }
    
    /**
     * Same flow as Choose, except the chooser allows only files to be selected.
     */
    public static String ChooseFile(Component parent, String initialDirectory, String title){
    	String selectedFile=null;
        JFileChooser fc = FileChooser.Init();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        if (initialDirectory.length()>0){
            File f = new File(initialDirectory);
            if (f!=null && f.exists()){
                fc.setCurrentDirectory(f);
            }
        } else {
            fc.setCurrentDirectory(lastFolder);
        }
        FileChooser.SetLocationRelativeTo(parent, fc);
    	if (fc.showDialog(null, title)== JFileChooser.APPROVE_OPTION){
    		selectedFile = fc.getSelectedFile().getAbsolutePath(); 
    	}                
    	if (selectedFile!=null && !selectedFile.isEmpty())lastFolder=new File(selectedFile).getParentFile();
    	return selectedFile;		    	
    }
    
    /**
     * Multi-file version; the array from getSelectedFiles is returned as is.
     */
    public static File[] ChooseFiles(Component parent, String initialDirectory, String title){
    	File[] selectedFiles=null;
        JFileChooser fc = FileChooser.Init();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        if (initialDirectory.length()>0){
            File f = new File(initialDirectory);
            if (f!=null && f.exists()){
                fc.setCurrentDirectory(f);
            }
        } else {
            fc.setCurrentDirectory(lastFolder);
        }
        FileChooser.SetLocationRelativeTo(parent, fc);
    	if (fc.showDialog(null, title)== JFileChooser.APPROVE_OPTION){
    		selectedFiles = fc.getSelectedFiles(); 
    	}                
    	if (selectedFiles!=null)lastFolder=selectedFiles[0].getParentFile();
    	return selectedFiles;		    	
    }
    
    public static String ChooseFolder(Component parent, String initialDirectory){
    	return ChooseFolder(parent, initialDirectory, "Choose Folder");
    }
    
    /**
     * Takes one folder only; the approval rule from Select, if any, further limits which folder
     * closes the dialog.
     */
    public static String ChooseFolder(Component parent, String initialDirectory, String title){
    	String selectedFile=null;
        JFileChooser fc = FileChooser.Init();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(false);
        if (initialDirectory.length()>0){
            File f = new File(initialDirectory);
            if (f!=null && f.exists()){
                fc.setCurrentDirectory(f);
            }
        } else {
            fc.setCurrentDirectory(lastFolder);
        }
        FileChooser.SetLocationRelativeTo(parent, fc);
    	if (fc.showDialog(null, title)== JFileChooser.APPROVE_OPTION){
    		selectedFile = fc.getSelectedFile().getAbsolutePath(); 
    	}                
    	if (selectedFile!=null && !selectedFile.isEmpty())lastFolder=new File(selectedFile).getParentFile();
    	return selectedFile;		    	
    }
        
    /**
     * Takes multiple folders; lastFolder takes the parent of the first folder in the returned
     * array.
     */
    public static File[] ChooseFolders(Component parent, String initialDirectory, String title){
    	File[] selectedFolders=null;
        JFileChooser fc = FileChooser.Init();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(true);
        if (initialDirectory.length()>0){
            File f = new File(initialDirectory);
            if (f!=null && f.exists()){
                fc.setCurrentDirectory(f);
            }
        } else {
            fc.setCurrentDirectory(lastFolder);
        }
        FileChooser.SetLocationRelativeTo(parent, fc);
    	if (fc.showDialog(null, title)== JFileChooser.APPROVE_OPTION){
    		selectedFolders = fc.getSelectedFiles();
    	}                
    	if (selectedFolders!=null)lastFolder=selectedFolders[0].getParentFile();
    	return selectedFolders;		    	
    }
        
    /**
     * Centers toLocate over src, or over the primary screen size when src is null, then clamps the
     * point so the component's right and bottom edges stay within the desktop width and height.
     * For example, src at (100,100) sized 800x600 with a 500x400 chooser gives (100+150, 100+100)
     * = (250,200). toLocate must not be null, and src must be showing for getLocationOnScreen.
     */
    public static void SetLocationRelativeTo(Component src, Component toLocate){
        Point d;
        if (src!=null && toLocate!=null){
            Point s = src.getLocationOnScreen();
            d = new Point(s.x + (src.getWidth()-toLocate.getWidth())/2, s.y + (src.getHeight()-toLocate.getHeight())/2);
        } else {
            d = new Point((Toolkit.getDefaultToolkit().getScreenSize().width-toLocate.getWidth())/2, (Toolkit.getDefaultToolkit().getScreenSize().height-toLocate.getHeight())/2);
        }
        // min is applied before max, so a component wider than the desktop is pinned to 0 rather
        // than pushed negative.
        d.x = Math.max(0, Math.min(d.x, GetSystemBounds().width - toLocate.getWidth()));
        d.y = Math.max(0, Math.min(d.y, GetSystemBounds().height - toLocate.getHeight()));
        toLocate.setLocation(d);
    }    
    
    /**
     * Unions the bounds of every configuration of every screen device into one rectangle for the
     * whole desktop; two 1920x1080 screens side by side give a width of 3840.
     */
    public static Rectangle GetSystemBounds (){
        Rectangle virtualBounds = new Rectangle();

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (int j = 0; j < gs.length; j++) {
          GraphicsDevice gd = gs[j];
          GraphicsConfiguration[] gc = gd.getConfigurations();
          for (int i=0; i < gc.length; i++) {
            virtualBounds = virtualBounds.union(gc[i].getBounds());
          }
        }
        return virtualBounds;        
    }
}
