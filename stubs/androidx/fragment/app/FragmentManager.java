// Stands in for androidx.fragment's FragmentManager: attaches fragments to its activity and detaches them.
package androidx.fragment.app;

public class FragmentManager {
    final FragmentActivity host;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    void add(Fragment fragment, String tag) {
        fragment.host = host;
        fragment.tag = tag;
    }

    void remove(Fragment fragment) {
        fragment.host = null;
    }
}
