// Stand-in for the app protector's boxed value type (runtime not available here).
package jlzaicxcpn;

public final class Value {
    public int i;
}
