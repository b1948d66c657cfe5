/*
 * Turns each BaseEntity emitted by an RxJava stream into callbacks: onNext hands it to
 * handleEntity, which unwraps the ResultEntity and routes to onSuccess, onFailWithData for code 1,
 * a posted LoginExpiredEvent for code 2, onFailWithCode for other codes, or onError(null) when no
 * result is present. Subclasses supply onSuccess and may override the failure hooks, which by
 * default toast the server message. onError picks one of three string resources by whether a
 * throwable exists and whether the network is up.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.BaseEntity;
import com.garsato.bean.ResultEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 被观察对象要抛出的对象继承自 BaseEntity
 * 已经统一处理了一些网络业务异常了
 */
public abstract class BaseEntityObserver<T> implements Observer<BaseEntity<T>>{
    /**
     * Fetched when the observer is constructed, so the application context must already exist
     * before any subscriber is built.
     */
    private Context context = GarsatoApplication.getAppContext();

    @Override
    public void onNext(BaseEntity<T> entity) {
        handleEntity(entity);
    }

    protected BaseEntityObserver() { }

    public void handleEntity(BaseEntity<T> BaseEntity){
        ResultEntity<T> resultEntity=BaseEntity.getResult();
        if(resultEntity==null){
            // Reuses onError with null, which toasts server_on_error and logs nothing.
            onError(null);
        }else {
            T data = resultEntity.getData();
            if (resultEntity.isSuccess()) {//请求成功
                onSuccess(data);
            } else {//请求失败
                int resultStatus = resultEntity.getCode();
                // For a failing result with code 5, say, the default branch calls
                // onFailWithCode(5, msg).
                switch (resultStatus) {
                    case 1:
                        onFailWithData(resultEntity.getData(), resultEntity.getMsg());
                        break;
                    case 2://登录过期
                        // No subclass hook runs here; only event bus subscribers react.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginExpiredEvent());
                        break;
                    default:
                        onFailWithCode(resultStatus, resultEntity.getMsg());
                        break;
                }
            }
        }
    }
    /**
     * 请求成功 data可能为 null，可根据需要进行 null 判断
     * @param data 返回信息
     */
    protected abstract void onSuccess(T data);

    /**
     * 服务器 返回 错误信息时
     * @param data 返回的数据
     * @param msg 错误提示
     */
    protected void onFailWithData(T data,String msg){
        ToastUtils.showLongToast(msg);
    }

    /**
     * 服务器 返回 错误状态码时
     * @param statusCode 错误状态码
     * @param msg 错误提示
     */
    protected void onFailWithCode(int statusCode,String msg){
        ToastUtils.showLongToast(msg);
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            ToastUtils.showLongToast(context.getString(R.string.server_on_error));
        } else {
            if (!NetworkUtil.isNetworkConnected()) {//无网
                ToastUtils.showLongToast(context.getString(R.string.network_unavailable));
            } else {
                ToastUtils.showLongToast(context.getString(R.string.connect_server_error));
            }
            Log.e("BaseObserver", "onError: " + e.toString());
        }
    }

    @Override
    public void onComplete() {
        Log.d("BaseObserver", "onComplete");
    }
}
