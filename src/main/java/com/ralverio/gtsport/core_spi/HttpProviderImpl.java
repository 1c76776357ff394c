/*
 * Wraps OkHttp for the app's HttpProvider. setupCredentials builds the shared OkHttpClient, hands
 * it to the activity through postHttpClientSetup, and always keeps a persistent cookie jar. For
 * the PREVIEW environment the client gets a bundled client key store and pinned asset
 * certificates; otherwise it is a plain client. The key-chain methods requestCredential and
 * useExistingCredentials instead build the client from a certificate alias chosen by the user.
 * execute runs each request on an AsyncTask that turns the app's request into an OkHttp call and
 * delivers the response to the handler, so it relies on okHttpClient having been set by one of
 * these setups.
 */
package com.ralverio.gtsport.core_spi;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.core.EnvironmentType;
import com.ralverio.gtsport.core.HttpProvider;
import com.ralverio.gtsport.core.HttpProviderHandler;
import com.ralverio.gtsport.core.HttpProviderRequest;
import com.ralverio.gtsport.core.HttpProviderResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Subclass of HttpProvider
public class HttpProviderImpl extends HttpProvider{

    private MainActivity activity;
    private TrustManagerFactory tmf;
    private SSLContext sslContext;
    /**
     * Replaced by each setup method, and read by every ExecuteRequestTask and by getOkHttpClient.
     */
    private OkHttpClient okHttpClient;
    /**
     * Set only when the user picks an alias in requestCredential.
     */
    private String keyAlias;
    private Context context;
    EnvironmentType environmentType;

    public HttpProviderImpl(MainActivity activity, EnvironmentType environmentType) {
        this.activity = activity;
        context = this.activity.getApplicationContext();
        this.environmentType = environmentType;
    }

    /**
     * Each task runs one request: doInBackground does blocking network I/O off the main thread,
     * and onPostExecute calls the handler on the main thread.
     */
    private class ExecuteRequestTask extends AsyncTask<HttpProviderRequest,Void, HttpProviderResponse> {

        private HttpProviderHandler handler;

        public ExecuteRequestTask(HttpProviderHandler handler) {
            this.handler = handler;
        }
        @Override
        protected HttpProviderResponse doInBackground(HttpProviderRequest... params) {

            // Only the first argument is used; execute always passes exactly one request.
            final HttpProviderRequest request = params[0];

            // Query parameters are added after any already present in the URL, and the builder
            // percent-encodes them.
            HttpUrl.Builder urlBuilder = HttpUrl.get(request.getUrl()).newBuilder();
            if (request.getQueryParams() != null) {
                Iterator<Map.Entry<String, String>> iterator = request.getQueryParams().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> queryParam = iterator.next();
                    String value = queryParam.getValue();
                    urlBuilder.addQueryParameter(queryParam.getKey(), value);
                }
            }

            Headers.Builder headerBuilder = new Headers.Builder();
            if (request.getHeaders() != null) {
                Iterator<Map.Entry<String, String>> iterator = request.getHeaders().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> header = iterator.next();
                    headerBuilder.add(header.getKey(), header.getValue());
                }
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(urlBuilder.build())
                    .headers(headerBuilder.build());

            // The verb is matched case-insensitively, so "POST" and "post" behave the same. A null
            // media type means the body adds no Content-Type header, so any needed type must come
            // from the request headers.
            switch (request.getMethod().toLowerCase()) {
                case "get":
                    requestBuilder = requestBuilder.get();
                    break;
                case "post":
                    requestBuilder = requestBuilder.post(RequestBody.create(null, request.getBody()));
                    break;
                case "put":
                    requestBuilder = requestBuilder.put(RequestBody.create(null, request.getBody()));
                    break;
                default:
                    Log.d("HttpProviderImpl", "ERROR: Unexpected HTTP Verb");
            }

            HttpProviderResponse response;
            try {
                Call call = okHttpClient.newCall(requestBuilder.build());
                // Blocks this background thread until the response headers arrive.
                Response okResponse = call.execute();
                HashMap<String, String> headers = new HashMap<>();
                if (headers != null) {
                    // Only the first value of each header name is kept; two Set-Cookie headers
                    // leave one entry in the map, though the cookie jar still stores both.
                    for (final String key : okResponse.headers().names()) {
                        headers.put(key, okResponse.headers().values(key).get(0));
                    }
                }
                // bytes() reads the whole body and closes it. The success flag is true for any
                // HTTP status, including 4xx and 5xx, because only transport failures reach the
                // catch blocks.
                response = new HttpProviderResponse((short) okResponse.code(), headers, okResponse.body().bytes(), true);

            } catch (MalformedURLException e) {
                // Status 0, empty headers, an empty body and a false flag mark a request that
                // never got a response.
                response = new HttpProviderResponse((short)0, new HashMap<String, String>(), new byte[0], false);
                e.printStackTrace();
            } catch (IOException e) {
                response = new HttpProviderResponse((short)0, new HashMap<String, String>(), new byte[0], false);
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpProviderResponse response) {
            handler.onResponse(response);
        }
    }
    @Override
    public void execute(HttpProviderRequest request, HttpProviderHandler handler) {
        Log.v("HttpProviderImpl", "execute: " + request);
        // Returns at once; the handler is called later, on the main thread.
        new ExecuteRequestTask(handler).execute(request);
    }

