/* Stand-in for the live beauty (face filter) module: the filter licence pack; there is none here (empty). */
package qsbk.app.live.beauty;

public class FaceAuthUtils {
    public static byte[] getAuthPack() {
        return new byte[0];
    }
}
