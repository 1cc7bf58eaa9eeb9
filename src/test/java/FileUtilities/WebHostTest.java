/*
 * Tests FileUtilities' remote-file methods against a local HTTP server started as a separate Java
 * process that serves a temporary public_html folder. Class setup fills that folder, picks a free
 * port, starts the process, waits until it accepts connections, and then points Constants.proxy at
 * it so the program's web requests reach it. Teardown restores NO_PROXY and ends the process. All
 * tests share the static folder and proxy, so a test that swaps the proxy must put it back.
 */
package FileUtilities;

import static org.junit.Assert.*;

import Common.Constants;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JProgressBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The web jobs against the web host's stand-in, stubs/WebHost.java, started as its README says. */
public class WebHostTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Process host;
    static File site;

    @BeforeClass
    public static void StartWebHost() throws Exception {
        site = tmp.newFolder("public_html");
        new File(site, "docs/sub").mkdirs();
        // 5000 copies of the 7-byte "prices " make 35000 bytes, the value the progress bar must
        // reach in DownloadsWithProgress.
        Files.write(new File(site, "docs/price list.bin").toPath(), "prices ".repeat(5000).getBytes());
        Files.writeString(new File(site, "docs/sub/notes.txt").toPath(), "notes");
        // The dot-named file must not show up in the remote listing.
        Files.writeString(new File(site, "docs/.htaccess").toPath(), "hidden");
        // This value ends in 000, so it survives a Last-Modified header, which carries whole
        // seconds, and can be compared exactly after the copy.
        new File(site, "docs/price list.bin").setLastModified(1796916645000L);
        int port;
        // Port 0 lets the system choose a free port. The socket is closed before the child process
        // binds that port.
        try (ServerSocket free = new ServerSocket(0)){
            port = free.getLocalPort();
        }
        // Runs stubs/WebHost.java with the java launcher of the running JDK, passing it the port
        // and the folder. inheritIO sends the server's output to the test log.
        host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebHost.java", "" + port, site.getPath()).inheritIO().start();
        // Polls every 100 ms until a connection succeeds. After more than 600 failures, which is
        // about a minute, it rethrows the last connect error.
        for (int ct = 0; ; ct++){
            try (Socket s = new Socket("127.0.0.1", port)){
                break;
            } catch (Exception e){
                if (ct > 600) throw e;
                Thread.sleep(100);
            }
        }
        Constants.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
    }

    @AfterClass
    public static void StopWebHost(){
        Constants.proxy = Proxy.NO_PROXY;
        host.destroy();
    }

    @Test
    public void DownloadsWithProgress() throws Exception {
        JProgressBar pb = new JProgressBar();
        String dest = tmp.getRoot() + "/local/prices.bin";
        // The /public_html prefix is dropped and the space becomes %20.
        assertEquals("http://www.webhost.example/docs/price%20list.bin", FileUtilities.URLFileName("/public_html/docs/price list.bin"));

        assertTrue(FileUtilities.Download(FileUtilities.URLFileName("/public_html/docs/price list.bin"), dest, pb));

        assertEquals(-1, Files.mismatch(new File(site, "docs/price list.bin").toPath(), new File(dest).toPath()));
        // The bar ends on the byte count, 35000.
        assertEquals(35000, pb.getValue());
    }

    @Test
    public void CopiesARemoteFileWithTheServersDate() throws Exception {
        String src = "/public_html/docs/price list.bin", dest = tmp.getRoot() + "/copy.bin";
        assertTrue(FileUtilities.CopyFile(src, dest));

        assertEquals(1796916645000L, new File(dest).lastModified());
        assertEquals(1796916645000L, FileUtilities.GetDate(src));
    }

    @Test
    public void AMissingRemoteFileLeavesNoFile() throws Exception {
        String dest = tmp.getRoot() + "/none.txt";
        // A missing path gets a 404 from the server, so no destination file and no .download file
        // may remain.
        assertFalse(FileUtilities.CopyFile("/public_html/docs/none.txt", dest));
        assertFalse(new File(dest).exists());
        assertFalse(new File(dest + ".download").exists());

        // This existing content shows whether a failed download overwrites the target.
        Files.writeString(new File(dest).toPath(), "old");
        Proxy stub = Constants.proxy;
        try (ServerSocket cut = new ServerSocket(0)){ // sends less than announced, then no length
            // The lambda answers two connections in turn: the first announces 9 bytes but sends
            // only the 3 of "new", and the second sends "new" with no length, so the body ends
            // when the socket closes.
            Dialogs.Later(() -> {
                for (String length : new String[]{"Content-Length: 9\r\n", ""}){
                    try (Socket s = cut.accept()){
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write(("HTTP/1.0 200 OK\r\n" + length + "\r\nnew").getBytes());
                    }
                }
                return null;
            });
            // The finally block restores the class-wide proxy so later tests still reach the web
            // host.
            Constants.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", cut.getLocalPort()));
            // A body shorter than its Content-Length counts as a failure and leaves "old" in
            // place.
            assertFalse(FileUtilities.Download(FileUtilities.URLFileName("/public_html/x"), dest, null));
            assertEquals("old", Files.readString(new File(dest).toPath()));
            assertTrue(FileUtilities.Download(FileUtilities.URLFileName("/public_html/x"), dest, null));
            assertEquals("new", Files.readString(new File(dest).toPath()));
        } finally {
            Constants.proxy = stub;
        }
    }

    @Test
    public void ListsEveryRemoteFileBelowAFolder(){
        // The list is sorted before comparing because the server lists files in directory order.
        // .htaccess is absent.
        Vector list = new Vector();
        FileUtilities.GetRemoteFileList(list, "/public_html/docs");
        list.sort(null);
        assertEquals(List.of("/public_html/docs/price list.bin", "/public_html/docs/sub/notes.txt"), list);
    }
}
