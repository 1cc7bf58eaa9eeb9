/*
 * Small helpers: centring a component over a frame, finding an item in a comma-separated list, and
 * running a remote command over HTTP that returns its response lines.
 */
package Common;

import FileUtilities.FileUtilities;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JFrame;

public class Utilities {
    public static void PositionInFrame(JFrame frame, Component c){
        // For example, a frame at x 100 with width 800 and c with width 200 give x 100 + 300 =
        // 400.
        c.setLocation(frame.getX() + (frame.getWidth() - c.getWidth()) / 2, frame.getY() + (frame.getHeight() - c.getHeight()) / 2);
    }

    public static int FindInList(String item, String list){                     //-- 1-based place of item in a comma-separated list, 0 when absent
        // Matching is exact with no trimming, so FindInList("b", "a,b,c") gives 2, but in "a, b"
        // the second entry is " b" and "b" is not found.
        String[] items = list.split(",");
        for (int ct = 0; ct < items.length; ct++){
            if (items[ct].equals(item)) return ct + 1;
        }
        return 0;
    }

    public static Object[] DoIt(String command, String parameter) throws Exception {
        // Only the parameter is URL-encoded, and the base address comes from
        // FileUtilities.URLFileName.
        URL url = new URL(FileUtilities.URLFileName("/public_html/DoIt") + "?command=" + command + "&parameter=" + URLEncoder.encode(parameter, "UTF-8"));
        Vector lines = new Vector();
        // The connection goes through the shared Constants.proxy, and the try block closes the
        // stream.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openConnection(Constants.proxy).getInputStream(), "UTF-8"))){
            String line;
            while ((line = in.readLine()) != null) lines.add(line);
        }
        // Each response line becomes one element, without its line ending.
        return lines.toArray();
    }
}
