package Common;

import java.net.Proxy;
import java.text.SimpleDateFormat;

public class Constants {
    public static Proxy proxy = Proxy.NO_PROXY;                                 //-- every web and FTP connection goes through it
    public static boolean debugMode = false;
    public static SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
