/*
 * Builds one Retrofit client for the conversations endpoint on first use and returns that same
 * instance to every later caller. On each request the client asks the Endpoint for its base URL
 * and runs the interceptor, which appends the locale held in MCAPICallback.lastRequestLocale. Both
 * values can therefore change between requests without rebuilding the client. userReadableError
 * turns a RuntimeException, such as a RetrofitError, into one of two localized messages.
 */
package com.synetia.mc.API;

import android.content.Context;

import com.synetia.mc.MCApplication;
import com.synetia.mc.R;

import java.util.Map;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The site's API. The server is asked for on every request, so a language change switches
 * servers; the system property mc.api.server, when set, replaces it.
 */
public class MCAPIService {

    public interface MCAPIInterface {
        @GET("/conversations")
        void getConversations(@Query("limit") int limit, @Query("before") int before, Callback<Map<String, Object>> callback);
    }

    private static MCAPIInterface sharedInterface;

    /**
     * Synchronized so that two first callers cannot each build a client; after the first call the
     * field is never null again.
     */
    public static synchronized MCAPIInterface sharedInterface() {
        if (sharedInterface == null) {
            sharedInterface = new RestAdapter.Builder()
                    .setEndpoint(new Endpoint() {
                        @Override
                        public String getUrl() {
                            // The default argument is evaluated even when the property is set, so
                            // getAPIServer() runs on every request and MCApplication.onCreate must
                            // already have stored the application.
                            return System.getProperty("mc.api.server", MCApplication.sharedApplication().getAPIServer());
                        }

                        @Override
                        public String getName() {
                            return "API";
                        }
                    })
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Read at request time, so the latest value of the static field is
                            // sent; it is added after the interface's own query parameters.
                            request.addQueryParam("locale", MCAPICallback.lastRequestLocale);
                        }
                    })
                    .build()
                    .create(MCAPIInterface.class);
        }
        return sharedInterface;
    }

    public static String userReadableError(RuntimeException error, Context context) {
        // Only the NETWORK kind, as when the server refuses the connection, gives the connection
        // message; HTTP, conversion and unexpected errors, and any other RuntimeException, give
        // the server-error text.
        if (error instanceof RetrofitError && ((RetrofitError) error).getKind() == RetrofitError.Kind.NETWORK)
            return context.getString(R.string.Check_your_connection);
        return context.getString(R.string.Server_error);
    }
}
