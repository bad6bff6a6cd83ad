package deleter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.BackgroundExecutor;
import util.MainHandler;

/**
 * Deletes the files of nodes on the background pool. The nodes whose file is gone afterwards are
 * handed to the processor there, then to the callback on the main thread.
 */
public class FileDeleter {

    public interface Processor {
        void process(List<TreeNode> deleted);
    }

    public interface DeleteCallback {
        void onDeleted(List<TreeNode> deleted, int deleteSize);
    }

    public static void delete(List<TreeNode> nodes, Processor processor, DeleteCallback callback) {
        BackgroundExecutor.execute(() -> {
            List<TreeNode> deleted = new ArrayList<>();
            for (TreeNode node : nodes) {
                File file = node.getFile();
                if (file != null && (file.delete() || !file.exists())) {
                    deleted.add(node);
                }
            }
            if (processor != null && !deleted.isEmpty()) {
                processor.process(deleted);
            }
            MainHandler.getInstance().execute(() -> {
                if (callback != null) {
                    callback.onDeleted(deleted, deleted.size());
                }
            });
        });
    }
}
