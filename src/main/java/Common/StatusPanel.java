/*
 * A panel holding one label whose text Notify replaces and repaints at once.
 */
package Common;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel {
    JLabel status = new JLabel(" ");

    public StatusPanel(){
        add(this.status);
    }

    public void Notify(String text){
        this.status.setText(text);
        // Repaints now, so the text shows even while the caller keeps the event thread busy.
        this.status.paintImmediately(0, 0, this.status.getWidth(), this.status.getHeight());
    }
}
