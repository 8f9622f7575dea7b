/*
 * Asks APIGetEncryptionKey for the key pair and, when the request succeeds, copies PublicKey and
 * PrivateKey from the returned EncInfo into CFTPFileEncryption.PublicKey and EncPrivateKey.
 */
package dhq.cameraftp.viewer;

import dhq.common.api.APIGetEncryptionKey;
import dhq.common.data.EncInfo;
import dhq.common.data.FuncResult;
import dhq.common.util.fileencryption.CFTPFileEncryption;

public class EncryptionKeyManager {
    /**
     * 从后台获取加密公钥和私钥，成功时保存到CFTPFileEncryption。
     * @return 请求是否成功
     */
    public static boolean GetEncryptionKey() {
        FuncResult result = new APIGetEncryptionKey().StartRequest();
        // On failure nothing is assigned, so any keys stored earlier stay in place.
        if (result.Result) {
            CFTPFileEncryption.PublicKey = ((EncInfo)result.ObjValue).PublicKey;
            CFTPFileEncryption.EncPrivateKey = ((EncInfo)result.ObjValue).PrivateKey;
        }
        return result.Result;
    }

}
