/*
 * Converts one image file into a single-page PDF whose page is 50 points larger than the image in
 * each direction, so a 400x300 image gives a 450x350 page. Any failure is shown in a message
 * dialog.
 */
package FileUtilities;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

import javax.swing.JOptionPane;

public class CreatePDFFile {
    /**
     * Static, so it holds the outcome of the latest conversion made by any instance.
     */
    public static boolean status =false;
    
    public CreatePDFFile (String source, String dest){
        status=false;
        try {
            Image img=Image.getInstance(source);
            Document document = new Document(new Rectangle(img.getWidth()+50f, img.getHeight()+50f));
            PdfWriter.getInstance( document, new FileOutputStream(dest));
            document.open();
            document.add(img); // Add an image
            document.close();
            status=true;
        } catch(Exception e){ 
            Error(e);
        }        
    }
    
    public void Error(Exception e){
        JOptionPane.showMessageDialog(null,e);
    }
}
