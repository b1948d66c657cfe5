/*
 * Shows a see-through checklist screen for the permissions needed before going live or starting a
 * video call, with one row per permission marked as granted or not. show() puts the title and the
 * location and video-call flags into the Intent, and onCreate reads them back. Each time the
 * window gains focus, setPermissionView checks the permissions again, redraws the rows and enables
 * the start button only when every required permission is granted. The first time a permission is
 * missing, it also asks the system for the missing ones. Tapping a camera, microphone, storage or
 * location row opens the app's settings page, and the start button just closes the screen.
 */
package qsbk.app.live.widget.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

public class LivePermissionDialog extends BaseActivity implements View.OnClickListener {

    private TextView tvTips;
    private TextView tvCamera;
    private TextView tvMicrophone;
    private TextView tvStorage;
    private TextView tvLocation;
    private TextView tvOverlay;
    private TextView tvAutoStart;
    private TextView tvStartLive;
    private SimpleDraweeView ivAvatar;

    /**
     * Filled from the Intent extras. An empty title keeps the layout's default texts, and the two
     * flags decide whether the location row and the overlay and auto-start rows are shown.
     */
    private String title;
    private boolean isNeedLocation = true;
    private boolean isNeedVideoCall = false;
    /**
     * Permissions found missing by the latest refresh; cleared and rebuilt on every
     * setPermissionView call.
     */
    private ArrayList<String> mPermissions = new ArrayList<>();
    private boolean mPermissionsRequested = false;

    public static void show(Context context){
        show(context,"",true);
    }

    public static void show(Context context, String title, boolean isNeedLocation) {
        show(context, title, isNeedLocation, false);
    }

    /**
     * Every extra is always written, so the fallback values in onCreate are never used for screens
     * opened here.
     */
    public static void show(Context context, String title, boolean isNeedLocation, boolean isNeedVideoCall) {
        Intent intent = new Intent(context, LivePermissionDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("isNeedLocation", isNeedLocation);
        intent.putExtra("isNeedVideoCall", isNeedVideoCall);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so the fields are already set when the base
        // class's onCreate runs.
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            isNeedLocation = intent.getBooleanExtra("isNeedLocation", false);
            isNeedVideoCall = intent.getBooleanExtra("isNeedVideoCall",false);
        }
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_permission;
    }

    @Override
    protected void initView() {
        tvTips = $(R.id.tv_tips);
        tvCamera = $(R.id.tv_permission_camera);
        tvMicrophone = $(R.id.tv_permission_microphone);
        tvStorage = $(R.id.tv_permission_storage);
        tvLocation = $(R.id.tv_permission_location);
        tvOverlay = $(R.id.tv_permission_overlay);
        tvAutoStart = $(R.id.tv_permission_auto_start);
        tvStartLive = $(R.id.tv_start_live);
        ivAvatar = $(R.id.iv_avatar);
    }

    @Override
    protected void initData() {
        // The overlay and auto-start rows get this listener too, but onClick has no branch for
        // their ids.
        tvCamera.setOnClickListener(this);
        tvMicrophone.setOnClickListener(this);
        tvStorage.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvOverlay.setOnClickListener(this);
        tvAutoStart.setOnClickListener(this);
        User user = AccountManager.getInstance().getUserInfoProvider().getUser();
        if (user != null) {
            ivAvatar.setImageURI(user.headurl);
        }
    }

    /**
     * Runs on every focus gain, so coming back from the settings page or the system permission
     * prompt refreshes the rows.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) setPermissionView();
    }

    /**
     * Adds the permission to mPermissions as a side effect, so the order of calls in
     * setPermissionView sets the order of the request array.
     */
    private boolean checkPermission(String permission){
        boolean isGranted = PermissionUtils.checkPermission(getActivity(), permission);
        if(!isGranted){
            mPermissions.add(permission);
        }
        return isGranted;
    }

    private void setPermissionView() {
        // Focus can arrive before initView has bound the views; nothing is refreshed then.
        if (tvCamera == null) return;
        mPermissions.clear();
        boolean isCameraGranted = checkPermission(Manifest.permission.CAMERA);
        setPermissionStatus(tvCamera, isCameraGranted, R.drawable.live_permission_dialog_camera);
        boolean isAudioGranted = checkPermission(Manifest.permission.RECORD_AUDIO);
        setPermissionStatus(tvMicrophone, isAudioGranted, R.drawable.live_permission_dialog_mic);
        boolean isStorageGranted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setPermissionStatus(tvStorage, isStorageGranted, R.drawable.live_permission_dialog_storage);

        boolean isLocationGranted = false;
        if (isNeedLocation) {
            // The || short-circuits. If coarse location is granted, fine is never checked. If
            // coarse is missing, coarse is queued and fine is checked, so a granted fine location
            // alone marks the row granted while coarse stays in the request list.
            isLocationGranted = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)||checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            setPermissionStatus(tvLocation, isLocationGranted, R.drawable.live_permission_dialog_location);
        } else {
            tvLocation.setVisibility(View.GONE);
        }

        boolean isOverlayGranted = false;
        boolean isAutoStart = false;
        // For video calls both rows are shown as granted without any check, so the affirm icon
        // replaces the icon passed in.
        if(isNeedVideoCall){
            isOverlayGranted = true;
            isAutoStart = true;
            setPermissionStatus(tvOverlay, isOverlayGranted, R.drawable.live_permission_dialog_location);
            setPermissionStatus(tvAutoStart, isAutoStart, R.drawable.live_permission_dialog_location);
        }else{
            tvOverlay.setVisibility(View.GONE);
            tvAutoStart.setVisibility(View.GONE);
        }

        // Example: camera, microphone and storage granted with both flags false gives true. With
        // isNeedLocation true and neither location permission granted, it gives false and the
        // button stays disabled.
        boolean isGranted = isCameraGranted && isAudioGranted && isStorageGranted && (!isNeedLocation || isLocationGranted)&&(!isNeedVideoCall||isOverlayGranted);
        tvStartLive.setEnabled(isGranted);
        tvStartLive.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            tvTips.setText(String.format("%s需要以下权限", title));
            tvStartLive.setText("开启" + title);
        }

        int count = mPermissions.size();
        if(count>0 && !mPermissionsRequested) {
            mPermissionsRequested = true;
            String[] permissions = new String[count];
            for(int i =0;i<count;i++){
                permissions[i] = mPermissions.get(i);
            }
            // Only the missing permissions are requested, once. Later focus gains re-check and
            // refresh the list; the rows open settings for anything still missing.
            PermissionUtils.requestPermissions(getActivity(), permissions);
        }
    }

    /**
     * Forces the row visible, marks it selected when granted, and swaps in the affirm icon.
     * setBounds is needed because setCompoundDrawables draws with the drawable's current bounds as
     * they are.
     */
    private void setPermissionStatus(TextView textView, boolean isGranted, int permissionImgRes) {
        textView.setVisibility(View.VISIBLE);
        textView.setSelected(isGranted);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), isGranted ? R.drawable.live_permission_dialog_affirm : permissionImgRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_start_live) {
            finish();
        } else if (id == R.id.tv_permission_camera
                || id == R.id.tv_permission_microphone
                || id == R.id.tv_permission_storage
                || id == R.id.tv_permission_location) {
            AppSettingsUtils.jumpAppDetailSettings(getActivity());
        }
    }
}
