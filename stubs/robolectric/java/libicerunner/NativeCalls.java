/*
 * Stand-in for libicerunner, the game's native side: every call that the Java side makes into
 * it is recorded here, oldest first, as the method's name followed by its arguments.
 */
package libicerunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
    public static final List<List<Object>> calls = new ArrayList<>();

    private NativeCalls() {
    }

    static void record(String method, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(method);
        call.addAll(Arrays.asList(args));
        calls.add(call);
    }

    /** The arguments of the latest call to that method, or null when it was never called. */
    public static List<Object> last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).get(0).equals(method)) {
                return calls.get(i).subList(1, calls.get(i).size());
            }
        }
        return null;
    }
}
