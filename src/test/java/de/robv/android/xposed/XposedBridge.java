package de.robv.android.xposed;

/** Test-only: a frame of this name and method on the stack is what check.checkStackTrace looks for. */
public final class XposedBridge {
    public static void main(Runnable r) {
        r.run();
    }
}
