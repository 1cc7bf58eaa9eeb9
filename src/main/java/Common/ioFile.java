/*
 * Reads a text file line by line, keeping one line read ahead so eof can tell whether get_line has
 * anything left. OpenReadOnly must run before eof or get_line, and close can be called at any
 * time.
 */
package Common;

import FileUtilities.FileUtilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ioFile {
    String filename;
    BufferedReader reader;
    String nextLine;                                                            //-- read ahead, so eof() knows when no line is left

    public ioFile(String filename){
        this.filename = filename;
    }

    public boolean Exists(){
        return FileUtilities.FileExists(this.filename);
    }

    public void OpenReadOnly() throws IOException {
        this.reader = new BufferedReader(new FileReader(this.filename));
        // Primes the read-ahead, so an empty file makes eof true at once.
        this.nextLine = this.reader.readLine();
    }

    public boolean eof(){
        return this.nextLine == null;
    }

    public String get_line() throws IOException {
        String line = this.nextLine;
        // After the last line readLine returns null, so the next eof call returns true.
        this.nextLine = this.reader.readLine();
        return line;
    }

    public void close(){
        // Any failure while closing is ignored.
        try {
            if (this.reader != null) this.reader.close();
        } catch (IOException e){
        }
    }
}
