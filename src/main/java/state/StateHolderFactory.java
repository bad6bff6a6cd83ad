package state;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Gets the owner's holder of the given class, created on first use and kept while the owner is
 * recreated.
 */
public class StateHolderFactory {

    public static <T extends ViewModel> T of(ViewModelStoreOwner owner, Class<T> cls) {
        return new ViewModelProvider(owner).get(cls);
    }
}
