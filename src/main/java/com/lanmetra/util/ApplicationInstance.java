/*
 * Keeps the state of one app, identified by its key: constants, display options and palettes,
 * local cache, triggers, auth providers and structure. Static accessors forward to one shared
 * InstanceStack of open instances (current, root, home, previous). load starts an app-states fetch
 * and the setup fetch. parseJsonData turns a setup response into the fields above, and
 * downloadStructureFeed then requests the structure from the parsed structure_url. Session data,
 * guest token and session URL are read only from the root instance, and every instance shares one
 * static app user. On an auth failure during setup, handleSetupCallError retries up to a counter
 * limit, then reports to the caller's LoadCallback.
 */
package com.lanmetra.util;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmetra.thechurchapp.ApplicationStructure;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.api.LoadCallback;
import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ConnectionBarData;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.SessionConstants;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.AppState;
import com.lanmetra.thechurchapp.handlers.user.AppUserHandler;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.cast.CastManager;
import com.lanmetra.util.network.HttpHeader;
import com.lanmetra.util.network.RequestOptions;
import com.lanmetra.util.trigger.TriggerKey;
import com.lanmetra.util.trigger.TriggerManager;
import com.lanmetra.widgets.showcase.ShowcaseContentHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppHandler, from which appKey, states and shouldLogFeedLoadError come; canBecomeHome and
 * isContainerApp return false here and decide several branches when overridden.
 */
public class ApplicationInstance extends AppHandler {

    // region Constants

    private static final String TAG = "ApplicationInstance";

    /**
     * Top-level keys of the setup JSON read by parseJsonData; the url and hash keys are read
     * inside the manifest object, and the structure URL key is looked up in the parsed constants
     * map.
     */
    private static final String KEY_MANIFEST = "cache_manifest";
    private static final String KEY_MANIFEST_URL = "url";
    private static final String KEY_MANIFEST_HASH = "hash";
    private static final String KEY_STRUCTURE_URL = "structure_url";
    private static final String KEY_DISPLAYOPTIONS = "displayOptions";
    private static final String KEY_TRIGGERS = "triggers";
    private static final String KEY_APP_USER = "app_user";
    private static final String KEY_AUTH_PROVIDERS = "auth_providers";
    /**
     * Public so other classes can use the same constant names; the push-token key is read by
     * getPushTokenUrl only when feature_notifications is "1".
     */
    public static final String KEY_PUSH_TOKEN_URL = "push_token_url";
    public static final String KEY_CHAT_URL = "chat_url";

    /**
     * Caps how many auth failures handleSetupCallError answers with another refresh attempt; a
     * root app whose guest-token setup fails resets the count to zero, so the overall number of
     * tries can exceed this value.
     */
    private static final int MAX_TOKEN_REFRESH_ATTEMPT_COUNT = 3;
    /**
     * Milliseconds passed to postDelayed in initializeLocalCache.
     */
    private static final int DOWNLOAD_MANIFEST_DELAY = 0;

    /**
     * Which token a failed setup call is judged to have sent: Guest when the root holds a guest
     * token, otherwise Bundle, the bearer token from ApiClient.
     */
    public enum TokenSource {
        Bundle, Guest
    }

    // endregion

    // region Member Variables

    private static AppUserHandler appUser;
    /**
     * Filled from the setup JSON's constants object; it is cleared and refilled on each parse, so
     * keys absent from a later response disappear.
     */
    protected HashMap<String, String> constants;
    /**
     * Created lazily by getLocalCache for this appKey.
     */
    LocalCache localCache;
    private AuthManager authManager = null;
    /**
     * Null until getStructure builds one, and again after resetStructure; hasStructure tests it
     * without creating one.
     */
    ApplicationStructure structure = null;
    private TriggerManager triggerManager = null;
    public boolean appMenuCurrent;
    /**
     * Updated as a whole by showConnectionBar, which sets every field before a single
     * notifyChange.
     */
    public ConnectionBarData connectionBarData = new ConnectionBarData();
    public ShowcaseContentHandler activeShowcaseHandler = null;

