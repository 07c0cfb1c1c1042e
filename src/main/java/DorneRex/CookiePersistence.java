/*
 * Keeps an auth cookie across connections by storing it in connection settings. getCookieStatus
 * decides from the stored expiry whether the cookie is still usable. persistCookies either loads a
 * fresh AuthCookie and saves its cookie and expiry into both the properties and the settings, or
 * reuses the saved cookie.
 */
package DorneRex;

import java.util.Date;

public class CookiePersistence {
    //add a new _persist_authcookie and _persist_expires
    //set _persist_authcookie property to cookie to have cookie passed back to connection
    public static void persistCookies(Connection2 conn, ConnectionProperties cp, ConnectionSettings ss) throws DatabaseException {
        // "old" covers both a missing expiry and an expiry 30 or fewer minutes away; in both cases
        // a new cookie is loaded.
        String cookieStatus = getCookieStatus(conn);
        if (cookieStatus.equals("old")) {
            AuthCookie persistentCookie = new AuthCookie();
            persistentCookie.load(conn, cp);
            try {
                cp.setProperty("cookies", persistentCookie.cookie);
                ss.setValue("_persist_authcookie", persistentCookie.cookie);
            } catch (Exception e) {
                // Any failure while storing is rethrown as a property error that names the
                // settings key and value.
                throw (PropertyErrors.create("Connection set property error, Property: {0} , Value: {1}",
                        "_persist_authcookie", persistentCookie.cookie));
            }
            try {
                cp.setProperty("expires", persistentCookie.expires);
                ss.setValue("_persist_expires", persistentCookie.expires);
            } catch (Exception e) {
                throw (PropertyErrors.create("Connection set property error, Property: {0} , Value: {1}",
                        "_persist_expires", persistentCookie.expires));
            }
        } else {
            //cookie present
            String cookiestring = ss.getValue("_persist_authcookie");
            // The "new" branch does not load a cookie; it copies _persist_authcookie from the
            // passed settings.
            cp.setProperty("cookies", cookiestring);
        }
    }

    //check if _persist cookie expired
    public static String getCookieStatus(Connection2 conn) throws DatabaseException {
        // Reads the settings from the connection's "connection" attribute, not from the settings
        // passed to persistCookies.
        ConnectionSettings ss = ((ConnectionSettings) conn.getAttribute("connection"));
        if (StringUtils.isNullOrEmpty(ss.getValue("_persist_expires"))) return "old";

        long time = Long.parseLong(ss.getValue("_persist_expires"));
        // The stored expiry is in minutes since the epoch, compared with the current time in ms /
        // 1000 / 60. For example, stored 1000 with now at 960 leaves 40, which is more than 30, so
        // the result is "new". A non-numeric value throws NumberFormatException.
        time = time - new Date().getTime() / 1000 / 60;
        if (time > 30)
            return "new";
        return "old";
    }
}
