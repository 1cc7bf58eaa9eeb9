/*
 * Drives the FileUtilities file and folder choosers end to end, as a user would. Each test first
 * schedules a Dialogs.Later answer, which waits on another thread for the dialog to come up and
 * then fills it in or clicks it. The test then makes the blocking chooser call on its own thread
 * and checks the path or files it returns. The answer has to be scheduled before the call, because
 * the call does not return until the dialog closes. Choose, Pick, Answer and Fill are the shared
 * answering routines for the Swing JFileChooser, MyFileChooser's list and buttons, and the AWT
 * FileDialog. Choose, Answer and Fill each end in Dialogs.Closed, so a dialog left open fails the
 * test instead of hanging it.
 */
package FileUtilities;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChooserTest {
    /**
     * A fresh root for each test; Make and the tests place every file and folder beneath it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs once before any test of the class, so the property is already set when the first AWT
     * FileDialog is built.
     */
    @BeforeClass
    public static void AwtOwnFileDialogs(){
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");             // the AWT dialog whose fields a test can fill in
    }

    /**
     * Creates name under the root along with any parent folders. A trailing slash makes a folder,
     * so "JOB.DIR/" becomes a directory and "a.txt" becomes an empty file.
     */
    File Make(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        if (name.endsWith("/")) f.mkdir(); else f.createNewFile();
        return f;
    }

    /** Opens a chooser through call; another thread tries the refused file, then approves the accepted ones, or cancels when there are none. */
    static Object Choose(Callable<Object> call, File refused, File... accepted) throws Exception {
        // Scheduled before call runs, so the answering thread is already waiting when call blocks
        // on the modal chooser.
        Future<Boolean> answer = Dialogs.Later(() -> {
            JFileChooser fc = Dialogs.Await(JFileChooser.class);
            // Approving a refused file must leave the chooser showing. If it closed, the answer
            // returns false and the assertion after the call fails with its message.
            if (refused != null){
                Dialogs.OnEDT(() -> { fc.setSelectedFile(refused); fc.approveSelection(); });
                if (!fc.isShowing()) return false;
            }
            Dialogs.OnEDT(() -> {
                // With nothing accepted the chooser is cancelled. The tests expect null from most
                // methods, and "" from the ChooseFolder overload that takes a preset path.
                if (accepted.length == 0){
                    fc.cancelSelection();
                    return;
                }
                // Multi-selection choosers get the whole array; single ones get only the first
                // accepted file.
                if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(accepted);
                else fc.setSelectedFile(accepted[0]);
                fc.approveSelection();
            });
            Dialogs.Closed(fc);
            return true;
        });
        // Blocks this thread in the chooser until the answering thread has closed it.
        Object chosen = call.call();
        // Waits up to 30 seconds for the answer and rethrows any failure it raised.
        assertTrue("the refused file was approved", Dialogs.Get(answer));
        return chosen;
    }

    /**
     * Sorts a copy of the returned File[] so the comparison does not depend on selection order and
     * the returned array is not reordered.
     */
    static List<File> Sorted(Object files){
        File[] sorted = ((File[])files).clone();
        Arrays.sort(sorted);
        return Arrays.asList(sorted);
    }

    @Test
    public void EachFileChooserModeApprovesOnlyItsKind() throws Exception {
        String dir = tmp.getRoot().getPath();
        File file = Make("a.txt"), file2 = Make("b.txt"), folder = Make("plain/"), folder2 = Make("other/");
        File project = Make("JOB.DIR/"), projects = Make("home/Estdata8/"), zip = Make("job.estzip"), backup = Make("job.backup");

        // Each call first offers a file of the wrong kind, which must be refused, and then a right
        // one. For example, the project folder chooser refuses the plain folder but approves
        // JOB.DIR, and the backup selector takes the .estzip file, the .backup file or a project
        // folder.
        assertEquals(project.getPath(), Choose(() -> FileChooser.Select(null, dir, FileChooser.project_folder_chooser, false), folder, project));
        assertEquals(zip.getPath(), Choose(() -> FileChooser.SelectProjectBackup(null, dir), file, zip));
        assertEquals(backup.getPath(), Choose(() -> FileUtilities.SelectProjectBackup(), folder, backup));
        assertEquals(project.getPath(), Choose(() -> FileChooser.SelectProjectBackup(null, dir), null, project));
        assertEquals(folder.getPath(), Choose(() -> FileChooser.CreateNewProjectsFolder(null, "New", dir), projects, folder));
        assertEquals(projects.getPath(), Choose(() -> FileChooser.ChangeProjectFolder(null), folder, projects));
        assertEquals(file.getPath(), Choose(() -> FileChooser.Choose(null), null, file));
        assertEquals(List.of(file, folder), Sorted(Choose(() -> FileChooser.ChooseMultiple(null), null, file, folder)));
        assertEquals(folder.getPath(), Choose(() -> FileChooser.ChooseFolder(null), file, folder));
        assertEquals(file.getPath(), Choose(() -> FileChooser.ChooseFile(null), folder, file));
        assertEquals(folder.getPath(), Choose(() -> FileUtilities.ChooseFolder(null, dir), null, folder));     // no file_only rule left behind
        assertEquals(List.of(folder2, folder), Sorted(Choose(() -> FileChooser.ChooseFolders(null), file, folder, folder2)));
        assertEquals(List.of(file, file2), Sorted(Choose(() -> FileChooser.ChooseFiles(null), folder, file, file2)));
        // Cancelling ChooseFolder is expected to give null.
        assertNull(Choose(() -> FileChooser.ChooseFolder(null), null));
        // With a filter passed in, this Choose overload gives back a File array even for a single
        // pick.
        assertArrayEquals(new File[]{file}, (File[])Choose(() -> FileChooser.Choose(null, dir, all, false), null, file));
    }

    @Test
    public void FileChooserPlacesOnItsParent() throws Exception {
        JFrame frame = new JFrame();
        frame.setBounds(100, 100, 400, 300);
        frame.setVisible(true);
        JButton c = new JButton();
        c.setSize(100, 50);
        // Expects c to be centred on the frame. The frame's centre is (100 + 400/2, 100 + 300/2) =
        // (300, 250); taking away half of c's 100x50 size gives (250, 225).
        FileChooser.SetLocationRelativeTo(frame, c);
        assertEquals(new Point(250, 225), c.getLocation());
        assertTrue(FileChooser.GetSystemBounds().contains(frame.getBounds()));
        frame.dispose();
    }

    @Test
    public void FolderChooserGivesTheFolderOrNothing() throws Exception {
        File folder = Make("plain/"), file = Make("a.txt");
        String dir = tmp.getRoot().getPath();
        // The filter is read while the chooser is still showing. Folder must pass it and the plain
        // file must not.
        Future<Boolean> rwOnly = Dialogs.Later(() -> {
            FolderChooser fc = Dialogs.Await(FolderChooser.class);
            FileFilter filter = fc.getFileFilter();
            Dialogs.OnEDT(() -> { fc.setSelectedFile(folder); fc.approveSelection(); });
            return filter.accept(folder) && !filter.accept(file);
        });
        // The JFrame cast selects this overload, whose third argument is true.
        assertEquals(folder.getPath(), FileUtilities.ChooseFolder((JFrame)null, dir, true));
        assertTrue(Dialogs.Get(rwOnly));

        assertEquals(folder.getPath(), Choose(() -> FileUtilities.ChooseFolder((Component)null, dir, folder.getPath()), null, folder));
        // A cancelled chooser with an empty preset path gives "" rather than null.
        assertEquals("", Choose(() -> FileUtilities.ChooseFolder((Component)null, dir, ""), null));

        // Built without showing it, to test the button lookup on its own. After FindButtons, the
        // button found by its text "Select" fires APPROVE_SELECTION to listeners, and unknown text
        // finds null.
        FolderChooser fc = new FolderChooser();
        fc.setApproveButtonText("Select");
        List<String> actions = new ArrayList<String>();
        fc.addActionListener(e -> actions.add(e.getActionCommand()));
        fc.FindButtons();
        Dialogs.Click(fc.FindButton(fc, "Select"), "Select");
        assertEquals(List.of(JFileChooser.APPROVE_SELECTION), actions);
        assertNull(fc.FindButton(fc, "Nothing"));
        // initUI is expected to install the basic look's file chooser UI.
        fc.initUI(fc);
        assertEquals(BasicFileChooserUI.class, fc.getUI().getClass());
    }

    /** Clicks f in the chooser's file list, as a user would. */
    static void Pick(JFileChooser fc, File f) throws Exception {
        // Retries up to 100 times at 50 ms, about five seconds, because the list fills in after
        // the chooser shows. It fails if f never appears.
        for (int ct = 0; ct < 100; ct++){
            for (JList list : Dialogs.All(fc, JList.class)){
                for (int i = 0; i < list.getModel().getSize(); i++){
                    // Matches by File equality, so f must carry the same path as the listed entry.
                    if (f.equals(list.getModel().getElementAt(i))){
                        int index = i;
                        Dialogs.OnEDT(() -> list.setSelectedIndex(index));
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(f + " is not listed");
    }

    /** A click on MyFileChooser's own Select or Cancel button, which answer the mouse alone. */
    static void MouseClick(JButton b) throws Exception {
        // A MOUSE_CLICKED at (5, 5), with click count 1 and the left button, is dispatched on the
        // event thread. This is needed because doClick would only fire an action event.
        Dialogs.OnEDT(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Accepts everything, so a chooser given this filter lists every file and folder.
     */
    static FileFilter all = new FileFilter(){
        public boolean accept(File f){ return true; }
        public String getDescription(){ return "All"; }
    };

    /** Picks a file, then clicks Select (true), Cancel (false) or the close box (null). */
    static Future<MyFileChooser> Answer(File pick, Boolean select){
        // Returns the chooser itself, so the test can read its selection or title after the call
        // has returned.
        return Dialogs.Later(() -> {
            MyFileChooser mfc = Dialogs.Await(MyFileChooser.class);
            Pick(mfc, pick);
            // WINDOW_CLOSING is what the close box sends.
            if (select == null) Dialogs.OnEDT(() -> mfc.dlg.dispatchEvent(new WindowEvent(mfc.dlg, WindowEvent.WINDOW_CLOSING)));
            else MouseClick(select ? mfc.select : mfc.cancel);
            Dialogs.Closed(mfc.dlg);
            return mfc;
        });
    }

    @Test
    public void MyFileChooserGivesThePickOrNothing() throws Exception {
        File txt = Make("a.TXT"), dat = Make("b.dat"), gone = Make("c.txt"), folder = Make("plain/");
        String dir = tmp.getRoot().getPath();
        Future<Boolean> listed = Dialogs.Later(() -> {
            MyFileChooser mfc = Dialogs.Await(MyFileChooser.class);
            // With the ".txt" suffix, a.TXT is expected to pass despite its case, and folders pass
            // so the user can move between them. b.dat is refused.
            boolean suffixOnly = mfc.accept(txt) && mfc.accept(folder) && !mfc.accept(dat);
            Pick(mfc, gone);
            // The Delete button removes the picked c.txt from disk; the test checks this once the
            // call returns.
            Dialogs.Click(mfc.dlg, "Delete");
            Pick(mfc, txt);
            Dialogs.Click(mfc, "Open");
            Dialogs.Closed(mfc.dlg);
            return suffixOnly;
        });
        assertEquals(txt.getPath(), FileUtilities.ChooseFile(null, dir, ".txt", true));
        assertTrue(Dialogs.Get(listed));
        assertFalse(gone.exists());

        Future<MyFileChooser> answer = Answer(txt, null);
        // Closing by the close box gives "" and leaves no selected file.
        assertEquals("", FileUtilities.ChooseFile(null, dir, ".txt", false));
        assertNull(Dialogs.Get(answer).SelectedFile());
        answer = Answer(dat, true);
        assertEquals(dat.getPath(), FileUtilities.ChooseFile((Component)null, dir, all));
        assertEquals(dat, Dialogs.Get(answer).SelectedFile());
        answer = Answer(dat, false);
        assertEquals("", FileUtilities.ChooseFile("Pick one", (Component)null, dir, all));
        // The title argument becomes the dialog's title.
        assertEquals("Pick one", Dialogs.Get(answer).dlg.getTitle());
        answer = Answer(folder, true);
        assertEquals(folder.getPath(), FileUtilities.ChooseFolder("Pick a folder", null, dir));
    }

    @Test
    public void MyFileChooserButtonsFoldersAndRescan() throws Exception {
        File dat = Make("b.dat");
        MyFileChooser mfc = new MyFileChooser(null, tmp.getRoot().getPath(), ".dat");
        // Renaming or removing a button reports true only when a button with that text exists.
        // Renaming an absent one gives false.
        mfc.AddDeleteButton(true);
        assertTrue(mfc.RenameButton("Delete", "Remove"));
        assertNotNull(mfc.FindButton("Remove"));
        assertTrue(mfc.RemoveButton("Remove"));
        assertNull(mfc.FindButton("Remove"));
        assertFalse(mfc.RenameButton("None", "Remove"));
        MyFileChooser filtered = new MyFileChooser(null, tmp.getRoot().getPath(), all);
        filtered.AddDeleteButton(true);
        // With a filter, the button panel is expected in the South slot of the content pane's
        // BorderLayout.
        assertSame(filtered.choicePanel, ((java.awt.BorderLayout)filtered.dlg.getContentPane().getLayout()).getLayoutComponent("South"));
        assertTrue(filtered.RenameButton("Cancel", "Close"));

        // With folder changes off, moving to another folder is ignored and the chooser stays at
        // the root.
        mfc.SetChangeFolders(false);
        mfc.setCurrentDirectory(tmp.newFolder("other"));
        assertEquals(tmp.getRoot(), mfc.getCurrentDirectory());

        Pick(mfc, dat);
        // This file is created after the list was read, so it can only be picked after ReScan.
        // GetSelectedFile then gives its path.
        File later = Make("later.dat");
        mfc.ReScan();
        Pick(mfc, later);
        assertEquals(later.getPath(), mfc.GetSelectedFile());
    }

    @Test
    public void SwingChoosersGiveThePathOrNull() throws Exception {
        File file = Make("a.txt"), folder = Make("plain/");
        String dir = tmp.getRoot().getPath();
        // The Object casts select the JFileChooser overloads. An optional preset path precedes the
        // filter, and cancelling gives null.
        assertEquals(file.getPath(), Choose(() -> FileUtilities.ChooseFile((Object)null, dir, all), null, file));
        assertNull(Choose(() -> FileUtilities.ChooseFile((Object)null, dir, all), null));
        assertEquals(file.getPath(), Choose(() -> FileUtilities.ChooseFile((Object)null, dir, file.getPath(), all), null, file));

        Future<Boolean> save = Dialogs.Later(() -> {
            JFileChooser fc = Dialogs.Await(JFileChooser.class);
            FileFilter suffix = fc.getFileFilter();
            // Save is clicked with nothing typed, so the default name out.suf is expected to come
            // back joined to dir. The suffix filter passes .suf names and folders, not a.txt.
            Dialogs.Click(fc, "Save");
            return suffix.accept(new File("x.suf")) && suffix.accept(folder) && !suffix.accept(file);
        });
        assertEquals(new File(dir, "out.suf").getPath(), FileUtilities.ChooseSaveFile((JFrame)null, dir, "out.suf", ".suf"));
        assertTrue(Dialogs.Get(save));
        assertNull(Choose(() -> FileUtilities.ChooseSaveFile((JFrame)null, dir, "out.suf", ".suf"), null));
    }

    /** Answers an AWT file dialog: types name and presses button; gives the folders and files it listed, and where it stood. */
    static Future<List<String>> Fill(String name, String button){
        return Dialogs.Later(() -> {
            FileDialog fd = Dialogs.Await(FileDialog.class);
            List<java.awt.List> lists = Dialogs.All(fd, java.awt.List.class);
            // Loops until there are at least two lists, the first has items and the second is
            // visible, for up to about five seconds.
            for (int ct = 0; ct < 100 && (lists.size() < 2 || lists.get(0).getItemCount() == 0 || !lists.get(1).isVisible()); ct++){      // it fills itself in as it shows
                Thread.sleep(50);
                lists = Dialogs.All(fd, java.awt.List.class);
            }
            List<String> shown = new ArrayList<String>();
            // Collects every list's items in order, with the dialog's location appended last.
            for (java.awt.List list : lists) shown.addAll(Arrays.asList(list.getItems()));
            shown.add(fd.getLocation().toString());
            List<TextField> fields = Dialogs.All(fd, TextField.class);
            for (Button b : Dialogs.All(fd, Button.class)){
                if (b.getLabel().equals(button)){
                    Dialogs.OnEDT(() -> {
                        // The name goes into the last text field, which is taken to be the file
                        // name field.
                        fields.get(fields.size() - 1).setText(name);
                        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, button));
                    });
                }
            }
            Dialogs.Closed(fd);
            return shown;
        });
    }

    @Test
    public void AwtDialogsFilterBySuffixAndGiveThePath() throws Exception {
        Make("a.TXT");
        Make("b.csv");
        Make("c.dat");
        Make("sub/");
        String dir = tmp.getRoot().getPath() + "/";
        Future<List<String>> shown = Fill("a.TXT", "OK");
        String got = FileUtilities.ChooseOpenFile((Component)null, dir, ".txt,.CSV");
        // ".txt,.CSV" holds two comma-separated suffixes, matched regardless of case. So a.TXT and
        // b.csv are listed but c.dat is not, after the ".." and "sub/" entries.
        assertEquals(List.of("..", "sub/", "a.TXT", "b.csv"), Dialogs.Get(shown).subList(0, 4));
        assertEquals(dir + "a.TXT", got);
        shown = Fill("new.dat", "Save");
        // The "*" filter also lists c.dat.
        assertEquals(dir + "new.dat", FileUtilities.SaveFile(null, dir, "x", "*"));
        assertEquals(List.of("..", "sub/", "a.TXT", "b.csv", "c.dat"), Dialogs.Get(shown).subList(0, 5));

        JFrame frame = new JFrame();
        frame.setBounds(100, 100, 600, 500);
        String centre = new Point(400, 350).toString();                                  // the dialog has no size yet when placed
        // A frame at (100, 100) of size 600x500 has its centre at (100 + 300, 100 + 250) = (400,
        // 350). Both dialogs are expected to have their location there, and Cancel gives "".
        shown = Fill("", "Cancel");
        assertEquals("", FileUtilities.ChooseOpenFile(frame, dir, (d, n) -> true));
        assertTrue(Dialogs.Get(shown).contains(centre));
        shown = Fill("out.dat", "Save");
        assertEquals(dir + "out.dat", FileUtilities.ChooseSaveFile(frame, dir, "x", (d, n) -> true));
        assertTrue(Dialogs.Get(shown).contains(centre));
        frame.dispose();
    }
}