    /**
     * Starts with defaults and is filled by parseJsonData; for container apps downloadSetupFeed
     * turns both bars off before each request.
     */
    public DisplayOptions displayOptions = new DisplayOptions();
    /**
     * Only the root instance's value is read by the getters here; sub-apps look up the session id
     * and guest token through getRootInstance.
     */
    public SessionConstants sessionConstants = null;

    /**
     * Cleared at the start of every setup request and set when a sub-app's setup fails auth and a
     * root session call is started instead.
     */
    boolean needsToRefreshSetup = false;
    private int tokenRefreshAttemptCount = 0;
    /**
     * Guest token captured as each setup request starts; handleSetupCallError compares it with the
     * current token to see whether the token changed while the request was in flight.
     */
    private String guestTokenPriorToSetupCall = null;

    // endregion

    // region State Methods

    public static ApplicationInstance getCurrentInstance() {
        // Each stack accessor from here down to removeSavedAppStack forwards to the one
        // InstanceStack returned by its Holder, so every instance sees the same current, root,
        // home and previous entries.
        return InstanceStack.Holder.get().getCurrent();
    }

    public static void setCurrentInstance(ApplicationInstance instance) {
        InstanceStack.Holder.get().setCurrent(instance);
    }

    public static ApplicationInstance getInstance(String appKey) {
        return InstanceStack.Holder.get().getByKey(appKey);
    }

    public static boolean hasInstanceForKey(String appKey) {
        return InstanceStack.Holder.get().hasKey(appKey);
    }

    public static ApplicationInstance getHomeInstance() {
        return InstanceStack.Holder.get().getHome();
    }

    public static ApplicationInstance getRootInstance() {
        return InstanceStack.Holder.get().getRoot();
    }

    public static ApplicationInstance getPrevInstance() {
        return InstanceStack.Holder.get().getPrev();
    }

    public static int getInstanceCount() {
        return InstanceStack.Holder.get().count();
    }

    public static ApplicationInstance popInstance() {
        return InstanceStack.Holder.get().pop();
    }

    public static void popTo(ApplicationInstance instance) {
        InstanceStack.Holder.get().popTo(instance);
    }

    public static void saveStack() {
        InstanceStack.Holder.get().save();
    }

    public static void restoreSavedAppStack() {
        InstanceStack.Holder.get().restoreSaved();
    }

    public static void removeSavedAppStack() {
        InstanceStack.Holder.get().removeSaved();
    }

    // endregion

    // region Public Static Methods

    public static ColorPalette getThemePalette() {
        DisplayOptions displayOptions = getInstanceForTheming().displayOptions;
        displayOptions.ensureColorPalettes();

        return displayOptions.getPalette("theme");
    }

    public static ApplicationInstance getInstanceForTheming() {
        // Prefers the instance tied to the foreground activity, falls back to the current stack
        // entry, and returns null only when both are missing.
        ApplicationInstance instance = InstanceResolver.resolve(TheChurchApp.getActivity());

        if (instance == null) {
            instance = getCurrentInstance();
        }

        if (instance == null) {
            return null;
        }

        // Palettes are generated before returning so callers can read them at once.
        instance.getDisplayOptions().ensureColorPalettes();
        return instance;
    }

    public static ApplicationInstance getSearchProviderInstance() {
        return InstanceStack.Holder.get().getSearchProvider();
    }

    public static ColorPalette getSideMenuThemePalette() {
        // Unlike getThemePalette, this always uses the current stack entry and ignores the
        // activity-specific instance.
        DisplayOptions displayOptions = getCurrentInstance().getDisplayOptions();
        displayOptions.ensureColorPalettes();

        return displayOptions.getPalette("theme");
    }

    // endregion

    // region Constructor

    public ApplicationInstance(String appKey) {
        // appKey is the inherited field; an empty constants map lets getConstant and
        // getStructureUrl answer null or their fallbacks before any setup parse.
        this.appKey = appKey;
        this.constants = new HashMap<>();
        this.authManager = new AuthManager();
        this.triggerManager = new TriggerManager();
    }

    // endregion

    // region Public Methods

    public void load(LoadCallback callback) {
        // Only MainActivity is prepared for the load; other activity types skip this step.
        if (TheChurchApp.getActivity() instanceof MainActivity) {
            ((MainActivity) TheChurchApp.getActivity()).prepareForAppLoad();
        }

        // The app-states fetch and the setup fetch start one after the other without waiting, and
        // only the setup request receives the caller's callback.
        downloadAppFeed();
        downloadSetupFeed(callback);
    }

