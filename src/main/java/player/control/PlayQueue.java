package player.control;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import playmode.PlayQueueState;

/**
 * The play queue: the list, the index of the current music, the play mode and, while the mode
 * shuffles, the shuffled order. Every change returns a QueueResult that tells whether the list
 * and the current music changed; the list is saved through QueueStorage after each list change.
 * PlayQueueState.getMode() 0 repeats the current music when a track ends; the queue always wraps
 * around at its end. In shuffle mode the state is given the shuffled order to show.
 */
public class PlayQueue {
    private static final int MODE_REPEAT_ONE = 0;

    private final QueueStorage storage;
    private final List list = new ArrayList();
    // The same musics as list, in the order shuffle mode plays them
    private final List shuffled = new ArrayList();
    private final Random random = new Random();
    private PlayQueueState state;
    private int index = -1;

    public PlayQueue(QueueStorage storage) {
        this.storage = storage;
        this.state = storage.loadState();
        publishOrder();
    }

    public PlayQueueState getState() {
        return state;
    }

    public void setMode(PlayQueueState newState) {
        boolean wasShuffle = state != null && state.isShuffle();
        state = newState;
        if (newState.isShuffle() && !wasShuffle) {
            reshuffle();
        }
        publishOrder();
    }

    /**
     * Hands the play order to the state, which the control pagers show in shuffle mode.
     */
    private void publishOrder() {
        if (state != null) {
            state.setMusicList(isShuffle() ? shuffled : null);
        }
    }

    public List getList() {
        return list;
    }

    public int size() {
        return list.size();
    }

    public int count() {
        return list.size();
    }

    public int getIndex() {
        return index;
    }

    public Music getCurrent() {
        return index >= 0 && index < list.size() ? (Music) list.get(index) : null;
    }

    public Music getCurrentMusic() {
        return getCurrent();
    }

    private boolean isShuffle() {
        return state != null && state.isShuffle();
    }

    private int getMode() {
        return state == null ? 1 : state.getMode();
    }

    /**
     * The shuffled order starts with the current music, so a new shuffle does not skip it.
     */
    private void reshuffle() {
        shuffled.clear();
        shuffled.addAll(list);
        Collections.shuffle(shuffled, random);
        Music current = getCurrent();
        if (current != null) {
            shuffled.remove(indexOfSame(shuffled, current));
            shuffled.add(0, current);
        }
    }

