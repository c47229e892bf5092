/*
 * Keeps the opened app instances in a list used as a stack, with index 0 as the root and the last
 * element as the current one, shared process-wide through Holder. setCurrent and popTo move along
 * the stack. getHome and getSearchProvider look for the topmost instance with a capability and
 * fall back to the root. save and restoreSaved persist the order as comma-joined app keys in a
 * private preferences file, and SessionCallback reads the instances list directly within the
 * package.
 */
package com.lanmetra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.util.network.RequestOptions;

import java.util.ArrayList;
import java.util.function.Predicate;

/** The app instances in the order they were opened: the root at the bottom, the current on top. */
public class InstanceStack {
    /**
     * One name serves both as the preferences file name and as the key inside that file.
     */
    private static final String KEY_SAVED = "app_stack";
    final ArrayList<ApplicationInstance> instances = new ArrayList<>();

    public static class Holder {
        /**
         * Created when Holder is first touched, under the JVM's class-initialisation rules, so
         * get() needs no locking to build it.
         */
        private static final InstanceStack STACK = new InstanceStack();

        public static InstanceStack get() {
            return STACK;
        }
    }

    public interface Request {
        void fetch(String url, String body, RequestOptions options);
    }

    /**
     * Adapts an ApiClient.Callback into a Request, so every fetch built here goes through the
     * shared ApiClient and reports to that callback.
     */
    public static Request requestWith(ApiClient.Callback callback) {
        return (url, body, options) -> ApiClient.getInstance().fetch(url, body, options, callback);
    }

    public ApplicationInstance getCurrent() {
        return instances.isEmpty() ? null : instances.get(instances.size() - 1);
    }

    /** Pushes the instance, or pops down to it when it is on the stack. */
    public void setCurrent(ApplicationInstance instance) {
        // Example: with [A, B, C], setCurrent(B) pops C and leaves [A, B], while setCurrent(D)
        // pushes D and gives [A, B, C, D].
        if (instances.contains(instance)) popTo(instance);
        else instances.add(instance);
    }

    public ApplicationInstance getByKey(String appKey) {
        for (ApplicationInstance instance : instances) {
            // Keys match ignoring case, and the search starts at the root, so the lowest matching
            // instance wins.
            if (instance.getAppKey().equalsIgnoreCase(appKey)) return instance;
        }
        return null;
    }

    public boolean hasKey(String appKey) {
        return getByKey(appKey) != null;
    }

    public ApplicationInstance getHome() {
        return topmostOrRoot(ApplicationInstance::canBecomeHome);
    }

    public ApplicationInstance getRoot() {
        return instances.isEmpty() ? null : instances.get(0);
    }

    public ApplicationInstance getPrev() {
        return instances.size() < 2 ? null : instances.get(instances.size() - 2);
    }

    public ApplicationInstance getSearchProvider() {
        return topmostOrRoot(ApplicationInstance::isSearchEnabled);
    }

    private ApplicationInstance topmostOrRoot(Predicate<ApplicationInstance> test) {
        for (int i = instances.size() - 1; i >= 0; i--) {
            if (test.test(instances.get(i))) return instances.get(i);
        }
        // The root is returned even when it fails the test, so null comes back only for an empty
        // stack.
        return getRoot();
    }

    public int count() {
        return instances.size();
    }

    /** Removes the current instance and returns it; null when the stack is empty. */
    public ApplicationInstance pop() {
        return instances.isEmpty() ? null : instances.remove(instances.size() - 1);
    }

    /**
     * Pops until the instance is on top; when the instance is not on the stack, the contains check
     * leaves the stack untouched instead of emptying it.
     */
    public void popTo(ApplicationInstance instance) {
        while (instances.contains(instance) && getCurrent() != instance) pop();
    }

    private static SharedPreferences preferences() {
        return TheChurchApp.getAppContext().getSharedPreferences(KEY_SAVED, Context.MODE_PRIVATE);
    }

    public void save() {
        ArrayList<String> keys = new ArrayList<>();
        // Keys are written root first, which is the order restoreSaved reads them back in.
        for (ApplicationInstance instance : instances) keys.add(instance.getAppKey());
        preferences().edit().putString(KEY_SAVED, String.join(",", keys)).apply();
    }

    /** Rebuilds the saved stack, keeping the instances still in memory. */
    public void restoreSaved() {
        String saved = preferences().getString(KEY_SAVED, "");
        // When nothing was saved, the current stack is kept as it is.
        if (saved.isEmpty()) return;
        ArrayList<ApplicationInstance> restored = new ArrayList<>();
        // The new list is built before the clear so that getByKey can still find instances already
        // in memory; a key with no match gets a fresh ApplicationInstance.
        for (String key : saved.split(",")) restored.add(hasKey(key) ? getByKey(key) : new ApplicationInstance(key));
        instances.clear();
        instances.addAll(restored);
    }

    public void removeSaved() {
        preferences().edit().remove(KEY_SAVED).apply();
    }
}
