// Stand-in for the app protector's runtime loader (not available here). The classes that call
// Loader.l keep their bodies in the native library "scp", which is not in the project; nothing
// here supplies them, so a native method of such a class fails at run time.
package scp;

public final class Loader {
    private Loader() {
    }

    public static void l(int id) {
    }
}
