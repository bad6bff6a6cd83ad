package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur by RenderScript's intrinsic. The radius must be in 1..25; RenderScript throws an
 * RSRuntimeException otherwise, or when it is not available, and callers fall back to StackBlur.
 */
public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /**
     * Returns a new blurred bitmap of the same size; the input is left unchanged.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        Bitmap source = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation input = Allocation.createFromBitmap(rs, source);
            Allocation result = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(result);
            result.copyTo(output);
            input.destroy();
            result.destroy();
            script.destroy();
        } finally {
            rs.destroy();
        }
        return output;
    }
}
