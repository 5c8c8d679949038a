/*
 * Stores SDK debug settings in one SharedPreferences file and applies them to live ad traffic: it
 * blocks adns or placement ids, forces a winning adn's price in mediation config JSON, swaps slot
 * keys and config-fetch URLs on ad tasks, merges overrides into request bodies and config blocks,
 * and keeps timestamped per-key process logs. init must run first, because until it does every
 * getter returns its fallback and every setter does nothing. Most setters only stage a value on
 * one shared editor, so nothing is written until apply() or a self-applying setter runs, and that
 * call commits every staged edit.
 */
package com.elravo.sdk.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.elravo.api.SdkConfig;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.Adn;
import com.elravo.api.delegate.IHookMaterialsListener;
import com.elravo.baseutil.LogHelper;
import com.elravo.baseutil.SharedPreferencesHelper;
import com.elravo.baseutil.TextHelper;
import com.elravo.baseutil.ThreadHelper;
import com.elravo.remote.ShellAdContext;
import com.elravo.remote.ShellAdTask;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.HttpResult;
import com.elravo.sdk.common.net.request.RequestBuilder;
import com.elravo.sdk.common.net.request.ResponseCallback;
import com.elravo.sdk.dg.floating.DebugFloatManager;
import com.elravo.sdk.dg.floating.FloatManagerV2;
import com.elravo.sdk.dg.floating.FloatingStateManager;
import com.elravo.sdk.dg.floating.LegacyFloatManager;
import com.elravo.sdk.dg.floating.LogFloatManager;
import com.elravo.sdk.dg.floating.SecondaryFloatManager;
import com.elravo.sdk.dg.floating.TriggerFloatManager;
import com.elravo.sdk.dg.floating.core.FloatWindowController;
import com.elravo.sdk.dg.util.ActivityUtil;
import com.elravo.sdk.dg.util.HCDebugUtil;
import com.elravo.sdk.dg.util.HookResultDispatcher;
import com.elravo.sdk.dg.util.MockConfigFetcher;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton implementation of the SDK debug envoy; the SDK reaches it through the inherited
 * sInstance field and its hook methods mutate the ad tasks and JSON objects handed to them in
 * place.
 */
public class SdkDebugEnvoyImp extends SdkDebugEnvoy {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Shared static formatter; inside this class it is used only by the synchronized
     * recordAdProcessDebugInfo, so its calls there are serialized on the singleton.
     */
    public static final SimpleDateFormat dateFormatter;
    /**
     * Preference keys holding the XSS and HC mock URL templates; getDebugXSSMockUrl and
     * getDebugHCMockUrl fall back to a built-in template with {cd_config} and {param} placeholders
     * when the key is absent.
     */
    public static final String KEY_XSS_MOCK_API_URL = "key_debug_xss_mock_api_url";
    public static final String KEY_HC_MOCK_API_URL = "key_debug_hc_mock_api_url";
    private static final String TAG = "SdkDebugEnvoyImp";
    /**
     * Name of the single preference file that every key in this class is read from and written to.
     */
    private static final String PREFS_NAME = "sp_noah_debug";

    // ==================== SharedPreferences Keys ====================

    private static final String KEY_SHIELD_ADN = "key_debug_shield_adn"; // 屏蔽adn
    /**
     * Stored as one comma-joined string, split back into shieldPidList by loadShieldLists and
     * rewritten in full by addShieldPid or clearShieldPids.
     */
    private static final String KEY_SHIELD_PID = "key_debug_shield_pid"; // 屏蔽pid
    /**
     * Master debug switch; its value is cached in innerDebugEnable after the first read, and
     * nearly every hook checks it before touching data.
     */
    private static final String KEY_DEBUG_SWITCH = "key_debug_switch"; // 调试开关
    private static final String KEY_SW_APP_KEY = "key_debug_sw_app_key"; // appKey重写开关
    private static final String KEY_SW_AD_TYPE = "key_debug_sw_ad_type"; // adType重写开关
    private static final String KEY_SW_MOCK = "key_debug_sw_mock"; // mock开关
    public static final String KEY_SW_MOCK_REALTIME_CONFIG = "key_debug_sw_mock_realtime_config"; // realtimeconfig mock开关
    private static final String KEY_SW_SLOT_KEY = "key_debug_sw_slot_key"; // slotkey重写开关
    private static final String KEY_SW_WIN_ADN = "key_debug_sw_win_adn"; // 竞胜adn价格拦截开关

    /**
     * Written as a string by setWinAdnId and compared with each adn's adn_id string in
     * hookWinAdnPrice.
     */
    private static final String KEY_SP_WIN_ADN_ID = "key_debug_sp_win_adn_id"; // 竞胜adnid
    private static final String KEY_SP_AD_TYPE = "key_debug_sp_ad_type"; // adtype实际值
    /**
     * Fills the first placeholder (the path segment) of mockUrlTemplate in the no-argument
     * buildMockUrl.
     */
    private static final String KEY_SP_MOCK = "key_debug_sp_mock"; // 动态域名冗余路径
    private static final String KEY_SP_DISABLE_FLOOR_PRICE_FILTER = "key_sp_disable_floor_price_filter"; // 禁掉底价过滤
    /**
     * getTemplatePosition reports -1 when this key is missing.
     */
    private static final String KEY_SP_TEMPLATE_POSITION = "key_sp_template_position"; // 模版方案索引

    /**
     * Holds the hook template as JSON text so getHookTemplate can rebuild it after a restart.
     */
    private static final String KEY_SP_TEMPLATE = "key_sp_template"; // 模版方案
    private static final String KEY_TEST_MODE = "test_mode"; // 测试模式
    /**
     * isEncryptRequestEnabled treats a missing value as true, so requests stay encrypted until the
     * switch is explicitly turned off.
     */
    private static final String KEY_IS_NEED_ENCRYPT_REQUEST = "is_need_encrypt_request";//是否需要加密
    private static final String KEY_HC_AD_TEST_SERVER_URL = "key_debug_hc_ad_test_server_url";//HC小卡测试服接口地址
    private static final String KEY_HC_XSS_AD_TEST_SERVER_URL = "key_debug_hc_xss_ad_test_server_url";//HC XSS测试服接口地址
    private static final String KEY_LAST_SELECT_TAB_INDEX = "key_debug_last_select_tab_index";//上次选中的Tab

    /**
     * The public keys below are read and written by other debug classes through get/set; the
     * body-mock flags count as on only when their value is exactly "1".
     */
    public static final String KEY_REAL_TIME_CONFIG = "key_debug_real_time_config"; // 实时配置
    public static final String KEY_MEDIATION_BODY_MOCK = "key_debug_mediation_body_mock"; //终端请求聚合参数替换开关
    public static final String KEY_SSP_BODY_MOCK = "key_debug_ssp_body_mock"; //终端返回SSP请求参数替换开关
    public static final String KEY_VERSION = "key_debug_version";  // 版本控制

    public static final String KEY_OSS_LOG_PATH = "key_oss_log_path";  // 日志上传的OSS地址
    public static final String VERSION_V2 = "V2";

