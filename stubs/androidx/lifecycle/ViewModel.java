// Stand-in for androidx.lifecycle.ViewModel (AndroidX lifecycle-viewmodel, an AAR).
package androidx.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
