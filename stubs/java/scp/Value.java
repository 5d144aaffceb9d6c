// Stand-in for the app protector's boxed value type (runtime not available here).
package scp;

public final class Value {
    public int i;
}
