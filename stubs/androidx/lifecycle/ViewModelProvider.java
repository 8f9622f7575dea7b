// Stand-in for androidx.lifecycle.ViewModelProvider (AndroidX lifecycle-viewmodel): creates a view
// model once per owner's store and hands the same one back afterwards.
package androidx.lifecycle;

import android.app.Application;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /** Creates view models through their public no-argument constructor. */
    public static class AndroidViewModelFactory implements Factory {
        /**
         * The application is ignored; AndroidX's factory builds AndroidViewModel subclasses
         * through their Application constructor.
         */
        public AndroidViewModelFactory(Application application) {
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStoreOwner owner, Factory factory) {
        this.store = owner.getViewModelStore();
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        String name = modelClass.getCanonicalName();
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + name;
        ViewModel existing = store.get(key);
        if (modelClass.isInstance(existing)) {
            return modelClass.cast(existing);
        }
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
