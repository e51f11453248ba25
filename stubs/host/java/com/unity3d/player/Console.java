/*
 * The console start program: a stand-in for the device and the Unity engine around the app (not a
 * real device or engine). Under Robolectric it starts the SDK server stand-in on 127.0.0.1:18080,
 * points the app at it, starts the app as Android would (APP, the launcher, DefaultActivity), then
 * reads standard input line by line, playing Unity's part and the user's:
 *   Name {json}            DefaultActivity.OnUnityMessage(Name, json)
 *   :click <id name>       tap the view with that id in the top window (activity, dialog, float button)
 *   :text <id name> <words> set the text of that view (an EditText)
 *   :back                  back on the top dialog or activity
 *   :permit yes|no|never   grant or deny (never: "don't ask again") the last permission request
 *   :screen <file.png>     draw the top activity with its dialogs and the float button to a PNG,
 *                          and add the picture to the media store
 *   :js <method> [arg]     the top page's script calls that method of its JavaScript interface
 *   :link <url>            the top page follows a link (its web view client decides first)
 *   :file                  the top page's file input asks for a file; "[host] page got ..." answers
 *   :pick <pkg>/<class>    the user picks that target in the last system chooser
 *   :trim <level>          the system asks the top activity to trim memory
 *   :call <class> <method> [args...]  Unity calls a Java helper directly (see Device.call)
 * -Dnotice="content|href|on or off" sets the server's entry notice before the app starts.
 * After each line it runs the main looper until things are quiet (network answers included).
 * UnitySendMessage lines are printed by the UnityPlayer stand-in; host lines start with "[host]"
 * (toasts, pages loaded, activities started and finished).
 */
package com.unity3d.player;




import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Console {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println("[host] " + f.getTrace()));
        // Not DefaultActivity's destroy: ActivityListener.onDestroy would end the process the same way.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(sdk = 35)
    public static class Host {
        @Test
        public void run() throws Exception {
            Device device = new Device().start();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    device.command(line);
                } catch (Throwable e) {
                    System.out.println("[host] " + line + ": " + e);
                }
            }
            Device.server.stop();
        }
    }
}
