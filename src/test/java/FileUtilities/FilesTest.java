/*
 * Checks the local file helpers of FileUtilities and its neighbours: a PDF made from an image,
 * ObjectFile reading and writing, and the quoted-field conversion. It also covers copying files
 * and folders, syncing, deleting, listing and measuring, and recovery from a backup. Each test
 * works under a fresh TemporaryFolder, building and reading files through Write, Path and Read.
 * Where a helper shows a message box, Dialogs.Press is scheduled before the call and answers it;
 * the test then checks the collected message text.
 */
package FileUtilities;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.JProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent folders, then writes text to name under the root.
     */
    File Write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    String Path(String name){
        return new File(tmp.getRoot(), name).getPath();
    }

    static String Read(String path) throws Exception {
        return Files.readString(new File(path).toPath());
    }

    @Test
    public void MakesAPdfPageOfImageSizePlus50() throws Exception {
        File png = new File(Path("pic.png"));
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        // The status flag is static, so it is set false first; a true left by an earlier run
        // cannot then pass the test.
        CreatePDFFile.status = false;

        new CreatePDFFile(png.getPath(), Path("pic.pdf"));

        assertTrue(CreatePDFFile.status);
        com.lowagie.text.Rectangle page = new PdfReader(Path("pic.pdf")).getPageSize(1);
        // A 120x80 image is expected to give a 170x130 point page, that is, 50 added to each side.
        assertEquals(170f, page.getWidth(), 0.01f);
        assertEquals(130f, page.getHeight(), 0.01f);
    }

    @Test
    public void AMissingImageShowsAnErrorAndMakesNoPdf() throws Exception {
        CreatePDFFile.status = true; // as a success left it
        // Must be scheduled before the call, because the error box blocks it until OK is pressed.
        Future<String> message = Dialogs.Press("OK");
        new CreatePDFFile(Path("none.png"), Path("none.pdf"));
        assertTrue(Dialogs.Get(message).contains("none.png"));
        assertFalse(CreatePDFFile.status);
        assertFalse(new File(Path("none.pdf")).exists());
    }

    @Test
    public void ObjectFilesReadBackWhatIsWritten() throws Exception {
        ObjectFile out = new ObjectFile(Path("data.obj"), true);
        out.WriteInt(42);
        out.WriteDouble(2.5);
        out.WriteBoolean(true);
        out.WriteString("text");
        out.Write(new Vector(List.of("a", "b")));
        out.WriteEOF();
        assertTrue(out.Close());

        ObjectFile in = new ObjectFile(Path("data.obj"));
        assertTrue(in.Exists());
        assertTrue(in.Open(false));
        assertEquals(42, in.ReadInt());
        assertEquals(2.5, in.ReadDouble(), 0);
        assertTrue(in.ReadBoolean());
        assertEquals("text", in.ReadString());
        // IsEOF stays false while the written Vector is still unread. After the Vector, Read gives
        // null at the mark that WriteEOF left.
        assertFalse(in.IsEOF());
        assertEquals(new Vector(List.of("a", "b")), in.Read());
        assertNull(in.Read());
        assertTrue(in.Close());

        Vector v = new Vector(List.of(1, "two"));
        assertTrue(FileUtilities.SaveVector(Path("v.obj"), v));
        assertEquals(v, FileUtilities.LoadVector(Path("v.obj")));
    }

    @Test
    public void APlainObjectFileReadsAndSeeks() throws Exception {
        // Written by a plain ObjectOutputStream, with no WriteEOF mark; the false argument opens
        // it for reading.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Path("plain.obj")))){
            oos.writeObject(7);
            oos.writeObject("seven");
        }
        // Counts this process's open descriptors through /proc/self/fd. After Close, the count
        // must not exceed the count taken before opening.
        int open = new File("/proc/self/fd").list().length;
        ObjectFile in = new ObjectFile(Path("plain.obj"), false);
        assertEquals(7, in.ReadInt());
        assertFalse(in.IsEOF());
        assertEquals("seven", in.ReadString());
        assertTrue(in.IsEOF());
        in.SetReadPosition(4);                                                   // just after the stream header
        assertEquals(7, in.ReadInt());
        in.Close();
        assertTrue(new File("/proc/self/fd").list().length <= open);
    }

    @Test
    public void AMissingObjectFileFails(){
        // A missing file gives success false from the constructor, false from Exists and null from
        // LoadVector.
        assertFalse(new ObjectFile(Path("none.obj"), false).success);
        assertFalse(new ObjectFile(Path("none.obj")).Exists());
        assertNull(FileUtilities.LoadVector(Path("none.obj")));
    }

    @Test
    public void ConvertsQuotedFieldLinesToAVectorFile() throws Exception {
        // Quoted fields keep their inner comma, and "" gives an empty string. The result replaces
        // the same file as a Vector of Vectors, one per line.
        Write("list.txt", "\"Smith, J\",12,\"x\"\nplain,\"\"\n");

        assertTrue(FileUtilities.ConvertQuotedFieldFileToVector(Path("list.txt")));

        assertEquals(new Vector(List.of(new Vector(List.of("Smith, J", "12", "x")), new Vector(List.of("plain", "")))),
                FileUtilities.LoadVector(Path("list.txt")));
        assertFalse(FileUtilities.ConvertQuotedFieldFileToVector(Path("none.txt")));
    }

    @Test
    public void CopiesFilesBySize() throws Exception {
        File small = Write("small.txt", "small");
        // The sizes run from 5 bytes to 100000001 bytes, and each copy must match byte for byte.
        // For the 60000-byte file, the progress bar's maximum is expected to become its size.
        File middle = Write("middle.bin", "m".repeat(60000));
        File large = new File(Path("large.bin"));
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")){
            raf.setLength(100000001);
            raf.write("start".getBytes());
        }
        JProgressBar pb = new JProgressBar();

        assertTrue(FileUtilities.CopyFile(small.getPath(), Path("small.copy")));
        assertTrue(FileUtilities.CopyFile(middle.getPath(), Path("middle.copy"), pb));
        assertTrue(FileUtilities.CopyFile(large.getPath(), Path("large.copy")));

        // Files.mismatch gives -1 only when both files are identical.
        assertEquals(-1, Files.mismatch(small.toPath(), new File(Path("small.copy")).toPath()));
        assertEquals(-1, Files.mismatch(middle.toPath(), new File(Path("middle.copy")).toPath()));
        assertEquals(-1, Files.mismatch(large.toPath(), new File(Path("large.copy")).toPath()));
        assertEquals(60000, pb.getMaximum());

        assertTrue(FileUtilities.RenameFile(Path("small.copy"), Path("renamed.txt")));
        assertEquals("small", Read(Path("renamed.txt")));
        assertFalse(new File(Path("small.copy")).exists());
    }

    @Test
    public void AFailedCopyTellsTheUser() throws Exception {
        // A failed copy shows a message whose text names CopyFile.
        Future<String> message = Dialogs.Press("OK");
        assertFalse(FileUtilities.CopyFile(Path("none.txt"), Path("copy.txt")));
        assertTrue(Dialogs.Get(message).contains("CopyFile"));
    }

    @Test
    public void CopiesAFolderUpperCasedRenamedAndExcluding() throws Exception {
        Write("job_old/old_notes.txt", "notes");
        Write("job_old/sub/old_plan.dat", "plan");
        Write("job_old/temp.bak", "skip");
        File to = tmp.newFolder("to");

        // Expected: names are upper-cased, except that the replacement text keeps its own case. So
        // job_old becomes JOB_new and old_notes.txt becomes new_NOTES.TXT. The comma list
        // "other,temp.bak" leaves temp.bak out.
        assertTrue(FileUtilities.CopyFolder(Path("job_old"), to.getPath(), "old", "new", "other,temp.bak"));

        assertEquals("notes", Read(to + "/JOB_new/new_NOTES.TXT"));
        assertEquals("plan", Read(to + "/JOB_new/SUB/new_PLAN.DAT"));
        assertFalse(new File(to, "JOB_new/TEMP.BAK").exists());
        // Copying again with no exclusions is expected to fail. With the extra true argument it
        // succeeds, and temp.bak now arrives as TEMP.BAK.
        assertFalse(FileUtilities.CopyFolder(Path("job_old"), to.getPath(), "old", "new", ""));
        assertTrue(FileUtilities.CopyFolder(Path("job_old"), to.getPath(), "old", "new", "", true));
        assertTrue(new File(to, "JOB_new/TEMP.BAK").exists());
    }

    @Test
    public void SyncsNewerAndMissingFilesWithSubFolders() throws Exception {
        Write("src/top.txt", "top");
        Write("src/sub/inner.txt", "inner");
        // An old source date means the newer destination copy "kept" is not overwritten. newer.txt
        // is the reverse case and gets replaced.
        Write("src/old.txt", "old source").setLastModified(1000000000000L);
        Write("src/newer.txt", "newer source");
        Write("dest/old.txt", "kept");
        Write("dest/newer.txt", "older dest").setLastModified(1000000000000L);

        assertTrue(FileUtilities.SyncFolders(Path("dest"), Path("src"), new JProgressBar()));

        assertEquals("top", Read(Path("dest/top.txt")));
        assertEquals("inner", Read(Path("dest/sub/inner.txt")));
        assertEquals("newer source", Read(Path("dest/newer.txt")));
        assertEquals("kept", Read(Path("dest/old.txt")));

        File blocked = new File(Path("dest/top.txt")); // the copy fails
        blocked.delete();
        // An old-dated folder now stands where top.txt was, so the newer source file is copied
        // onto a folder and fails. A null progress bar is allowed.
        blocked.mkdir();
        blocked.setLastModified(1000000000000L);
        Future<String> message = Dialogs.Press("OK");
        assertFalse(FileUtilities.SyncFolders(Path("dest"), Path("src"), null));
        assertTrue(Dialogs.Get(message).contains("CopyFile"));
    }

    @Test
    public void DeletesClearsAndCreates() throws Exception {
        Write("tree/sub/f.txt", "f");
        assertTrue(FileUtilities.DeleteFile(Path("tree")));
        assertFalse(new File(Path("tree")).exists());

        // Ten days old against a five-day limit, so old.txt is deleted; the fresh file is refused
        // and stays.
        Write("old.txt", "o").setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        Write("new.txt", "n");
        assertTrue(FileUtilities.DeleteFile(Path("old.txt"), 5));
        assertFalse(FileUtilities.DeleteFile(Path("new.txt"), 5));
        assertFalse(new File(Path("old.txt")).exists());
        assertTrue(new File(Path("new.txt")).exists());

        Write("full/a/b.txt", "b");
        Write("full/.hidden", "h");
        // ClearFolder must also remove the dot file, leaving the folder empty but present for
        // DeleteFolder.
        assertTrue(FileUtilities.ClearFolder(Path("full")));
        assertEquals(0, new File(Path("full")).list().length);
        assertTrue(FileUtilities.DeleteFolder(Path("full")));
        assertFalse(new File(Path("full")).exists());

        assertTrue(FileUtilities.CreateFolder(Path("made/deep")));
        assertFalse(FileUtilities.CreateFolder(""));
        assertTrue(FileUtilities.CreateFile(Path("made/deep/x.txt")));
        Write("made/.dot", "");
        // Only "deep" is listed: x.txt lies inside it, and the dot file is left out.
        assertEquals(new Vector(List.of("deep")), FileUtilities.CreateFileList(Path("made")));
    }

    @Test
    public void ListsAndMeasures() throws Exception {
        Write("list/a.TXT", "12345");
        Write("list/b.dat", "123");
        Write("list/sub/c.txt", "1");
        Write("list/.hidden/d.txt", "1");
        String folder = Path("list");

        Vector names = new Vector();
        // The .hidden folder is skipped, so three files are found, named by path string. The MyFTP
        // overload with null gives File objects instead.
        FileUtilities.GetFileList(names, folder);
        assertEquals(3, names.size());
        assertTrue(names.contains(folder + "/sub/c.txt"));
        Vector files = new Vector();
        FileUtilities.GetFileList((MyFTP)null, files, folder);
        assertTrue(files.contains(new File(folder, "sub/c.txt")));
        // Only top-level files are matched here, regardless of case: ".txt" finds a.TXT, and a
        // null suffix gives both files.
        assertEquals(new Vector(List.of(new Vector(List.of("a.TXT")))), FileUtilities.GetFileList(folder, ".txt"));
        assertEquals(2, FileUtilities.GetFileList(folder, null).size());

        // Expected 5, the size of a.TXT alone; the one byte of sub/c.txt is not counted.
        assertEquals(5, FileUtilities.GetTotalFileSize(folder, "TXT"));
        assertEquals(3, FileUtilities.GetFileSize(folder + "/b.dat"));
        // GetFilename drops only the last extension, and GetFileExtension gives only the last one.
        assertEquals("archive.tar", FileUtilities.GetFilename("/x/archive.tar.gz"));
        assertEquals("gz", FileUtilities.GetFileExtension("/x/archive.tar.gz"));
        assertEquals("/x", FileUtilities.GetParentPath("/x/archive.tar.gz"));
        assertEquals("archive.tar.gz", FileUtilities.GetPathFilename("/x/archive.tar.gz"));
        assertTrue(FileUtilities.IsFolder(folder) && !FileUtilities.IsFolder(folder + "/b.dat"));
        assertTrue(FileUtilities.IsWritable(folder) && !FileUtilities.IsWritable(folder + "/none"));
        assertTrue(FileUtilities.FileExists(folder + "/b.dat"));

        assertTrue(FileUtilities.SetLastModified(folder + "/b.dat", 1796916645000L));    // 2026-12-10 15:30:45 GMT
        assertEquals(1796916645000L, FileUtilities.LastModified(folder + "/b.dat"));
        // GetSDFLastModified gives the date as fourteen digits, from year to second.
        assertEquals("20261210153045", FileUtilities.GetSDFLastModified(folder + "/b.dat"));
        FileUtilities.SetLastModified(folder + "/b.dat", 1798540245000L);                // 2026-12-29 10:30:45 GMT
        assertEquals("20261229103045", FileUtilities.GetSDFLastModified(folder + "/b.dat"));
        // Expected to equal user.dir, the working folder, rather than user.home.
        assertEquals(System.getProperty("user.dir"), FileUtilities.UserHomeFolder());
        assertEquals(new File("").getAbsolutePath(), FileUtilities.CurrentFolder());
    }

    @Test
    public void RecoversADamagedFileFromItsBackup() throws Exception {
        File data = Write("proj/job.dat", "damaged");
        // The backup sits in a Backup folder beside the file, under the same name.
        Write("proj/Backup/job.dat", "good");

        // Answering No keeps the damaged contents.
        Future<String> messages = Dialogs.Press("No");
        FileUtilities.LoadFileError(data.getPath(), true);
        assertTrue(Dialogs.Get(messages).contains("Recover the Backup?"));
        assertEquals("damaged", Read(data.getPath()));

        // Yes copies the backup over the file, and OK closes the success message.
        messages = Dialogs.Press("Yes", "OK");
        FileUtilities.LoadFileError(data.getPath(), true);
        assertTrue(Dialogs.Get(messages).contains("Backup File Successfully restored"));
        assertEquals("good", Read(data.getPath()));

        File lone = Write("lone.dat", "damaged");
        // There is no Backup folder here, so the message reports that no backup exists.
        messages = Dialogs.Press("Yes", "OK");
        FileUtilities.LoadFileError(lone.getPath(), true);
        assertTrue(Dialogs.Get(messages).contains("No Backup File Exists"));
    }
}
