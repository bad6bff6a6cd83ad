package state;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept by slot across recreation of the screen that owns it (a ViewModel).
 */
public class StateHolder extends ViewModel {
    private final Map<Integer, Object> values = new HashMap<>();

    public Object get(int slot) {
        return values.get(slot);
    }

    public void set(int slot, Object value) {
        values.put(slot, value);
    }
}