    public static final String KEY_SP_AP_APP_SCENE_NAME = "key_debug_sp_ap_app_scene_name"; // 场景名
    /**
     * The replacement JSON is merged key by key into the outgoing body, and the original is
     * captured on each call so a UI can show both side by side.
     */
    public static final String KEY_MEDIATION_REQUEST_BODY = "key_debug_mediation_request_body"; // 聚合终端请求参数替换JSON字符串
    public static final String KEY_MEDIATION_REQUEST_BODY_ORIGINAL = "key_debug_mediation_request_body_original"; // 聚合终端请求参数原始JSON字符串
    public static final String KEY_MEDIATION_REQUEST_APPKEY = "key_debug_mediation_request_appkey"; // 聚合终端请求参数originalAppkey
    public static final String KEY_GLOBAL_LOCAL_MOCK = "key_global_local_mock"; //开启后本地读取mock聚合数据
    public static final String KEY_MEDIATION_RESPONSE = "key_debug_mediation_response"; // 聚合终端返回参数替换JSON字符
    public static final String KEY_MEDIATION_RESPONSE_ORIGINAL = "key_debug_mediation_response_original"; // 聚合终端返回参数原始JSON字符
    /**
     * The override keys below hold a JSON object whose entries parseStringMap turns into string
     * pairs.
     */
    public static final String KEY_REQUEST_BODY_CHANGE = "key_debug_request_body_change";  //终端发起聚合请求，自定义参数替换
    public static final String KEY_GLOBAL_CONFIG_CHANGE = "key_debug_global_config_change"; //终端接受聚合返回，global_config自定义覆盖配置替换
    public static final String KEY_SDK_CONFIG_CHANGE = "key_debug_sdk_config_change"; //终端接受聚合返回，sdk_configs自定义覆盖配置替换
    public static final String KEY_ENABLE_APP_LIFECYCLE_UPLOAD = "key_debug_enable_app_lifecycle_upload"; // 是否上报生命周期数据
    public static final String KEY_ENABLE_APP_LIFECYCLE_TEST_ENV = "key_debug_enable_app_lifecycle_test_ENV"; // 生命周期上报是否打到联调环境
    /**
     * The *_POSITION keys only remember spinner selections; no hook logic in this class reads
     * them.
     */
    private static final String KEY_SP_WIN_ADN_POSITION = "key_debug_sp_win_adn_position";// 竞胜Spinner
    private static final String KEY_SP_APP_KEY_POSITION = "key_debug_sp_app_key_position";// appKeySpinner
    private static final String KEY_SP_AD_TYPE_POSITION = "key_debug_sp_ad_type_position";// adtypeSpinner
    private static final String KEY_SP_MOCK_POSITION = "key_debug_sp_mock_position";// mockSpinner
    public static final String KEY_SW_XSS = "key_debug_sw_xss"; // xss mock switch
    public static final String KEY_SW_HC = "key_debug_sw_hc"; //hc mock switch
    public static final String KEY_SP_MOCK_XSS_POSITION = "key_debug_sp_mock_xss_position";
    public static final String KEY_SP_MOCK_HC_POSITION = "key_debug_sp_mock_hc_position";
    public static final String KEY_SP_CD_MOCK_POSITION = "key_debug_sp_cd_mock_position";
    // 原始appKey
    private static final String KEY_ORIGINAL_APP_KEY = "key_debug_original_app_key";
    /**
     * Fills the second placeholder (the _tag value) of mockUrlTemplate in the no-argument
     * buildMockUrl.
     */
    private static final String KEY_MOCK = "key_debug_mock"; // sp文件存储的mock数据(不是id)
    public static final String KEY_CD_PARAM_MOCK = "key_debug_cd_param_mock";
    public static final String KEY_IFLOW_INFO_MOCK = "key_debug_iflow_info_mock";
    public static final String KEY_HC_MOCK = "key_debug_hc_mock"; // 自定义key
    public static final String KEY_IFLOW_INFO_PROJECT_MOCK = "key_debug_iflow_info_project_mock";
    public static final String KEY_HC_PROJECT_MOCK = "key_debug_hc_project_mock"; // 工程内key
    /**
     * Supplies the _tag value for buildRealTimeConfigUrl; when empty, no realtime mock URL is
     * built.
     */
    public static final String KEY_MOCK_REAL_TIME_CONFIG = "key_debug_mock_real_time_config";
    private static final String KEY_SLOT_KEY = "key_debug_slot_key"; // slotkey数据
    private static final String KEY_WIN_PID = "key_debug_win_pid"; // win pid数据
    private static final String KEY_GAME_APP_ID = "key_debug_game_app_id_key"; // 游戏appid
    private static final String KEY_GAME_ID = "key_debug_game_id_key"; // 游戏ID
    private static final String KEY_GAME_TYPE = "key_debug_game_type_key"; // 游戏类型
    private static final String KEY_TRAFFIC_TYPE = "key_debug_traffic_type"; // 流量类型
    private static final String KEY_ENABLE_LOG = "key_debug_enable_log"; //日志开关
    private static final String KEY_SP_HOOK_MATERIALS = "key_sp_hook_materials"; // 投放前后物料对比开关
    private static final String KEY_SP_HOOK_TEMPLATE = "key_sp_hook_template"; // 模版hook KEY
    public static final String KEY_NO_STAND_TEST_MODE_SCENE = "key_debug_no_stand_test_mode_scene"; // 非标准case开关

    /**
     * Minimum age of the cached log switch before isLogEnable reads the preference again, in
     * milliseconds.
     */
    private static final long LOG_CHECK_INTERVAL_MS = 5 * 1000L;

    static {
        // Sets the inherited sInstance before any caller can reach it, so getInstance's cast
        // always sees this class.
        sInstance = new SdkDebugEnvoyImp();
        dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    }

    /**
     * Set by init and never cleared; methods that need the SDK config or app context return early
     * or fall back while it is null.
     */
    @Nullable
    private ShellAdContext shellAdContext;
    /**
     * Last mediation config seen by hookMediationData or supplied by the context at init;
     * reapplyHookData edits this same object in place.
     */
    @Nullable
    private JSONObject mediationConfig;
    /**
     * In-memory copy of the hook template; getHookTemplate fills it lazily from preferences when
     * it is null.
     */
    @Nullable
    private JSONObject hookTemplate;
    /**
     * Lazily computed cache: null means not yet read, and once set it changes only through
     * setVersion.
     */
    private Boolean isV2Version;

    private SdkDebugEnvoyImp() {
    }

    /**
     * Returns the one instance created in the static block; every static helper and delegate goes
     * through it.
     */
    public static SdkDebugEnvoyImp getInstance() {
        return (SdkDebugEnvoyImp) sInstance;
    }

    /**
     * Cached master switch; null until read from preferences, and it stays null (and reads as
     * false) while preferences are missing.
     */
    private Boolean innerDebugEnable;
    /**
     * Two %s placeholders: the first is the mock path segment, the second the _tag query value.
     */
    private final String mockUrlTemplate = "https://mock-api.example/mock/noah_sdk/%s?_tag=%s";

    /**
     * Both are created once in init from the app context; the single editor gathers puts from
     * every setter until apply() commits them together.
     */
    @Nullable
    private SharedPreferences sharedPreferences = null;
    @Nullable
    private SharedPreferences.Editor editor = null;

    /**
     * Maps a log key to its timestamped entries; accessed only from the two synchronized methods,
     * which serialize access on the singleton.
     */
    private final Map<String, List<String>> processDebugInfos = new HashMap<>();

    /**
     * Builds the in-memory lists from their comma-joined stored strings, but only for a list that
     * is still null, so a second init keeps edits already made in memory. For example, a stored
     * "12,34" gives the list [12, 34], and a missing key gives an empty list.
     */
    private void loadShieldLists() {
        if (shieldAdnList == null && sharedPreferences != null) {
            String shieldAdnsString = sharedPreferences.getString(KEY_SHIELD_ADN, null);
            shieldAdnList = new ArrayList<>();
            if (shieldAdnsString != null) {
                String[] tempAdns = shieldAdnsString.split(",");
                Collections.addAll(shieldAdnList, tempAdns);
            }
        }

        if (shieldPidList == null && sharedPreferences != null) {
            String shieldPidsString = sharedPreferences.getString(KEY_SHIELD_PID, null);
            shieldPidList = new ArrayList<>();
            if (shieldPidsString != null) {
                String[] tempPids = shieldPidsString.split(",");
                Collections.addAll(shieldPidList, tempPids);
            }
        }
    }

    /**
     * Takes the context's current mediation config so reapplyHookData can work before
     * hookMediationData has been called.
     */
    private void loadMediationConfig() {
        if (shellAdContext != null) {
            mediationConfig = shellAdContext.getMediationConfig();
        }
    }

