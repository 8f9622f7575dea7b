/*
 * Holds a camera license and its recording plan as a Serializable object. getKey builds a readable
 * plan description and may reset out-of-range frame rates while doing so. It also stores the text
 * in a static field. serialize and deserialize save and load the whole object through Java object
 * streams at a file path, and delete removes that file. All three report results only through
 * standard output.
 */
package dhq.common.data;

import android.text.TextUtils;

import dhq.common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LicenseObj  implements Serializable {
    public String licenseKeyID="";
    public String licenseKey="";
    public long cameraID = 0;
    public long orderID = 0;
    public long hardwareID = 0;
    /**
     * Retention in days; getKey prints any value of 1 or less as "1-day".
     */
    public int retention = 7;
    public int uploadFrequency = 0;//upload frequency
    public String bindCameraName = "";//绑定的摄像机名称
    public String mFTPName = "";
    public String mFTPPwd = "";
    public String createTime = "";
    public String modifyTime = "";
    public boolean enabled = true;
    public String mType = "0";//"1": video, 其他: image
    public String mStoreType = "0";

    public String resolution_img = "640x480";
    /**
     * Interval between captures in milliseconds: getKey derives frames per second as 1000 divided
     * by this value.
     */
    public int frameRate_img = 1000;
    public boolean isMotionOn_img = true;
    public boolean isFreePlan_img = false;

    public String resolution_video = "640x480";
    public int frameRate_video = 1000;
    public boolean isMotionOn_video = true;
    public boolean isFreePlan_video = false;
    public int clipDuration = 60;

    public boolean isFreePlan_all = false;
    public boolean isTempPlan_all = false;//临时试用
    public boolean hasBound = false;//是否已绑定过
    public long customID = 0;

    /**
     * Static, so it holds the text from the most recent getKey call on any instance.
     */
    public static String lastGetKeyStr ="";
    //生成套餐描述文本，并记录到 lastGetKeyStr
    public String getKey(){
         String ret = "";

        // Free trial takes priority over temp trial; only a regular plan chooses motion or
        // continuous wording from mType.
        if(this.isFreePlan_all)
            ret += "Free trial: motion-triggered, ";
        else if (this.isTempPlan_all)
            ret += "Temp trial: motion-triggered, ";
        else
            ret += mType.equalsIgnoreCase("1")?(this.isMotionOn_video? "Motion-triggered, ": "Continuous, "): (this.isMotionOn_img? "Motion-triggered, ": "Continuous, ");

        ret += mType.equalsIgnoreCase("1")?"video recording, ": "image recording, ";
        if(mType.equalsIgnoreCase("1"))
            ret += this.resolution_video + ", ";
        else
            ret += this.resolution_img + ", ";

        if(mType.equalsIgnoreCase("1")){
            // Video intervals outside 1 to 1000 ms are reset to 1000 and written back to the
            // field. For example, 200 gives 5 frames/s, and 1500 becomes 1000, giving 1 frame/s.
            if(this.frameRate_video > 1000||this.frameRate_video<=0){
                this.frameRate_video = 1000;
            }
            int temp = 1000/this.frameRate_video;
            ret += temp + ( temp>1?" frames/s, ":" frame/s, ");
        }else{
            // Image intervals above 1000 ms are allowed and are shown as an interval below; only
            // zero or negative values are reset.
            if(this.frameRate_img <=0){
                this.frameRate_img = 1000;
            }
            int temp = 1000/this.frameRate_img;
            // Integer division sends any interval above 500 ms into the else branch. For example,
            // 250 gives "4 image(s)/s".
            if(temp>1){
                ret += temp + " image(s)/s, ";
            }else{
                // Whole seconds per image: 120000 gives ts 120 and "1 image/2min(s)", 7200000
                // gives ts 7200 and "1 image/2hour", and 1000 gives "1 image/1s".
                int ts = this.frameRate_img/1000;
                if(ts>=60&&ts<3600){
                    ret += "1 image/"+ts/60 +"min(s), ";
                }else if(ts>=3600){
                    ret += "1 image/"+ts/3600 +"hour, ";
                }else
                    ret += "1 image/"+ts +"s, ";
            }
        }
        if(this.retention>1)
            ret += this.retention +"-days retention.";
        else
            ret += "1-day retention.";

        // The camera name is appended only when it is non-empty, after the retention sentence.
        if(!TextUtils.isEmpty(bindCameraName))
            ret +=" Camera: "+bindCameraName;
        lastGetKeyStr = ret;
        return ret;
    }


    /**
     * 序列化
     *
     * @param path 路径
     */
    public void serialize(String path) {
        try {
            // FileUtil.create is called on the path before the output stream is opened on it.
            FileUtil.create(path);

            FileOutputStream fileOut = new FileOutputStream(path);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
            System.out.println("LicenseObj serialized and saved to " + path);
        } catch (IOException e) {
            // I/O failures are printed, not thrown, so callers cannot tell whether the write
            // succeeded.
            System.out.println("Error occurred during serialization: " + e.getMessage());
        }
    }

    /**
     * 反序列化
     *
     * @param path 路径
     * @return LicenseObj
     */
    public static LicenseObj deserialize(String path) {
        // Returns null when the file cannot be read or the class cannot be resolved, so callers
        // must check for null.
        LicenseObj obj = null;

        try {
            FileInputStream fileIn = new FileInputStream(path);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            obj = (LicenseObj) in.readObject();
            System.out.println("LicenseObj deserialized from " + path);
        } catch (IOException | ClassNotFoundException e) {
            System.out.println("Error occurred during deserialization: " + e.getMessage());
        }

        return obj;
    }

    /**
     * 删除
     *
     * @param path 路径
     */
    public static void delete(String path) {
        // The result is only printed, so callers cannot tell whether deletion happened.
        File file = new File(path);

        if (file.exists()) {
            if (file.delete()) {
                System.out.println("LicenseObj file deleted: " + path);
            } else {
                System.out.println("Failed to delete LicenseObj file: " + path);
            }
        } else {
            System.out.println("LicenseObj file does not exist: " + path);
        }
    }
}