    private void requestCredential(String url, final String certificate) {
        // Opens the system key-chain picker, with the URL and port 443 as hints for the host. The
        // callback runs on a non-UI thread, so the blocking key-chain reads in
        // postCertificateChoiceSetup can run inside it.
        KeyChain.choosePrivateKeyAlias(
            activity,
            new KeyChainAliasCallback() {
                @Override
                public void alias(String alias) {
                    // Credential alias selected.  Remember the alias selection for future use.
                    if (alias != null) {
                        try {
                            keyAlias = alias;
                            postCertificateChoiceSetup(alias, certificate);
                        } catch (Exception e) {
                            Log.e("HttpProviderImpl", "Failed to set up SSL", e);
                            // Falls back to a client without a client certificate, so the activity
                            // still receives one.
                            noCertificateRequiredSetup();
                        }
                    }
                }
            }, null, null, url, 443, null
        );
    }

    private void useExistingCredentials(final String keyAlias, final String certificate) {
        // KeyChain reads must not run on the main thread, so restoring a saved alias starts its
        // own thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    postCertificateChoiceSetup(keyAlias, certificate);
                } catch (Exception e) {
                    // If this fails, this path builds no client and calls no callback.
                    Log.e("HttpProviderImpl", "Failed to set up SSL when restoring", e);
                }
            }
        });
        thread.start();
    }

    @NonNull
    public Certificate getCertificate(String certificate, CertificateFactory cf) throws IOException, CertificateException {
        Certificate ca;
        // The certificate file is looked up by name in the app's assets, and the finally block
        // closes the stream even when parsing fails.
        InputStream caInput = new BufferedInputStream(activity.getAssets().open(certificate));
        try {
            ca = cf.generateCertificate(caInput);
            // The cast assumes an X.509 factory, which is what makeClient passes in.
            Log.v("HttpProviderImpl", "ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }
        return ca;
    }


    public void localCertificateSetup(String certificate) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // In the PREVIEW path, the client key and its certificate come from a PKCS12 file bundled
        // as an asset.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
        // The same password unlocks the store here and its key entry on the next line.
        clientKeyStore.load(new BufferedInputStream(activity.getAssets().open("preview_qa_cert.p12")), "KEYSTORE_PASSWORD".toCharArray());
        kmf.init(clientKeyStore, "KEYSTORE_PASSWORD".toCharArray());
        makeClient(certificate, kmf, clientKeyStore);
        // Delivered on the caller's thread, whereas postCertificateChoiceSetup posts the client to
        // the UI thread.
        activity.postHttpClientSetup(okHttpClient);
    }

    public void makeClient(String certificate, KeyManagerFactory kmf, KeyStore clientKeyStore) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        final KeyManager[] keyManagers = kmf.getKeyManagers();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The server certificate asset and analytics.pem become trusted entries named after their
        // files. The trust manager is built from this store, so servers are accepted only if their
        // chain leads to a trusted entry in it, not to the system CAs.
        clientKeyStore.setCertificateEntry(certificate, getCertificate(certificate, cf));
        clientKeyStore.setCertificateEntry("analytics.pem", getCertificate("analytics.pem", cf));
        // Trust the CAs stored in the client key store
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(clientKeyStore);

        sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use its default source.
        sslContext.init(keyManagers, tmf.getTrustManagers(), null);

        final TrustManager[] trustManagers = tmf.getTrustManagers();
        // OkHttp's sslSocketFactory needs exactly one X509TrustManager, so any other setup is
        // rejected before the client is built.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }
        // Cookies are persisted in SharedPreferences; each setup creates a new jar over the same
        // persisted store.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
        okHttpClient = new OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
            .build();
    }

    /**
     * Uses the system trust store and no client certificate, and delivers the client on the
     * caller's thread.
     */
    public void noCertificateRequiredSetup() {
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        okHttpClient = new OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .build();
        activity.postHttpClientSetup(okHttpClient);
    }
    public void postCertificateChoiceSetup(String keyAlias, final String certificate) throws KeyChainException, IOException, InterruptedException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // Both calls block, and they throw KeyChainException when the alias cannot be read.
        X509Certificate[] chain = KeyChain.getCertificateChain(context, keyAlias);
        PrivateKey key = KeyChain.getPrivateKey(context, keyAlias);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
        // load(null) creates an empty in-memory store. The key is stored without a password, which
        // matches the null passed to kmf.init.
        clientKeyStore.load(null);
        clientKeyStore.setKeyEntry(keyAlias, key, null, chain);
        kmf.init(clientKeyStore, null);
        makeClient(certificate, kmf, clientKeyStore);
        // This method runs on a key-chain callback thread or a worker thread, so the client is
        // handed over on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.postHttpClientSetup(okHttpClient);
            }
        });
    }

    public void setupCredentials(String url) {

        try {
            // Only PREVIEW uses a client certificate; if its setup throws, the catch falls back to
            // the plain client, so the activity gets a client in either case.
            switch (environmentType) {
                case PREVIEW:
                    localCertificateSetup("jp.preview.gt.com.pem");
                    break;
                default:
                    noCertificateRequiredSetup();
            }
        } catch (Exception e) {
            Log.e("HttpProviderImpl", "Failed to set up SSL", e);
            noCertificateRequiredSetup();
        }

    }

    /**
     * Null until an alias has been chosen in requestCredential.
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Null until one of the setup methods has finished.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
