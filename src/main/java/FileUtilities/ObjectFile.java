/*
 * Stores and reads a sequence of serialized Java objects in one file, deflate-compressed when
 * written. Open picks the direction and builds the stream chain: file, deflater and object stream
 * for writing, or the reverse for reading. A plain object stream is the read fallback when the
 * compressed attempt fails. The write flag records the direction so Close shuts the matching
 * chain. Open, Close, Read, Write and WriteEOF report failure by clearing success rather than
 * throwing, and nothing sets it back to true, so one failure leaves it false. The expected order
 * is construct, open, read or write, optionally WriteEOF, then Close.
 */
package FileUtilities;

import Common.LMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ObjectFile {
    public static final long serialVersionUID = 3001L;
    public FileOutputStream fos;
    public FileInputStream fis;
    public DeflaterOutputStream dfos;
    public InflaterInputStream ifis;
    public ObjectOutputStream oos;

    public ObjectInputStream ois;
    public boolean write;
    /**
     * Sticky failure flag: each failing operation sets it to false, and only the constructors set
     * it to true.
     */
    public boolean success;
    public boolean writeMode;
    public boolean readOnlyMode;
    public String filename;
    
    /**
     * Does not open the file, so Open must be called before any read or write.
     */
    public ObjectFile(String filespec) {
        this.success = true;
        this.writeMode = true;
        this.readOnlyMode = false;
        this.filename = filespec;
    }
    
    public ObjectFile(String filespec, boolean writemode) {
        this.success = true;
        this.writeMode = true;
        this.readOnlyMode = false;
        this.filename = filespec;
        this.Open(writemode);
    }
    
    /**
     * Closes each chain from the outermost stream inward. On the read side ifis is null after the
     * plain-stream fallback, so it is skipped.
     */
    public boolean Close() {
        try {
            if (this.write) {
                this.oos.flush();
                this.oos.close();
                this.dfos.flush();
                this.dfos.close();
                this.fos.flush();
                this.fos.close();
            } else {
                this.ois.close();
                if (this.ifis != null) {
                    this.ifis.close();
                }
                this.fis.close();
            }
        } catch (final Exception e) {
            this.success = false;
        }
        return this.success;
    }
    
    public boolean Exists() {
        return FileUtilities.FileExists(this.filename);
    }
    
    public boolean IsEOF() {
        try {
            if (this.ifis != null) return this.ifis.available() == 0;   // the inflater reads the file ahead of the objects
            // A failed check is reported as end of file, so read loops stop rather than throw.
            return this.fis.getChannel().position() >= this.fis.getChannel().size();
        } catch (Exception e) {
            return true;
        }
    }
    
    public boolean Open(final boolean writemode) {
        this.write = writemode;
        try {
            if (this.write) {
                this.fos = new FileOutputStream(this.filename);
                this.dfos = new DeflaterOutputStream(this.fos);
                this.oos = new ObjectOutputStream(this.dfos);
            } else {
                // Compressed files are tried first, plain object streams as fallback
                try {
                    this.fis = new FileInputStream(this.filename);
                    this.ifis = new InflaterInputStream(this.fis);
                    this.ois = new ObjectInputStream(this.ifis);
                } catch (Exception e) {
                    // The file is reopened from the start because the failed compressed attempt
                    // may already have consumed bytes, and ObjectInputStream reads its header from
                    // the very beginning.
                    this.fis.close();
                    this.ifis = null;
                    this.fis = new FileInputStream(this.filename);
                    this.ois = new ObjectInputStream(this.fis);
                }
            }
        } catch (Exception e) {
            this.success = false;
        }
        return this.success;
    }
    
    /**
     * Returns null in three cases: a stored null, the EOF marker, and a read error, which is also
     * reported through LMessage. The class comparison is exact, so a subclass of EOF would be
     * returned as an ordinary object.
     */
    public Object Read() throws IOException {
        try {
            final Object o = this.ois.readObject();
            if (o == null || o.getClass() != EOF.class) {
                return o;
            }
            return null;
        } catch (Exception e) {
            LMessage.ExceptionError("Error Reading File '" + this.filename + "'", e);
            this.success = false;
            return null;
        }
    }
    
    /**
     * Unlike Read, the typed readers let errors reach the caller, including a ClassCastException
     * when the next object is of another type.
     */
    public boolean ReadBoolean() throws Exception {
        return (boolean) this.ois.readObject();
    }
    
    public int ReadInt() throws Exception {
        return (int) this.ois.readObject();
    }
    
    public double ReadDouble() throws Exception {
        return (double) this.ois.readObject();
    }
    
    public String ReadString() throws Exception {
        return (String) this.ois.readObject();
    }
    
    public void SetReadPosition(long pos) throws Exception {
        this.fis.getChannel().position(pos);
    }
    
    /**
     * A failure is reported twice through LMessage, with a summary and then the exception, and
     * returns the cleared success flag.
     */
    public boolean Write(final Object o) throws IOException {
        try {
            this.oos.writeObject(o);
        } catch (Exception e) {
            LMessage.ExceptionError("<html>Error Writing File<br>" + this.filename + "<br>" + e.toString() + "</html>");
            LMessage.ExceptionError("Data WRITE Error", e, true);
            this.success = false;
        }
        return this.success;
    }
    
    /**
     * Stores a boxed object, so it must be read back with the matching typed reader or with Read.
     */
    public void WriteBoolean(boolean b) throws Exception {
        this.oos.writeObject(new Boolean(b));
    }
    
    public void WriteInt(int i) throws Exception {
        this.oos.writeObject(new Integer(i));
    }
    
    public void WriteDouble(double d) throws Exception {
        this.oos.writeObject(new Double(d));
    }
    
    public void WriteString(String s) throws Exception {
        this.oos.writeObject(s);
    }
    
    /**
     * Appends the marker object that Read turns into null, which gives readers an end point within
     * the stream.
     */
    public boolean WriteEOF() {
        try {
            this.Write(new EOF());
        } catch (Exception e) {
            LMessage.ExceptionError("Data WRITE Error", e, true);
            this.success = false;
        }
        return this.success;
    }
}
