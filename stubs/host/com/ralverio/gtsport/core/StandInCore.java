package com.ralverio.gtsport.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app's native core library (libgtsc), which can't be had: the Core that
 * Core.newCore returns (see ShadowCore). It keeps the models the stand-in game server sends
 * (StandInServer, address in the system property "gtsc.server"), tells observers of each new
 * version on its own thread, and performs actions through the providers MainActivity hands in.
 */
public class StandInCore extends Core {
    static final String APP = "app";
    static final String SESSION = "session";

    final CoreProviders providers;
    final String server = System.getProperty("gtsc.server");
    private final ExecutorService coreThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "gtsc-core");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final HashMap<String, JModel> models = new HashMap<>();
    private final HashMap<String, JSONObject> contextDefs = new HashMap<>();
    private final HashMap<String, StandInInputContext> contexts = new HashMap<>();
    private final ArrayList<Object[]> observers = new ArrayList<>();
    private final HashMap<String, Boolean> bundled = new HashMap<>();
    private volatile ExecutionState executionState;
    private volatile String session;
    private volatile boolean loaded;

    static ModelId appId() {
        return new ModelId(APP, ModelType.APPLICATION, new HashMap<String, String>());
    }

    interface Reply {
        void done(JSONObject json, String error);
    }

    /** Made on the UI thread (MainActivity.setupCore), where sign-on is configured with a Handler. */
    StandInCore(CoreProviders providers, ExecutionState executionState, String savedState) {
        this.providers = providers;
        providers.getPsnProvider().configure("gtsc-stand-in", "stand-in-app", (byte) 1);
        this.executionState = executionState;
        try {
            models.put(APP, new JModel(this, APP, new JSONObject("{type:APPLICATION,screens:[]}"), 0, null, null));
            if (savedState != null) {
                session = new JSONObject(savedState).optString(SESSION, null);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Takes the kept session and loads the application and its screens. */
    @Override
    public void run() {
        if (session == null) {
            session = providers.getPreferencesProvider().getString(SESSION);
        }
        load();
    }

    void load() {
        request("GET", "/app", null, new Reply() {
            @Override
            public void done(JSONObject json, String error) {
                loaded = true;
            }
        });
    }

    /** Sends through the HttpProvider; a kept session goes with a signature the server checks. */
    void request(String method, String path, JSONObject body, final Reply reply) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (session != null) {
            headers.put("X-Session", session);
            headers.put("X-Signature", providers.getCryptoProvider().hmacSha1(method + " " + path, session));
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        providers.getHttpProvider().execute(new HttpProviderRequest(method, server + path, new HashMap<String, String>(), headers, bytes),
                new HttpProviderHandler() {
                    @Override
                    public void onResponse(final HttpProviderResponse response) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handle(response, reply);
                            }
                        });
                    }
                });
    }

    private void handle(HttpProviderResponse response, Reply reply) {
        JSONObject json = null;
        try {
            json = new JSONObject(new String(response.getBody(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Log.d("StandInCore", "no JSON in response " + response.getStatus());
        }
        if (response.getStatus() == 200 && json != null) {
            merge(json);
            reply.done(json, null);
        } else if (response.getStatus() == 0) {
            reply.done(null, "Can't reach the server. Check your connection.");
        } else {
            if (response.getStatus() == 401 && session != null) {
                // the server no longer knows the session: forget it and show what it shows to guests
                session = null;
                providers.getPreferencesProvider().remove(SESSION);
                load();
            }
            reply.done(null, json != null ? json.optString("error", "Server error " + response.getStatus())
                    : "Server error " + response.getStatus());
        }
    }

    /** Takes every model the server sent; a model whose content changed gets a new version. */
    private void merge(JSONObject json) {
        JSONObject contextJson = json.optJSONObject("contexts");
        JSONObject modelJson = json.optJSONObject("models");
        synchronized (this) {
            for (Iterator<String> i = contextJson == null ? null : contextJson.keys(); i != null && i.hasNext(); ) {
                String id = i.next();
                contextDefs.put(id, contextJson.optJSONObject(id));
            }
        }
        for (Iterator<String> i = modelJson == null ? null : modelJson.keys(); i != null && i.hasNext(); ) {
            String locator = i.next();
            JSONObject model = modelJson.optJSONObject(locator);
            JModel old = get(locator);
            if (old == null || !old.json.toString().equals(model.toString())) {
                publish(locator, model, old == null ? ActionInvocationState.DEFAULT : old.state, old == null ? null : old.error);
            }
        }
    }

    private void publish(String locator, JSONObject json, ActionInvocationState state, String error) {
        final JModel model;
        final ArrayList<ModelObserver> toTell = new ArrayList<>();
        synchronized (this) {
            JModel old = models.get(locator);
            model = new JModel(this, locator, json, old == null ? 1 : old.version + 1, state, error);
            models.put(locator, model);
            for (Object[] o : observers) {
                if (o[0].equals(locator)) toTell.add((ModelObserver) o[1]);
            }
        }
        for (final ModelObserver observer : toTell) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.modelDidChange(model);
                }
            });
        }
    }

    private void setState(String locator, ActionInvocationState state, String error) {
        JModel action = get(locator);
        publish(locator, action.json, state, error);
    }

    private void post(Runnable r) {
        if (!coreThread.isShutdown()) coreThread.execute(r);
    }

    /** Whether the app bundles the raw resource, asked once through the ResourceProvider. */
    synchronized boolean bundled(String name, String extension) {
        if (!bundled.containsKey(name)) bundled.put(name, providers.getResourceProvider().resource(name, extension) != null);
        return bundled.get(name);
    }

    synchronized JModel get(String locator) {
        return models.get(locator);
    }

    synchronized StandInInputContext context(String id) {
        StandInInputContext context = contexts.get(id);
        if (context == null && contextDefs.containsKey(id)) {
            context = new StandInInputContext(this, contextDefs.get(id));
            contexts.put(id, context);
        }
        return context;
    }

    @Override
    public synchronized void addObserver(ModelInstanceId instanceId, final ModelObserver modelObserver) {
        final JModel current = models.get(instanceId.getModelId().getLocator());
        observers.add(new Object[]{instanceId.getModelId().getLocator(), modelObserver});
        // a version newer than the one the caller saw is told at once
        if (current != null && current.version > instanceId.getVersion()) {
            post(new Runnable() {
                @Override
                public void run() {
                    modelObserver.modelDidChange(current);
                }
            });
        }
    }

    @Override
    public synchronized void removeModelObserver(ModelId modelId, ModelObserver modelObserver) {
        for (Iterator<Object[]> i = observers.iterator(); i.hasNext(); ) {
            Object[] o = i.next();
            if (o[1] == modelObserver && o[0].equals(modelId.getLocator())) i.remove();
        }
    }

    @Override
    public synchronized void removeObserver(ModelObserver modelObserver) {
        for (Iterator<Object[]> i = observers.iterator(); i.hasNext(); ) {
            if (i.next()[1] == modelObserver) i.remove();
        }
    }

    @Override
    public Model applicationModel() {
        return get(APP);
    }

    @Override
    public Model model(ModelId modelId) {
        return get(modelId.getLocator());
    }

    /**
     * The action's "result" and "target" say what the UI shows; "call" sends it with the form data
     * to the server and "signIn" signs on first; either runs while the UI goes on.
     */
    @Override
    public ActionResult performAction(Action action, HashMap<String, String> formData) {
        final String locator = action.asModel().id().getLocator();
        JModel model = get(locator);
        if (model.json.has("signIn")) {
            signIn(locator, PsnSignInType.valueOf(model.json.optString("signIn")));
        } else if (model.json.optBoolean("call")) {
            setState(locator, ActionInvocationState.RUNNING, null);
            request("POST", "/action/" + locator, new JSONObject(formData), new Reply() {
                @Override
                public void done(JSONObject json, String error) {
                    setState(locator, error == null ? ActionInvocationState.SUCCESS : ActionInvocationState.ERROR, error);
                }
            });
        }
        Model target = model.json.has("target") ? get(model.json.optString("target")) : null;
        return new ActionResult(ActionResultType.valueOf(model.json.optString("result", "NO_OP")), target);
    }

    /** The sign-on token goes to the server for a session, which is kept in the preferences. */
    private void signIn(final String locator, PsnSignInType type) {
        setState(locator, ActionInvocationState.RUNNING, null);
        providers.getPsnProvider().signIn(type, new PsnSignInHandler() {
            @Override
            public void onComplete(final PsnSignInResultType result, final String token) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != PsnSignInResultType.OK) {
                            setState(locator, ActionInvocationState.ERROR,
                                    result == PsnSignInResultType.CANCEL ? "Sign-in cancelled." : "Sign-in failed. Please try again.");
                            return;
                        }
                        JSONObject body = new JSONObject();
                        try {
                            body.put("token", token);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        request("POST", "/session", body, new Reply() {
                            @Override
                            public void done(JSONObject json, String error) {
                                if (error == null) {
                                    session = json.optString(SESSION);
                                    providers.getPreferencesProvider().putString(SESSION, session);
                                    load();
                                }
                                setState(locator, error == null ? ActionInvocationState.SUCCESS : ActionInvocationState.ERROR, error);
                            }
                        });
                    }
                });
            }
        });
    }

    /** Back in the foreground after the background, the content is loaded again. */
    @Override
    public void promoteToExecutionState(ExecutionState executionState) {
        boolean reload = loaded && this.executionState == ExecutionState.BACKGROUND;
        this.executionState = executionState;
        if (reload) load();
    }

    @Override
    public void demoteToExecutionState(ExecutionState executionState) {
        this.executionState = executionState;
        if (executionState == ExecutionState.TERMINATING) coreThread.shutdown();
    }

    @Override
    public String environmentHost() {
        return server;
    }

    @Override
    public void interrupt() {
        coreThread.shutdownNow();
    }

    @Override
    public void memoryWarning() {
        // every model is small JSON: nothing worth dropping
    }

    /** What MainActivity saves and hands back to newCore: the session. */
    @Override
    public String state() {
        if (session == null) return null;
        try {
            return new JSONObject().put(SESSION, session).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Telemetry telemetry() {
        return new Telemetry() {
            @Override
            public void screenDisplayed(ModelId routeModelId) {
                try {
                    request("POST", "/telemetry", new JSONObject().put("screen", routeModelId.getLocator()), new Reply() {
                        @Override
                        public void done(JSONObject json, String error) {
                        }
                    });
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
