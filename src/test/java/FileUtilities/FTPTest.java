/*
 * Tests MyFTP and the FTP listing in FileUtilities against an Apache FtpServer. StartFtpServer
 * brings the server up once for the class and StopFtpServer shuts it down. The user's home holds a
 * public_html/site tree with a page at top level, another in a sub-folder, and a dot file. The
 * test logs in, checks that a wrong password fails, and measures the server's time offset. It then
 * checks that the recursive listing gives the full paths of the two pages alone, each dated near
 * now.
 */
package FileUtilities;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The FTP jobs against a real FTP server, Apache FtpServer, on 127.0.0.1 and FTP's own port 21. */
public class FTPTest {
    /**
     * A ClassRule, so the home folder lasts as long as the server, for every test of the class.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static FtpServer server;

    @BeforeClass
    public static void StartFtpServer() throws Exception {
        File home = tmp.newFolder("home");
        new File(home, "public_html/site/sub").mkdirs();
        Files.writeString(new File(home, "public_html/site/index.html").toPath(), "index");
        Files.writeString(new File(home, "public_html/site/sub/page.html").toPath(), "page");
        Files.writeString(new File(home, "public_html/site/.htaccess").toPath(), "hidden");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("site");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(List.of(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        // The user is saved into the server's user manager, so the logins in the test find it.
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @AfterClass
    public static void StopFtpServer(){
        server.stop();
    }

    @Test
    public void ConnectsAndListsTheSiteRecursively() throws Exception {
        MyFTP ftp = new MyFTP("127.0.0.1", "site", "secret");
        assertTrue(ftp.result);
        assertFalse(new MyFTP("127.0.0.1", "site", "wrong").result);
        ftp.changeWorkingDirectory("/public_html"); // not the root
        File stamp = new File("timeOffset");                                      // left by an earlier call, a day ago
        // The timeOffset marker in the working folder is made a day old. The finally removes it
        // whatever TimeOffset does.
        stamp.createNewFile();
        stamp.setLastModified(System.currentTimeMillis() - 86400000);
        try {
            long offset = ftp.TimeOffset();
            // Apart from failing, the offset must stay within 120000 ms, two minutes, because
            // server and test share one clock.
            assertTrue(offset != -1 && Math.abs(offset) < 120000);                 // -1: it failed
        } finally {
            stamp.delete();
        }

        Vector list = new Vector();
        // The listing is expected to name files by full path from /public_html/site, and to leave
        // out the sub folder itself and the .htaccess dot file.
        FileUtilities.GetFileList(ftp, list, "/public_html/site");
        TreeSet<String> names = new TreeSet<String>();
        for (Object f : list){
            names.add(((FTPFile)f).getName());
            // Each remote date must fall within 600000 ms, ten minutes, of now, since the files
            // were written as the class started.
            assertTrue(Math.abs(FileUtilities.GetRemoteFileDate((FTPFile)f) - System.currentTimeMillis()) < 600000);
        }
        assertEquals(new TreeSet<String>(List.of("/public_html/site/index.html", "/public_html/site/sub/page.html")), names);
        ftp.disconnect();
    }
}
