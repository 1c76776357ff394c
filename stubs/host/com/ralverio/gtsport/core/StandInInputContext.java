package com.ralverio.gtsport.core;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native core library's input context: the form data that the input views set,
 * handed to the actions of the form. The server defines each context: its completion action, the
 * completion behaviour, and the input that takes the keyboard first.
 */
final class StandInInputContext extends InputContext {
    private final StandInCore core;
    private final JSONObject definition;
    private final HashMap<String, Object> inputs = new HashMap<>();
    private int minVersion;

    StandInInputContext(StandInCore core, JSONObject definition) {
        this.core = core;
        this.definition = definition;
        minVersion = completionVersion();
    }

    private int completionVersion() {
        JModel action = core.get(definition.optString("completionAction"));
        return action == null ? 0 : action.version;
    }

    private ModelId id(String key) {
        JModel model = definition.isNull(key) ? null : core.get(definition.optString(key));
        return model == null ? null : model.id();
    }

    /** Each input's value under the input's "param" name; a selection by the number of its choice. */
    @Override
    public synchronized HashMap<String, String> actionParams(ModelId actionId) {
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> input : inputs.entrySet()) {
            Object value = input.getValue();
            params.put(core.get(input.getKey()).json.optString("param", input.getKey()),
                    value instanceof SelectionValue ? String.valueOf(((SelectionValue) value).getId()) : (String) value);
        }
        return params;
    }

    @Override
    public ModelId completionActionId() {
        return id("completionAction");
    }

    @Override
    public synchronized int completionActionMinVersion() {
        return minVersion;
    }

    @Override
    public CompletionBehavior completionBehavior(ModelInstanceId inputId) {
        return CompletionBehavior.valueOf(definition.optString("completionBehavior", "NONE"));
    }

    @Override
    public ModelId firstResponderId() {
        return id("firstResponder");
    }

    @Override
    public synchronized SelectionValue getInputSelection(ModelId selectionInputId) {
        return (SelectionValue) inputs.get(selectionInputId.getLocator());
    }

    @Override
    public synchronized String getInputString(ModelId stringInputId) {
        return (String) inputs.get(stringInputId.getLocator());
    }

    /** Clears the form; the completion action's present version is then no longer new. */
    @Override
    public synchronized void resetInputs() {
        inputs.clear();
        minVersion = completionVersion();
    }

    @Override
    public synchronized void setInputSelection(ModelId selectionInputId, SelectionValue selectionValue) {
        inputs.put(selectionInputId.getLocator(), selectionValue);
    }

    @Override
    public synchronized void setInputString(ModelId stringInputId, String stringValue) {
        inputs.put(stringInputId.getLocator(), stringValue);
    }
}