    public void dispatchTriggers() {
        // Container apps skip the cast check and every key binding and only dispatch the triggers
        // already parsed from setup.
        if (!isContainerApp()) {
            // Stops a cast showcase when a session is connected with state 2 and the root instance
            // has no active showcase handler.
            if (CastManager.isConnected() && CastManager.getSession().getState() == 2 && getRootInstance().activeShowcaseHandler == null) {
                CastManager.stopShowcase();
            }

            // Whether search is bound depends on the search-provider instance's search_url
            // constant, not on this instance's.
            if (getSearchProviderInstance().isSearchEnabled()) {
                this.getTriggerManager().bindKey(TriggerKey.SEARCH, R.id.menuitem_search);
            }

            this.getTriggerManager().bindKey(TriggerKey.KEBABMENU, R.id.overflow_button);

            if (this.canBecomeHome()) {
                this.getTriggerManager().bindKey(TriggerKey.KEBABMENU_FAVORITES, R.id.overflow_button);
            }
        }

        // Dispatch runs for every instance against the activity current at call time.
        getTriggerManager().dispatch(TheChurchApp.getActivity());
    }

    /**
     * Parse JSON data returned from API for this ApplicationInstance. Verify that the 'structure_url'
     * is present in the response.
     *
     * @param result String representation of this instance's JSON data.
     * @throws JSONException
     */
    @SneakyThrows
    public void parseJsonData(String result) {
        // getJSONObject throws when "constants" is missing, and @SneakyThrows lets that checked
        // JSONException escape unchecked, so a response without constants fails here.
        JSONObject jObject = new JSONObject(result);

        // parse constants
        JSONObject constants = jObject.getJSONObject("constants");
        if (constants != null) {
            if (this.constants != null) parseConstants(constants);
        }

        // Checked after constants because the structure URL is one of them; failing here leaves
        // display options, cache, triggers, user and auth providers as an earlier parse set them.
        if (getStructureUrl() == null)
            throw new JSONException("Setup result for appKey \"" + appKey + "\" does not contain structure_url");

        // parse displayoptions
        if (jObject.has(KEY_DISPLAYOPTIONS)) {
            JSONObject displayOptionsJson = jObject.getJSONObject(KEY_DISPLAYOPTIONS);
            if (displayOptionsJson != null) {
                // Display options are parsed from the object's text form, since
                // DisplayOptions.parseJson takes a string.
                displayOptions.parseJson(displayOptionsJson.toString());
            }
        }

        // Always ensure the themes color palettes are generated.
        displayOptions.ensureColorPalettes();

        // validate display options and set some defaults if necessary
        displayOptions.validate();

        // parse cache manifest
        if (jObject.has(KEY_MANIFEST)) {
            // Only schedules the manifest load; the download itself runs later on the main looper.
            JSONObject manifest = jObject.getJSONObject(KEY_MANIFEST);
            if (manifest != null) this.initializeLocalCache(manifest);
        }

        // parse triggers
        if (jObject.has(KEY_TRIGGERS) && !jObject.isNull(KEY_TRIGGERS)) {
            // The has and isNull checks before this line skip an explicit JSON null, which
            // getJSONArray would reject with an exception.
            JSONArray trigger = jObject.getJSONArray(KEY_TRIGGERS);
            if (trigger != null) this.triggerManager.parse(trigger.toString());
        }

        // parse app user
        if (jObject.has(KEY_APP_USER)) {
            JSONObject json = jObject.getJSONObject(KEY_APP_USER);
            // Writes the static field, so any instance's setup response replaces the user that
            // every instance sees.
            if (json != null) ApplicationInstance.appUser = AppUserHandler.createWithJson(json.toString());
        }

        // parse authentication providers
        if (jObject.has(KEY_AUTH_PROVIDERS) && !jObject.isNull(KEY_AUTH_PROVIDERS)) {
            // Guarded like triggers, so a null providers entry leaves the auth manager's earlier
            // providers in place.
            JSONArray auth_providers = jObject.getJSONArray(KEY_AUTH_PROVIDERS);
            if (auth_providers != null) this.authManager.parseJson(auth_providers.toString());
        }
    }

