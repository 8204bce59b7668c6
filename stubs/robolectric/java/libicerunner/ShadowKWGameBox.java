/*
 * Stand-in for libicerunner's side of KWGameBox: receives its native calls under Robolectric.
 */
package libicerunner;

import com.vellevel.kwgamebox.KWGameBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(KWGameBox.class)
public class ShadowKWGameBox extends ShadowActivity {
    @Implementation
    protected void imagePickerResultJNI(int result) {
        NativeCalls.record("imagePickerResultJNI", result);
    }
}
