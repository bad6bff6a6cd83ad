package helper;

import java.util.List;

/**
 * Holds a changeable list of tag names.
 */
public interface TagStore {
    List<String> getTags();
}
