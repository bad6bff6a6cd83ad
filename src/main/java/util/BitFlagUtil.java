package util;

/**
 * Bit flags packed in an int.
 */
public class BitFlagUtil {

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int addFlag(int flags, int flag) {
        return flags | flag;
    }

    public static int clearFlag(int flags, int flag) {
        return flags & ~flag;
    }

    /**
     * Clears oldFlag and sets newFlag.
     */
    public static int replaceFlag(int flags, int oldFlag, int newFlag) {
        return (flags & ~oldFlag) | newFlag;
    }
}
