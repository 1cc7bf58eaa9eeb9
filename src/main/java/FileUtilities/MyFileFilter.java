/*
 * Swing file-chooser filter that lists only directories the running process can write to.
 */
package FileUtilities;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.filechooser.FileFilter;

class MyFileFilter extends FileFilter {
    /**
     * Reset by each accept call, so it keeps just the last path checked.
     */
    Path path;
    
    @Override
    public boolean accept(File f) {
        path = FileSystems.getDefault().getPath(f.getAbsolutePath());
        return Files.isWritable(path) && Files.isDirectory(path);
    }
    
    @Override
    public String getDescription() {
        return "MyFileFilter";
    }
}
