/*
 * Shows a Swing file chooser inside its own modal dialog, with custom Select and Cancel buttons in
 * place of the chooser's built-in ones, and stores the chosen path as a string. The filter
 * constructors build the buttons, call Init so that fc points at this chooser and the first
 * built-in filter is removed, set the start folder, and then build the dialog. Show(true) opens it
 * and blocks until Select, Cancel or the close box disposes it. The caller then reads
 * selectedFile: a path after Select, an empty string after Cancel, or whatever it held before if
 * the close box was used. Folder locking, the optional Delete button and the label-based button
 * lookup all work on dlg, which the no-argument constructor never creates.
 */
package FileUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class MyFileChooser extends JFileChooser {
    public JDialog dlg;
    /**
     * Only element 0 is read, by accept, and only the suffix constructor adds to this list.
     */
    public Vector suffixList;
    public Component parent;
    public int cancelIndex;
    public JButton delete;
    public boolean firstFile;
    /**
     * When false, setCurrentDirectory accepts only the folder whose path equals initialFolder.
     */
    public boolean changeFolders;
    public String initialFolder;
    /**
     * Holds the result once the dialog closes: approveSelection sets it to an absolute path or
     * null, and the Cancel button sets it to an empty string.
     */
    public String selectedFile;
    /**
     * Init sets this to the chooser itself, so calls made through fc act on this same object.
     */
    public JFileChooser fc;
    /**
     * In the two filter constructors this panel holds Cancel and Select in the dialog's south
     * region.
     */
    public JPanel choicePanel;
    public JButton select;
    public JButton cancel;
    public WindowAdapter closeBox = new WindowAdapter(){          // the close box cancels, as Cancel does
        @Override
        public void windowClosing(final WindowEvent we) {
            // Goes through cancelSelection, which clears the selection and disposes the dialog but
            // leaves selectedFile as it was.
            MyFileChooser.this.cancelSelection();
        }
    };
    
    /**
     * Runs on every selection change, so select must already be built. Each non-null path is
     * printed to standard output, and the Select button is asked to show; its setVisible override
     * keeps it visible either way.
     */
    @Override
    public void setSelectedFile(File selectedFile) {
        super.setSelectedFile(selectedFile);
        if (selectedFile != null) {
            System.out.println(selectedFile.getAbsolutePath());
        }
        this.select.setVisible(true);
    }
    
    /**
     * Built from the stored string, not from the chooser's live selection, so only a null string
     * gives null; the empty string set by Cancel still produces a File object.
     */
    public File SelectedFile() {
        return (this.selectedFile != null) ? new File(this.selectedFile) : null;
    }
    
    /**
     * Builds only the buttons and the panel: Init is not called and dlg stays null, so no method
     * that touches the dialog can be used until dlg is assigned.
     */
    public MyFileChooser(){
        this.suffixList = new Vector();
        this.delete = null;
        this.firstFile = false;
        this.changeFolders = true;
        this.selectedFile = null;
        this.choicePanel = new JPanel();
        // The superclass handler is never called, so only MOUSE_CLICKED has any effect, and it
        // goes straight to approveSelection.
        this.select = new JButton("Select"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.approveSelection();
                        break;
                    }
                }
            }
            
            // The button stays visible whatever state is requested
            @Override
            public void setVisible(boolean b){
                super.setVisible(true);
            }
        };
        // Cancel stores an empty string and disposes the dialog directly instead of calling
        // cancelSelection, so JFileChooser fires no cancel action event on this path.
        this.cancel = new JButton("Cancel"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.selectedFile = "";
                        MyFileChooser.this.setSelectedFile(null);
                        MyFileChooser.this.dlg.dispose();
                        break;
                    }
                }
            }
        };
    }
    
    /**
     * Uses suffix filtering and a fixed 800 by 1000 dialog. No Select or Cancel panel is added
     * here, and the chooser's own buttons are hidden.
     */
    public MyFileChooser(final Component parent, final String initialFolder, final String suffix) {
        this.suffixList = new Vector();
        this.delete = null;
        this.firstFile = false;
        this.changeFolders = true;
        this.selectedFile = null;
        this.choicePanel = new JPanel();
        this.select = new JButton("Select"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.approveSelection();
                        break;
                    }
                }
            }
            
            // The button stays visible whatever state is requested
            @Override
            public void setVisible(boolean b){
                super.setVisible(true);
            }
        };
        this.cancel = new JButton("Cancel"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.selectedFile = "";
                        MyFileChooser.this.setSelectedFile(null);
                        MyFileChooser.this.dlg.dispose();
                        break;
                    }
                }
            }
        };
        this.Init();
        // initialFolder has to be set before the next call, because the overridden
        // setCurrentDirectory compares against it.
        this.initialFolder = initialFolder;
        this.setCurrentDirectory(new File(this.initialFolder));
        this.parent = parent;
        this.suffixList.add(suffix);
        // Hides JFileChooser's built-in approve and cancel buttons, so the dialog supplies its own
        // controls.
        this.setControlButtonsAreShown(false);
        // A modal dialog with no owner frame: Show(true) does not return until one of the handlers
        // calls dispose.
        this.dlg = new JDialog((JFrame)null, true);
        this.dlg.setSize(800, 1000);
        this.dlg.addWindowListener(this.closeBox);
        this.dlg.setLayout(new BorderLayout());
        this.dlg.add(this, "Center");
        this.dlg.setLocationRelativeTo(parent);
    }
    
    /**
     * Init removes the built-in filter, and then the given filter becomes the current one, so
     * accept defers to it. The dialog is packed around the chooser and a 40-pixel button strip.
     */
    public MyFileChooser(final Component parent, final String initialFolder, final FileFilter filter) {
        this.suffixList = new Vector();
        this.delete = null;
        this.firstFile = false;
        this.changeFolders = true;
        this.selectedFile = null;
        this.choicePanel = new JPanel();
        this.select = new JButton("Select"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.approveSelection();
                        break;
                    }
                }
            }
            
            // The button stays visible whatever state is requested
            @Override
            public void setVisible(boolean b){
                super.setVisible(true);
            }
        };
        this.cancel = new JButton("Cancel"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.selectedFile = "";
                        MyFileChooser.this.setSelectedFile(null);
                        MyFileChooser.this.dlg.dispose();
                        break;
                    }
                }
            }
        };
        this.Init();
        this.fc.setFileFilter(filter);
        this.initialFolder = initialFolder;
        this.setCurrentDirectory(new File(this.initialFolder));
        this.parent = parent;
        this.fc.setControlButtonsAreShown(false);
        this.dlg = new JDialog((JFrame)null, true);
        this.dlg.addWindowListener(this.closeBox);
        this.dlg.setLayout(new BorderLayout());
        this.dlg.add(this, "Center");
        // BorderLayout stretches the south region across the full width, so only the height of 40
        // counts.
        this.choicePanel.setPreferredSize(new Dimension(0, 40));
        ((FlowLayout)this.choicePanel.getLayout()).setAlignment(FlowLayout.CENTER);
        this.choicePanel.add(this.cancel);
        this.choicePanel.add(this.select);
        this.select.setVisible(false);
        this.select.setSize(new Dimension(100, 32));
        this.dlg.add(this.choicePanel, "South");
        this.dlg.pack();
        this.dlg.setLocationRelativeTo(parent);
    }
    
    /**
     * Same as the previous constructor, but it also sets the dialog title. Because fc is this
     * chooser, this.setFileFilter and fc.setFileFilter are the same call.
     */
    public MyFileChooser(final String title, final Component parent, final String initialFolder, final FileFilter filter) {
        this.suffixList = new Vector();
        this.delete = null;
        this.firstFile = false;
        this.changeFolders = true;
        this.selectedFile = null;
        this.choicePanel = new JPanel();
        this.select = new JButton("Select"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.approveSelection();
                        break;
                    }
                }
            }
            
            // The button stays visible whatever state is requested
            @Override
            public void setVisible(boolean b){
                super.setVisible(true);
            }
        };
        this.cancel = new JButton("Cancel"){
            @Override
            public void processMouseEvent(final MouseEvent me) {
                switch (me.getID()) {
                    case MouseEvent.MOUSE_CLICKED: {
                        MyFileChooser.this.selectedFile = "";
                        MyFileChooser.this.setSelectedFile(null);
                        MyFileChooser.this.dlg.dispose();
                        break;
                    }
                }
            }
        };
        this.Init();
        this.setFileFilter(filter);
        this.initialFolder = initialFolder;
        this.setCurrentDirectory(new File(this.initialFolder));
        this.parent = parent;
        this.fc.setControlButtonsAreShown(false);
        this.dlg = new JDialog((JFrame)null, true);
        this.dlg.addWindowListener(this.closeBox);
        this.dlg.setTitle(title);
        this.dlg.setLayout(new BorderLayout());
        this.dlg.add(this, "Center");
        this.choicePanel.setPreferredSize(new Dimension(0, 40));
        ((FlowLayout)this.choicePanel.getLayout()).setAlignment(FlowLayout.CENTER);
        this.choicePanel.add(this.cancel);
        this.choicePanel.add(this.select);
        this.select.setVisible(false);
        this.select.setSize(new Dimension(100, 32));
        this.dlg.add(this.choicePanel, "South");
        this.dlg.pack();
        this.dlg.setLocationRelativeTo(parent);
    }
    
    /**
     * The current file filter wins. Without one, a non-empty suffixList passes folders and names
     * ending in its first suffix, compared in upper case, so the suffix "txt" accepts "Notes.TXT".
     * Otherwise the chooser's default rule applies.
     */
    @Override
    public boolean accept(final File file) {
        if (this.getFileFilter() != null) {
            return this.getFileFilter().accept(file);
        }
        if (!this.suffixList.isEmpty()) {                                       // only files of the suffix, and folders
            return file.isDirectory() || file.getName().toUpperCase().endsWith(this.suffixList.get(0).toString().toUpperCase());
        }
        return super.accept(file);
    }
    
    /**
     * Must run before fc is used. On a new chooser, element 0 of the choosable filters is the
     * accept-all filter, so that filter is the one removed.
     */
    public void Init(){
        this.fc = this;
        this.fc.removeChoosableFileFilter(this.fc.getChoosableFileFilters()[0]);
    }
    
    /**
     * Stores the live selection as a path and closes the dialog. super is not called, so no
     * approve action event is fired.
     */
    @Override
    public void approveSelection() {
        this.selectedFile = ((this.getSelectedFile() != null) ? this.getSelectedFile().getAbsolutePath() : null);
        this.dlg.dispose();
    }
    
    /**
     * Adds a Delete button on the right of a 25-pixel strip. A click deletes the selected file at
     * once, with no confirmation, and then rescans the folder. It needs a current selection.
     */
    public void AddDeleteButton(final boolean onlyFiles) {
        final JPanel jp = new JPanel(new BorderLayout());
        final JPanel fp = new JPanel();
        final JButton delete = new JButton("Delete");
        delete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                new File(MyFileChooser.this.getSelectedFile().getAbsolutePath()).delete();
                MyFileChooser.this.rescanCurrentDirectory();
            }
        });
        jp.setPreferredSize(new Dimension(0, 25));
        fp.add(delete);
        jp.add(fp, "East");
        this.dlg.add(jp, (this.choicePanel.getParent() == null) ? "South" : "North");   // Select and Cancel keep the south
    }
    
    public JButton CreateButton(final String buttonName) {
        return new JButton(buttonName);
    }
    
    /**
     * Clears the selection, lets JFileChooser fire its cancel event, and then closes the dialog;
     * selectedFile is not changed.
     */
    @Override
    public void cancelSelection() {
        this.setSelectedFile(null);
        super.cancelSelection();
        this.dlg.dispose();
    }
    
    /**
     * Searches the whole dialog content pane, which includes the chooser's own internal buttons.
     */
    public JButton FindButton(final String findbutton) {
        return this.FindButton((JComponent) this.dlg.getContentPane(), findbutton);
    }
    /**
     * A depth-first search that returns the first JButton whose label matches, ignoring case, in
     * component order. It looks inside non-button children but not inside buttons. A child that
     * cannot be cast to JComponent throws, and that exception is swallowed so the search goes on
     * with its siblings.
     */
    public JButton FindButton(JComponent c, String findbutton) {
        try {
            Component[] components = c.getComponents();
            for (int compct = 0; compct < components.length; ++compct) {
                if (components[compct] instanceof JButton) {                      // Select and Cancel are JButtons of their own class
                    if (((JButton) components[compct]).getText().toUpperCase().equals(findbutton.toUpperCase())) {
                        return (JButton) components[compct];
                    }
                } else {
                    try {
                        JButton jb = this.FindButton((JComponent) components[compct], findbutton);
                        if (jb != null) {
                            return jb;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Reads the chooser's live selection, unlike SelectedFile, which reads the stored string. It
     * returns null after either cancel path, because both clear the selection.
     */
    public String GetSelectedFile() {
        if (this.getSelectedFile() != null) {
            return this.getSelectedFile().getAbsolutePath();
        }
        return null;
    }
    
    /**
     * While changeFolders is false, any other folder is ignored without notice; the match is an
     * exact string comparison of absolute paths. Exceptions, such as those from a null dir, are
     * swallowed.
     */
    @Override
	public void setCurrentDirectory(final File dir) {
		try {
			if (this.changeFolders || dir.getAbsolutePath().equals(this.initialFolder)) {
				super.setCurrentDirectory(dir);
			}
		} catch (final Exception ex) {
		}
	}
    
    /**
     * Renames the first button that FindButton matches and returns false when no label matches.
     */
    public boolean RenameButton(final String buttonName, final String newName) {
        final JButton jb = this.FindButton((JComponent) this.dlg.getContentPane(), buttonName);
        if (jb != null) {
            jb.setText(newName);
            return true;
        }
        return false;
    }
    
    /**
     * Takes the first matching button out of its direct parent container.
     */
    public boolean RemoveButton(final String buttonName) {
        final JButton jb = this.FindButton((JComponent) this.dlg.getContentPane(), buttonName);
        if (jb != null) {
            jb.getParent().remove(jb);
            return true;
        }
        return false;
    }
    
    public void ReScan() {
        this.rescanCurrentDirectory();
    }
    
    /**
     * Takes effect on the next folder change and does not move the folder currently shown.
     */
    public void SetChangeFolders(final boolean onOff) {
        this.changeFolders = onOff;
    }
    
    /**
     * With the modal dialog, Show(true) blocks the calling thread until the dialog is disposed.
     */
    public void Show(final boolean show) {
        this.dlg.setVisible(show);
    }
}
