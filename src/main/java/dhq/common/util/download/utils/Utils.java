/*
 * Turns up to five speed samples into one weighted average, and builds an ObjItem from a local
 * file. calculateSpeed picks a weight table by sample count, with later samples weighted most.
 * getItemByFile takes the modify time from a numeric name prefix when one is present.
 */
package dhq.common.util.download.utils;

import dhq.common.data.ObjItem;
import dhq.common.util.StringUtil;

import java.io.File;
import java.util.Date;

public class Utils {

    /**
     * Each table sums to 1 and its weights rise toward the end, so the last sample counts most.
     */
    static final float[] speedFiveWeights = new float[]{0.05f, 0.1f, 0.15f, 0.25f, 0.45f};
    static final float[] speedFourWeights = new float[]{0.1f, 0.15f, 0.25f, 0.5f};
    static final float[] speedThreeWeights = new float[]{0.15f, 0.3f, 0.55f};
    static final float[] speedTwoWeights = new float[]{0.35f, 0.65f};
    static final float[] speedOneWeight = new float[]{1.0f};

    /**
     * An empty array or one with more than five samples yields 0. E.g. {10, 20} gives 10*0.35 +
     * 20*0.65 = 16.5.
     */
    public static float calculateSpeed(Float[] samples) {
        switch (samples.length) {
            case 1:
                return calculateWithWeight(samples, speedOneWeight);
            case 2:
                return calculateWithWeight(samples, speedTwoWeights);
            case 3:
                return calculateWithWeight(samples, speedThreeWeights);
            case 4:
                return calculateWithWeight(samples, speedFourWeights);
            case 5:
                return calculateWithWeight(samples, speedFiveWeights);
            default:
                return 0.0f;
        }
    }

    public static float calculateWithWeight(Float[] samples, float[] weights) {
        float result = 0.0f;
        int i = 0;
        for (float smiple : samples) {
            // The index i walks both arrays together, so weights must be at least as long as
            // samples.
            result += (samples[i] * weights[i++]);
        }
        return result;
    }


    public static ObjItem getItemByFile(File file) {
        ObjItem localItem = new ObjItem();
        localItem.ObjSize = file.length();
        localItem.ObjPath = file.getAbsolutePath();
        localItem.ObjName = file.getName();
        // A name prefixed with "<millis>_" carries its modify time
        int flag = localItem.ObjName.indexOf("_");
        // Only a non-empty prefix before the first underscore is tried; when StringUtil.StrToLong
        // returns a positive value it is used as epoch milliseconds, otherwise the file's
        // last-modified time is used.
        if (flag > 0) {
            String m = localItem.ObjName.substring(0, flag);
            long modiftyLong = StringUtil.StrToLong(m);
            if (modiftyLong > 0)
                localItem.ModifyTime = new Date(modiftyLong);
            else
                localItem.ModifyTime = new Date(file.lastModified());
        } else {
            localItem.ModifyTime = new Date(file.lastModified());
        }
        return localItem;
    }
}
