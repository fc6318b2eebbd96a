/*
 * The MIDlet's part on Android: a plain class whose onStart and onPause the Activity calls, and
 * whose application properties come from midlet.properties, shipped with the main code.
 */
package com.solsatra.android.GAND.GloftASBR;

import java.io.InputStream;
import java.util.Properties;

public abstract class MIDletBase
{
    Display display;
    private Properties properties;

    public abstract void onStart();

    public abstract void onPause();

    /** The property's value, or null when it is not set. */
    public String getAppProperty(final String key) {
        if (this.properties == null) {
            this.properties = new Properties();
            try (InputStream in = MIDletBase.class.getResourceAsStream("/midlet.properties")) {
                this.properties.load(in);
            }
            catch (Exception ex) {}
        }
        return this.properties.getProperty(key);
    }
}
