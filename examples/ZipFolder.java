// Example: choose a folder, zip it, unzip the archive into the folder given as argument and print the files that came out.
// Start it (after the build, on a display): java -cp target/classes examples/ZipFolder.java OUTFOLDER

import FileUtilities.CreateZipFile;
import FileUtilities.FileChooser;
import FileUtilities.FileUtilities;
import FileUtilities.UnzipFile;

import java.io.File;
import java.util.Vector;

public class ZipFolder {
    public static void main(String[] args) throws Exception {
        String folder = FileChooser.ChooseFolder(null);
        if (folder == null) return;                                             // cancelled
        File zip = File.createTempFile("backup", ".zip");
        if (!new CreateZipFile(folder, zip.getPath(), new File(folder).getParent() + "/", null, null).result){
            System.err.println("Could not zip " + folder);
            return;
        }
        new UnzipFile(zip.getPath(), args[0] + "/");
        Vector files = new Vector();
        FileUtilities.GetFileList(files, args[0]);
        for (Object f : files) System.out.println(f);
        zip.delete();
    }
}
