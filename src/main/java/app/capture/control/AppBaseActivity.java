/*
 * Gives every screen a lookup of views by id that remembers each view it finds, so repeated
 * lookups skip findViewById.
 */
package app.capture.control;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the app's screens: an AppCompatActivity, so a LifecycleOwner for LiveData and lifecycleScope.
 */
public abstract class AppBaseActivity extends AppCompatActivity {

	/**
	 * Keyed by view id and filled only by findCachedViewById; nothing in this class removes
	 * entries, so a view stays cached for the activity's life.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

	/**
	 * Only found views are cached; a missing id is looked up again on every call.
	 */
	public View findCachedViewById(int id) {
		View res = this.viewCache.get(id);
		if (res == null) {
			res = this.findViewById(id);
			if (res != null) {
				this.viewCache.put(id, res);
			}
		}
		return res;
	}
}
