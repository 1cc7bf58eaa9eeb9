/*
 * Tests CreateZipFile and UnzipFile on small file trees in a fresh temporary folder for each test.
 * Tree builds src with a.txt, sub/b.txt and skip.LOG. Backup writes a zip in which each entry
 * holds "data of " followed by its name. The zip tests check entry names relative to a root, name
 * exclusion, the status label text and an unwritable target. The unzip tests check extraction, the
 * project code taken from Estdata8/<code>.DIR entries, and that truncated archives and entries
 * climbing above the target fail.
 */
package FileUtilities;

import static org.junit.Assert.*;

import Common.StatusPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest {
    /**
     * The rule gives each test a fresh folder, so Tree's newFolder("src") may run once per test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    String Tree() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "sub").mkdir();
        Files.writeString(new File(src, "a.txt").toPath(), "alpha");
        Files.writeString(new File(src, "sub/b.txt").toPath(), "beta");
        Files.writeString(new File(src, "skip.LOG").toPath(), "log");
        return src.getPath();
    }

    static String Read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    @Test
    public void ZipsAFolderRelativeToRootSkippingExcludedNames() throws Exception {
        // root ends in "/", so removing it from each file path leaves names such as "src/a.txt".
        String src = Tree(), root = tmp.getRoot().getPath() + "/", zip = root + "out.zip";
        JLabel status = new JLabel(), subStatus = new JLabel();
        List<Object> shown = new ArrayList<Object>();
        // The listeners record every text the labels show, because both labels are empty again by
        // the end.
        status.addPropertyChangeListener("text", e -> shown.add(e.getNewValue()));
        subStatus.addPropertyChangeListener("text", e -> shown.add(e.getNewValue()));

        // The ".log" exclusion also drops skip.LOG, so the match ignores case.
        CreateZipFile cz = new CreateZipFile(src, zip, root, new Object[]{".log"}, status, subStatus);

        assertTrue(cz.result);
        List<String> names = new ArrayList<String>();
        try (ZipFile zf = new ZipFile(zip)){
            Collections.list(zf.entries()).forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        // The zip holds only file entries relative to root and no directory entries.
        assertEquals(List.of("src/a.txt", "src/sub/b.txt"), names);
        assertTrue(shown.contains("Zipping '" + zip + "'"));
        assertTrue(shown.contains("Storing 'b.txt'"));
        assertEquals("", status.getText());
        assertEquals("", subStatus.getText());

        JFrame frame = new JFrame();
        JPanel panel = new JPanel();
        frame.add(panel);
        panel.add(status);
        // GetTopMostContainer climbs from the label through the panel to the frame.
        assertSame(frame, CreateZipFile.GetTopMostContainer(status));
        frame.dispose();
    }

    @Test
    public void AZipToAFolderThatCantBeWrittenIsNotMade() throws Exception {
        String zip = tmp.getRoot().getPath() + "/missing/out.zip";
        // The parent folder "missing" does not exist, so result is false and no zip file is left
        // behind.
        CreateZipFile cz = new CreateZipFile(Tree(), zip, "", null, null);
        assertFalse(cz.result);
        assertFalse(new File(zip).exists());
    }

    @Test
    public void UnzipsEveryEntryUnderRoot() throws Exception {
        String zip = tmp.getRoot().getPath() + "/out.zip";
        // The root with a trailing "/" yields "src/..." entries, which unzip under out/ as
        // out/src/....
        new CreateZipFile(Tree(), zip, tmp.getRoot().getPath() + "/", null, null);
        File out = tmp.newFolder("out");

        new UnzipFile(zip, out.getPath() + "/");

        assertEquals("alpha", Read(new File(out, "src/a.txt")));
        assertEquals("beta", Read(new File(out, "src/sub/b.txt")));
    }

    /**
     * Each putNextEntry closes the previous entry, and try-with-resources finishes the archive.
     */
    String Backup(String... entries) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip))){
            for (String entry : entries){
                zo.putNextEntry(new ZipEntry(entry));
                zo.write(("data of " + entry).getBytes());
            }
        }
        return zip.getPath();
    }

    @Test
    public void RestoresAProjectBackupRelativeToEstdata8() throws Exception {
        String zip = Backup("Estdata8/JOB42.DIR/job.dat", "Estdata8/JOB42.DIR/plans/p1.dat");
        String root = tmp.newFolder("projects").getPath() + "/";
        StatusPanel status = new StatusPanel();

        // Entries are placed relative to Estdata8, so Estdata8/JOB42.DIR/plans/p1.dat lands at
        // root/JOB42.DIR/plans/p1.dat. projectCode is the name before ".DIR".
        UnzipFile uz = new UnzipFile(zip, root, status);

        assertTrue(uz.result);
        assertEquals("JOB42", uz.projectCode);
        assertEquals("data of Estdata8/JOB42.DIR/plans/p1.dat", Read(new File(root, "JOB42.DIR/plans/p1.dat")));
        // The first JLabel in the StatusPanel carries the unzip message.
        assertEquals("Unzipping '" + zip + "'", Dialogs.All(status, JLabel.class).get(0).getText());

        // The single-argument form extracts nothing on its own: GetProjectName reads the code, and
        // Unzip later extracts to another root with no status.
        UnzipFile later = new UnzipFile(zip);
        assertEquals("JOB42", later.GetProjectName());
        String other = tmp.newFolder("other").getPath() + "/";
        later.Unzip(other, null);
        assertTrue(new File(other, "JOB42.DIR/job.dat").exists());

        zip = Backup("Estdata8/readme.txt", "Estdata8/JOB42.DIR/job.dat"); // the first entry has no .DIR
        // Extraction still finds JOB42 in the later entry, while GetProjectName returns "" because
        // the first entry lacks .DIR.
        assertEquals("JOB42", new UnzipFile(zip, other, null).projectCode);
        assertEquals("", new UnzipFile(zip).GetProjectName());
    }

    @Test
    public void ACorruptBackupTellsTheUser() throws Exception {
        // The entry name is 19 + 30 + 4 = 53 characters, so the local header alone takes 30 + 53 =
        // 83 bytes. Cutting the file at 60 bytes breaks it inside the name.
        byte[] whole = Files.readAllBytes(new File(Backup("Estdata8/JOB42.DIR/" + "x".repeat(30) + ".dat")).toPath());
        File zip = tmp.newFile();
        Files.write(zip.toPath(), java.util.Arrays.copyOf(whole, 60));
        java.util.concurrent.Future<String> message = Dialogs.Press("OK");

        UnzipFile uz = new UnzipFile(zip.getPath(), tmp.getRoot().getPath() + "/", null);

        assertTrue(Dialogs.Get(message).contains("UnZip Failed"));
        assertFalse(uz.result);

        // "../out.txt" would resolve to the temporary root, above in/. Two OK answers are queued,
        // one for each of the two failing unzips.
        String climbs = Backup("../out.txt"), in = tmp.newFolder("in").getPath() + "/";
        message = Dialogs.Press("OK", "OK");
        assertFalse(new UnzipFile(climbs, in).result);
        assertFalse(new UnzipFile(climbs, in, null).result);
        // Neither form may have written the climbing entry.
        assertFalse(new File(tmp.getRoot(), "out.txt").exists());
        Dialogs.Get(message);
    }
}
