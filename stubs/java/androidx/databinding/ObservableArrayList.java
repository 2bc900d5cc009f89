// Stand-in for data binding's ObservableArrayList (the served databinding-common jar lacks it):
// an ArrayList that tells its ObservableList callbacks about the changes the app makes (addAll, clear).
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private final List<OnListChangedCallback> callbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    // Only addAll and clear notify in this stub. add, remove and set change the list without
    // telling callbacks, unlike data binding's ObservableArrayList, which reports those changes
    // too.
    @Override
    public boolean addAll(Collection<? extends T> items) {
        int start = size();
        boolean added = super.addAll(items);
        if (added) notifyInserted(start, size() - start);
        return added;
    }

    @Override
    public void clear() {
        int count = size();
        super.clear();
        if (count != 0) notifyRemoved(0, count);
    }

    private void notifyInserted(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRangeInserted(this, start, count);
        }
    }

    private void notifyRemoved(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRangeRemoved(this, start, count);
        }
    }
}
