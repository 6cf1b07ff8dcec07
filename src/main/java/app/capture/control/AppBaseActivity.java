package app.capture.control;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity, so a LifecycleOwner for LiveData and lifecycleScope.
 */
public abstract class AppBaseActivity extends AppCompatActivity {
}
