/*
 * A JFileChooser subclass that applies the system look and feel and finds its own 'New Folder' and
 * approve buttons by their text in the component tree. It shows the New Folder button only while
 * the current folder is writable. FindButtons must run once the dialog's controls exist, before
 * setCurrentDirectory can toggle that button.
 */
package FileUtilities;

import Common.LMessage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class FolderChooser extends JFileChooser {
    JButton newFolder=null,selectButton;
    boolean inited = false;
    JFileChooser thisChooser;
    
    public FolderChooser(){
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable ex) {
        }
        updateUI();
        thisChooser = this;
    }
    
    @Override
    public void setCurrentDirectory(File dir){
        thisChooser = this;
        super.setCurrentDirectory(dir);
        // Nothing is toggled until FindButtons has found the button and the chooser is visible.
        if (dir!=null && isVisible() && newFolder!=null){
            newFolder.setVisible(Files.isWritable(FileSystems.getDefault().getPath(dir.getAbsolutePath())));
        }
    }
    
    public void FindButtons(){
        newFolder = (JButton)FindButton(thisChooser,"New Folder");
        selectButton = (JButton)FindButton(thisChooser,getApproveButtonText());
        // Adds a listener that calls approveSelection on each click, alongside any handler the UI
        // already attached.
        if (selectButton!=null)selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                approveSelection();
            }
        });
    }
    
    /**
     * Searches depth-first for an exact JButton whose text matches. Any exception, such as a child
     * that is not a JComponent, ends this level's search with null.
     */
    public Component FindButton(JComponent parent, String text){
        try {
            Component[] toSearch=parent.getComponents();
            for (Component c:toSearch){
                if (c.getClass()== JButton.class && ((JButton)c).getText().equals(text)){
                    return c;
                }
                Component found = FindButton((JComponent)c, text);
                if (found != null) return found;
            }
            return null;
        } catch (Exception e){
            return null;
        }
    }
    
    public void initUI(JComponent c) {
        try {
            new BasicFileChooserUI(this);
            ComponentUI newUI = BasicFileChooserUI.createUI(c);
            setUI(newUI);
        } catch (Exception e){
            LMessage.ExceptionError("FileUtilities.initUI", e);
        }
    }
}
