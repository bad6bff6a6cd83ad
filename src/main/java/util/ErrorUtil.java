package util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorUtil {

    /**
     * The throwable's class and message, e.g. "java.io.IOException: closed", or "null".
     */
    public static String getErrorMessage(Throwable throwable) {
        return String.valueOf(throwable);
    }

    /**
     * The full stack trace, causes included, as printStackTrace writes it.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
