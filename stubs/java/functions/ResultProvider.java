// Stand-in for the app protector's runtime interface (not available here): the holders that
// implement it keep invoke() in the native library "jlzaicxcpn".
package functions;

public interface ResultProvider {
    Object invoke();
}