    private void parseConstants(JSONObject constants) throws JSONException {
        // Clearing first drops constants from a previous setup response; keys are then copied one
        // by one with their string values.
        this.constants.clear();

        Iterator<String> keys = constants.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = constants.getString(key);
            this.constants.put(key, value);
        }
    }

    public String getConstant(String key) {
        if (key == null) {
            return null;
        }
        // Parsed constants win; only "app_version" has a hard-coded fallback when the map lacks
        // it, and any other missing key returns null.
        if (constants != null && constants.get(key) != null) {
            return constants.get(key);
        }
        if (key.equals("app_version")) {
            return "3.12.2";
        }
        return null;
    }

    protected String getSetupUrl() {
        // ApiClient builds the setup URL from this instance's key.
        return ApiClient.getInstance().buildSetupUrl(appKey);
    }

    @Override
    public boolean isLaunchedFromNetworkApp() {
        // A sub-app counts as launched from a network app when nothing precedes it or the previous
        // instance is not a container app; the root always returns false because getIsSubApp is
        // false for it.
        return getIsSubApp() && (getPrevInstance() == null || !getPrevInstance().isContainerApp());
    }

    public void setTabVisibility(int visibleCount) {
    }

    public boolean getIsSubApp() {
        // True for any instance other than the root while the stack holds entries; with an empty
        // stack every instance reports false.
        return InstanceStack.Holder.get().count() > 0 && InstanceStack.Holder.get().getRoot() != this;
    }

    public String getStructureUrl() {
        return this.getConstants() != null ? this.getConstants().get(KEY_STRUCTURE_URL) : null;
    }

    public LocalCache getLocalCache() {
        // Built on first use so an instance that never receives a manifest still gets a cache
        // keyed by its appKey.
        if (localCache == null) {
            this.localCache = new LocalCache(appKey);
        }
        return localCache;
    }

    protected String getSessionUrl() {
        // Read straight from the root's constants, whichever instance asks.
        return getRootInstance().constants.get("session_url");
    }

    public String getSessionId() {
        String returnString = null;

        // Session data lives on the root; this returns null until the root has session constants.
        SessionConstants rootSessionConstants = getRootInstance().sessionConstants;

        if (rootSessionConstants != null) {
            returnString = rootSessionConstants.getSessionId();
        }

        return returnString;
    }

    public String getGuestToken() {
        String returnString = null;
        // Same root lookup as getSessionId; the token feeds the Authorization header and the Guest
        // or Bundle choice in handleSetupCallError.
        SessionConstants sessionConstantsForRootApp = getRootInstance().sessionConstants;
        if (sessionConstantsForRootApp != null) {
            returnString = sessionConstantsForRootApp.getGuestToken();
        }
        return returnString;
    }

    public boolean isSearchEnabled() {
        return this.getSearchUrl() != null;
    }

    public void resetStructure() {
        // Afterwards hasStructure is false until getStructure builds a new empty structure.
        structure = null;
    }

    public void downloadSessionFeed(LoadCallback callback) {
        RequestOptions options = new RequestOptions();
        // Session requests are not cached and are sent as POST with the same Authorization header
        // that setup uses.
        options.cache = false;
        options.method = "POST";
        options.headers = getCustomHeadersForSetupAndSession();

        ApiClient.getInstance().requestSession(getSessionUrl(), "sessions", new SessionCallback(this, this, callback), options);
    }

    public String getSearchUrl() {
        return getConstant("search_url");
    }

    @Override
    public String getPushTokenUrl() {
        String pushTokenUrl = null;
        final HashMap<String, String> constants = this.getConstants();

        // Returns the push-token URL only when feature_notifications is exactly "1"; any other
        // value or a missing key gives null.
        if ("1".equals(constants.get("feature_notifications"))) {
            pushTokenUrl =  constants.get(ApplicationInstance.KEY_PUSH_TOKEN_URL);
        }
        return pushTokenUrl;
    }

    public String getFavoritesUrl() {
        return getConstant("favorites_url");
    }

    public boolean canBecomeHome() {
        // Returns false here; dispatchTriggers binds the favorites kebab key only when this
        // returns true.
        return false;
    }

    public boolean isContainerApp() {
        // Returns false here; a true value hides both bars at setup, skips trigger binding and is
        // what isFavoritesEnabled checks on the root.
        return false;
    }

    public boolean isFavoritesEnabled() {
        // Favorites need the root to be a container app, then a non-null user in this instance's
        // auth manager and a favorites_url constant.
        boolean isContainerApp = InstanceStack.Holder.get().getRoot().isContainerApp();
        if (!isContainerApp) {
            return false;
        }
        boolean hasUser = getAuthManager().getUser() != null;
        boolean hasFavoritesUrl = getFavoritesUrl() != null;

        return hasFavoritesUrl && hasUser;
    }

    public int getTintColor() {
        ColorPalette brandingPalette = this.displayOptions.getPalette("brand");
        String hexColorString = brandingPalette != null ? brandingPalette.primary : null;
        // Example: a brand palette whose primary is a valid color string yields its ARGB int; a
        // missing palette or an invalid primary yields 0, which Android treats as fully
        // transparent.
        return ColorUtils.isValidColor(hexColorString) ? Color.parseColor(hexColorString) : 0;
    }

    public AppUserHandler getAppUser() {
        // Creates an empty shared user on first access when no setup parse has set one; the same
        // object is returned to every instance.
        if (ApplicationInstance.appUser == null) {
            appUser = new AppUserHandler();
        }
        return ApplicationInstance.appUser;
    }

    public AuthManager getAuthManager() {
        return this.authManager;
    }

    public TriggerManager getTriggerManager() {
        return this.triggerManager;
    }

    @Override
    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public String getTitle() {
        String title = getConstant("title");

        // Only the root falls back to a fixed default title; a sub-app without a title constant
        // returns whatever getConstant gave, possibly null.
        if (!StringUtils.hasText(title) && this == getRootInstance()) {
            title = "Friendship";
        }

        return title;
    }

    public String getAppStatesUrl(String appKey) {
        // Example: template "x/{appkey}/y" with key "ab12" becomes "x/AB12/y"; replace swaps every
        // placeholder, and a template without text is returned unchanged.
        if (!StringUtils.hasText(appKey)) {
            return null;
        }

        String appStatesUrl = getConstant("app_states_template_url");

        if (StringUtils.hasText(appStatesUrl)) {
            appStatesUrl = appStatesUrl.replace("{appkey}", appKey.toUpperCase());
        }

        return appStatesUrl;
    }

    public boolean hasStructure() {
        return structure != null;
    }

    public ApplicationStructure getStructure() {
        // Built lazily, so this never returns null; use hasStructure to test without creating one.
        if (structure == null) this.structure = new ApplicationStructure();

        return structure;
    }

    public boolean isDefaultApp() {
        String defaultKey = ApiClient.getDefaultAppKey();
        // Case-insensitive match with ApiClient's default key; false when either key is null or
        // the default key is blank.
        return appKey != null && StringUtils.hasText(defaultKey) && appKey.equalsIgnoreCase(defaultKey);
    }

    public HashMap<String, String> getConstants() {
        return this.constants;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getHeapAppId() {
        // Reads the map directly, with none of getConstant's null-key check or fallbacks.
        return this.constants.get("heap_app_id");
    }

    public void showConnectionBar(boolean visible, boolean isExpanded, boolean isExpandable, String statusText) {
        // All four fields are set before notifyChange, so observers are told once, after the whole
        // update.
        connectionBarData.setVisible(visible);
        connectionBarData.setExpanded(isExpanded);
        connectionBarData.setExpandable(isExpandable);
        connectionBarData.setText(statusText);
        connectionBarData.notifyChange();
    }

    // endregion

    // region Protected Methods

    final void downloadStructureFeed(LoadCallback callback) {
        // Uses the structure_url constant; before a setup parse has stored it, getStructureUrl
        // returns null and that null is passed as the URL.
        ApiClient.getInstance().requestStructure(getStructureUrl(), "setup",
                new StructureCallback(this, this, callback));
    }

    public List<HttpHeader> getCustomHeadersForSetupAndSession() {
        // Always reads the root's guest token, even for sub-apps; when it is null or blank,
        // ApiClient's bearer token is used, so guest token "g1" gives "Bearer g1".
        String guestToken = ApplicationInstance.getRootInstance().getGuestToken();
        String token = StringUtils.hasText(guestToken) ? guestToken : ApiClient.getInstance().getBearerToken();
        String authorization = String.format("Bearer %s", token);
        // Arrays.asList returns a fixed-size list, so callers cannot add further headers to it.
        return Arrays.asList(new HttpHeader("Authorization", authorization));
    }

    /**
     * Method responsible for performing webservice call for the "setup"
     * feed and passing it's data on the parser.
     */
    public void downloadSetupFeed(LoadCallback callback) {
        Log.d(TAG, "Making API setup call: " + getSetupUrl());
        // Container apps never show the top or bottom bar, whatever setup later parses.
        if (isContainerApp()) {
            this.displayOptions.showBottomBar = false;
            this.displayOptions.showTopBar = false;
        }
        // Resetting the flag and recording the guest token before sending lets
        // handleSetupCallError judge this particular request.
        this.needsToRefreshSetup = false;
        this.guestTokenPriorToSetupCall = this.getGuestToken();
        RequestOptions options = new RequestOptions();
        // Unlike the session POST, setup responses may come from cache and the request is retried
        // on failure.
        options.cache = true;
        options.headers = getCustomHeadersForSetupAndSession();
        options.retryOnFailure = true;

        InstanceStack.requestWith(new SetupCallback(this, this, callback))
                .fetch(getSetupUrl(), null, options);
    }

    final void handleSetupCallError(int statusCode, Map<String, String> headerMap, Exception error, LoadCallback callback) {
        // Auth errors take a token-refresh path until the attempt cap is reached; every other
        // error, and an auth error past the cap, goes to the caller's onError.
        if (AuthErrorChecker.isAuthError(statusCode) && tokenRefreshAttemptCount < MAX_TOKEN_REFRESH_ATTEMPT_COUNT) {
            // The token used is inferred from the root's current guest token, the same test
            // getCustomHeadersForSetupAndSession applies.
            TokenSource tokenSourceRequestedOnSetupCall = TokenSource.Bundle;
            if (ApplicationInstance.getRootInstance().getGuestToken() != null) {
                tokenSourceRequestedOnSetupCall = TokenSource.Guest;
            }

            String errorDescription = "Auth failed for setup call";
            // If a guest token was used AND it hasn't been refreshed prior,
            // go ahead and set guest token to null when try again.
            if (ApplicationInstance.getRootInstance().sessionConstants != null
                    && CompareUtils.areEqual(this.guestTokenPriorToSetupCall, this.getGuestToken())) {
                ApplicationInstance.getRootInstance().sessionConstants.setGuestToken(null);
            }

            if (this == ApplicationInstance.getRootInstance()) {
                if (tokenSourceRequestedOnSetupCall == TokenSource.Guest) {
                    // If the root app setup call error is auth related and
                    // the setup call was executed using a guest token, then
                    // we should retry the setup call one more time WITHOUT a guest
                    // token, in the hopes that we download a bundled token.
                    this.tokenRefreshAttemptCount = 0; // Reset count here to allow for just one more try in case bundled token is invalid.
                    errorDescription = "Root-app setup failed. Guest token invalid|expired. Attempting setup call with bundled token...";
                } else if (tokenSourceRequestedOnSetupCall == TokenSource.Bundle) {
                    String bundledTokenAppendage = "missing";
                    if (ApiClient.getInstance().getBearerToken() != null) {
                        bundledTokenAppendage = "invalid|expired";
                    }

                    errorDescription = String.format("Root-app setup failed. Bundled token %s. Trying again...", bundledTokenAppendage);
                    // Example: three bundled-token auth failures in a row raise the count to 3,
                    // and the fourth fails the cap test and is reported through onError.
                    tokenRefreshAttemptCount++;
                }

                // Retries with the same callback; downloadSetupFeed records the guest token again
                // for the next comparison.
                this.downloadSetupFeed(callback);
            } else {
                if (tokenSourceRequestedOnSetupCall == TokenSource.Guest) {
                    errorDescription = "Sub-app setup failed. Guest token invalid|expired. Attempting session call to refresh guest token...";
                } else if (tokenSourceRequestedOnSetupCall == TokenSource.Bundle) {
                    errorDescription = "Cannot use bundled token for sub-apps. Attempting root app session call to obtain guest token...";
                }

                // Sub-apps count an attempt whichever token source was used.
                tokenRefreshAttemptCount++;

                this.needsToRefreshSetup = true;

                // The session call runs on the root, where session constants live, but carries
                // this sub-app's callback.
                ApplicationInstance.getRootInstance().downloadSessionFeed(callback);
            }

            // Only the event is logged; the retry above has already started whether or not logging
            // happens.
            if (this.shouldLogFeedLoadError()) {
                HashMap<String, Object> paramsForLogEvent = getParamsForLogEvent();
                paramsForLogEvent.put("error_description", errorDescription);
                Metrics.Analytics.logEvent("feed_load_error", paramsForLogEvent);
            }
        } else {
            // An auth error past the cap is logged with its own description before the shared
            // error report below.
            if (AuthErrorChecker.isAuthError(statusCode) && tokenRefreshAttemptCount >= MAX_TOKEN_REFRESH_ATTEMPT_COUNT) {
                if (this.shouldLogFeedLoadError()) {
                    HashMap<String, Object> paramsForLogEvent = getParamsForLogEvent();
                    paramsForLogEvent.put("error_description", "Auth failed for setup call. Too many token refresh attempts.");
                    Metrics.Analytics.logEvent("feed_load_error", paramsForLogEvent);
                }
            }

            // The error is reported in the Setup load context with the original exception.
            callback.onError(this, AppLoadContext.Setup, error);
        }
    }

    /**
     * Schedules loading of the cache manifest into the local cache on the main looper.
     *
     * @param configAsJsonObject cache manifest JSON holding the manifest url and hash
     */
    private void initializeLocalCache(final JSONObject configAsJsonObject) {
        // optString with a null fallback gives null for a missing url or hash; both values are
        // handed to the task as they are.
        String manifestUrl = configAsJsonObject.optString(KEY_MANIFEST_URL, null);
        String manifestHashKey = configAsJsonObject.optString(KEY_MANIFEST_HASH, null);

        // The cache is resolved now on the calling thread, so the task gets the same LocalCache
        // instance that getLocalCache keeps.
        LocalCache cache = getLocalCache();

        Handler handler = new Handler(Looper.getMainLooper());
        // The main looper runs it, as a parsing thread may have none. With a delay of 0, it still
        // runs on a later pass, after a parseJsonData on the main thread has returned.
        handler.postDelayed(new ManifestCacheTask(this, cache, manifestUrl, manifestHashKey), DOWNLOAD_MANIFEST_DELAY);
    }

    // region Abstract Override Methods

    @Override
    public boolean getGeoTriggerEnabledState() {
        // Example: a missing or blank feature_geo_trigger gives true, "1" gives true, and "0"
        // gives false.
        final String geoTriggerSetting = this.getConstants().get("feature_geo_trigger");
        // defaults to true if the keyval is not found
        return !StringUtils.hasText(geoTriggerSetting) || "1".equals(geoTriggerSetting);
    }


    // endregion

    //endregion

    private void downloadAppFeed() {
        // App states are fetched only when a current instance exists, it is not the root, and its
        // key equals this instance's key.
        if (getCurrentInstance() == null) {
            return;
        }

        if (getCurrentInstance() == ApplicationInstance.getRootInstance()) {
            return;
        }

        if (getCurrentInstance().appKey != null && getCurrentInstance().appKey.equals(this.appKey)) {
            // Skips the fetch when the current instance already has a navigation item for the
            // loading state.
            if (getCurrentInstance().states != null
                    && getCurrentInstance().states.getNavigationItemForState(AppState.LOADING) != null) {
                return;
            }

            RequestOptions options = new RequestOptions();
            options.cache = true;

            // The URL template comes from the root's constants and is filled with this instance's
            // key.
            String appStatesUrl = ApplicationInstance.getRootInstance().getAppStatesUrl(appKey);
            InstanceStack.requestWith(new AppStatesCallback(this))
                    .fetch(appStatesUrl, null, options);
        }
    }
}
