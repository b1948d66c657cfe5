package unnamed;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the game server; getApi() serves every GameApi call.
 */
public class RetrofitFactory {

    private static final String BASE_URL = "http://www.app-server.example/";
    private static RetrofitFactory instance;
    private final GameApi api;

    private RetrofitFactory() {
        api = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GameApi.class);
    }

    public static synchronized RetrofitFactory getInstance() {
        if (instance == null) {
            instance = new RetrofitFactory();
        }
        return instance;
    }

    public GameApi getApi() {
        return api;
    }
}
