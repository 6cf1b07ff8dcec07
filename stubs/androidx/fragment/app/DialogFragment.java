// Stands in for androidx.fragment's DialogFragment: show() adds it to the manager and shows
// onCreateView's view in the dialog from onCreateDialog; dismiss() closes it and, as a posted removal, detaches it.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment {
    private Dialog dialog;
    private boolean cancelable = true;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    public void show(FragmentManager manager, String tag) {
        manager.add(this, tag);
        dialog = onCreateDialog(null);
        View view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(d -> {
            if (d == dialog) dismiss();
        });
        dialog.show();
    }

    public void dismiss() {
        Dialog d = dialog;
        if (d == null) return;
        dialog = null;
        d.dismiss();
        onDestroyView();
        FragmentActivity activity = host;
        if (activity != null) {
            new Handler(Looper.getMainLooper()).post(() -> activity.getSupportFragmentManager().remove(this));
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }
}
