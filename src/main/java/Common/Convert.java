/*
 * Splits one comma-separated line into a Vector of field strings. Double-quoted stretches stay
 * inside one field, and the quote characters themselves are dropped.
 */
package Common;

import java.util.Vector;

public class Convert {
    public static Vector StringListToVector(String line){
        Vector fields = new Vector();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()){
            if (c == '"') quoted = !quoted;
            else if (c == ',' && !quoted){                                      //-- a comma inside quotes belongs to its field
                fields.add(field.toString());
                field.setLength(0);
            } else field.append(c);
        }
        // The final field is added after the loop, so an empty line yields one empty field.
        fields.add(field.toString());
        return fields;
    }
}
