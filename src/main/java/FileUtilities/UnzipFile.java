/*
 * Extracts a zip archive into a root folder. The two- and three-argument constructors unzip at
 * once; the one-argument constructor only stores the name for a later Unzip or GetProjectName.
 * Each loop pulls entries through GetNextEntry or GetNextUniversalEntry, which share zipin and the
 * copy buffer and return false at the end of the archive or on the first failure. GetNextEntry
 * cuts each path down to what follows the ESTDATA8 folder and takes projectCode from the first
 * name containing ".DIR"; the universal reader keeps names as stored. Both readers refuse any
 * entry that resolves outside root.
 */
package FileUtilities;

import Common.LMessage;
import Common.StatusPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipFile {
    ZipInputStream zipin;
    StatusPanel status;
    int bufferLength = 8192;
    /**
     * One buffer is reused for copying every entry.
     */
    byte[] buffer = new byte[this.bufferLength];
    /**
     * Set to false by a failed entry and never set back to true.
     */
    boolean result = true;
    boolean checkProjectInUse = true;
    
    int getCount;
    int gotCount;
    
    public String zipFileName;
    public String root;
    public String projectCode;
    
    public UnzipFile(final String zipFileName) {
        this.zipFileName = zipFileName;
    }
    
    /**
     * Extracts every entry with its stored name. A zip file that cannot be opened is ignored
     * without notice and result stays true.
     */
    public UnzipFile(final String zipFileName, final String root) {
        this.zipFileName = zipFileName;
        this.root = root;
        try {
            if (this.status != null) {
                this.status.Notify("Unzipping '" + this.zipFileName + "'");
            }
            final FileInputStream in = new FileInputStream(this.zipFileName);
            this.zipin = new ZipInputStream(in);
            // The loop ends at the end of the archive or at the first failed entry, so any entries
            // after a failure are not written.
            while (this.GetNextUniversalEntry()) {
                try {
                    Thread.sleep(25L);
                } catch (InterruptedException ex) {
                }
            }
            this.zipin.close();
            in.close();
        } catch (IOException ex) {
        }
    }
    
    /**
     * Extracts with the ESTDATA8 handling of GetNextEntry and passes a progress message to status
     * when one is given.
     */
    public UnzipFile(final String zipFileName, final String root, final StatusPanel status) {
        this.zipFileName = zipFileName;
        this.root = root;
        this.status = status;
        
        try {
            if (this.status != null) {
                this.status.Notify("Unzipping '" + this.zipFileName + "'");
            }
            final FileInputStream in = new FileInputStream(this.zipFileName);
            this.zipin = new ZipInputStream(in);
            while (this.GetNextEntry()) {
                try {
                    Thread.sleep(25L);
                } catch (InterruptedException ex) {
                }
            }
            this.zipin.close();
            in.close();
        } catch (IOException ex) {
        }
    }
    
    /**
     * Does the same work as the three-argument constructor for an instance built with only the
     * file name. projectCode is kept between calls, so only the first ".DIR" name ever seen sets
     * it.
     */
    public void Unzip(final String root, final StatusPanel status) {
        this.root = root;
        this.status = status;
        try {
            if (this.status != null) {
                this.status.Notify("Unzipping '" + this.zipFileName + "'");
            }
            final FileInputStream in = new FileInputStream(this.zipFileName);
            this.zipin = new ZipInputStream(in);
            while (this.GetNextEntry()) {
                try {
                    Thread.sleep(25L);
                } catch (InterruptedException ex) {
                }
            }
            this.zipin.close();
            in.close();
        } catch (IOException ex) {
        }
    }
    boolean GetNextEntry() {
        try {
            ZipEntry entry = this.zipin.getNextEntry();
            if (entry != null) {
                String entryName = entry.getName();
                // Entries under the ESTDATA8 folder are stored relative to it
                final int pos = entryName.toUpperCase().indexOf("ESTDATA8");
                if (pos > -1) {
                    // The +9 skips the eight letters and the separator after them: in
                    // "x/ESTDATA8/P1.DIR/a", pos is 2 and the name becomes "P1.DIR/a".
                    entryName = entryName.substring(pos + 9);
                    if (this.projectCode == null && entryName.toUpperCase().indexOf(".DIR") > -1) {
                        // For "P1.DIR/a" this stores "P1", the text before the first ".DIR".
                        this.projectCode = entryName.substring(0, entryName.toUpperCase().indexOf(".DIR"));
                    }
                }
                // root is joined to the name without adding a separator, so root must already end
                // with one, for example "/out/" giving "/out/P1.DIR/a".
                String filename = this.root + entryName.replace("\\", "/");
                File f = new File(filename);
                // Canonical paths resolve ".." and links first, and Path.startsWith compares whole
                // name elements, so a sibling folder such as "/out2" does not count as inside
                // "/out".
                if (!f.getCanonicalFile().toPath().startsWith(new File(this.root).getCanonicalFile().toPath())) {
                    throw new IOException("'" + entryName + "' lies outside " + this.root);    // an entry stays inside the folder it is unzipped to
                }
                // A name ending in "/" is a folder entry: nothing is written for it, and folders
                // are created only as parents of files.
                if (!filename.endsWith("/")) {
                    f.getParentFile().mkdirs();
                    FileOutputStream fo = new FileOutputStream(filename);
                    if (fo != null) {
                        int len;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive.
                        while ((len = this.zipin.read(this.buffer, 0, this.bufferLength)) != -1) {
                            fo.write(this.buffer, 0, len);
                        }
                        fo.close();
                    } else {
                        this.result = false;
                    }
                }
                // Finishes the current entry so that the next getNextEntry call starts at the
                // following one.
                this.zipin.closeEntry();
                return true;
            }
            return false;
        } catch (Exception ex) {
            LMessage.Inform(null, "UnZip Failed<br>Either 'zip' file is Corrupt OR possibly Project Folder is READ ONLY");
            this.result = false;
            return false;
        }
    }
    /**
     * Works like GetNextEntry but keeps each entry name as stored and never sets projectCode.
     */
    boolean GetNextUniversalEntry() {
        try {
            ZipEntry entry = this.zipin.getNextEntry();
            if (entry != null) {
                String entryName = entry.getName();
                String filename = this.root + entryName.replace("\\", "/");
                File f = new File(filename);
                if (!f.getCanonicalFile().toPath().startsWith(new File(this.root).getCanonicalFile().toPath())) {
                    throw new IOException("'" + entryName + "' lies outside " + this.root);    // an entry stays inside the folder it is unzipped to
                }
                if (!filename.endsWith("/")) {
                    f.getParentFile().mkdirs();
                    FileOutputStream fo = new FileOutputStream(filename);
                    if (fo != null) {
                        int len;
                        while ((len = this.zipin.read(this.buffer, 0, this.bufferLength)) != -1) {
                            fo.write(this.buffer, 0, len);
                        }
                        fo.close();
                    } else {
                        this.result = false;
                    }
                }
                this.zipin.closeEntry();
                return true;
            }
            return false;
        } catch (Exception ex) {
            LMessage.Inform(null, "UnZip Failed<br>Either 'zip' file is Corrupt OR possibly Project Folder is READ ONLY");
            this.result = false;
            return false;
        }
    }
    
    /**
     * Reads only the first entry and overwrites projectCode. If that entry's name has no ".DIR",
     * indexOf gives -1, substring throws, and the method returns an empty string.
     */
    public String GetProjectName() {
        try {
            final FileInputStream in = new FileInputStream(this.zipFileName);
            this.zipin = new ZipInputStream(in);
            final ZipEntry entry = this.zipin.getNextEntry();
            if (entry != null) {
                String entryName = entry.getName();
                final int pos = entryName.toUpperCase().indexOf("ESTDATA8");
                if (pos > -1) {
                    entryName = entryName.substring(pos + 9);
                }
                this.projectCode = entryName.substring(0, entryName.toUpperCase().indexOf(".DIR"));
                this.zipin.close();
                in.close();
                return this.projectCode;
            }
        } catch (Exception ex) {
        }
        return "";
    }
}
