package files;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import deleter.FileDeleter;
import deleter.TreeNode;

/**
 * File operations on songs.
 */
public class MusicFileOps {

    /**
     * Deletes the songs' files. The processor gets the nodes (data: MusicNode) whose files were
     * deleted, off the main thread; the callback follows on the main thread.
     */
    public static void deleteFiles(List<Music> musics, FileDeleter.Processor processor, FileDeleter.DeleteCallback callback) {
        List<TreeNode> nodes = new ArrayList<>();
        for (Music music : musics) {
            if (music.getPath() != null) {
                nodes.add(new TreeNode(new File(music.getPath()), new MusicNode(music)));
            }
        }
        FileDeleter.delete(nodes, processor, callback);
    }
}
