/*
 * Asks for runtime permissions through the PermissionsUtil library and checks whether they are
 * held, always using the application context. The phone-and-storage and location requests pass a
 * TipInfo with a title, a message and two button labels, while the microphone request passes none.
 * Each request reacts only to denial, with a toast. The grant callbacks are empty, so nothing here
 * reports a grant; the two has methods read the current state instead.
 */
package unnamed;

import android.Manifest;

import com.garsato.GarsatoApplication;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

/**
 * 权限请求管理器
 */
public class PermissionRequester {

    /**
     * 请求电话状态权限 和 读写存储卡权限
     */
    public static void requestPhoneAndStorage(){
        // hasPhoneAndStorage tests the same three permissions, so a change to this list needs the
        // same change there.
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("警告:", "禁用电话或存储权限会导致您无法使用聊天女仆，请打开权限", "禁用", "打开权限");
        PermissionsUtil.requestPermission(GarsatoApplication.getAppContext(), new PermissionListener() {
            @Override
            public void permissionDenied(String[] deniedPermissions) {
                // A long toast, while the other two denials use the short one.
                ToastUtils.showLongToast("您拒绝了上述权限,导致无法使用聊天女仆");
            }

            @Override
            public void permissionGranted(String[] permitPermissions) {

            }
        }, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},true,tip);
    }

    public static void requestLocation(){
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "禁用位置权限会影响您的正常使用，请打开权限", "禁用", "打开权限");
        PermissionsUtil.requestPermission(GarsatoApplication.getAppContext(), new PermissionListener() {
            @Override
            public void permissionDenied(String[] deniedPermissions) {
                ToastUtils.showToast("您拒绝获取位置信息");
            }

            @Override
            public void permissionGranted(String[] permitPermissions) {

            }
        }, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},true,tip);
    }

    /**
     * 请求麦克风权限
     */
    public static void requestRecordAudio(){
        PermissionsUtil.requestPermission(GarsatoApplication.getAppContext(), new PermissionListener() {
            @Override
            public void permissionDenied(String[] deniedPermissions) {
                ToastUtils.showToast("您拒绝使用麦克风");
            }

            @Override
            public void permissionGranted(String[] permitPermissions) {

            }
        },new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * 判断是否有电话和存储权限
     * @return true 有 false 无
     */
    public static boolean hasPhoneAndStorage(){
        // Returns what PermissionsUtil.hasPermission reports for the three permissions together;
        // the if only passes that value through.
        if(PermissionsUtil.hasPermission(GarsatoApplication.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})){
            return true;
        }
        return false;
    }

    /**
     * 判断是否有录音权限
     */
    public static boolean hasRecordAudio(){
        if(PermissionsUtil.hasPermission(GarsatoApplication.getAppContext(), new String[]{Manifest.permission.RECORD_AUDIO})){
            return true;
        }
        return false;
    }
}
