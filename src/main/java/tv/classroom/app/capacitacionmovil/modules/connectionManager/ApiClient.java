/*
 * Builds the Retrofit instance that the app's API calls go through; each call to getClient creates
 * a new OkHttpClient and Retrofit, and nothing is cached. An application interceptor stamps every
 * request with headers taken from the ApiKeyHelper singleton, then watches the outcome. A 401
 * posts NotAuthorizedError on the default EventBus, and an SSLPeerUnverifiedException posts
 * SSLErrorEvent before the exception is rethrown. The client pins certificates for HOSTNAME and
 * adds logging and Stetho network interceptors. Gson parses dates with the given pattern.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.classroom.app.capacitacionmovil.modules.events.NotAuthorizedError;
import tv.classroom.app.capacitacionmovil.modules.events.SSLErrorEvent;

public class ApiClient {
    private final static String TAG = ApiClient.class.getSimpleName();
    private static final String HOSTNAME = "lms-host.example";

    public static Retrofit getClient() {

        // The trailing Z in this SimpleDateFormat-style pattern expects an RFC 822 offset such as
        // -0800.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request ;
                // The key is read on every request, so a key set after login applies to later
                // requests without rebuilding the client.
                String apiKey = ApiKeyHelper.currentManager().getAPIHashKey() ;
                // TextUtils.isEmpty is true for both null and "", so before login only the empty
                // authorization header is sent.
                if(TextUtils.isEmpty(apiKey)){
                    request = chain.request()
                            .newBuilder()
                            .addHeader("authorization","")
                            .build();

                }else{
                    request = chain.request()
                            .newBuilder()
                            .addHeader("apiHashKey", ApiKeyHelper.currentManager().getAPIHashKey())
                            .addHeader("authorization","")
                            .build();
                }

                try{
                    Response response = chain.proceed(request);
                    // The 401 response is still returned, so the caller's callback sees it too;
                    // the event only lets other listeners react, for example by logging out.
                    if(response.code() == 401){
                        EventBus.getDefault().post(new NotAuthorizedError());
                    }
                    return response;
                }
                catch (Exception e){
                    Log.d(TAG, "catched!: ");
                    e.printStackTrace();

                    // OkHttp reports a certificate-pin mismatch with this exception type, so
                    // pinning failures are what raise SSLErrorEvent.
                    if(e instanceof SSLPeerUnverifiedException){
                        EventBus.getDefault().post(new SSLErrorEvent());
                    }

                    // Rethrowing keeps the call failing as it would have without the interceptor;
                    // this compiles despite the IOException-only signature because of Java's
                    // precise rethrow.
                    throw e ;
                }
            }
        };

        /**
         *      Añade un SSL pinner para evitar ataques tipo MIMT y mejorar la
         *      seguridad de las comunicaciones.
         */

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(HOSTNAME, "sha256/5Q4Tj0nlqXkNrsqYzlHRBjSUpoa+q1o5Lbe2pTq6TY4=")
                .add(HOSTNAME, "sha256/3kcNJzkUJ1RqMXJzFX4Zxux5WfETK+uL6Viq9lJNn4o=")
                .add(HOSTNAME, "sha256/Y9mvm0exBk1JoQ57f9Vm28jKo5lFm/woKcVxrYxu80o=")
                .build();





        // The header interceptor is an application interceptor and runs once per call; the two
        // network interceptors run once per network hop and see the headers actually sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addNetworkInterceptor(new LoggingInterceptor()).certificatePinner(certificatePinner)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        // The base URL can be overridden through the api.base.url system property; Retrofit
        // rejects a base URL whose path does not end in a slash.
        return new Retrofit
                .Builder()
                .baseUrl(System.getProperty("api.base.url", "https://platform.lms-host.example/api/v1/"))
                .addConverterFactory(GsonConverterFactory
                        .create(gson))
                .client(client)
                .build();
    }
}
