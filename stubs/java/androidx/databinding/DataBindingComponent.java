// Stand-in for androidx.databinding.DataBindingComponent (the data binding runtime is not served
// from Maven Central): the per-binding adapter component, which the app's bindings only pass on.
package androidx.databinding;

public interface DataBindingComponent {
}
