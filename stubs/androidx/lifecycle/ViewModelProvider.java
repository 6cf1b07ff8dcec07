// Stands in for androidx.lifecycle:lifecycle-viewmodel's ViewModelProvider; only its
// AndroidViewModelFactory, which builds a model through its (Application) constructor.
package androidx.lifecycle;

import android.app.Application;

public class ViewModelProvider {
    public static class AndroidViewModelFactory {
        private final Application application;

        public AndroidViewModelFactory(Application application) {
            this.application = application;
        }

        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.getConstructor(Application.class).newInstance(application);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
