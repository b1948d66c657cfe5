package unnamed;

/** Reply of an ApiClient call. */
public interface ApiCallback {
    void onFailure(String message);

    void onSuccess(String response);
}
