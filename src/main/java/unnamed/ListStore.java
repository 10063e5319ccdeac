/*
 * Contract for saving and loading a List under a Key, with a shared default store.
 */
package unnamed;

import java.util.List;

public interface ListStore {

    DefaultListStore DEFAULT = new DefaultListStore(15);

    void save(Key key, List value);

    List load(Key key);

}
