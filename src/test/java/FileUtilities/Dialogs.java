package FileUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Answers, from another thread and as a user would, the dialogs that a call opens. */
class Dialogs {
    /**
     * A cached pool, so answers started together each get their own thread and none waits for
     * another.
     */
    static final ExecutorService user = Executors.newCachedThreadPool();

    /** Runs answer in another thread; when it fails, it closes what is open, so that the call under test returns. */
    static <T> Future<T> Later(Callable<T> answer){
        return user.submit(() -> {
            try {
                return answer.call();
            } catch (Exception | Error e){
                // Disposing every showing window lets the blocked call return. The rethrow then
                // makes Get fail with the cause.
                for (Window w : Window.getWindows()) if (w.isShowing()) OnEDT(w::dispose);
                throw e;
            }
        });
    }

    static <T> T Get(Future<T> answer) throws Exception {
        return answer.get(30, TimeUnit.SECONDS);
    }

    /** Waits for a showing window that holds a component of the type, and gives the component once its dialog's loop runs: an answer before that leaves the caller waiting for ever. */
    static <T extends Component> T Await(Class<T> type) throws Exception {
        // Up to 400 tries, 50 ms apart, about 20 seconds.
        for (int ct = 0; ct < 400; ct++){
            for (Window w : Window.getWindows()){
                // Disposed windows stay in getWindows, so only showing ones count.
                List<T> found = w.isShowing() ? All(w, type) : new ArrayList<T>();
                if (!found.isEmpty() && InLoop()) return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " came up");
    }

    static boolean InLoop() throws Exception {
        // An array, so the lambda run on the EDT can set the flag.
        boolean[] in = {false};
        // The check takes java.awt.WaitDispatchSupport on the EDT's stack as the sign that a modal
        // dialog's own loop is running.
        OnEDT(() -> in[0] = Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(e -> e.getClassName().startsWith("java.awt.WaitDispatchSupport")));
        return in[0];
    }

    static <T extends Component> List<T> All(Component c, Class<T> type){
        List<T> found = new ArrayList<T>();
        // The container comes before its children, so the first match is the outermost one.
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container) for (Component child : ((Container)c).getComponents()) found.addAll(All(child, type));
        return found;
    }

    /** Clicks the button with that text inside c. */
    static void Click(Component c, String text) throws Exception {
        for (AbstractButton b : All(c, AbstractButton.class)){
            if (text.equals(b.getText())){
                // invokeAndWait returns only once the click's listeners have run on the EDT.
                SwingUtilities.invokeAndWait(b::doClick);
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** Answers the next message boxes, one button each; gives their messages. */
    static Future<String> Press(String... buttons){
        return Later(() -> {
            String messages = "";
            for (String button : buttons){
                JOptionPane pane = Await(JOptionPane.class);
                messages += pane.getMessage() + "\n";
                Click(pane, button);
            }
            return messages;
        });
    }

    /** Waits until c's window has closed; closes it and fails when the answer left it open. */
    static void Closed(Component c) throws Exception {
        Window w = c instanceof Window ? (Window)c : SwingUtilities.getWindowAncestor(c);      // none once the dialog let go of c
        // Waits at most 100 times 50 ms, about 5 seconds.
        for (int ct = 0; ct < 100 && w != null && w.isShowing(); ct++) Thread.sleep(50);
        if (w != null && w.isShowing()){
            OnEDT(w::dispose);
            throw new AssertionError("The dialog stayed open");
        }
    }

    static void OnEDT(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
