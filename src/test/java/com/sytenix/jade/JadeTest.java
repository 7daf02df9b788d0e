package com.sytenix.jade;

import android.Manifest;
import android.app.Application;

import com.google.gson.Gson;
import com.sytenix.jade.Api.ISytenixHttpCallBack;
import com.sytenix.jade.Api.SytenixHttpHelper;
import com.sytenix.jade.bean.Advers;
import com.talvifen.AppTest;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** The door module's tests: phone-state permission granted, and a helper that registers the owner as certification does. */
public abstract class JadeTest extends AppTest {
    /** The owner's certified house: 翠湖花园 1栋 101, whose doors are the community gate and the building's door. */
    protected static final String HOUSE = "[{\"area\":\"翠湖花园\",\"gate\":\"1栋\",\"room\":\"101\"}]";

    @Before
    public void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Waits until no request is under way and its answer has been handled on the main thread. */
    protected static void settle() {
        await(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        await(() -> true);
    }

    /** An advert as the popup hands it on (jade_getadvers: the seed row with the coupons claimed so far). */
    protected static Advers advert(String id) {
        Map<String, Object> row = new LinkedHashMap<>(Store.first("jade_advers", "id", id));
        row.put("fetchCount", String.valueOf(Store.where("jade_coupons", "adverid", id).size()));
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(row), Advers.class);
    }

    /** A caller's callback: keeps "ok" or the failure message. */
    public static class Result implements ISytenixHttpCallBack {
        public volatile String value;

        public void onStart() {
        }

        public void onSuccess(String msg) {
            value = "ok";
        }

        public void onFailure(String errorMsg) {
            value = errorMsg;
        }
    }

    /** registerForJade as called after certification; returns "ok" or the failure message. */
    protected static String register(String userid, String houses) {
        Result result = new Result();
        SytenixHttpHelper.registerForJade(RuntimeEnvironment.getApplication(), userid, houses, result);
        await(() -> result.value != null);
        return result.value;
    }
}
