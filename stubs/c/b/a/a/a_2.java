// Stand-in for an obfuscated library class (c.b.a.a.a_2) that HomeScreen calls as
// `new a_2(activity).z()`. Nothing in the project tells what it did, so it does nothing.
package c.b.a.a;

import android.app.Activity;

public class a_2 {
    public a_2(Activity activity) {
    }

    /** Does nothing. */
    public void z() {
    }
}
