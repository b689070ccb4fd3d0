package com.lanvirel.mywebcam.utilities;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.model.DataController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Static helpers for connectivity checks, the HTTP client, string handling, and the URLs for the
 * app's servers, relay and cameras.
 */
public class Utils {

    private final static String MAGIC = "YOUR_HASH_SALT";
    private final static String TAG = "Utils";
    /**
     * Shared by all URL builders; each one replaces it with a new builder before use.
     */
    private static StringBuilder mUrlBuilder;

    /**
     * Check device's network connectivity
     *
     * @return
     * true if device has a connected network, false otherwise
     */
    public static boolean isNetworkConnected(Context ctx) {
        Log.d(TAG, "isNetworkConnected");

        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo() returns null when no network is active, hence the null check.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Returns default http transport
     *
     * @return
     * DefaultHttpClient
     */

    public static DefaultHttpClient getDefaultHttpClient() {
        Log.d(TAG, "getDefaultHttpClient");

        @SuppressWarnings("deprecation")
        final HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        final HttpParams params = new BasicHttpParams();
        // 30-second connection timeout; no socket read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        // BROWSER_COMPATIBLE_HOSTNAME_VERIFIER is declared as an X509HostnameVerifier, so this
        // cast succeeds.
        sslSocketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        // SingleClientConnManager holds a single connection, so one client handles one request at
        // a time.
        final SingleClientConnManager cm = new SingleClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    /**
     * URL-encodes a string using UTF-8
     *
     * @return
     * encoded string, or "" if encoding fails
     */

    public static String encode(final String toEncode) {
        Log.d(TAG, "encode");

        String encodedString = "";

        try {
            // URLEncoder uses form encoding, so a space becomes "+". A null toEncode throws rather
            // than returning "".
            encodedString = URLEncoder.encode(toEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }

        return encodedString;
    }

    /**
     * Split String into list of Strings, skipping empty tokens
     *
     * @return
     * array of strings
     */

    public static String[] split(final String splitStr, final String delimiter) {
        final StringBuffer token = new StringBuffer();
        final Vector<String> tokens = new Vector<String>();
        final char[] chars = splitStr.toCharArray();

        int i;

        for (i = 0; i < chars.length; i++) {
            // Any single character of delimiter separates tokens, and runs of delimiters give no
            // empty tokens. For example, "a,,b;c" with ",;" gives {"a", "b", "c"}, and an empty
            // input gives an empty array.
            if (delimiter.indexOf(chars[i]) != -1) {
                // we bumped into a delimiter
                if (token.length() > 0) {
                    tokens.addElement(token.toString());
                    token.setLength(0);
                }
            } else {
                token.append(chars[i]);
            }
        }

        if (token.length() > 0) {
            tokens.addElement(token.toString());
        }

        final String[] splitArray = new String[tokens.size()];

        for (i = 0; i < splitArray.length; i++) {
            splitArray[i] = tokens.elementAt(i);
        }

        return (splitArray);
    }

    /**
     * Replace every occurrence of searchString in text
     *
     * @return
     * resulting string
     */

    public static final String replace(String text, String searchString, String replacementString) {
        final StringBuffer sBuffer = new StringBuffer();
        int pos = 0;

        // searchString must not be empty, because indexOf("") returns 0 at every step and the loop
        // would not end. Matches are replaced left to right without overlap, e.g. "a b c" with " "
        // and "%20" gives "a%20b%20c".
        while ((pos = text.indexOf(searchString)) != -1) {
            sBuffer.append(text.substring(0, pos) + replacementString);
            text = text.substring(pos + searchString.length());
        }

        sBuffer.append(text);

        return (sBuffer.toString());
    }

    /**
     * Returns whether str is non-null and non-empty
     *
     * @param str
     * 
     * @return
     * true if non empty, false otherwise
     */

    public static boolean isNotEmpty(String str) {
        Log.d(TAG, "isNotEmpty");

        return (str != null && str.length() > 0);
    }

    /**
     * Returns camera type
     *
     * @param cameraData
     *
     * @return
     * camera type
     */

    public static Constants.CameraType getCameraType(CameraData cameraData) {
        Log.d(TAG, "getCameraType");

        Constants.CameraType cameraType = Constants.CameraType.UNLOCKED;

        // The three checks cover disjoint combinations, so their order does not matter. A camera
        // that is neither pan-tilt nor locked stays UNLOCKED.
        if (!cameraData.isPanTilt() && cameraData.isLocked()) {
            cameraType = Constants.CameraType.LOCKED;
        }
        
        if (cameraData.isPanTilt() && !cameraData.isLocked()) {
            cameraType = Constants.CameraType.PAN_TILT_UNLOCKED;
        }
        
        if (cameraData.isPanTilt() && cameraData.isLocked()) {
            cameraType = Constants.CameraType.PAN_TILT_LOCKED;
        }
        
        return cameraType;
    }

    // **********************************************
    // Build Urls
    // **********************************************

    /**
     * Build url address to validate username and passwords
     *
     * @param cameraData
     * CameraData object
     * @param password
     * plain password
     *
     * @return
     * url
     */
    public static String buildLoginUrl(CameraData cameraData, String password) {
        Log.d(TAG, "buildLoginUrl");

        String encPass;
        try {
            encPass = URLEncoder.encode(password, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // Unlike encode(), a failed encoding falls back to the raw password instead of "".
            encPass = password;
        }

        return String.format("http://www.camvendor.example/android/verify.php?id=%s&password=%s", cameraData.getCameraId(),
                encPass);
    }

    /**
     * Build url address to log into WebCam
     *
     * @param username
     * broadcaster user name
     * @param password
     * broadcaster password
     *
     * @return
     * url
     */

    public static String buildMyCamsLoginUrl(String username, String password) {
        Log.d(TAG, "buildMyCamsLoginUrl");

        String encPass;
        try {
            encPass = URLEncoder.encode(password, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            encPass = password;
        }

        return String.format("http://www.camvendor.example/android/login.php?user=%s&pass=%s", encode(username), encPass);
    }

    /**
     * Return an url to retrieve list of cameras controlled by the same broadcaster
     *
     * @param cameraData
     * CameraData object
     *
     * @return
     * url
     */
    public static String buildMyCamsUrl(CameraData cameraData) {
        Log.d(TAG, "buildMyCamsUrl");

        return String.format("http://www.camvendor.example/android/getCamNames.php?camID=%s", cameraData.getCameraId());
    }

    /**
     * Returns url address to display images in WebView, MjpegView and image view.
     *
     * @param ctx
     * Context
     * @param cameraData
     * CameraData
     *
     * @return
     * url
     */

    public static String buildJpegImageUrl(Context ctx, CameraData cameraData) {
        Log.d(TAG, "buildJpegImageUrl");

        mUrlBuilder = new StringBuilder();

        // Direct LAN takes precedence over direct gateway, which takes precedence over the remote
        // servers. The gateway form reuses the camera's local port.
        if (DataController.getInstance(ctx).isUseDirectLanConnection()) {

            mUrlBuilder.append("http://");
            mUrlBuilder.append(cameraData.getLocalIp());
            mUrlBuilder.append(":");
            mUrlBuilder.append(cameraData.getLocalPort());
            mUrlBuilder.append("/");
            mUrlBuilder.append("img.cgi");

        } else if (DataController.getInstance(ctx).isUseDirectGatewayConnection()) {
            mUrlBuilder.append("http://");
            mUrlBuilder.append(cameraData.getGatewayIp());
            mUrlBuilder.append(":");
            mUrlBuilder.append(cameraData.getLocalPort());
            mUrlBuilder.append("/");
            mUrlBuilder.append("img.cgi");

        } else {

            if (cameraData.isLocked()) {
                mUrlBuilder.append("https://");
                mUrlBuilder.append("s10.camvendor-images.example");
                mUrlBuilder.append(cameraData.getImageUri());

                try {
                    mUrlBuilder.append("&key=");
                    // "&key=" is already appended when hashing starts, so if sha1Hex throws, the
                    // URL ends with an empty key.
                    mUrlBuilder.append(sha1Hex(buildHash(cameraData.getID())));
                }
                catch (NoSuchAlgorithmException e) {
                    Log.e(TAG, e.getMessage());
                }
                catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage());
                }

            } else {
                mUrlBuilder.append("http://");
                mUrlBuilder.append(cameraData.getDomainName());
                mUrlBuilder.append(cameraData.getImageUri());
            }
        }

        Log.d(TAG, mUrlBuilder.toString());

        return mUrlBuilder.toString();
    }

    /**
     * Returns url address to change camera using user name
     *
     * @param ctx
     * Context
     * @param index
     * camera index
     * @param cameraData
     * CameraData
     *
     * @return
     * url
     */

    public static String buildChangeCameraUrl(Context ctx, int index, CameraData cameraData) {
        Log.d(TAG, "buildChangeCameraUrl");

        String tempUrl;

        mUrlBuilder = new StringBuilder();

        // Same precedence as for images: direct LAN, then direct gateway, then the relay.
        if (DataController.getInstance(ctx).isUseDirectLanConnection()) {
            mUrlBuilder.append("http://");
            mUrlBuilder.append(cameraData.getLocalIp());
            mUrlBuilder.append(":");
            mUrlBuilder.append(cameraData.getLocalPort());
            mUrlBuilder.append("/");
            mUrlBuilder.append("command.cgi?command=");
            mUrlBuilder.append("changecamera");
            // %7C is the percent-encoded '|', so the command reads
            // "changecamera|<cameraId>|<index>". Camera 12 at index 3 gives
            // "changecamera%7C12%7C3".
            mUrlBuilder.append("%7C");
            mUrlBuilder.append(cameraData.getCameraId());
            mUrlBuilder.append("%7C");
            mUrlBuilder.append(index);

            Log.d(TAG, mUrlBuilder.toString());

            tempUrl = mUrlBuilder.toString();

        } else if (DataController.getInstance(ctx).isUseDirectGatewayConnection()) {
            mUrlBuilder.append("http://");
            mUrlBuilder.append(cameraData.getGatewayIp());
            mUrlBuilder.append(":");
            mUrlBuilder.append(cameraData.getLocalPort());
            mUrlBuilder.append("/");
            mUrlBuilder.append("command.cgi?command=");
            mUrlBuilder.append("changecamera");
            mUrlBuilder.append("%7C");
            mUrlBuilder.append(cameraData.getCameraId());
            mUrlBuilder.append("%7C");
            mUrlBuilder.append(index);

            Log.d(TAG, mUrlBuilder.toString());

            tempUrl = mUrlBuilder.toString();

        } else {
            // The message is inserted without encode() so its %7C separators are not encoded a
            // second time.
            mUrlBuilder.append("changecamera");
            mUrlBuilder.append("%7C");
            mUrlBuilder.append(cameraData.getCameraId());
            mUrlBuilder.append("%7C");
            mUrlBuilder.append(index);

            String postParams = String.format("username=%s&message=%s", encode(cameraData.getUserName()),
                    mUrlBuilder.toString());

            tempUrl = String.format(
                    "http://xmpp.streamvendor.example/plugins/userBroadcast/userbroadcast?%s&secret=YOUR_BROADCAST_SECRET",
                    postParams);
        }

        return tempUrl;
    }

    /**
     * Check whether IP camera has support for the new broadcaster protocol
     *
     * @param ctx
     * Context
     * @param type
     * app version type
     *
     * @return
     * true if camera support new broadcaster protocol, false otherwise
     */

    public static boolean isSupportsNewBroadcaster(Context ctx, String type) {
        Log.d(TAG, "isSupportsNewBroadcaster");

        boolean supportsNewBroadcaster = false;
        boolean reflector = true;

        // Either direct mode reaches the camera itself, so it never counts as new-broadcaster
        // support.
        if (DataController.getInstance(ctx).isUseDirectLanConnection() || DataController.getInstance(ctx).isUseDirectGatewayConnection()) {
            reflector = false;
        }

        // parseInt is reached only on the reflector path because of short-circuiting, and there a
        // non-numeric type throws NumberFormatException. Only reflector connections with type 60
        // or higher qualify.
        if (reflector && Integer.parseInt(type) >= 60) {
            supportsNewBroadcaster = true;
        }

        Log.d(TAG, String.valueOf(supportsNewBroadcaster));

        return supportsNewBroadcaster;
    }

    /**
     * Returns url address to send message, using broadcast protocol
     *
     * @param cameraData
     * CameraData
     *
     * @return
     * url
     */

    public static String buildSendBroadcastingUrl(CameraData cameraData) {
        Log.d(TAG, "buildSendBroadcastingUrl");

        // %7C is the encoded '|', giving "startbroadcasting|<cameraId>" once decoded.
        String broadcast = "startbroadcasting%7C";

        broadcast += cameraData.getCameraId();

        String postParams = String.format("username=%s&message=%s", encode(cameraData.getUserName()), broadcast);

        return String.format(
                "http://xmpp.streamvendor.example/plugins/userBroadcast/userbroadcast?%s&secret=YOUR_BROADCAST_SECRET",
                postParams);
    }

    /**
     * Returns url address to send command to move camera up, down, left or right
     *
     * @param ctx
     * Context
     * @param cameraData
     * CameraData
     * @param command
     * move command
     *
     * @return
     * url
     */
    public static String buildPanTiltUrl(Context ctx, CameraData cameraData, String command) {
        Log.d(TAG, "buildPanTiltUrl");

        String tempUrl;

        mUrlBuilder = new StringBuilder();
        mUrlBuilder.append("http://");

        if (DataController.getInstance(ctx).isUseDirectLanConnection()) {
            mUrlBuilder.append(cameraData.getLocalIp());
            mUrlBuilder.append(":");
            mUrlBuilder.append(cameraData.getLocalPort());
            mUrlBuilder.append("/");
            mUrlBuilder.append("command.cgi?");
            mUrlBuilder.append(encode(command));
            // The camera id follows the encoded command with no separator.
            mUrlBuilder.append(cameraData.getCameraId());

            Log.d(TAG, mUrlBuilder.toString());

            tempUrl = mUrlBuilder.toString();

        } else if (DataController.getInstance(ctx).isUseDirectGatewayConnection()) {
            mUrlBuilder.append(cameraData.getGatewayIp());
            mUrlBuilder.append(":");
            mUrlBuilder.append(cameraData.getLocalPort());
            mUrlBuilder.append("/");
            mUrlBuilder.append("command.cgi?");
            mUrlBuilder.append(encode(command));
            mUrlBuilder.append(cameraData.getCameraId());

            Log.d(TAG, mUrlBuilder.toString());

            tempUrl = mUrlBuilder.toString();

        } else {

            // Relay mode sends only the encoded command, without the camera id, and builds its URL
            // apart from mUrlBuilder.
            String postParams = String.format("username=%s&message=%s", encode(cameraData.getUserName()), encode(command));

            tempUrl = String.format(
                    "http://xmpp.streamvendor.example/plugins/userBroadcast/userbroadcast?%s&secret=YOUR_BROADCAST_SECRET",
                    postParams);
        }

        return tempUrl;
    }

    /**
     * Returns url address to check for archived image elements
     *
     * @param ctx
     * Context
     * @param cameraData
     * CameraData
     *
     * @return
     * url
     */

    public static String buildCheckForArchivedImagesUrl(Context ctx, CameraData cameraData) {
        Log.d(TAG, "buildCheckForArchivedImagesUrl");

        String isSecure = cameraData.isLocked() ? "true" : "false";

        return String.format("http://%s/webcams3/ArchiveList?id=%s&path=%s&secure=%s", cameraData.getDomainName(),
                cameraData.getID(), cameraData.getPath(), isSecure);
    }

    /**
     * Returns base url address of archived images
     *
     * @param type
     * app version type
     * @param domainName
     * domain name
     * @param port
     * port number
     * @param uri
     * image uri
     * @param id
     * ID
     * @param extraPath
     * extra path
     * @param webcam
     * webcam path
     * @param locked
     * specifies whether camera is locked
     *
     * @return
     * url
     */

    public static String buildArchiveImageUrl(
            String type, String domainName, String port, String uri, String id, String extraPath, String webcam, int imageIndex,
            boolean locked) {

        Log.d(TAG, "buildArchiveImageUrl");

        mUrlBuilder = new StringBuilder();
        mUrlBuilder.append("http://");

        // The locked form ends in "&name=" and the unlocked form in "/", so getCurrentImageUrl can
        // append the file name directly. The locked form always uses port 8080 and ignores port.
        if (locked) {
            mUrlBuilder.append(domainName);
            mUrlBuilder.append(":8080/webcams3/Secure?");
            mUrlBuilder.append("id=");
            mUrlBuilder.append(id);
            mUrlBuilder.append("&path=");
            mUrlBuilder.append(webcam);
            mUrlBuilder.append("&name=");
        } else {
            mUrlBuilder.append(domainName);
            mUrlBuilder.append(":");
            mUrlBuilder.append(port);
            mUrlBuilder.append("/");
            mUrlBuilder.append(id);
            mUrlBuilder.append("/");
            mUrlBuilder.append(webcam);
            mUrlBuilder.append("/");
            mUrlBuilder.append("archive");
            mUrlBuilder.append("/");
        }

        Log.d(TAG, mUrlBuilder.toString());

        return mUrlBuilder.toString();
    }

    /**
     * Returns url address to request next archived image in series
     *
     * @param type
     * app version type
     * @param archivedImageList
     * image list
     * @param frameIndex
     * current image index
     * @param archiveImageUrl
     * image url address
     * @param locked
     * specifies whether camera is locked
     * @param id
     * camera id
     *
     * @return
     * url
     */

    public static String getCurrentImageUrl(
            String[] archivedImageList, String type, int frameIndex, String archiveImageUrl, boolean locked, String id) {

        Log.d(TAG, "getCurrentImageUrl");

        // Only spaces are escaped; other characters of the file name go into the URL as they are.
        // frameIndex must lie within archivedImageList.
        String imageFileName = replace(archivedImageList[frameIndex], " ", "%20");

        mUrlBuilder = new StringBuilder();
        mUrlBuilder.append(archiveImageUrl);
        mUrlBuilder.append(imageFileName);

        Log.d(TAG, mUrlBuilder.toString());

        // type is parsed only for locked cameras, and the key is added only when type is at least
        // 60.
        if (locked && (Integer.parseInt(type) >= 60)) {
            try {
                // "&key=" is already appended when hashing starts, so if sha1Hex throws, the URL
                // ends with an empty key.
                mUrlBuilder.append("&key=");
                mUrlBuilder.append(sha1Hex(buildHash(id)));
            }
            catch (NoSuchAlgorithmException e) {
                Log.e(TAG, e.getMessage());
            }
            catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return mUrlBuilder.toString();
    }

    // **********************************************
    // Display settings
    // **********************************************

    /**
     * Returns Display size in compatibility mode
     *
     * @param display
     *
     * @return
     * Display size
     */

    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Display display) {
        Log.d(TAG, "getDisplaySize");

        Point point = new Point();

        try {
            // getSize() was introduced in API13
            display.getSize(point);
        }
        catch (NoSuchMethodError e) {
            // Use older deprecated methods to get screen size instead
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        return point;
    }

    // **********************************************
    // Security
    // **********************************************

    /**
     * Returns hash in order to get image
     *
     * @param id
     * CameraData id
     * 
     * @return
     * string hash
     */

    private static String buildHash(String id) {
        Log.d(TAG, "buildHash");

        final Calendar calendar = Calendar.getInstance();

        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH");

        // Fixed to UTC so that devices in any time zone produce the same hour string for the same
        // moment.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        String dateNow = formatter.format(calendar.getTime());

        // The key input joins the id, the current UTC hour and MAGIC with colons. For id "42"
        // during hour 14 UTC it gives "42:<yyyy>:<MM>:<dd>:14:" followed by MAGIC. The key
        // therefore changes every hour, and a URL built just before the hour turns carries the
        // previous hour's key.
        return id + ":" + dateNow + ":" + MAGIC;
    }

    /**
     * Convert returned SHA-1 hash into hex string
     *
     * @param data
     * data array
     *
     * @return
     * String hex
     */

    private static String convertToHex(final byte[] data) {
        Log.d(TAG, "convertToHex");

        StringBuilder buff = new StringBuilder();

        for (byte b : data) {
            // high nibble first, then low nibble
            int halfbyte = (b >>> 4) & 0x0F;

            // Two passes per byte, high nibble then low nibble, so 0xA7 becomes "a7". A 20-byte
            // SHA-1 digest becomes 40 lowercase hex characters.
            for (int i = 0; i <= 1; i++) {
                buff.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));

                halfbyte = b & 0x0F;
            }
        }

        return buff.toString();
    }

    /**
     * Generates a SHA1 hash of a string and return the result as a hex string
     *
     * @param text
     * hash string
     *
     * @return
     * hex string
     */
    private static String sha1Hex(final String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        Log.d(TAG, "sha1Hex");

        MessageDigest md = MessageDigest.getInstance("SHA-1");

        // The character count is passed as the byte count. ISO-8859-1 writes one byte per
        // character, so the two agree for text made of characters up to U+00FF.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());

        byte[] sha1hash = md.digest();

        return convertToHex(sha1hash);
    }

    /**
     * Returns url address to change settings, defined for broadcaster account
     *
     * @return
     * String url
     */

    public static String buildBroadcasterSettingsUrl(final String user, final String pass, final String camId, final String broadcastName,
            final String liveList, final String thumbnail, final String passProtect) {
        Log.d(TAG, "buildBroadcasterSettingsUrl");

        mUrlBuilder = new StringBuilder();

        // Fields are URL-encoded one by one and joined with ";;", and two fixed "0" fields close
        // the list. "My Cam", "1", "0", "1" give "My+Cam;;1;;0;;1;;0;;0". camId goes into the
        // query without encoding.
        mUrlBuilder.append(encode(broadcastName));
        mUrlBuilder.append(";;");
        mUrlBuilder.append(encode(liveList));
        mUrlBuilder.append(";;");
        mUrlBuilder.append(encode(thumbnail));
        mUrlBuilder.append(";;");
        mUrlBuilder.append(encode(passProtect));
        mUrlBuilder.append(";;");
        mUrlBuilder.append("0");
        mUrlBuilder.append(";;");
        mUrlBuilder.append("0");

        return String.format("http://www.camvendor.example/android/change_settings.php?user=%s&pass=%s&camid=%s&values=%s",
                encode(user), encode(pass), camId, mUrlBuilder.toString());
    }

    /**
     * Returns url address to retrieve settings, defined for broadcaster account
     *
     * @return
     * String url
     */

    public static String buildGetBroadcasterSettingsUrl(final String user, final String pass, final String camId) {
        Log.d(TAG, "buildGetBroadcasterSettingsUrl");

        return String.format("http://www.camvendor.example/android/get_settings.php?user=%s&pass=%s&camid=%s", encode(user), encode(pass),
                camId);
    }
}
