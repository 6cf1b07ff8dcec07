// Stands in for androidx.lifecycle:lifecycle-viewmodel's ViewModel.
package androidx.lifecycle;

public abstract class ViewModel {
}