    /**
     * Does nothing unless the debug or log switch is on. After 5 s it looks for a foreground
     * activity; when none is found it retries every second while retryCount is above zero.
     * Starting from 3, attempts happen at 5, 6, 7 and 8 s, and then retryCount is -1. retryCount
     * is an instance field and is never reset, so a later call gets fewer retries.
     */
    private void scheduleTriggerFloat() {
        if (!isDebugEnable() && !isLogEnable()) {
            return;
        }
        // 展示Debug/Log浮窗
        int delayShowFloat = 5 * 1000;
        ThreadHelper.postDelayed(0, new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = ActivityUtil.getCurrentActivity();
                if (currentActivity != null) {
                    showTriggerFloat(currentActivity);
                } else {
                    if (retryCount > 0) {
                        // 每隔1s尝试一次
                        ThreadHelper.postDelayed(0, this, 1000);
                    }
                    retryCount--;
                }
            }
        }, delayShowFloat);

    }

    @Nullable
    private String getOriginalAppKey() {
        // The appKey in use before the first debug override; resetAppKey restores it and then
        // clears it.
        return sharedPreferences != null ? sharedPreferences.getString(KEY_ORIGINAL_APP_KEY, null) : null;
    }

    private void putOriginalAppKey(String appKey) {
        if (editor != null) {
            editor.putString(KEY_ORIGINAL_APP_KEY, appKey);
        }
    }

    private String getHcAdTestServerUrl() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_HC_AD_TEST_SERVER_URL, null) : null;
    }

    private void putHcAdTestServerUrl(String url) {
        if (editor != null) {
            editor.putString(KEY_HC_AD_TEST_SERVER_URL, url);
        }
    }

    private String getHcXssAdTestServerUrl() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_HC_XSS_AD_TEST_SERVER_URL, null) : null;
    }

    private void putHcXssAdTestServerUrl(String url) {
        if (editor != null) {
            editor.putString(KEY_HC_XSS_AD_TEST_SERVER_URL, url);
        }
    }

    /**
     * Reads the switch only while the cache is empty and preferences exist, so after a successful
     * read later changes come only through setInnerDebugEnable.
     */
    private boolean isInnerDebugEnable() {
        if (innerDebugEnable == null && sharedPreferences != null) {
            innerDebugEnable = sharedPreferences.getBoolean(KEY_DEBUG_SWITCH, false);
            Log.i(TAG, "getInnerDebugEnable: " + innerDebugEnable);
        }
        return innerDebugEnable != null && innerDebugEnable;
    }

    /**
     * Updates the cache and applies at once; because the editor is shared, this also commits every
     * other value staged but not yet applied.
     */
    private void setInnerDebugEnable(boolean innerDebugEnable) {
        this.innerDebugEnable = innerDebugEnable;
        if (editor != null) {
            editor.putBoolean(KEY_DEBUG_SWITCH, innerDebugEnable).apply();
        }
        Log.i(TAG, "setInnerDebugEnable: " + innerDebugEnable);
    }


    /**
     * Reads the static APP_KEY field by reflection; if the class or field is absent or unreadable,
     * the exception is swallowed and an empty string is returned.
     */
    private static String getDemoAppKey() {
        try {
            Class<?> clazz = Class.forName("com.elravo.demo.inner.Constant");
            Field field = clazz.getDeclaredField("APP_KEY");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (Exception ignore) {
        }
        return "";
    }

    // 通过反射将appKey push 到demo层
    private static void pushCustomAppKey(String appKey) {
        // Invokes the static setter by reflection; every failure, including an absent class, is
        // silently ignored.
        try {
            Class<?> clazz = Class.forName("com.elravo.demo.inner.SpUtils");
            Method method = clazz.getDeclaredMethod("setCustomAppKey", String.class);
            method.setAccessible(true);
            method.invoke(null, appKey);
        } catch (Exception ignore) {
        }
    }

    /**
     * Remembers the config for reapplyHookData and applies the stored overrides only when the SSP
     * body mock flag is the string "1".
     */
    private void onMediationConfigLoaded(@NonNull JSONObject jsonObject) {
        mediationConfig = jsonObject;
        if (TextHelper.equals(getInstance().get(KEY_SSP_BODY_MOCK), "1")) {
            applyConfigOverrides(jsonObject);
        }
    }

    public static void applyConfigOverrides(@NonNull JSONObject jsonObject) {
        // The copy is saved after the shield and win-price passes in hookMediationData, so it
        // already reflects those changes.
        getInstance().set(KEY_MEDIATION_RESPONSE_ORIGINAL,jsonObject.toString());
        getInstance().apply();
        // 处理global_config的自定义值
        HashMap<String, String> globalMaps = getInstance().parseStringMap(KEY_GLOBAL_CONFIG_CHANGE);
        HashMap<String, String> sdkConfigMap = getInstance().parseStringMap(KEY_SDK_CONFIG_CHANGE);
        JSONObject global_config = jsonObject.optJSONObject("global_config");
        if(global_config != null){
            for (Map.Entry<String, String> entry : globalMaps.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    // Keys and values are trimmed, and put replaces an existing entry, so an
                    // override wins over the value sent by the server.
                    global_config.put(key.trim(), value.trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The same sdk override map is written into every slot's sdk_configs object; slots without
        // that object are skipped.
        JSONArray slotconfigs = jsonObject.optJSONArray("slot_configs");
        if(slotconfigs.length() > 0){
            for (int i = 0; i < slotconfigs.length(); i++) {
                JSONObject sdk_configs = slotconfigs.optJSONObject(i).optJSONObject("sdk_configs");
                if(sdk_configs != null){
                    for (Map.Entry<String, String> entry : sdkConfigMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        try {
                            sdk_configs.put(key.trim(), value.trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    // 竞胜adn价格拦截
    private void hookWinAdnPrice(@NonNull JSONObject jsonObject) {
        // For each adn whose adn_id equals the stored win id (with the win switch on), sets
        // rerank_priority 1 and price 2000. With no win pid stored, every matching adn is changed.
        // With a win pid, only the first match in each mediation also gets that pid as
        // placement_id. Example: win id "5", pid "p1", adns [A(5), B(5)]: A becomes p1/2000 and B
        // stays as it was.
        winPidCache = getWinPid();
        JSONArray slotConfigs = jsonObject.optJSONArray("slot_configs");
        for (int i = 0; i < slotConfigs.length(); i++) {
            JSONArray mediations = slotConfigs.optJSONObject(i).optJSONArray("mediations");
            if (mediations != null) {
                for (int k = 0; k < mediations.length(); k++) {
                    JSONArray adns = mediations.optJSONObject(k).optJSONArray("adns");
                    // Reset per mediation, so each mediation's first matching adn can receive the
                    // pid.
                    boolean hasFind = false;
                    for (int j = 0; j < adns.length(); j++) {
                        JSONObject adnObject = adns.optJSONObject(j);
                        String adnId = adnObject.optString("adn_id");
                        // The win id and switch are read from preferences again on every adn, so
                        // they reflect the latest committed values.
                        if (adnId.equals(getWinAdnId()) && isWinAdnEnable()) {
                            // Once a pid was assigned in this mediation, hasFind routes later
                            // matches here, and the inner check then leaves them unchanged.
                            if (winPidCache == null || winPidCache.isEmpty() || hasFind) { // 如果指定pid不存在，则表示不修改pid
                                if (!hasFind) {
                                    try {
                                        adnObject.put("rerank_priority", 1);
                                        adnObject.put("price", 2000);
                                        LogHelper.print("FetchConfigByDebugSlotManager", "hookMockData", "竞胜adn = " + adnId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    adnObject.put("placement_id", winPidCache);
                                    adnObject.put("rerank_priority", 1);
                                    adnObject.put("price", 2000);
                                    LogHelper.print("FetchConfigByDebugSlotManager", "hookMockData", "竞胜adn = " + adnId);
                                    hasFind = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // adn/pid屏蔽
    private void hookShieldAdns(@NonNull JSONObject jsonObject) {
        // First re-enables every adn whose state is 0, then disables it again if its adn_id is in
        // the adn list or its placement_id is in the pid list. Because of this order, running it
        // again after an entry was removed from a list restores that adn; it also re-enables adns
        // the server sent with state 0.
        JSONArray slotConfigs = jsonObject.optJSONArray("slot_configs");
        for (int i = 0; i < slotConfigs.length(); i++) {
            JSONObject activeSlotConfig = slotConfigs.optJSONObject(i);
            JSONArray mediations = activeSlotConfig.optJSONArray("mediations");
            if (mediations != null) {
                for (int k = 0; k < mediations.length(); k++) {
                    JSONObject mediationObject = mediations.optJSONObject(k);
                    JSONArray adns = mediationObject.optJSONArray("adns");
                    for (int j = 0; j < adns.length(); j++) {
                        JSONObject adnObject = adns.optJSONObject(j);
                        String adnId = adnObject.optString("adn_id");
                        String placementId = adnObject.optString("placement_id");
                        // optInt yields 0 when state is missing, so an adn with no state is
                        // treated as disabled and turned on.
                        int state = adnObject.optInt("state");
                        if (state == 0) {
                            try {
                                adnObject.put("state", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A null list (before loadShieldLists ran) simply blocks nothing.
                        if (shieldAdnList != null) {
                            for (String shieldAdn : shieldAdnList) {
                                if (shieldAdn.equals(adnId)) {
                                    try {
                                        adnObject.put("state", 0);
                                        LogHelper.print("FetchConfigByDebugSlotManager", "hookMockData", "屏蔽adn = " + shieldAdn);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        if (shieldPidList != null) {
                            for (String shieldPid : shieldPidList) {
                                if (shieldPid.equals(placementId)) {
                                    try {
                                        adnObject.put("state", 0);
                                        LogHelper.print("FetchConfigByDebugSlotManager", "hookMockData", "屏蔽adn = " + shieldPid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void init(@NonNull ShellAdContext shellAdContext) {
        // Kept even when the app context is null; in that case preferences are never created and
        // every stored setting reads as its fallback.
        this.shellAdContext = shellAdContext;

        // Preferences are created only on the first init that has a context; a later init with
        // another context keeps the existing instance.
        if (shellAdContext.getAppContext() != null && sharedPreferences == null) {
            sharedPreferences = SharedPreferencesHelper.getSharedPreferences(shellAdContext.getAppContext(), PREFS_NAME);
            editor = sharedPreferences.edit();
            ActivityUtil.register(shellAdContext.getAppContext());
        }
        // These steps read preferences, so they must follow the block above; the trigger float is
        // scheduled last so it sees the loaded switches.
        applyEncryptRequest();
        loadShieldLists();
        loadMediationConfig();
        Log.i(TAG, "init");

        scheduleTriggerFloat();
    }

    /**
     * Static holders that expose the debug switch and the two HC test-server URLs through
     * DebugValueDelegate accessors; each accessor reads and writes the singleton through the
     * private static bridge methods.
     */
    public static final class Delegates {
        public static final DebugEnableDelegate debugEnableDelegate = new DebugEnableDelegate();
        public static final HcUrlDelegate hcUrlDelegate = new HcUrlDelegate();
        public static final HcXssUrlDelegate hcXssUrlDelegate = new HcXssUrlDelegate();

        private Delegates() {
        }

        /**
         * Accessor reads go through isInnerDebugEnable (cached) and writes go through
         * setInnerDebugEnable, which applies immediately.
         */
        public static class DebugEnableDelegate extends DebugValueDelegate<Boolean> {

            private DebugEnableDelegate() {
            }

            @NonNull
            @Override
            public DebugValueDelegate.Accessor<Boolean> createAccessor() {
                return new DebugValueDelegate.Accessor<Boolean>() {
                    @Override
                    public Boolean getValue() {
                        return readInnerDebugEnable(SdkDebugEnvoyImp.getInstance());
                    }

                    @Override
                    public void setValue(Boolean value) {
                        storeInnerDebugEnable(SdkDebugEnvoyImp.getInstance(), value);
                    }
                };
            }
        }

        /**
         * Accessor writes only stage the URL on the editor; it is stored only when apply() runs
         * later.
         */
        public static class HcUrlDelegate extends DebugValueDelegate<String> {

            private HcUrlDelegate() {
            }

            @NonNull
            @Override
            public DebugValueDelegate.Accessor<String> createAccessor() {
                return new DebugValueDelegate.Accessor<String>() {
                    @Override
                    public String getValue() {
                        return readHcAdTestServerUrl(SdkDebugEnvoyImp.getInstance());
                    }

                    @Override
                    public void setValue(String value) {
                        storeHcAdTestServerUrl(SdkDebugEnvoyImp.getInstance(), value);
                    }
                };
            }
        }

        /**
         * Same staged-write behavior as HcUrlDelegate, but for the XSS test-server URL key.
         */
        public static class HcXssUrlDelegate extends DebugValueDelegate<String> {

            private HcXssUrlDelegate() {
            }

            @NonNull
            @Override
            public DebugValueDelegate.Accessor<String> createAccessor() {
                return new DebugValueDelegate.Accessor<String>() {
                    @Override
                    public String getValue() {
                        return readHcXssAdTestServerUrl(SdkDebugEnvoyImp.getInstance());
                    }

                    @Override
                    public void setValue(String value) {
                        storeHcXssAdTestServerUrl(SdkDebugEnvoyImp.getInstance(), value);
                    }
                };
            }
        }
    }

    @Override
    public void showTriggerFloat(Context context) {
        // The debug and log floats are checked separately, so both can be shown at once; each
        // manager is initialized with the context before its controller is shown.
        if (isDebugEnable()) {
            Log.i(TAG, "showTriggerFloat isDebugEnable");
            TriggerFloatManager.getInstance().init(context);
            TriggerFloatManager.getInstance().getFloatController().show(context);
        }

        if (isLogEnable()) {
            Log.i(TAG, "showTriggerFloat isLogEnable");
            // 日志上传浮窗
            LogFloatManager.getInstance().init(context);
            LogFloatManager.getInstance().getFloatController().show(context);
        }
    }

    @Override
    public boolean isDebugEnable() {
        // Every call logs the result, and hooks call this repeatedly per request.
        boolean debugEnable = isInnerDebugEnable();
        Log.i(TAG, "isDebugEnable: " + debugEnable);
        return debugEnable;
    }

    /**
     * Static bridges that let the nested delegate classes reach the instance's private accessors.
     */
    private static void storeHcAdTestServerUrl(SdkDebugEnvoyImp envoy, String url) {
        envoy.putHcAdTestServerUrl(url);
    }

    private static String readHcAdTestServerUrl(SdkDebugEnvoyImp envoy) {
        return envoy.getHcAdTestServerUrl();
    }

    private static void storeHcXssAdTestServerUrl(SdkDebugEnvoyImp envoy, String url) {
        envoy.putHcXssAdTestServerUrl(url);
    }

    private static String readHcXssAdTestServerUrl(SdkDebugEnvoyImp envoy) {
        return envoy.getHcXssAdTestServerUrl();
    }

    private static void storeInnerDebugEnable(SdkDebugEnvoyImp envoy, boolean debugEnable) {
        envoy.setInnerDebugEnable(debugEnable);
    }

    private static boolean readInnerDebugEnable(SdkDebugEnvoyImp envoy) {
        return envoy.isInnerDebugEnable();
    }

    @Override
    public String getHCNativeTestServerUrl() {
        // Goes through the delegate; returns null when the URL was never stored or preferences are
        // missing.
        return Delegates.hcUrlDelegate.getValue();
    }

    @Override
    public String getHCXssTestServerUrl() {
        return Delegates.hcXssUrlDelegate.getValue();
    }

    /**
     * Staged only; the caller must call apply() to keep the URL.
     */
    public void setHcTestServerUrl(String url) {
        Delegates.hcUrlDelegate.setValue(url);
    }

    public void setHcXssTestServerUrl(String url) {
        Delegates.hcXssUrlDelegate.setValue(url);
    }

    @Override
    public boolean isEnableHCNativeTestMode() {
        // Needs init to have supplied a context before the HC utility's own test-mode check is
        // consulted.
        return hasShellAdContext() && HCDebugUtil.isEnableHCNativeTestMode();
    }

    public boolean hasShellAdContext() {
        return shellAdContext != null;
    }

    @Nullable
    public ShellAdContext getAdContext() {
        return shellAdContext;
    }

    @Nullable
    public List<String> getShieldAdnList() {
        // Returns the live list rather than a copy, so callers that change it also change what
        // hookShieldAdns blocks.
        return shieldAdnList;
    }

    @Nullable
    public List<String> getShieldPidList() {
        return shieldPidList;
    }

    /**
     * Re-runs both hooks on the remembered config. With debug off, the in-memory shield lists are
     * emptied first (the stored strings stay), so the shield pass re-enables every adn. The
     * win-price pass checks only its own switch and win id, not the master switch.
     */
    public void reapplyHookData() {
        if (mediationConfig != null) {
            if (!isDebugEnable()) {
                if (shieldAdnList != null) {
                    shieldAdnList.clear();
                }
                if (shieldPidList != null) {
                    shieldPidList.clear();
                }
            }
            hookShieldAdns(mediationConfig);
            hookWinAdnPrice(mediationConfig);
        }
    }

    /**
     * Empties the list and stages an empty string; nothing happens while the list or the editor is
     * missing.
     */
    public void clearShieldAdns() {
        if (shieldAdnList != null && editor != null) {
            shieldAdnList.clear();
            editor.putString(KEY_SHIELD_ADN, "");
        }
    }

    public void clearShieldPids() {
        if (shieldPidList != null && editor != null) {
            shieldPidList.clear();
            editor.putString(KEY_SHIELD_PID, "");
        }
    }

    /**
     * Restores the appKey saved on the first override. Example: original "A", current "B" gives
     * "A". If both original and current are empty, the demo key read by reflection is forced. If
     * only the original is empty, the current key is kept. The saved original and the demo layer's
     * custom key are then cleared (staged only).
     */
    public void resetAppKey() {
        if (shellAdContext == null) {
            return;
        }
        SdkConfig config = shellAdContext.getSdkConfig();
        String appKey = config.getAppKey();
        String originalAppKey = getOriginalAppKey();
        if (TextUtils.isEmpty(originalAppKey) && TextUtils.isEmpty(appKey)) {
            config.forceUpdateAppKey(getDemoAppKey());
        } else if (!TextUtils.isEmpty(originalAppKey)) {
            config.forceUpdateAppKey(originalAppKey);
        }
        pushCustomAppKey(null);
        putOriginalAppKey(null);
    }

    /**
     * Saves the key in use only on the first override (falling back to the demo key when it is
     * empty), so repeated overrides never replace the true original. An empty new key is ignored,
     * apart from that first save.
     */
    public void applyAppKey(@NonNull String newAppKey) {
        if (shellAdContext == null) {
            return;
        }
        SdkConfig config = shellAdContext.getSdkConfig();
        String appKey = config.getAppKey();
        if (TextUtils.isEmpty(getOriginalAppKey())) { // 第一次修改使用，保存原始 appkey
            if (TextUtils.isEmpty(appKey)) {
                putOriginalAppKey(getDemoAppKey());
            } else {
                putOriginalAppKey(appKey);
            }
        }
        if (!TextUtils.isEmpty(newAppKey)) {
            config.forceUpdateAppKey(newAppKey);
            pushCustomAppKey(newAppKey);
        }
    }

    /**
     * The game and traffic fields below are plain staged-write, immediate-read preference pairs;
     * their getters return null (or 1 for traffic type) when unset.
     */
    public String getGameAppId() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_GAME_APP_ID, null) : null;
    }

    public void setGameAppId(String key) {
        if (editor != null) {
            editor.putString(KEY_GAME_APP_ID, key);
        }
    }

    public String getGameId() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_GAME_ID, null) : null;
    }

    public void setGameId(String key) {
        if (editor != null) {
            editor.putString(KEY_GAME_ID, key);
        }
    }

    public String getGameType() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_GAME_TYPE, null) : null;
    }

    public void setGameType(String key) {
        if (editor != null) {
            editor.putString(KEY_GAME_TYPE, key);
        }
    }


    public int getTrafficType() {
        // Falls back to 1 both when the key is missing and when preferences are absent.
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_TRAFFIC_TYPE, 1) : 1;
    }

    public void setTrafficType(int key) {
        if (editor != null) {
            editor.putInt(KEY_TRAFFIC_TYPE, key);
        }
    }

    /**
     * Spinner index getters default to 0 so the first entry is selected when nothing is stored.
     */
    public int getAppKeyPosition() {
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_SP_APP_KEY_POSITION, 0) : 0;
    }

    public void setAppKeyPosition(int pos) {
        if (editor != null) {
            editor.putInt(KEY_SP_APP_KEY_POSITION, pos);
        }
    }

    public int getWinAdnIdValue() {
        return sharedPreferences != null ? Integer.parseInt(sharedPreferences.getString(KEY_SP_WIN_ADN_ID, "-1")) : -1;
    }

    public void setWinAdnId(String id) {
        if (editor != null) {
            editor.putString(KEY_SP_WIN_ADN_ID, id);
        }
    }

    public int getWinAdnPosition() {
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_SP_WIN_ADN_POSITION, 0) : 0;
    }

    public void setWinAdnPosition(int pos) {
        if (editor != null) {
            editor.putInt(KEY_SP_WIN_ADN_POSITION, pos);
        }
    }

    @Nullable
    public String getAdType() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_SP_AD_TYPE, null) : null;
    }

    public void setAdType(String adType) {
        if (editor != null) {
            editor.putString(KEY_SP_AD_TYPE, adType);
        }
    }

    /**
     * Parses the stored JSON array of scene names with fastjson; a missing or empty value returns
     * null, which the hooks treat the same as an empty list.
     */
    @Nullable
    public List<String> getSceneNames() {
        List<String> names = null;
        String sp_scene_names = sharedPreferences != null ? sharedPreferences.getString(KEY_SP_AP_APP_SCENE_NAME, null) : null;
        if (!TextUtils.isEmpty(sp_scene_names)) {
            names = JSON.parseArray(sp_scene_names, String.class);
        }
        return names;
    }

    public void setSceneNames(String sceneNames) {
        if (editor != null) {
            editor.putString(KEY_SP_AP_APP_SCENE_NAME, sceneNames);
        }
    }

    public int getAdTypePosition() {
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_SP_AD_TYPE_POSITION, 0) : 0;
    }

    public void setAdTypePosition(int pos) {
        if (editor != null) {
            editor.putInt(KEY_SP_AD_TYPE_POSITION, pos);
        }
    }

    public int getTemplatePosition() {
        // Falls back to -1 both when unset and when preferences are missing.
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_SP_TEMPLATE_POSITION, -1) : -1;
    }

    public void setTemplatePosition(int pos) {
        if (editor != null) {
            editor.putInt(KEY_SP_TEMPLATE_POSITION, pos);
        }
    }

    public void setSpMock(String mockPath) {
        if (editor != null) {
            editor.putString(KEY_SP_MOCK, mockPath);
        }
    }

    @Nullable
    public String getSpMock() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_SP_MOCK, null) : null;
    }

    public int getSpMockPosition() {
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_SP_MOCK_POSITION, 0) : 0;
    }

    public void setMockPosition(int pos) {
        if (editor != null) {
            editor.putInt(KEY_SP_MOCK_POSITION, pos);
        }
    }

    public void setMock(String mock) {
        if (editor != null) {
            editor.putString(KEY_MOCK, mock);
        }
    }

    @Nullable
    public String getMock() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_MOCK, null) : null;
    }

    public int getLastSelectTabIndex() {
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_LAST_SELECT_TAB_INDEX, 0) : 0;
    }

    public void setLastSelectTabIndex(int lastSelectTabIndex) {
        if (editor != null) {
            editor.putInt(KEY_LAST_SELECT_TAB_INDEX, lastSelectTabIndex);
        }
    }

    @Nullable
    public String buildMockUrl() {
        // Combines the stored path (first placeholder) with the stored tag (second); if either is
        // empty or preferences are missing, returns null and applyMockUrl leaves the task alone.
        String mockTag = getMock();
        String mockPath = getSpMock();
        if (TextUtils.isEmpty(mockTag) || TextUtils.isEmpty(mockPath)) {
            return null;
        }
        return String.format(mockUrlTemplate, mockPath, mockTag);
    }

    @Nullable
    public String buildMockUrl(String mockPath, String mockTag) {
        if (TextUtils.isEmpty(mockTag) || TextUtils.isEmpty(mockPath)) {
            return null;
        }
        return String.format(mockUrlTemplate, mockPath, mockTag);
    }

    public String buildRealTimeConfigUrl() {
        // The path is fixed to realtime_config, so only the stored tag can be empty;
        // getStringOrEmpty returns null without preferences, and TextUtils.isEmpty treats that as
        // empty too.
        String mockTag = getStringOrEmpty(KEY_MOCK_REAL_TIME_CONFIG);
        String mockPath = "realtime_config";
        if (TextUtils.isEmpty(mockTag) || TextUtils.isEmpty(mockPath)) {
            return null;
        }
        return String.format(mockUrlTemplate, mockPath, mockTag);
    }

    public boolean isAppKeyOverrideEnabled() {
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SW_APP_KEY, false) : false;
    }

    public void setAppKeyOverrideEnabled(boolean isChecked) {
        if (editor != null) {
            editor.putBoolean(KEY_SW_APP_KEY, isChecked);
        }
    }

    /**
     * Pushes the stored flag into the SDK config only; setEncryptRequest updates both the SDK and
     * global configs.
     */
    public void applyEncryptRequest() {
        if (shellAdContext != null) {
            shellAdContext.getSdkConfig().forceUpdateEncryptRequestForDebug(isEncryptRequestEnabled());
        }
    }

    /**
     * Updates the live configs and applies at once, which also commits any other staged edits.
     */
    public void setEncryptRequest(boolean isEncrypt) {
        if (shellAdContext != null) {
            shellAdContext.getSdkConfig().forceUpdateEncryptRequestForDebug(isEncrypt);
            shellAdContext.getShellGlobalConfig().forceUpdateEncryptRequestForDebug(isEncrypt);
        }
        if (editor != null) {
            editor.putBoolean(KEY_IS_NEED_ENCRYPT_REQUEST, isEncrypt);
            editor.apply();
        }
    }

    public boolean isEncryptRequestEnabled() {
        // The key defaults to true but the result is false without preferences: a fresh install
        // with init gives true, and before init it gives false.
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_IS_NEED_ENCRYPT_REQUEST, true) : false;
    }

    public String getWinPid() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_WIN_PID, null) : null;
    }

    public void setWinPid(String winPid) {
        if (editor != null) {
            editor.putString(KEY_WIN_PID, winPid);
        }
    }

    @Override
    public boolean isWinAdnEnable() {
        // This switch alone gates hookWinAdnPrice, in addition to the stored win id matching.
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SW_WIN_ADN, false) : false;
    }

    public void setWinAdnSwitch(boolean isChecked) {
        if (editor != null) {
            editor.putBoolean(KEY_SW_WIN_ADN, isChecked);
        }
    }

    public boolean isAdTypeSwitchEnabled() {
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SW_AD_TYPE, false) : false;
    }

    public void setAdTypeSwitch(boolean isChecked) {
        if (editor != null) {
            editor.putBoolean(KEY_SW_AD_TYPE, isChecked);
        }
    }

    public boolean isMockSwitchEnabled() {
        // Checked by applyMockUrl, so the mock URL is applied only when both this switch and the
        // ad-type match hold.
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SW_MOCK, false) : false;
    }

    public boolean isRealTimeConfigMockEnabled() {
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SW_MOCK_REALTIME_CONFIG, false) : false;
    }

    public void setMockSwitch(boolean isChecked) {
        if (editor != null) {
            editor.putBoolean(KEY_SW_MOCK, isChecked);
        }
    }

    public boolean isSlotKeySwitchEnabled() {
        // Checked only by hookSlotKey; hookMockkUrl reads the slot key without this switch.
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SW_SLOT_KEY, false) : false;
    }

    public void setSlotKeySwitch(boolean isChecked) {
        if (editor != null) {
            editor.putBoolean(KEY_SW_SLOT_KEY, isChecked);
        }
    }

    @Nullable
    public String getSlotKey() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_SLOT_KEY, null) : null;
    }

    public void setSlotKey(String slotKey) {
        if (editor != null) {
            editor.putString(KEY_SLOT_KEY, slotKey);
        }
    }

    @Override
    public boolean disableFloorPriceFilter() {
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SP_DISABLE_FLOOR_PRICE_FILTER, false) : false;
    }

    public void setDisableFloorPriceFilter(boolean isChecked) {
        if (editor != null) {
            editor.putBoolean(KEY_SP_DISABLE_FLOOR_PRICE_FILTER, isChecked);
        }
    }

    public void setTestMode(boolean isTestMode) {
        if (shellAdContext != null) {
            // Stored as a "1"/"0" common parameter on the context, not in preferences, so
            // isTestModel reads it back from the context.
            shellAdContext.setCommonParamByKey(KEY_TEST_MODE, isTestMode ? "1" : "0");
        }
    }

    @Override
    public boolean isTestModel() {
        if (shellAdContext != null) {
            return "1".equals(shellAdContext.getCommonParamByKey(KEY_TEST_MODE));
        }
        return false;
    }

    @Override
    public void dismissTriggerFloat() {
        // 如果触发浮窗存在，隐藏前面的浮窗
        FloatWindowController controller = TriggerFloatManager.getInstance().getFloatController();
        if (controller != null) {
            controller.dismiss();
        }

        FloatWindowController logController = LogFloatManager.getInstance().getFloatController();
        if (logController != null) {
            logController.dismiss();
        }
        FloatWindowController debugfloat = DebugFloatManager.getInstance().getFloatController();
        if (debugfloat != null) {
            debugfloat.dismiss();
        }
    }

    @Override
    public String getDebugXSSMockUrl() {
        // Without preferences this returns null rather than the built-in template, because
        // get(key, default) returns null in that case.
        return get(KEY_XSS_MOCK_API_URL, "https://mock-api.example/mock/noah_sdk/{cd_config}?_tag={param}");
    }

    @Override
    public String getDebugHCMockUrl() {
        return get(KEY_HC_MOCK_API_URL, "https://mock-api.example/mock/noah_sdk/{cd_config}?_tag={param}");
    }

    public void setLogEnable(boolean isLogEnable) {
        // Staged only; after apply(), isLogEnable may still return the old cached value for up to
        // 5 s.
        if (editor != null) {
            editor.putBoolean(KEY_ENABLE_LOG, isLogEnable);
        }
    }

    private long lastLogCheckTime = 0;
    private boolean logEnabled = false;

    @Override
    public boolean isLogEnable() {
        // Reads preferences at most once per 5 s. Example: a read at 10000 ms returns true; a call
        // at 13000 returns the cache; a call at 15000 reads again. Without preferences it returns
        // false and leaves the timestamp untouched, so the next call retries.
        long currentTime = System.currentTimeMillis();
        long timeSinceLastCheck = currentTime - lastLogCheckTime;

        // 如果距离上次检查不到5秒，直接返回缓存的结果
        if (timeSinceLastCheck < LOG_CHECK_INTERVAL_MS) {
            return logEnabled;
        }

        if (sharedPreferences != null) {
            logEnabled = sharedPreferences.getBoolean(KEY_ENABLE_LOG, false);
            lastLogCheckTime = currentTime;
            return logEnabled;
        } else {
            return false;
        }
    }

    @Override
    public boolean enableAppLifecycleStatUpload() {
        // Both lifecycle switches default to true, including when preferences are missing, since
        // getBoolean returns its default then.
        return getBoolean(KEY_ENABLE_APP_LIFECYCLE_UPLOAD, true);
    }

    @Override
    public boolean enableAppLifecycleTestEnv() {
        return getBoolean(KEY_ENABLE_APP_LIFECYCLE_TEST_ENV, true);
    }

    @Override
    public void toastAdnShow(String slot_key, String adn_pid) {
        // Posts to the main looper because Toast needs a Looper thread; the context field is read
        // when the 2 s delay ends, not when the call is made.
        if (isDebugEnable() && shellAdContext != null) {
            // 使用Handler延迟执行
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(shellAdContext.getAppContext(),
                            slot_key + "::" + adn_pid, Toast.LENGTH_LONG).show();
                }
            }, 2000); // 2秒 = 2000毫秒
        }
    }

    /**
     * Generic accessors used by other debug classes; the getters fall back when preferences are
     * missing and the setters only stage.
     */
    public boolean getBoolean(final String key) {
        return sharedPreferences != null ? sharedPreferences.getBoolean(key, false) : false;
    }

    public boolean getBoolean(final String key, boolean defaultVal) {
        return sharedPreferences != null ? sharedPreferences.getBoolean(key, defaultVal) : defaultVal;
    }

    /**
     * setBoolean and putBoolean do the same thing; both only stage.
     */
    public void setBoolean(final String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
        }
    }

    public void putBoolean(final String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
        }
    }

    @Nullable
    public String get(final String key) {
        // Returns an empty string for a missing key but null when preferences are absent, so
        // callers must handle both.
        return sharedPreferences != null ? sharedPreferences.getString(key, "") : null;
    }

    /**
     * 读取当前字符串
     */
    public String get(final String key, final String defaultValue) {
        // Returns null, not defaultValue, when preferences are absent.
        return sharedPreferences != null ? sharedPreferences.getString(key, defaultValue) : null;
    }

    public void set(final String key, @Nullable final String value) {
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    public int getInt(final String key) {
        return sharedPreferences != null ? sharedPreferences.getInt(key, 0) : 0;
    }

    public void setInt(final String key, final int value) {
        if (editor != null) {
            editor.putInt(key, value);
        }
    }

    @Nullable
    public String getStringOrEmpty(final String key) {
        return sharedPreferences != null ? sharedPreferences.getString(key, "") : null;
    }

    @Nullable
    public String getStringOrNull(final String key) {
        return sharedPreferences != null ? sharedPreferences.getString(key, null) : null;
    }

    public void putString(final String key, final String value) {
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    /**
     * Commits every value staged by any setter since the last apply, asynchronously as
     * SharedPreferences.Editor.apply does.
     */
    public void apply() {
        if (editor != null) {
            editor.apply();
        }
    }

    @Override
    @Nullable
    public String getWinAdnId() {
        return sharedPreferences != null ? sharedPreferences.getString(KEY_SP_WIN_ADN_ID, null) : null;
    }

    @Override
    public boolean isWinAdnSetPrice(int price) {
        // Requires the debug switch and a positive price equal to the stored win id value; with
        // nothing stored the value is -1, which no positive price matches.
        return isDebugEnable() && price > 0 && price == getWinAdnIdValue();
    }

    ///////////////////////////////////////////HOOK//////////////////////////////////////////////////////
    @Nullable
    private List<String> shieldAdnList = null;
    /**
     * Both lists stay null until loadShieldLists runs; while null, the add, remove and clear
     * methods do nothing and the shield hook blocks nothing.
     */
    private List<String> shieldPidList = null;
    /**
     * Refreshed from preferences at the start of every hookWinAdnPrice run.
     */
    private String winPidCache = null;
    /**
     * Retries left for scheduleTriggerFloat; shared across calls and never reset.
     */
    private int retryCount = 3;

    /**
     * Duplicates are allowed; the whole list is re-joined and staged after each change.
     */
    public void addShieldAdn(@NonNull String adn) {
        if (shieldAdnList != null && editor != null) {
            shieldAdnList.add(adn);
            String shieldAdnsString = joinList(shieldAdnList);
            editor.putString(KEY_SHIELD_ADN, shieldAdnsString);
        }
    }

    /**
     * List.remove(Object) removes only the first equal entry: removing "7" from [7, 8, 7] leaves
     * [8, 7].
     */
    public void removeShieldAdn(@NonNull String adn) {
        if (shieldAdnList != null && editor != null) {
            shieldAdnList.remove(adn);
            String shieldAdnsString = joinList(shieldAdnList);
            editor.putString(KEY_SHIELD_ADN, shieldAdnsString);
        }
    }

    public void addShieldPid(@NonNull String pid) {
        if (shieldPidList != null && editor != null) {
            shieldPidList.add(pid);
            String shieldPidsString = joinList(shieldPidList);
            editor.putString(KEY_SHIELD_PID, shieldPidsString);
        }
    }

    /**
     * Joins with commas and no trailing separator: [a, b, c] becomes "a,b,c" and an empty list
     * becomes "". An entry that contains a comma comes back as separate entries after
     * loadShieldLists splits it.
     */
    public String joinList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    public void setDebugEnable(boolean isEnable) {
        // Applies at once through setInnerDebugEnable, unlike most setters here.
        setInnerDebugEnable(isEnable);
    }

    /******************************************* MOCK 桌面json 配置 ********************************************/

    public void fetchMockConfig(@NonNull final Callback<Boolean> callback) {
        // 判断是否开启调试开关
        if (!isDebugEnable()) {
            // With debug off the callback gets false synchronously and no request is made.
            callback.onResult(false);
            return;
        }
        // Hands the fetch to MockConfigFetcher along with the URL template; any result comes
        // through the callback.
        MockConfigFetcher.fetch(mockUrlTemplate, callback);
    }

    public void fetchMockConfigByKey(@NonNull String key, @NonNull final Callback<Boolean> callback) {
        // 判断是否开启调试开关
        if (!isDebugEnable()) {
            callback.onResult(false);
            return;
        }
        // Same gate as fetchMockConfig, but fetches by a single key.
        MockConfigFetcher.fetchByKey(key, callback);
    }

    /**
     * Single-method callback used by the mock fetchers to report their result.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    /******************************************* 模版方案 ********************************************/

    @Override
    public void hookTemplate(JSONObject template) {
        // Updates the cache at once and stages the JSON text; a null template stages null, which
        // SharedPreferences treats as removing the key.
        hookTemplate = template;
        String spValue = template != null ? template.toString() : null;
        if (editor != null) {
            editor.putString(KEY_SP_TEMPLATE, spValue);
        }
    }

    @Override
    public void hookSlotKeyOnFetchSlotKey(ShellAdTask adTask) {
    }

    @Override
    public JSONObject getHookTemplate() {
        // Loads from preferences only while the cache is null; invalid JSON leaves the cache null,
        // so the next call tries again.
        if (sharedPreferences != null && hookTemplate == null) {
            String spValue = sharedPreferences.getString(KEY_SP_TEMPLATE, null);
            if (TextHelper.isNotEmpty(spValue)) {
                try {
                    hookTemplate = new JSONObject(spValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return hookTemplate;
    }

    public boolean isV2Version() {
        if (isV2Version == null) {
            // A missing key counts as V2, but without preferences get returns null, so false is
            // cached and stays until setVersion is called.
            isV2Version = VERSION_V2.equals(get(KEY_VERSION, VERSION_V2));
        }
        return isV2Version;
    }

    public void setVersion(@Nullable String version) {
        // Any value other than "V2", including null, selects the legacy path; the change is
        // applied at once.
        isV2Version = VERSION_V2.equals(version);
        set(KEY_VERSION, version);
        apply();
    }

    public boolean isMediationBodyMock() {
        // Only the exact string "1" enables the mock; a missing key reads as "0".
        return Objects.equals(getInstance().get(KEY_MEDIATION_BODY_MOCK, "0"), "1");
    }

    public boolean isSspBodyMock() {
        return Objects.equals(getInstance().get(KEY_SSP_BODY_MOCK, "0"), "1");
    }

    /******************************************* AdProcess 相关 ********************************************/

    @Override
    public synchronized void recordAdProcessDebugInfo(@NonNull String logKey, @NonNull String value) {
        // Returns with nothing recorded when debug is off. Entries for a key pile up until
        // fetchAdProcessDebugInfo is called with clean set to true.
        if (!isDebugEnable()) {
            return;
        }
        List<String> infos = processDebugInfos.get(logKey);
        if (infos == null) {
            infos = new ArrayList<>();
            processDebugInfos.put(logKey, infos);
        }

        // Each entry is the formatted DATE_FORMAT timestamp, a space, then the value.
        String current = dateFormatter.format(new Date()) + " " + value;
        infos.add(current);

        Log.e("HCDebugInfo", "recordAdRequestProcessInfo : " + current);
    }

    @Override
    @Nullable
    public synchronized String fetchAdProcessDebugInfo(@NonNull String logKey, boolean clean) {
        if (!isDebugEnable()) {
            return null;
        }
        // With clean the key's entries are removed as they are returned, so the next fetch for
        // that key returns null.
        List<String> infos = clean ? processDebugInfos.remove(logKey) : processDebugInfos.get(logKey);
        if (infos == null) {
            return null;
        }
        // Each entry is preceded by a newline, so [x, y] gives "\nx\ny" with a leading newline.
        StringBuilder builder = new StringBuilder();
        for (String info : infos) {
            builder.append("\n");
            builder.append(info);
        }
        return builder.toString();
    }

    /******************************************* 释放 ********************************************/

    @Override
    public void releaseFloat() {
        LogFloatManager.getInstance().release();

        DebugFloatManager.getInstance().release();

        SecondaryFloatManager.getInstance().release();

        // Which float manager is released depends on the version flag, so changing the version
        // while floats are open may leave the other manager's windows in place.
        if (getInstance().isV2Version()) {
            FloatManagerV2.getInstance().release();
        } else {
            LegacyFloatManager.getInstance().release();
        }
        FloatingStateManager.getInstance().release();
        TriggerFloatManager.getInstance().release();
    }

    @Nullable
    public String getOssLogPath() {
        // An empty string when unset; null when preferences are missing.
        return get(KEY_OSS_LOG_PATH, "");
    }

    public void setOssLogPath(String path) {
        set(KEY_OSS_LOG_PATH, path);
        apply();
    }

    @Override
    public boolean isHcMockOneApi() {
        // Both one-API mock switches default to false.
        return getBoolean(KEY_SW_HC);
    }

    @Override
    public boolean isUcIflowXSSMockOneApi() {
        return getBoolean(KEY_SW_XSS);
    }

    /**
     * Turns the stored JSON object into string pairs in key iteration order. Example:
     * {"a":1,"b":true} gives a=1, b=true as text. A missing or empty value, or JSON that fails to
     * parse, gives an empty map.
     */
    public LinkedHashMap<String, String> parseStringMap(String key) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            String jsonString = get(key);
            if (TextUtils.isEmpty(jsonString)) {
                return map;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                String value = jsonObject.get(k).toString();
                map.put(k, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void hookMediationRequestBody(JSONObject requestBody) {
        // Acts only in V2 with debug on; the original body is saved on every such call, even when
        // the replacement is off.
        if (!isDebugEnable() || !getInstance().isV2Version()) {
            return;
        }
        getInstance().set(KEY_MEDIATION_REQUEST_BODY_ORIGINAL,requestBody.toString());
        getInstance().apply();
        // 是否开启聚合请求参数替换
        if (isMediationBodyMock()) {
            // Top-level keys from the stored replacement overwrite or add to the body, and nested
            // objects are replaced rather than merged. Example: body {"a":1,"b":2} with stored
            // {"b":3} gives {"a":1,"b":3}. An empty or invalid stored value raises JSONException
            // and leaves the body as it was.
            try {
                String revString =
                        getInstance().get(KEY_MEDIATION_REQUEST_BODY);
                JSONObject revJsonObject = new JSONObject(revString);

                Iterator<String> keys = revJsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    requestBody.put(key, revJsonObject.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void hookMediationData(@NonNull JSONObject jsonObject) {
        // The order matters: shield, then win price, then storing the config and applying
        // overrides, so the saved original response already includes the first two passes. With
        // debug off the config is neither changed nor remembered.
        if (isDebugEnable() && jsonObject != null) {
            // 屏蔽adn
            hookShieldAdns(jsonObject);
            // 竞胜adn
            hookWinAdnPrice(jsonObject);

            onMediationConfigLoaded(jsonObject);
        }
    }

    @Override
    public void hookMockkUrl(@NonNull ShellAdTask adTask) {
        // In V2 with scene names, a mock URL needs a non-empty slot key, a scene in the list and a
        // matching ad type. Without scene names it needs a slot key and a matching ad type. The
        // legacy path needs only the ad-type match. The realtime URL hook runs in every case once
        // debug is on.
        if (isDebugEnable()) {
            if (isV2Version()) {
                int adType = adTask.getAdCallerType();

                // OneApi 根据sceneName进行匹配 如果没有填写 那就使用原有逻辑
                List<String> sceneNames = getSceneNames();
                if (sceneNames != null && sceneNames.size() > 0) {
                    String slot_key = getSlotKey();
                    String scene_name = adTask.getRequestInfo().sceneName;
                    if (!TextUtils.isEmpty(slot_key) && sceneNames.contains(scene_name)) {
                        Log.i(TAG, "hasSceneName slotKey:" + slot_key + " sceneName:" + scene_name);
                        // 情况一 填了sceneNames 填了slotkey AdType相等
                        if (isAdTypeMatch(adType)) {
                            applyMockUrl(adTask);
                        }
                    }
                } else {
                    String slot_key = getSlotKey();
                    if (!TextUtils.isEmpty(slot_key)) {
                        // 情况二 没有填写sceneNames 填了slotKey AdType相等
                        if (isAdTypeSwitchEnabled() && String.valueOf(adType).equals(getAdType())) {
                            Log.i(TAG, "has not SceneName slotKey:" + slot_key);
                            applyMockUrl(adTask);
                        }
                    }
                }

            } else {
                if (isAdTypeMatch(adTask.getAdCallerType())) {
                    applyMockUrl(adTask);
                }
            }

            hookMockkRealTimeConfigUrl(adTask);
        }
    }

    @Override
    public void hookMockkRealTimeConfigUrl(@NonNull ShellAdTask adTask) {
        // Writes the realtime mock URL only when its switch is on and a tag is stored.
        if (isDebugEnable()) {
            if (isRealTimeConfigMockEnabled()) {
                String realTimeConfigUrl = buildRealTimeConfigUrl();
                if (!TextUtils.isEmpty(realTimeConfigUrl)) {
                    adTask.getRequestInfo().debugFetchConfigRealTimeUrl = realTimeConfigUrl;
                }
            }
        }
    }

    @Override
    public void hookSlotKey(@NonNull ShellAdTask adTask) {
        // Requires the debug and slot-key switches. In V2 with scene names, only the ad-type
        // switch must be on; the stored ad type is not compared. Without scene names, and on the
        // legacy path, the stored ad type must match the task's caller type.
        int adType = adTask.getAdCallerType();
        if (isDebugEnable() && isSlotKeySwitchEnabled()) {
            String slot_key;
            if (isV2Version()) {
                List<String> sceneNames = getSceneNames();
                if (sceneNames != null && sceneNames.size() > 0) {
                    slot_key = getSlotKey();
                    String scene_name = adTask.getRequestInfo().sceneName;
                    if (!TextUtils.isEmpty(slot_key) && sceneNames.contains(scene_name)) {
                        Log.i(TAG, "hasSceneName slotKey:" + slot_key + " sceneName:" + scene_name);
                        // 情况一 填了sceneNames 填了slotkey AdType开关开启
                        if (isAdTypeSwitchEnabled()) {
                            adTask.forceUpdateSlotKey(slot_key);
                        }
                    }
                } else {
                    slot_key = getSlotKey();
                    if (!TextUtils.isEmpty(slot_key)) {
                        // 情况二 没有填写sceneNames 填了slotKey AdType相等
                        if (isAdTypeMatch(adType)) {
                            Log.i(TAG, "has not SceneName slotKey:" + slot_key);
                            adTask.forceUpdateSlotKey(slot_key);
                        }
                    }
                }
            } else {
                if (isAdTypeMatch(adType)) {
                    slot_key = getSlotKey();
                    if (!TextUtils.isEmpty(slot_key)) {
                        Log.i(TAG, "has not SceneName slotKey:" + slot_key);
                        adTask.forceUpdateSlotKey(slot_key);
                    }
                }
            }
        }
    }

    private void applyMockUrl(@NonNull ShellAdTask adTask) {
        // The mock switch is checked here, so callers only decide whether the task qualifies.
        if (!isMockSwitchEnabled()) {
            return;
        }
        String mockUrl = buildMockUrl();
        if (!TextUtils.isEmpty(mockUrl)) {
            adTask.getRequestInfo().debugFetchConfigUrl = mockUrl;
        }
    }

    private boolean isAdTypeMatch(int adType) {
        // Compares the decimal form of the caller type with the stored string: caller type 3
        // matches "3" but not "03".
        return isAdTypeSwitchEnabled() && String.valueOf(adType).equals(getAdType());
    }


    /***************************** HOOK 物料逻辑 ************************************************/

    @Override
    public boolean isHookMaterials() {
        // Defaults to false, both when unset and when preferences are missing.
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SP_HOOK_MATERIALS, false) : false;
    }

    public void setHookMaterials(boolean canHook) {
        if (editor != null) {
            editor.putBoolean(KEY_SP_HOOK_MATERIALS, canHook);
        }
    }

    @Override
    public void hookMaterials(@NonNull Adn adn, IHookMaterialsListener listener) {
        // Builds a GET request for the adn's hook URL. Only one Adn constant is handled by the
        // switch; for any other constant no request is sent and the listener is never called.
        HttpRequest request = new HttpRequest();
        RequestBuilder builder = RequestBuilder.newBuilder()
                .url(adn.getHookUrl())
                .get()
                .build();

        switch (adn) {
            case TENCENT:
                request.newCall(builder)
                        .enqueue(new ResponseCallback() {
                            @Override
                            public void onFailure(RequestBuilder requestBuilder, HttpResponse httpResponse) {
                                HookResultDispatcher.dispatch(adn, null, httpResponse, listener);
                            }

                            @Override
                            public void onResponse(HttpResult httpResult) {
                                // The raw body bytes go to HookResultDispatcher as its second
                                // argument; a read failure is sent instead as the error argument
                                // with null bytes.
                                try {
                                    byte[] body = httpResult.getBody().getBytes();
                                    HookResultDispatcher.dispatch(adn, body, null, listener);
                                } catch (IOException exception) {
                                    exception.printStackTrace();
                                    HookResultDispatcher.dispatch(adn, null, exception, listener);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /***************************** HOOK 模版逻辑 ************************************************/

    @Override
    public boolean isHookTemplate() {
        // Defaults to false; setHookTemplate only stages the new value, so it takes effect after
        // apply().
        return sharedPreferences != null ? sharedPreferences.getBoolean(KEY_SP_HOOK_TEMPLATE, false) : false;
    }

    public void setHookTemplate(boolean canHook) {
        if (editor != null) {
            editor.putBoolean(KEY_SP_HOOK_TEMPLATE, canHook);
        }
    }
}
