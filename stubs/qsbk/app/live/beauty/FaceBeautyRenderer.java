/* Stand-in for the live beauty (face filter) module: keeps the beauty settings and filter the app sets and reads back; it draws nothing. */
package qsbk.app.live.beauty;

public class FaceBeautyRenderer {
    private float blurLevel, colorLevel, enlargeEye, cheekThin;
    private String filterName;

    private FaceBeautyRenderer() {
    }

    public void setFaceBeautyBlurLevel(float level) {
        blurLevel = level;
    }

    public float getFaceBeautyBlurLevel() {
        return blurLevel;
    }

    public void setFaceBeautyColorLevel(float level) {
        colorLevel = level;
    }

    public float getFaceBeautyColorLevel() {
        return colorLevel;
    }

    public void setFaceBeautyEnlargeEye(float level) {
        enlargeEye = level;
    }

    public float getFaceBeautyEnlargeEye() {
        return enlargeEye;
    }

    public void setFaceBeautyCheekThin(float level) {
        cheekThin = level;
    }

    public float getFaceBeautyCheekThin() {
        return cheekThin;
    }

    public void setFilterName(String name) {
        filterName = name;
    }

    public String getFilterName() {
        return filterName;
    }

    public void createItemAtIndex(String item, int index) {
    }

    public void setBeautyRender(boolean enabled) {
    }

    public void onEffectItemSelected(String effect) {
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceDestroyed() {
    }

    public static class FaceBeautyBuilder {
        public FaceBeautyBuilder(String bundle, byte[] authPack, RenderCallback callback) {
        }

        public FaceBeautyBuilder maxFaces(int maxFaces) {
            return this;
        }

        public FaceBeautyBuilder faceBeautyBundle(String bundle) {
            return this;
        }

        public FaceBeautyBuilder inputTextureType(int type) {
            return this;
        }

        public FaceBeautyBuilder createEGLContext(boolean create) {
            return this;
        }

        public FaceBeautyBuilder needReadBackImage(boolean readBack) {
            return this;
        }

        public FaceBeautyBuilder inputImageOrientation(int orientation) {
            return this;
        }

        public FaceBeautyRenderer build() {
            return new FaceBeautyRenderer();
        }
    }
}
