package filetask;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import task.DataNode;
import task.TaskQueue;
import util.MainHandler;

/**
 * Runs file tasks one after another on a single worker thread.
 */
public class TaskHelper {

    public interface Processor {
        void process(List<DataNode> done);
    }

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new TaskQueue());

    /**
     * Deletes the songs' files. The processor gets the nodes (data: MusicItem) whose files are
     * gone, on the worker thread; the callback then gets them and their count on the main thread.
     */
    public static void execute(List<Music> musics, Processor processor, TaskQueue.ResultCallback callback) {
        EXECUTOR.execute(() -> {
            List<DataNode> done = new ArrayList<>();
            for (Music music : musics) {
                if (music.getPath() == null) {
                    continue;
                }
                File file = new File(music.getPath());
                if (file.delete() || !file.exists()) {
                    done.add(new DataNode(new MusicItem(music)));
                }
            }
            if (processor != null && !done.isEmpty()) {
                processor.process(done);
            }
            MainHandler.getInstance().execute(() -> {
                if (callback != null) {
                    callback.onResult(done, done.size());
                }
            });
        });
    }
}
