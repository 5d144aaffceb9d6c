// Stand-in for the app protector's runtime loader (not available here): as scp.Loader, whose
// binding it uses, for the classes whose bodies are in the native library "jlzaicxcpn".
package jlzaicxcpn;

public final class Loader {
    private Loader() {
    }

    public static void l(int id) {
        scp.Loader.bindCaller();
    }
}
