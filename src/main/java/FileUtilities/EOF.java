/*
 * Serializable object whose only state is a private boolean flag initialized to true.
 */
package FileUtilities;

import java.io.Serializable;

public class EOF implements Serializable{
    /**
     * No method reads or changes this flag; it stays true unless deserialized otherwise.
     */
    private boolean eof = true;
}