    /**
     * Position by identity, since the queue may hold equal copies of one music.
     */
    private static int indexOfSame(List musics, Object music) {
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i) == music) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the result of a change from the music that was current before it, and saves the list
     * if it changed.
     */
    private QueueResult finish(Music before, boolean listChanged) {
        if (listChanged) {
            storage.save(list);
        }
        publishOrder();
        Music after = getCurrent();
        boolean musicChanged = before == null ? after != null : !before.equals(after);
        return new QueueResult(true, musicChanged, listChanged);
    }

    /**
     * Replaces the list. The index is clamped into the new list.
     */
    public QueueResult setList(List musics, int start) {
        Music before = getCurrent();
        // Copied first, since the caller may pass the live queue list itself
        List copy = musics == null ? new ArrayList() : new ArrayList(musics);
        list.clear();
        list.addAll(copy);
        index = list.isEmpty() ? -1 : Math.max(0, Math.min(start, list.size() - 1));
        reshuffle();
        return finish(before, true);
    }

    /**
     * Replaces the list with the musics in a random order, starting at the first, and sets the
     * mode.
     */
    public QueueResult shuffle(List musics, PlayQueueState newState) {
        state = newState;
        List shuffledMusics = musics == null ? new ArrayList() : new ArrayList(musics);
        Collections.shuffle(shuffledMusics, random);
        return setList(shuffledMusics, 0);
    }

    public QueueResult jumpTo(int position) {
        if (position < 0 || position >= list.size()) {
            return QueueResult.EMPTY;
        }
        Music before = getCurrent();
        index = position;
        return finish(before, false);
    }

    /**
     * With auto set (the end of a track), repeat-one stays on the current music. Otherwise the
     * next music in play order becomes current, wrapping at the end.
     */
    public QueueResult next(boolean auto) {
        if (list.isEmpty()) {
            return QueueResult.EMPTY;
        }
        Music before = getCurrent();
        if (auto && getMode() == MODE_REPEAT_ONE) {
            return finish(before, false);
        }
        List order = isShuffle() ? shuffled : list;
        int position = isShuffle() ? indexOfSame(shuffled, before) : index;
        if (position + 1 >= order.size()) {
            if (isShuffle()) {
                reshuffle();
                order = shuffled;
                // After a new shuffle the current music is first; move to the one after it
                position = order.size() > 1 ? 0 : -1;
            } else {
                position = -1;
            }
        }
        index = indexOfSame(list, order.get(position + 1));
        return finish(before, false);
    }

    /**
     * Moves back one music in play order, wrapping to the end.
     */
    public QueueResult previous() {
        if (list.isEmpty()) {
            return QueueResult.EMPTY;
        }
        Music before = getCurrent();
        List order = isShuffle() ? shuffled : list;
        int position = isShuffle() ? indexOfSame(shuffled, before) : index;
        position = position <= 0 ? order.size() - 1 : position - 1;
        index = indexOfSame(list, order.get(position));
        return finish(before, false);
    }

    public QueueResult append(Music music) {
        List musics = new ArrayList(1);
        musics.add(music);
        return appendAll(musics);
    }

    public QueueResult appendAll(List musics) {
        if (musics == null || musics.isEmpty()) {
            return QueueResult.EMPTY;
        }
        Music before = getCurrent();
        list.addAll(musics);
        for (Object music : musics) {
            shuffled.add(random.nextInt(shuffled.size() + 1), music);
        }
        if (index < 0) {
            index = 0;
        }
        return finish(before, true);
    }

    public QueueResult appendToNext(Music music) {
        List musics = new ArrayList(1);
        musics.add(music);
        return appendAllToNext(musics);
    }

    /**
     * Inserts right after the current music, in list order and in shuffled order.
     */
    public QueueResult appendAllToNext(List musics) {
        if (musics == null || musics.isEmpty()) {
            return QueueResult.EMPTY;
        }
        Music before = getCurrent();
        list.addAll(index + 1, musics);
        int shuffledPosition = before == null ? shuffled.size() : indexOfSame(shuffled, before) + 1;
        shuffled.addAll(shuffledPosition, musics);
        if (index < 0) {
            index = 0;
        }
        return finish(before, true);
    }

    /**
     * Makes the music current: a music already in the queue is jumped to, any other is inserted
     * after the current one.
     */
    public QueueResult insertCurrent(Music music) {
        int position = list.indexOf(music);
        if (position >= 0) {
            return jumpTo(position);
        }
        Music before = getCurrent();
        list.add(index + 1, music);
        int shuffledPosition = before == null ? shuffled.size() : indexOfSame(shuffled, before) + 1;
        shuffled.add(shuffledPosition, music);
        index++;
        return finish(before, true);
    }

    public QueueResult removeAt(int position) {
        if (position < 0 || position >= list.size()) {
            return QueueResult.EMPTY;
        }
        return removeIf((item, i) -> i == position);
    }

    public QueueResult removeAll(List musics) {
        if (musics == null || musics.isEmpty()) {
            return QueueResult.EMPTY;
        }
        Set targets = new HashSet(musics);
        return removeIf((item, i) -> targets.contains(item));
    }

    /**
     * Removes every music that is not among the existing ones.
     */
    public QueueResult removeUnavailable(List existing) {
        Set kept = new HashSet(existing);
        return removeIf((item, i) -> !kept.contains(item));
    }

    /**
     * When the current music is removed, the next remaining one becomes current (the first one
     * if it was the last).
     */
    public QueueResult removeIf(ItemFilter filter) {
        Music before = getCurrent();
        List remaining = new ArrayList(list.size());
        int newIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            boolean remove = filter.accept(item, i);
            if (i == index) {
                // Where the current music lands if kept, or the next kept one if removed
                newIndex = remaining.size();
            }
            if (!remove) {
                remaining.add(item);
            }
        }
        if (remaining.size() == list.size()) {
            return QueueResult.EMPTY;
        }
        Set kept = Collections.newSetFromMap(new IdentityHashMap());
        kept.addAll(remaining);
        shuffled.retainAll(kept);
        list.clear();
        list.addAll(remaining);
        if (list.isEmpty()) {
            index = -1;
        } else {
            index = newIndex >= list.size() ? 0 : Math.max(0, newIndex);
        }
        return finish(before, true);
    }

    /**
     * Moves the music at from to position to; the current music keeps playing.
     */
    public QueueResult swap(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return QueueResult.EMPTY;
        }
        Music before = getCurrent();
        list.add(to, list.remove(from));
        index = indexOfSame(list, before);
        return finish(before, true);
    }

    public QueueResult clear() {
        if (list.isEmpty()) {
            return QueueResult.EMPTY;
        }
        Music before = getCurrent();
        list.clear();
        shuffled.clear();
        index = -1;
        return finish(before, true);
    }

    /**
     * Applies the updater to every queue entry equal to the music.
     */
    public QueueResult updateMusic(Music music, MusicUpdater updater) {
        List musics = new ArrayList(1);
        musics.add(music);
        return updateMusics(musics, updater);
    }

    public QueueResult updateMusics(List musics, MusicUpdater updater) {
        if (musics == null || musics.isEmpty()) {
            return QueueResult.EMPTY;
        }
        return updateByFilter(item -> {
            int position = musics.indexOf(item);
            if (position < 0) {
                return false;
            }
            updater.update(item, musics.get(position));
            return true;
        });
    }

    public QueueResult updateByFilter(QueueUpdateFilter filter) {
        Music current = getCurrent();
        boolean listChanged = false;
        boolean musicChanged = false;
        for (Object item : list) {
            if (filter.update((Music) item)) {
                listChanged = true;
                if (item == current) {
                    musicChanged = true;
                }
            }
        }
        if (!listChanged) {
            return QueueResult.EMPTY;
        }
        storage.save(list);
        return new QueueResult(true, musicChanged, true);
    }

    public interface ItemFilter {
        boolean accept(Object item, int index);
    }

    /**
     * Copies what should change from source onto target, a queue entry.
     */
    public interface MusicUpdater {
        void update(Object target, Object source);
    }

    /**
     * Changes a queue entry in place; returns whether it changed anything.
     */
    public interface QueueUpdateFilter {
        boolean update(Music music);
    }

    public static class QueueResult {
        public static final QueueResult EMPTY = new QueueResult(false, false, false);

        private final boolean success;
        private final boolean musicChanged;
        private final boolean listChanged;

        QueueResult(boolean success, boolean musicChanged, boolean listChanged) {
            this.success = success;
            this.musicChanged = musicChanged;
            this.listChanged = listChanged;
        }

        public static QueueResult of(boolean musicChanged, boolean listChanged) {
            return new QueueResult(true, musicChanged, listChanged);
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isMusicChanged() {
            return musicChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }

        @Override
        public String toString() {
            return "QueueResult{success=" + success + ", musicChanged=" + musicChanged
                    + ", listChanged=" + listChanged + "}";
        }
    }
}
