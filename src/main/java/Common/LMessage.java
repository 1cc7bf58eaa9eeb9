/*
 * Reports errors, information and yes/no questions on standard error and in a Swing dialog. All
 * ExceptionError overloads funnel into the three-argument form. Every dialog text passes through
 * Html, so <br> breaks render as new lines.
 */
package Common;

import java.awt.Component;

import javax.swing.JOptionPane;

public class LMessage {
    public static void ExceptionError(Exception e){
        ExceptionError(e.toString(), null, true);
    }

    public static void ExceptionError(Exception e, boolean show){
        ExceptionError(e.toString(), null, show);
    }

    public static void ExceptionError(String message){
        ExceptionError(message, null, true);
    }

    public static void ExceptionError(String message, Exception e){
        ExceptionError(message, e, true);
    }

    public static void ExceptionError(String message, Exception e, boolean show){
        // The exception text follows on a new dialog line, while the console copy keeps the
        // literal <br>.
        if (e != null) message = message + "<br>" + e;
        System.err.println(message);
        // With show false the message is only logged.
        if (show) JOptionPane.showMessageDialog(null, Html(message), "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void Inform(Component parent, String message){
        System.err.println(message);
        JOptionPane.showMessageDialog(parent, Html(message));
    }

    public static void Inform(String message){
        Inform(null, message);
    }

    public static boolean Confirm(Component parent, String message){
        System.err.println(message);
        // Closing the dialog counts as no, because only YES_OPTION returns true.
        return JOptionPane.showConfirmDialog(parent, Html(message), "Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    static String Html(String message){                                         //-- callers break their lines with <br>
        // Text that is already wrapped is left alone, so html tags never nest.
        return message.startsWith("<html>") ? message : "<html>" + message + "</html>";
    }
}
