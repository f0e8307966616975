/*
 * Wraps one shared OkHttpClient and a list of base URLs into an Android client for the SDK's
 * server endpoints. Each endpoint method builds its request, passes it to one of three failover
 * senders, and turns the reply into a typed result for an ApiCallback. getWithFailover,
 * postWithFailover and postFormWithFailover each start a new thread, try every base URL up to
 * three times beginning at the shared field currentUrlIndex, and deliver one outcome through the
 * Activity's UI thread; fetchUrl does the same for one absolute URL without failover. Callers of
 * postWithFailover here send JSON that is encoded and gzipped and read replies with
 * readGzipResponse, while GET and form callers read plain text with readStreamToString. Most
 * requests read static fields of BaseGameSDKAppService, and a few replies write back into them.
 */
package com.midevio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ABCResult;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ApiStringCallback;
import com.midevio.sdk.domain.BaseApiServerResult;
import com.midevio.sdk.domain.ChannelMessage;
import com.midevio.sdk.domain.CouponListResult;
import com.midevio.sdk.domain.CouponMyListResult;
import com.midevio.sdk.domain.DealResult;
import com.midevio.sdk.domain.ExchangeResult;
import com.midevio.sdk.domain.FloatTrumpetResult;
import com.midevio.sdk.domain.GetImagesMsgResult;
import com.midevio.sdk.domain.GiftReceiveResult;
import com.midevio.sdk.domain.GiftResult;
import com.midevio.sdk.domain.GongLueResult;
import com.midevio.sdk.domain.ImagesMsgClickResult;
import com.midevio.sdk.domain.MainfragmentResult;
import com.midevio.sdk.domain.PostFormProxy;
import com.midevio.sdk.domain.PtbChannelListResult;
import com.midevio.sdk.domain.PtbRecordResult;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.SDKSettingResult;
import com.midevio.sdk.domain.SystemMessageResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the HTTP client and the base-URL rotation that every request shares; getInstance keeps one
 * instance in the static field instance, and every callback reaches the caller through the static
 * context cast to Activity.
 */
public class ApiClient {
    /**
     * Built once in the constructor and reused by every sender, so its connection pool, its
     * timeouts and its automatic retry on connection failure apply to all endpoints alike.
     */
    public final OkHttpClient httpClient;
    /**
     * Roots that request paths are appended to, for example a root followed by
     * "/sdkapicoupon/login/dologin". The constructor fills it with one entry and setBaseUrls can
     * swap in a longer list; the failover loops read the field again on every pass.
     */
    public String[] baseUrls; // 保存多个URL
    /**
     * Shared starting point of the failover loops. Each sender thread reads and advances it, and
     * after a success it is left on the URL that answered, so that URL is tried first by every
     * later request.
     */
    public int currentUrlIndex = 0; // 当前使用的URL索引
    /**
     * Static and overwritten each time the constructor runs. Every sender casts it to Activity to
     * post results with runOnUiThread, and isNetworkAvailable reads the connectivity service from
     * it, so it must be an Activity that is still usable when replies arrive.
     */
    public static Context context = null;
    /**
     * Tag for the android.util.Log calls; it holds the fully qualified class name.
     */
    public static final String TAG = ApiClient.class.getName();

    /**
     * Stores the context in the static field, seeds baseUrls with one default root and builds the
     * client; currentUrlIndex starts at 0, so the first request goes to that root until
     * setBaseUrls supplies more.
     */
    public ApiClient(Context context) {
        ApiClient.context = context;
        String defaultBaseUrl = "https://api.sdkhost.example";

        // 将单个URL转换为数组形式，保持后续逻辑不变
        this.baseUrls = new String[] { defaultBaseUrl };

        // Connect timeout 15 s, read and write 30 s each. With three tries per URL in the failover
        // loops, a root whose connection times out every time costs about 3 × 15 s plus two 1 s
        // pauses before the next root is tried.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true); // 启用自动重试

        // Android 7.1 以下版本使用自定义的 SSLSocketFactory
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {

                    return new X509Certificate[] {};
                }
            };
            clientBuilder
                    .sslSocketFactory(SslUtils.getSslSocketFactory(), SslUtils.getTrustManager()).build();
        }

        // The client is built only after the SDK level check, so on API levels below 25 the
        // SslUtils socket factory and trust manager set on the builder are part of it.
        this.httpClient = clientBuilder.build();
    }

    /**
     * Creates the shared instance lazily, and again whenever the static context is null. In every
     * other case the context argument is ignored, so a later call from a different Activity keeps
     * the context of the first one.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null || ApiClient.context == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    // 设置基础URL列表
    public void setBaseUrls(String[] baseUrls) {
        // Replaces the list by reference. currentUrlIndex keeps its value and indexes the new
        // array as it is, and any failover thread already running picks up the new array on its
        // next loop pass.
        this.baseUrls = baseUrls;
    }

    // 保持向后兼容的方法
    public String getBaseUrl() {
        // Returns the root at currentUrlIndex. After a call in which every root failed, the index
        // has gone a full circle back to where that call began; for example with two roots
        // starting at 0 it moves 0 to 1 and back to 0.
        return baseUrls[currentUrlIndex];
    }

    /**
     * Single shared client handed out by getInstance.
     */
    public static ApiClient instance = null;

    /**
     * 从InputStream中读取内容并转换为字符串
     * 用于处理API返回的HTTP响应内容，以 '[' 开头的内容包装为 {"jarray":...}
     */
    public static String readStreamToString(InputStream is) {
        // Reads the whole stream into memory and closes it. A null stream or an IOException gives
        // "" rather than null, so a GET or form caller sees the same empty text for a missing body
        // and for a read failure.
        String result = "";
        if (is != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            try {
                // Copies in 4 KiB blocks until read returns -1; the full reply is held in memory
                // before any parsing starts.
                for (int n; (n = is.read(b)) != -1;) {
                    out.write(b, 0, n);
                }
                // ByteArrayOutputStream.toString() decodes with the platform default charset,
                // which on Android is UTF-8; readGzipResponse names UTF-8 explicitly instead.
                result = out.toString();
                is.close();
                // new JSONObject cannot parse a top-level array, so the array is wrapped: [1,2]
                // becomes {"jarray":[1,2]} and stays reachable under the "jarray" key after the
                // usual JSONObject parse.
                if (result.length() > 0 && result.charAt(0) == '[') {
                    result = "{\"jarray\":" + result + "}";
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    /**
     * 复制InputStream数据到GZIPOutputStream
     */
    public static void gzipCopy(InputStream in, OutputStream out) throws IOException {
        // Streams in through a gzip compressor into out in 1 KiB chunks. finish writes the gzip
        // trailer, and close also closes out, so the caller's output stream is closed when this
        // returns normally.
        GZIPOutputStream gzout = new GZIPOutputStream(out);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf, 0, buf.length)) != -1) {
            gzout.write(buf, 0, len);
        }
        gzout.finish();
        gzout.close();
    }

    /**
     * 对数据进行GZIP压缩
     * 用于POST请求时压缩数据
     */
    public static byte[] gzipCompress(byte[] data) {
        try {
            // Compresses a byte array entirely in memory through gzipCopy. Any exception is logged
            // and turned into a null return, so a caller receives either a complete gzip image or
            // null, never a partial one.
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gzipCopy(in, out);
            // Taken after gzipCopy has finished and closed the stream, so the array already holds
            // the whole gzip data including its trailer; the flush and close that follow change
            // nothing in it.
            byte[] result = out.toByteArray();
            out.flush();
            out.close();
            in.close();
            return result;
        } catch (Exception ex) {
            Logger.msg("数据压缩异常!");
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 读取并解压GZIP格式的HTTP响应内容
     * 将压缩的响应数据解压、解码并转换为字符串
     */
    public static String readGzipResponse(InputStream dataIs) {
        // Buffers the whole reply, gunzips it, decodes the bytes as UTF-8 and passes the text
        // through ResponseCodec.decode. A null stream or any IOException gives null, which is what
        // the POST callers below test for.
        if (dataIs == null) {
            Logger.msg("没有输入流========");
            return null;
        }

        // The compressed bytes are gathered first so the gzip reader can work from memory; the
        // same buffer later receives the decompressed bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = dataIs.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            byteArrayOutputStream.flush();

            // Snapshot of the compressed reply; it must be taken before reset below clears the
            // buffer for reuse.
            byte[] responseBytes = byteArrayOutputStream.toByteArray();

            ByteArrayInputStream istream = new ByteArrayInputStream(responseBytes);
            // GZIPInputStream checks the gzip header as soon as it is created, so a reply that is
            // not gzip data fails here with an IOException and the method returns null rather than
            // plain text.
            try (GZIPInputStream gunzipStream = new GZIPInputStream(istream)) {
                // The compressed copy now lives only in responseBytes and istream, so the buffer
                // can be emptied and refilled with the decompressed output.
                byteArrayOutputStream.reset();
                byte[] buff = new byte[4096];
                // The loop stops on a read of 0 or less; GZIPInputStream reports the end of the
                // data with -1.
                for (int c = 0; (c = gunzipStream.read(buff)) > 0;) {
                    byteArrayOutputStream.write(buff, 0, c);
                }
                byteArrayOutputStream.flush();
                // UTF-8 is named here rather than left to the platform default, so the bytes are
                // decoded the same way on every device.
                String gzipStr = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
                // In debug builds ResponseCodec.decode runs twice, once for the log line and once
                // for the returned value.
                if (UConstants.isdebug) {
                    Logger.msg("service back data:" + ResponseCodec.decode(gzipStr));
                }
                // Callers receive ResponseCodec's output, not the raw gunzipped text, so each POST
                // reply parser works on decoded text.
                return ResponseCodec.decode(gzipStr);
            }
        } catch (IOException e) {
            Logger.msg("解压文件异常:" + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // True only when an active network exists, is connected or connecting, and reports itself
        // available. A missing ConnectivityManager, no active network, or any exception, including
        // one from a null context, gives false.
        try {
            final ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                final NetworkInfo mNetworkInfo = conn.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting()) {
                    return mNetworkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 解析JSON数据，增加容错机制
     */
    public final <T> T parseJson(Gson gson, String json, Class<T> classOfT, String logTag) {
        // Tries Gson on the raw text first. Only a JsonSyntaxException leads to a second try on
        // the text rewritten by fixNestedJson; a failure of that second try, or any other
        // exception on the first, returns null, so callers test the result for null instead of
        // catching.
        try {
            // 尝试正常解析
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            // 记录原始JSON数据用于调试
            Logger.msg(logTag + " - Gson parsing error: " + e.getMessage());
            // The raw text is logged only on the failure path, next to the Gson message, so a bad
            // reply can be compared with the parser error.
            Logger.msg(logTag + " - Raw JSON: " + json);

            // 尝试修复JSON问题
            try {
                // new JSONObject needs an object at the top level, so a JSON array or text that is
                // not JSON fails here and the method returns null without a second Gson try.
                JSONObject jsonObject = new JSONObject(json);
                String fixedJson = fixNestedJson(jsonObject);
                return gson.fromJson(fixedJson, classOfT);
            } catch (Exception fixException) {
                Logger.msg(logTag + " - JSON fix attempt failed: " + fixException.getMessage());
                return null;
            }
        } catch (Exception e) {
            Logger.msg(logTag + " - Unexpected parsing error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 修复嵌套的JSON结构问题
     */
    public final String fixNestedJson(JSONObject jsonObject) throws JSONException {
        // 处理可能的嵌套JSON字符串
        String[] fieldsToCheck = { "c", "data", "result", "info" };

        // Only the keys c, data, result and info are examined. When one holds a string whose
        // trimmed text begins and ends with braces or brackets, that string is parsed and stored
        // back as a real object or array; for example a data value that is the string {"id":1}
        // becomes the object {"id":1}.
        for (String field : fieldsToCheck) {
            if (jsonObject.has(field)) {
                Object fieldValue = jsonObject.get(field);

                // Values that are already objects, arrays, numbers or booleans are left alone;
                // only string values are candidates for rewriting.
                if (fieldValue instanceof String) {
                    String stringValue = (String) fieldValue;

                    // 检查是否是JSON字符串
                    if (stringValue.trim().startsWith("{") && stringValue.trim().endsWith("}")) {
                        try {
                            // 尝试解析为JSONObject
                            JSONObject nestedJson = new JSONObject(stringValue);
                            // put replaces the string under the same key, so the Gson retry in
                            // parseJson meets a nested object where the first attempt met a
                            // string.
                            jsonObject.put(field, nestedJson);
                        } catch (JSONException e) {
                            // A string that only looks like JSON is logged and kept unchanged, and
                            // the remaining keys are still processed.
                            Logger.msg("Cannot parse field '" + field + "' as JSON: " + e.getMessage());
                        }
                    } else if (stringValue.trim().startsWith("[") && stringValue.trim().endsWith("]")) {
                        try {
                            // 尝试解析为JSONArray
                            JSONArray nestedArray = new JSONArray(stringValue);
                            jsonObject.put(field, nestedArray);
                        } catch (JSONException e) {
                            Logger.msg("Cannot parse field '" + field + "' as JSON: " + e.getMessage());
                        }
                    }
                }
            }
        }

        // The object passed in was changed in place, so the caller's JSONObject holds the same
        // replacements as the returned text.
        return jsonObject.toString();
    }

    /**
     * Sends msg as a single form field and ignores both outcomes; the Void return is always null,
     * so the caller learns nothing about delivery.
     */
    public Void reportCouponLog(String errorMsg) {

        Map<String, String> params = new HashMap<>();
        params.put("msg", errorMsg);

        // Sent through postFormWithFailover, so msg travels as a plain form field without
        // ResponseCodec encoding or gzip.
        postFormWithFailover("/sdkapicoupon/index/dolog", params, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream response) {
            }

            @Override
            public void PostFailed(Exception e) {
            }
        });
        return null;
    }

    /**
     * Starts a ptb top-up by posting the amount, channel, price and pay method with the current
     * game id and user name, then parses the reply into a ResultCode with parseWXH5payJson.
     * BaseGameSDKAppService.userinfo must be set, because its username is read while the request
     * is built.
     */
    public void chargePtbBalance(double ptb_amount, String channelId, String price, String payMethod,
            ApiCallback<ResultCode> callback) {
        try {
            // JSONObject.put rejects NaN and infinite doubles with JSONException, so a ptb_amount
            // of NaN ends in the catch below before any request is sent.
            JSONObject ptbrequest = new JSONObject();
            ptbrequest.put("z", payMethod);
            ptbrequest.put("cld", channelId);
            ptbrequest.put("ptb", ptb_amount);
            ptbrequest.put("b", price);
            ptbrequest.put("f", BaseGameSDKAppService.gameid);
            ptbrequest.put("zz", BaseGameSDKAppService.userinfo.username);
            Logger.msg("平台幣 ptbchagre:" + ptbrequest.toString());

            // postWithFailover encodes and gzips this JSON text, and the server's reply comes back
            // in the same form, which is why readGzipResponse is used in the handler.
            postWithFailover("/sdkapicoupon/Ptb/payv2", ptbrequest.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    // readGzipResponse returns null when the body is not gzip data or cannot be
                    // read.
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("平台幣 " + " ptbchagre:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            // A reply that is not a JSON object fails here with JSONException and
                            // is passed to OnFailed as that exception.
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseWXH5payJson(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("平台幣 ptbchagre error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("平台幣 ptbchagre " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("平台幣 ptbchagre " + "Exception : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });

        } catch (JSONException e) {
            // Reached only when building the request JSON fails; this failure reaches the callback
            // on the calling thread, not through runOnUiThread like the failures from the request
            // itself.
            e.printStackTrace();
            Logger.msg("平台幣 ptbchagre error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Fetches one page of system messages with a GET whose query carries user name, language,
     * channel and page number. The plain-text reply must parse as a JSON object and is then mapped
     * by Gson to SystemMessageResult.
     */
    public void getSystemMessages(int pageCode, ApiCallback<SystemMessageResult> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("username", BaseGameSDKAppService.userinfo.username);
            js.put("channel", BaseGameSDKAppService.agentid);// 渠道

            js.put("pagecode", "" + pageCode);// 页数

            // Query values are appended as they are with no URL encoding, so each must already be
            // URL-safe; pageCode 2 for example adds "&pagecode=2". UConstants.Message_system
            // supplies the path, which is joined to a base root by getWithFailover.
            getWithFailover(UConstants.Message_system + "?username=" + BaseGameSDKAppService.userinfo.username +
                    "&language=" + BaseGameSDKAppService.language +
                    "&channel=" + BaseGameSDKAppService.agentid +
                    "&pagecode=" + pageCode, new PostFormProxy() {
                        @Override
                        public void PostSuccess(InputStream response) {
                            // GET replies are plain text, so readStreamToString is used; it gives
                            // "" instead of null when the stream is missing.
                            String str = readStreamToString(response);
                            Logger.msg("GetMessage 获取系统消息 = :" + str);
                            if (!StringUtils.isEmpty(str)) {
                                try {
                                    // Parsing into a JSONObject first makes a reply that is not a
                                    // JSON object fail with JSONException before Gson sees it;
                                    // Gson then works on the object's re-serialised text.
                                    JSONObject resultObject = new JSONObject(str);

                                    Gson gson = new Gson();

                                    SystemMessageResult res = gson.fromJson(resultObject.toString(),
                                            SystemMessageResult.class);
                                    callback.OnSuccess(res);
                                } catch (JSONException e) {
                                    Logger.msg("GetMessage 获取系统消息 " + "無法解析數據 : " + e.getMessage());
                                    // The wrapper keeps the parser's message in its own text but
                                    // is a plain Exception, so the callback cannot tell it from
                                    // other failures by type.
                                    Exception exception = new Exception("status = 200 無法解析數據 : " + e.getMessage());
                                    callback.OnFailed(exception);
                                }
                            } else {
                                Logger.msg("GetMessage 获取系统消息 " + "回傳空值 無法解析數據");
                                Exception exception = new Exception("status = 200  resultStr == empty");
                                callback.OnFailed(exception);
                            }

                        }

                        @Override
                        public void PostFailed(Exception e) {
                            Logger.msg("GetMessage 获取系统消息 PostFailed : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    });
        } catch (JSONException e) {
            Logger.msg("GetMessage 获取系统消息 error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Pays an order from ptb or djq balance. All order fields go into one JSON body and payType
     * picks the endpoint: "ptb" selects ttbnewv2, and every other value selects djqpay. Both
     * handlers parse with ResultCode.parseTTBJson and differ only in log text.
     */
    public void chargeTtb(int ttb_num, String payType, double price, double discount,
            double costPrice, String imei, String appId, String agentId,
            String username, String trumpetUsername, String roleId, String serverId, String gameId,
            String productName, String productDesc, String attach,
            String fcallbackurl, String couponId, ApiCallback<ResultCode> callback) {

        try {
            JSONObject ttbrequest = new JSONObject();
            ttbrequest.put("z", payType);
            // ttb_num is an int and goes in as a JSON number under the key ptb, the key the ptb
            // endpoints also use for amounts.
            ttbrequest.put("ptb", ttb_num);
            ttbrequest.put("b", price);
            ttbrequest.put("cid", couponId);
            ttbrequest.put("xx", discount);
            ttbrequest.put("p", costPrice);
            ttbrequest.put("c", imei);
            ttbrequest.put("d", appId);
            ttbrequest.put("e", agentId);
            ttbrequest.put("f", username);
            ttbrequest.put("tr", trumpetUsername);
            ttbrequest.put("x", roleId);
            ttbrequest.put("h", serverId);
            ttbrequest.put("j", gameId);
            ttbrequest.put("k", productName);
            ttbrequest.put("l", productDesc);
            ttbrequest.put("y", attach);
            ttbrequest.put("fcallbackurl", fcallbackurl);
            // The request body is logged only in debug builds.
            if (UConstants.isdebug) {
                Logger.msg("ptbjson :" + ttbrequest.toString());
            }
            String url;
            PostFormProxy postFormProxy;
            // equals is called on payType, so a null payType throws NullPointerException here;
            // that is not a JSONException, so it leaves the method instead of reaching the
            // callback.
            if (payType.equals("ptb")) {
                url = "/sdkapicoupon/ttbpay/ttbnewv2";
                postFormProxy = new PostFormProxy() {
                    @Override
                    public void PostSuccess(InputStream inputStream) {
                        String resultStr = readGzipResponse(inputStream);
                        Logger.msg("平台币支付 " + "chargeTTB :" + resultStr);
                        // Only null is rejected here; an empty reply reaches new JSONObject, fails
                        // there with JSONException, and so still ends in OnFailed.
                        if (resultStr != null) {
                            try {
                                JSONObject resultObject = new JSONObject(resultStr);
                                ResultCode rc = new ResultCode();
                                rc.parseTTBJson(resultObject);
                                callback.OnSuccess(rc);
                            } catch (JSONException e) {
                                Logger.msg("chargeTTB pt error : " + e.getMessage());
                                callback.OnFailed(e);
                            }
                        } else {
                            Logger.msg("chargeTTB " + "ptb 回傳空值 無法解析數據");
                            Exception exception = new Exception("status = 200  resultStr == empty");
                            callback.OnFailed(exception);

                        }
                    }

                    @Override
                    public void PostFailed(Exception e) {
                        Logger.msg("chargeTTB " + "ptb PostFailed : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                };
            } else {
                // Every payType other than "ptb" lands here, including "djq" and any unknown
                // value, unlike chargeDzq, which rejects unknown types.
                url = "/sdkapicoupon/Ttbpay/djqpay";
                postFormProxy = new PostFormProxy() {
                    @Override
                    public void PostSuccess(InputStream inputStream) {
                        String resultStr = readGzipResponse(inputStream);
                        Logger.msg("平台币支付 " + "chargeTTB :" + resultStr);
                        if (resultStr != null) {
                            try {
                                JSONObject resultObject = new JSONObject(resultStr);
                                ResultCode rc = new ResultCode();
                                rc.parseTTBJson(resultObject);
                                callback.OnSuccess(rc);
                            } catch (JSONException e) {
                                Logger.msg("chargeTTB error : " + e.getMessage());
                                callback.OnFailed(e);
                            }
                        } else {
                            Logger.msg("chargeTTB " + "回傳空值 無法解析數據");
                            Exception exception = new Exception("status = 200  resultStr == empty");
                            callback.OnFailed(exception);

                        }
                    }

                    @Override
                    public void PostFailed(Exception e) {
                        Logger.msg("chargeTTB " + "PostFailed : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                };
            }
            // Sent once after the branch, so both pay types share the same failover, body encoding
            // and UI-thread delivery.
            postWithFailover(url, ttbrequest.toString(), postFormProxy);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("chargeTTB error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Reports a click on an image message by its id, with the language fixed to "Zh". A Gson
     * result of null is reported as the empty-reply failure rather than passed on.
     */
    public void reportImagesMsgClick(long messageId, ApiCallback<ImagesMsgClickResult> callback) {
        try {
            JSONObject js = new JSONObject();
            // messageId is a long and goes into the JSON as a number under t.
            js.put("t", messageId);
            js.put("language", "Zh");

            postWithFailover("/sdkapicoupon/Sdkmsg/images_msg_click", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);

                    Logger.msg("imagesMsgClick:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            // Gson maps the re-serialised object text; the JSONObject parse before
                            // it has already rejected anything that is not a JSON object.
                            ImagesMsgClickResult result = new Gson().fromJson(resultObject.toString(),
                                    ImagesMsgClickResult.class);
                            if (result != null) {
                                callback.OnSuccess(result);
                            } else {
                                Logger.msg("imagesMsgClick 回傳空值 無法解析數據");
                                Exception exception = new Exception("status = 200  resultStr == empty");
                                callback.OnFailed(exception);
                            }
                        } catch (JSONException e) {
                            Logger.msg("imagesMsgClick error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("imagesMsgClick 回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);

                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("imagesMsgClick PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("imagesMsgClick error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Lists coupons for the current user, game, agent and app as a form POST, with type fixed to
     * "an", and maps the plain reply to CouponListResult.
     */
    public void getCouponList(ApiCallback<CouponListResult> callback) {

        Map<String, String> map = new HashMap<>();
        // userinfo, gameid and agentid are read on the calling thread while the map is built, so
        // BaseGameSDKAppService must be filled before this call.
        map.put("username", BaseGameSDKAppService.userinfo.username);

        map.put("gid", BaseGameSDKAppService.gameid);

        map.put("cpsId", BaseGameSDKAppService.agentid);

        map.put("type", "an");

        // appid is turned into a string by concatenation, because the form map accepts only
        // strings.
        map.put("appid", BaseGameSDKAppService.appid + "");

        postFormWithFailover("/sdkapicoupon/Sdkdetail/couponlists", map, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                // Form endpoints answer in plain text, read with readStreamToString; a reply that
                // is a top-level array arrives wrapped under jarray.
                String resultStr = readStreamToString(inputStream);

                Logger.msg("获取代金券列表 CouponListResult= :" + resultStr);
                if (!StringUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject resultJson = new JSONObject(resultStr);
                        Gson gson = new Gson();
                        CouponListResult couponListResult = gson.fromJson(resultJson.toString(),
                                CouponListResult.class);
                        Logger.msg("GetCouponList 获取代金券列表 PostSuccess : " + couponListResult.toString());
                        callback.OnSuccess(couponListResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not a JSON object is reported with the same message as
                        // an empty reply, so the exception text does not tell the two cases apart.
                        Logger.msg("GetCouponList 获取代金券列表 " + " 回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } else {
                    Logger.msg("GetCouponList 获取代金券列表 " + "回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("GetCouponList PostFailed : " + e.getMessage());
                callback.OnFailed(e);

            }
        });
    }

    /**
     * Loads the pay channels for an amount and currency type. Besides the channel list, the
     * reply's top-level ttb, djq, pt_djq and pay_ratio values are written to static fields of
     * BaseGameSDKAppService, and each entry of its data array becomes a ChannelMessage passed to
     * the callback in array order.
     */
    public void getChannelMessages(Double money, String moneyType, String appId, ApiCallback<List<ChannelMessage>> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", appId);
            // money is a Double; JSONObject.put with a null value removes the key, so a null money
            // leaves m out of the body instead of sending null.
            js.put("m", money);
            js.put("zz", BaseGameSDKAppService.userinfo.username);
            js.put("b", BaseGameSDKAppService.gameid);
            js.put("bb", BaseGameSDKAppService.agentid);
            js.put("c", moneyType);
            js.put("language", "Zh");
            postWithFailover("/sdkapicoupon/pay/getPayWayNew", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("getChannelMsg 获取支付聚道:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        if (UConstants.isdebug) {
                            Logger.msg("getChannelMsg 支付渠道返回json=" + resultStr);
                        }
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            // data is read first, so a reply without a data array fails before any
                            // static field changes.
                            JSONArray data = resultObject.getJSONArray("data");
                            // ttb and the two djq balances arrive as strings and are converted
                            // here, one after another; if a later key is missing, the fields set
                            // before it already hold the new values when JSONException reaches the
                            // callback. A ttb of "120", for example, becomes 120.
                            BaseGameSDKAppService.ttb = Integer
                                    .parseInt(new JSONObject(resultStr).getString("ttb"));
                            BaseGameSDKAppService.djq = Double
                                    .parseDouble(new JSONObject(resultStr).getString("djq"));
                            BaseGameSDKAppService.ptDjq = Double
                                    .parseDouble(new JSONObject(resultStr).getString("pt_djq"));
                            // getDouble also accepts a numeric string such as "0.8", so pay_ratio
                            // may come as a number or as text.
                            BaseGameSDKAppService.pay_ratio = new JSONObject(resultStr).getDouble("pay_ratio");
                            List<ChannelMessage> channelMessages = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject msg = data.getJSONObject(i);
                                // isNull is true for a missing key as well as for a JSON null, so
                                // absent fields fall back to 0 or "" instead of throwing; z must
                                // still be numeric when present, or getInt throws.
                                int id = msg.isNull("z") ? 0 : msg.getInt("z");
                                String title = msg.isNull("c") ? "" : msg.getString("c");
                                String type = msg.isNull("b") ? "" : msg.getString("b");
                                String chargeNum = msg.isNull("d") ? "" : msg.getString("d");
                                String num = msg.isNull("f") ? "" : msg.getString("f");
                                String content = msg.isNull("p") ? "" : msg.getString("p");
                                String clickUrl = msg.isNull("aa") ? "" : msg.getString("aa");
                                ChannelMessage sm = new ChannelMessage(id, title, type, chargeNum, num, content,
                                        clickUrl);
                                channelMessages.add(sm);

                            }
                            Logger.msg("MideVioSDKAppService:::获取到的支付类型不为null");
                            // The callback gets the list only after every entry and every static
                            // field has been read, so a failure part way through delivers no
                            // partial list.
                            callback.OnSuccess(channelMessages);

                        } catch (JSONException e) {
                            Logger.msg("getChannelMsg error : " + e.getMessage());
                            callback.OnFailed(e);

                        }
                    } else {
                        Logger.msg("getChannelMsg " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("getChannelMsg " + "PostFailed : " + e.getMessage());
                    callback.OnFailed(e);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("getChannelMsg error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Posts an order to the Haibeifu endpoint with the short keys shared by the charge methods: z
     * pay type, b price, c user, d role, e server, f game, x order id and so on, plus
     * fcallbackurl. The reply is parsed into a ResultCode with parseAlipayJson.
     */
    public void chargeHaiBei(String payType, double price, String username, String trumpetUsername, String roleId,
            String serverId, Double discount, Double costPrice, String gameId, String orderId,
            String imei, String appId, String agentId, String productName,
            String productDesc, String fcallbackurl, String attach, String couponId,
            ApiCallback<ResultCode> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", payType);
            js.put("b", price);
            js.put("c", username);
            js.put("d", roleId);
            js.put("e", serverId);
            js.put("f", gameId);
            // discount and costPrice are Doubles; a null one removes its key, so xx or p is then
            // missing from the body rather than set to null.
            js.put("xx", discount);
            js.put("p", costPrice);
            js.put("tr", trumpetUsername);
            js.put("x", orderId);
            js.put("y", productDesc);
            js.put("h", imei);
            js.put("j", appId);
            js.put("k", agentId);
            js.put("l", productName);
            js.put("n", attach);
            js.put("fcallbackurl", fcallbackurl);

            Logger.msg("支付宝充值 chargeHaiBei:" + js.toString());
            // postWithFailover encodes and gzips this JSON; the reply is gunzipped and decoded by
            // readGzipResponse in the handler.
            postWithFailover("/sdkapicoupon/Haibeifu/pay", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("chargeHaiBei:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseAlipayJson(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("chargeHaiBei error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("chargeHaiBei " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("chargeHaiBei " + "PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("chargeHaiBei error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Builds the same order body as chargeHaiBei plus cid for the coupon and cld for the channel,
     * posts it to the H5 pay endpoint, and parses the reply with parseH5Json.
     */
    public void chargeH5Pay(String payType, double price, String username, String trumpetUsername, String roleId,
            String serverId, Double discount, Double costPrice, String gameId, String orderId,
            String imei, String appId, String agentId, String productName,
            String productDesc, String fcallbackurl, String attach, String couponId, String channel,
            ApiCallback<ResultCode> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", payType);
            js.put("b", price);
            js.put("c", username);
            js.put("d", roleId);
            js.put("e", serverId);
            js.put("f", gameId);
            js.put("xx", discount);
            js.put("p", costPrice);
            js.put("tr", trumpetUsername);
            js.put("x", orderId);
            js.put("y", productDesc);
            js.put("h", imei);
            js.put("j", appId);
            js.put("k", agentId);
            js.put("l", productName);
            js.put("n", attach);

            // cid and cld are the two keys this body adds to the chargeHaiBei set; chargeUsdtH5
            // sends the same set to a different endpoint.
            js.put("cid", couponId);
            js.put("cld", channel);
            js.put("fcallbackurl", fcallbackurl);

            Logger.msg("金猪宝请求本地服务器数据:" + js.toString());
            postWithFailover("/sdkapicoupon/H5pay/pay", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("金猪宝请求本地服务器数据 chargeJZ:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseH5Json(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("猪宝请求本地服务器数据 charge error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("猪宝请求本地服务器数据 charge " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("猪宝请求本地服务器数据 charge PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("猪宝请求本地服务器数据 charge error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Posts an app-pay order with the coupon id under cid and the other order fields under the
     * shared short keys, then parses the reply with the same ResultCode method chargeHaiBei uses.
     */
    public void chargeAlipay(String payType, double price, String couponId, String username, String trumpetUsername,
            String roleId, String serverId, Double discount, Double costPrice,
            String gameId, String orderId, String imei, String appId,
            String agentId, String productName, String productDesc, String fcallbackurl,
            String attach, ApiCallback<ResultCode> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", payType);
            js.put("b", price);
            js.put("cid", couponId);
            js.put("c", username);
            js.put("d", roleId);
            js.put("e", serverId);
            js.put("f", gameId);
            js.put("xx", discount);
            js.put("p", costPrice);
            js.put("tr", trumpetUsername);
            js.put("x", orderId);
            js.put("y", productDesc);
            js.put("h", imei);
            js.put("j", appId);
            js.put("k", agentId);
            js.put("l", productName);
            js.put("n", attach);
            js.put("fcallbackurl", fcallbackurl);

            // The full request body, including device and order data, is logged only in debug
            // builds.
            if (UConstants.isdebug) {
                Logger.msg("json :" + js.toString());
            }

            postWithFailover("/sdkapicoupon/Alipayapp/apppay", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("支付宝充值 alipay2server: " + " " + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseAlipayJson(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("支付宝充值 alipay2server error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("支付宝充值 alipay2server " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("支付宝充值 alipay2server PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("支付宝充值 alipay2server error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Posts the user name, reason, app id and device id to the userdisable endpoint and hands back
     * the decoded reply text without parsing it. Only null, meaning a body that was not gzip data
     * or could not be read, counts as failure; BaseGameSDKAppService.dm must be set for the device
     * id.
     */
    public void submitAccountCancellation(String reason, ApiCallback<String> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", BaseGameSDKAppService.userinfo.username);
            js.put("b", reason);
            js.put("i", BaseGameSDKAppService.appid);
            js.put("imei", BaseGameSDKAppService.dm.imeil);

            postWithFailover("/sdkapicoupon/User/userdisable", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("CancellaionSumbit PostSuccess : " + resultStr);
                    if (resultStr != null) {
                        // Any non-null text, including an empty one, is treated as success here.
                        callback.OnSuccess(resultStr);
                    } else {
                        callback.OnFailed(new Exception("status = 200  resultStr == null"));
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("CancellaionSumbit PostFailed : " + e.getMessage());

                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("CancellaionSumbit error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * GETs one absolute URL up to three times, one second apart, with no base-URL rotation, and
     * delivers the body as a String. A 200 status with an empty body counts as a failed try.
     */
    public void fetchUrl(String url, ApiStringCallback callback) {
        // Checked before a thread starts, so an offline device fails at once; the failure is still
        // posted through runOnUiThread like every other outcome.
        if (!isNetworkAvailable(context)) {
            ((Activity) context).runOnUiThread(() -> callback.OnFailed(new Exception("No network connection")));
            return;
        }

        new Thread(() -> {
            final int maxTries = 3;
            boolean success = false;
            StringBuilder errorMsg = new StringBuilder();
            Logger.msg("doRequest1_0 request url:::" + url);

            // Example: HTTP 500, then 500, then an IOException ends after two one-second pauses,
            // reporting "Last error: " followed by that exception's message.
            for (int tryCount = 0; tryCount < maxTries && !success; tryCount++) {
                try {
                    // The language header carries BaseGameSDKAppService.language on every try, so
                    // the server sees the SDK's language rather than the device locale.
                    Request.Builder requestBuilder = new Request.Builder()
                            .url(url)
                            .header("content-type", "text/html")
                            .header("Accept-Language", BaseGameSDKAppService.language)
                            .get();
                    Request request = requestBuilder.build();

                    try (Response response = httpClient.newCall(request).execute()) {
                        int statusCode = response.code();
                        Logger.msg("doRequest1_0 response status code: " + statusCode);

                        if (statusCode == 200) {
                            // string() reads the body fully and closes it, so content is complete
                            // before the try-with-resources closes the response.
                            String content = response.body().string();
                            if (!TextUtils.isEmpty(content)) {
                                Logger.msg("doRequest1_0 service back data:" + content);
                                success = true;
                                ((Activity) context).runOnUiThread(() -> callback.OnSuccess(content));
                                break;
                            }
                        }
                        errorMsg.setLength(0); // Clear previous error message
                        // Only the newest failure is kept, written as "HTTP " plus the code, for
                        // example "HTTP 503".
                        errorMsg.append("HTTP ").append(statusCode);
                        Logger.msg("doRequest1_0 Server returned HTTP " + statusCode + " for URL: " + url);
                    }
                } catch (IOException e) {
                    errorMsg.setLength(0); // Clear previous error message
                    errorMsg.append(e.getMessage());
                    Logger.msg("doRequest1_0 Request failed: " + e.getMessage());
                    // Only transport exceptions are passed to ErrorReporter here; statuses other
                    // than 200 are logged only.
                    ErrorReporter.report("doRequest1_0 程序异常:" + e.getMessage() + " url : " + url);
                }

                // No pause follows the last try, so three failed tries cost two one-second sleeps.
                if (!success && tryCount < maxTries - 1) {
                    try {
                        Thread.sleep(1000); // Wait 1 second before next try
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and gives up at once; the failure callback
                        // below still runs because success is false.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            if (!success) {
                String finalError = "doRequest1_0 : connect failed. Last error: " + errorMsg.toString();
                ((Activity) context).runOnUiThread(() -> callback.OnFailed(new IOException(finalError)));
            }
        }).start();
    }

    /**
     * Sends a GET for path to each base root in turn, three tries per root with one-second pauses,
     * and hands the first 200 reply that has a body to PostSuccess as an in-memory stream. When
     * every root has failed, PostFailed receives the last error; both callbacks run on the UI
     * thread.
     */
    public void getWithFailover(String path, PostFormProxy postFormProxy) {
        // An offline device fails before a thread starts; the failure is still posted through
        // runOnUiThread, so the proxy sees every outcome on the UI thread.
        if (!isNetworkAvailable(context)) {
            ((Activity) context).runOnUiThread(() -> postFormProxy
                    .PostFailed(new IOException(path + " doRequest1 Network is not available")));
            return;
        }

        // With no roots the loop below would not run; this check reports the cause before any
        // thread starts.
        if (baseUrls == null || baseUrls.length == 0) {
            ((Activity) context).runOnUiThread(() -> postFormProxy
                    .PostFailed(new IOException(path + " doRequest1 No base URLs available")));
            return;
        }

        new Thread(() -> {
            // Indexes of roots that have used up their three tries; the outer loop ends once this
            // set is as large as baseUrls, or on success.
            Set<Integer> attemptedUrls = new HashSet<>();
            int maxTries = 3;
            boolean success = false;
            StringBuilder errorMsg = new StringBuilder();

            // Example with two roots and currentUrlIndex = 1: root 1 is tried three times, added
            // to attemptedUrls and the index moves to 0; root 0 is tried three times, added, the
            // index moves back to 1, and with two entries the loop ends and PostFailed runs.
            while (attemptedUrls.size() < baseUrls.length && !success) {
                // The else branch below only advances the index. It handles an index already
                // tried, which can be reached because currentUrlIndex is a field that other
                // request threads also move.
                if (!attemptedUrls.contains(currentUrlIndex)) {
                    // The path is appended with no separator, so it must begin with "/" and may
                    // carry its own query string, as the GET callers build it.
                    String url = baseUrls[currentUrlIndex] + path;
                    for (int attempt = 0; attempt < maxTries && !success; attempt++) {
                        try {
                            Request.Builder requestBuilder = new Request.Builder()
                                    .url(url)
                                    .header("content-type", "text/html")
                                    .header("Accept-Language", BaseGameSDKAppService.language)
                                    .get();
                            Request request = requestBuilder.build();

                            try (Response response = httpClient.newCall(request).execute()) {
                                int statusCode = response.code();
                                Logger.msg(path + " doRequest1 response status code: " + statusCode);

                                // A 200 without a body is not a success: it falls through, records
                                // "HTTP 200" and tries again.
                                if (statusCode == 200) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        // The body is copied into memory before the
                                        // try-with-resources closes the response, because the
                                        // stream handed to the UI thread must outlive the
                                        // response.
                                        byte[] responseBytes = body.bytes();
                                        InputStream inputStream = new ByteArrayInputStream(responseBytes);
                                        success = true;
                                        ((Activity) context).runOnUiThread(() -> postFormProxy.PostSuccess(inputStream));
                                        // Leaves the attempt loop; success also ends the outer
                                        // loop and leaves currentUrlIndex on this root for later
                                        // calls.
                                        break;
                                    }
                                }
                                // Reached for a non-200 status and for a 200 without a body; only
                                // the newest error text is kept for the final message.
                                errorMsg.setLength(0); // Clear previous error message
                                errorMsg.append("HTTP ").append(statusCode);
                                Logger.msg("doRequest1 Server returned HTTP " + statusCode + " for URL: " + url);
                            }
                        } catch (IOException e) {
                            errorMsg.setLength(0); // Clear previous error message
                            errorMsg.append(e.getMessage());
                            Logger.msg(path + " doRequest1 Request failed: " + e.getMessage());
                            // Only transport exceptions go to ErrorReporter in this sender;
                            // postWithFailover also reports unsuccessful statuses.
                            ErrorReporter.report("doRequest1 程序异常:" + e.getMessage() + " url : " + url);
                        }

                        // The pause is skipped after the third try, so a failing root costs three
                        // requests and two seconds of sleep before the next root.
                        if (!success && attempt < maxTries - 1) {
                            try {
                                Thread.sleep(1000); // Wait 1 second before next try
                            } catch (InterruptedException ie) {
                                // With the interrupt flag restored, the attempt loop ends early
                                // and this root is marked as failed like any other.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }

                    if (!success) {
                        // Marks the root as used up and moves on, wrapping with modulo: with three
                        // roots, index 2 goes to 0.
                        attemptedUrls.add(currentUrlIndex);
                        currentUrlIndex = (currentUrlIndex + 1) % baseUrls.length;
                    }
                } else {
                    // Skips an index already tried without spending any attempts on it.
                    currentUrlIndex = (currentUrlIndex + 1) % baseUrls.length;
                }
            }

            if (!success) {
                // Only the last root's last error is kept, so earlier roots' failures appear only
                // in the log.
                String finalError = path + " : All base URLs failed after retries. Last error: "
                        + errorMsg.toString();
                ((Activity) context).runOnUiThread(() -> postFormProxy.PostFailed(new IOException(finalError)));
            }
        }).start();
    }

    /**
     * Pays from ptb or one of two djq balances. payType "ptb", "djq" or "pt_djq" picks the
     * endpoint, every handler parses with ResultCode.parseTTBJson, and any other value fails the
     * callback at once without sending a request.
     */
    public void chargeDzq(String couponId, String payType, double price, String imei,
            String appId, String agentId, String username, String trumpetUsername, String roleId,
            String serverId, String gameId, String productName,
            String productDesc, String attach, String fcallbackurl,
            double costPrice, ApiCallback<ResultCode> callback) {
        try {
            JSONObject ttbrequest = new JSONObject();
            ttbrequest.put("z", payType);
            ttbrequest.put("cid", couponId);
            ttbrequest.put("b", price);
            ttbrequest.put("c", imei);
            ttbrequest.put("d", appId);
            ttbrequest.put("e", agentId);
            ttbrequest.put("f", username);
            ttbrequest.put("tr", trumpetUsername);
            // costPrice is a primitive double here, so unlike the Double fields of the charge
            // methods it is always present in the body.
            ttbrequest.put("p", costPrice);
            ttbrequest.put("x", roleId);
            ttbrequest.put("h", serverId);
            ttbrequest.put("j", gameId);
            ttbrequest.put("k", productName);
            ttbrequest.put("l", productDesc);
            ttbrequest.put("y", attach);
            ttbrequest.put("fcallbackurl", fcallbackurl);

            if (UConstants.isdebug) {
                Logger.msg("chargeDZQ json :" + ttbrequest.toString());
            }
            String url;
            PostFormProxy postFormProxy;
            // payType is compared with equals, so a null payType throws NullPointerException,
            // which is not caught by the JSONException handler below.
            if (payType.equals("ptb")) {
                url = "/sdkapicoupon/ttbpay/ttbnewv2";
                postFormProxy = new PostFormProxy() {
                    @Override
                    public void PostSuccess(InputStream inputStream) {
                        String resultStr = readGzipResponse(inputStream);
                        Logger.msg("chargeDZQ ptb:" + resultStr);

                        // An empty or missing reply is reported with the shared empty-reply
                        // message, the same text the other handlers use.
                        if (!StringUtils.isEmpty(resultStr)) {
                            try {
                                JSONObject resultObject = new JSONObject(resultStr);
                                ResultCode rc = new ResultCode();
                                rc.parseTTBJson(resultObject);
                                callback.OnSuccess(rc);
                            } catch (JSONException e) {
                                Logger.msg("chargeDZQ ptb error : " + e.getMessage());
                                callback.OnFailed(e);
                            }
                        } else {
                            Logger.msg("chargeDZQ ptb " + "回傳空值 無法解析數據");
                            Exception exception = new Exception("status = 200  resultStr == empty");
                            callback.OnFailed(exception);
                        }
                    }

                    @Override
                    public void PostFailed(Exception e) {
                        Logger.msg("chargeDZQ ptb " + " PostFailed : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                };
            } else if (payType.equals("djq")) {
                url = "/sdkapicoupon/Ttbpay/djqpay";
                postFormProxy = new PostFormProxy() {
                    @Override
                    public void PostSuccess(InputStream inputStream) {
                        String resultStr = readGzipResponse(inputStream);
                        Logger.msg("chargeDZQ:" + resultStr);

                        if (!StringUtils.isEmpty(resultStr)) {
                            try {
                                JSONObject resultObject = new JSONObject(resultStr);
                                ResultCode rc = new ResultCode();
                                rc.parseTTBJson(resultObject);
                                callback.OnSuccess(rc);
                            } catch (JSONException e) {
                                Logger.msg("chargeDZQ " + " error : " + e.getMessage());
                                callback.OnFailed(e);
                            }
                        } else {
                            Logger.msg("chargeDZQ " + " 回傳空值 無法解析數據");
                            Exception exception = new Exception("status = 200  resultStr == empty");
                            callback.OnFailed(exception);
                        }
                    }

                    @Override
                    public void PostFailed(Exception e) {
                        Logger.msg("chargeDZQ " + " error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                };
            } else if (payType.equals("pt_djq")) {
                url = "/sdkapicoupon/Ttbpay/ptDjg";
                postFormProxy = new PostFormProxy() {
                    @Override
                    public void PostSuccess(InputStream inputStream) {
                        String resultStr = readGzipResponse(inputStream);
                        Logger.msg("chargePtDZQ:" + resultStr);

                        if (!StringUtils.isEmpty(resultStr)) {
                            try {
                                JSONObject resultObject = new JSONObject(resultStr);
                                ResultCode rc = new ResultCode();
                                rc.parseTTBJson(resultObject);
                                callback.OnSuccess(rc);
                            } catch (JSONException e) {
                                Logger.msg("chargePtDZQ " + " error : " + e.getMessage());
                                callback.OnFailed(e);
                            }
                        } else {
                            Logger.msg("chargeDZQ " + " 回傳空值 無法解析數據");
                            Exception exception = new Exception("status = 200  resultStr == empty");
                            callback.OnFailed(exception);
                        }
                    }

                    @Override
                    public void PostFailed(Exception e) {
                        Logger.msg("chargePtDZQ " + " error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                };
            } else {
                // This failure reaches the callback on the calling thread and before any network
                // check, unlike failures from the request itself.
                Exception exception = new Exception("無法辨識支付類別：" + payType);
                callback.OnFailed(exception);
                return;
            }
            // Shared by all three recognised types; an unknown type has already returned above.
            postWithFailover(url, ttbrequest.toString(), postFormProxy);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("chargeDZQ " + " error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Renames an entry under the logged-in user: that user's own name goes under username,
     * old_username is sent under xiaohao, and the username argument is sent as the new nickname.
     * The reply maps to ABCResult.
     */
    public void changeNickname(String username, String old_username, ApiCallback<ABCResult> callback) {
        try {
            // 请求参数
            JSONObject mJSONObject = new JSONObject();
            // The argument called username is not used for this key; the logged-in user's name
            // from BaseGameSDKAppService is.
            mJSONObject.put("username", BaseGameSDKAppService.userinfo.username);
            mJSONObject.put("gid", BaseGameSDKAppService.gameid);
            mJSONObject.put("appid", BaseGameSDKAppService.appid);
            mJSONObject.put("xiaohao", old_username);
            mJSONObject.put("nickname", username);

            postWithFailover("/sdkapicoupon/sdkhome/editxiaohao", mJSONObject.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("修改小号昵称 ChangeNick:" + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            // Gson maps the re-serialised object text, after new JSONObject has
                            // rejected replies that are not JSON objects.
                            ABCResult result = new Gson().fromJson(resultObject.toString(), ABCResult.class);
                            callback.OnSuccess(result);
                        } catch (JSONException e) {
                            Logger.msg("修改小号昵称 error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("修改小号昵称 回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("修改小号昵称 PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            Logger.msg("修改小号昵称 error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Uses the same root rotation, three tries per root with one-second pauses, and UI-thread
     * delivery as getWithFailover, but each try POSTs data after ResponseCodec.encode, UTF-8
     * encoding and gzip. A null or empty data sends an empty body instead.
     */
    public void postWithFailover(String path, String data, PostFormProxy postFormProxy) {

        // An offline device fails before a thread starts; the failure still goes through
        // runOnUiThread.
        if (!isNetworkAvailable(context)) {
            ((Activity) context).runOnUiThread(
                    () -> postFormProxy.PostFailed(new IOException(path + " doRequest Network is not available")));
            return;
        }

        // With no roots the loop would never run; this check names the cause instead.
        if (baseUrls == null || baseUrls.length == 0) {
            ((Activity) context).runOnUiThread(
                    () -> postFormProxy.PostFailed(new IOException(path + " doRequest No base URLs available")));
            return;
        }

        new Thread(() -> {
            // Same bookkeeping as in getWithFailover: the set of roots that have used up their
            // tries ends the outer loop once it is as large as baseUrls.
            Set<Integer> attemptedUrls = new HashSet<>();
            int maxTries = 3;
            boolean success = false;
            StringBuilder errorMsg = new StringBuilder();

            while (attemptedUrls.size() < baseUrls.length && !success) {
                // An index already in the set is skipped in the else branch below without spending
                // tries on it.
                if (!attemptedUrls.contains(currentUrlIndex)) {
                    // Path is appended directly, so it must start with "/".
                    String url = baseUrls[currentUrlIndex] + path;

                    for (int attempt = 0; attempt < maxTries && !success; attempt++) {
                        try {
                            Request.Builder requestBuilder = new Request.Builder()
                                    .url(url)
                                    .header("content-type", "text/html")
                                    .header("Accept-Language", BaseGameSDKAppService.language);

                            // The body is rebuilt on every try, so encoding and compression run
                            // once per attempt rather than once per call.
                            if (data != null && !data.isEmpty()) {
                                // The order matters: the text is encoded by ResponseCodec first
                                // and the resulting bytes are gzipped, the reverse of
                                // readGzipResponse, which gunzips first and decodes afterwards.
                                byte[] gzipData = gzipCompress(ResponseCodec.encode(data)
                                        .getBytes(StandardCharsets.UTF_8));
                                // The compressed bytes are sent unchanged under the media type
                                // text/html.
                                RequestBody requestBody = RequestBody.create(gzipData,
                                        MediaType.get("text/html; charset=utf-8"));
                                requestBuilder.post(requestBody);
                            } else {
                                // An empty byte array still makes this a POST, so endpoints called
                                // with no data receive a zero-length body.
                                RequestBody requestBody = RequestBody.create(new byte[0],
                                        MediaType.get("text/html; charset=utf-8"));
                                requestBuilder.post(requestBody);
                            }
                            Request req = requestBuilder.build();
                            Logger.msg("doRequest Sending request to URL: " + url);

                            try (Response response = httpClient.newCall(req).execute()) {
                                int statusCode = response.code();
                                Logger.msg(path + " doRequest response status code: " + statusCode);

                                // Success needs both a 200 status and a body; a 200 without one
                                // falls through to the error path and another try.
                                if (statusCode == 200) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        byte[] responseBytes = body.bytes();
                                        Logger.msg("resultStr baseApi: " + path);
                                        Log.d(TAG, "resultStr responseBytes = " + responseBytes.length);

                                        // The bytes were copied out before the response closes, so
                                        // the stream handed to the UI thread stays readable after
                                        // this block ends.
                                        InputStream inputStream = new ByteArrayInputStream(responseBytes);
                                        success = true;
                                        ((Activity) context)
                                                .runOnUiThread(() -> postFormProxy.PostSuccess(inputStream));
                                        // Leaves the attempt loop; currentUrlIndex stays on this
                                        // root, so later requests start here.
                                        break;
                                    }
                                }
                                errorMsg.setLength(0);
                                errorMsg.append("HTTP ").append(statusCode);

                                Logger.msg("doRequest Server returned HTTP " + statusCode + " for URL: " + url);
                                // Unlike getWithFailover and postFormWithFailover, this sender
                                // passes each unsuccessful status to ErrorReporter, once per
                                // failed try, including a 200 that came without a body.
                                ErrorReporter.report("doRequest 程序异常:" + statusCode + " for URL: " + url);
                            }
                        } catch (IOException e) {
                            errorMsg.setLength(0);
                            errorMsg.append(e.getMessage());
                            Logger.msg(path + " doRequest Request failed: " + e.getMessage());
                            // Transport exceptions are reported as well, so one failing root can
                            // produce three reports.
                            ErrorReporter.report("doRequest 程序异常:" + e.getMessage() + " url : " + url);
                        }

                        if (!success && attempt < maxTries - 1) {
                            try {
                                // One second between tries on the same root; no pause follows the
                                // third try.
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                                // The interrupt flag is restored and this root's remaining tries
                                // are dropped.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }

                    if (!success) {
                        // Marks the root as used up and moves the shared index on, wrapping with
                        // modulo.
                        attemptedUrls.add(currentUrlIndex);
                        currentUrlIndex = (currentUrlIndex + 1) % baseUrls.length;
                    }
                } else {
                    currentUrlIndex = (currentUrlIndex + 1) % baseUrls.length;
                }
            }

            if (!success) {
                // Only the final root's last error reaches PostFailed.
                String finalError = path + " doRequest All base URLs failed. Last error: " + errorMsg.toString();
                ((Activity) context).runOnUiThread(() -> postFormProxy.PostFailed(new IOException(finalError)));
            }
        }).start();
    }

    /**
     * Resets the password with a verification code and phone number for the current user and maps
     * the reply to ABCResult.
     */
    public void changePassword(String yzm, String phone, String password, ApiCallback<ABCResult> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("yzm", yzm);
            js.put("phone", phone);
            js.put("username", BaseGameSDKAppService.userinfo.username);
            js.put("password", password);
            // password travels inside the JSON body, which postWithFailover encodes and gzips
            // before sending.
            postWithFailover("/sdkapicoupon/Sdkhome/forgetpassword", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("ChangePassword：" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ABCResult res = new Gson().fromJson(resultObject.toString(), ABCResult.class);
                            callback.OnSuccess(res);
                        } catch (JSONException e) {
                            Logger.msg("ChangePassword error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("ChangePassword " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("ChangePassword PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            Logger.msg("ChangePassword error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Reports the current role to the server: user, game and app ids and the trumpet name come
     * from BaseGameSDKAppService, and the role fields come from the arguments. The parsed reply
     * JSONObject is handed back without mapping to a model.
     */
    public void setRoleData(String rolelevel, String rolename, String serverid, String roleid,
            String servername, JSONObject ext, ApiCallback<JSONObject> callback) {
        try {
            JSONObject custom_param = new JSONObject();
            custom_param.put("z", BaseGameSDKAppService.userinfo.username);
            custom_param.put("b", BaseGameSDKAppService.gameid);
            custom_param.put("c", rolelevel);
            custom_param.put("d", rolename);
            custom_param.put("e", serverid);
            custom_param.put("f", roleid);
            custom_param.put("x", servername);
            // userinfo.trumpetusername is read at call time, so it should be set before this call.
            custom_param.put("xh", BaseGameSDKAppService.userinfo.trumpetusername);

            // ext is sent as a string holding its JSON text under h, not as a nested object, and
            // is left out altogether when it is null or has no keys.
            if (ext != null && ext.length() > 0) {
                custom_param.put("h", ext.toString());
            }

            custom_param.put("i", BaseGameSDKAppService.appid);

            postWithFailover("/sdkapicoupon/user/setRole", custom_param.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("setRoleDate:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);

                            // The callback receives the JSONObject itself, so callers read fields
                            // by key.
                            callback.OnSuccess(resultObject);
                        } catch (JSONException e) {
                            Logger.msg("setRoleDate error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("setRoleDate " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("setRoleDate " + "PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("setRoleDate " + "error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    // 支持 application/x-www-form-urlencoded 的请求方法
    public void postFormWithFailover(String path, Map<String, String> params, PostFormProxy postFormProxy) {
        // Form-encoded counterpart of postWithFailover: each try builds an
        // application/x-www-form-urlencoded body from params and sends it without ResponseCodec or
        // gzip, and the reply bytes are handed over as they are, to be read with
        // readStreamToString.
        if (!isNetworkAvailable(context)) {
            ((Activity) context).runOnUiThread(
                    () -> postFormProxy
                            .PostFailed(new IOException(path + " doRequest2 Network is not available")));
            return;
        }

        if (baseUrls == null || baseUrls.length == 0) {
            ((Activity) context).runOnUiThread(
                    () -> postFormProxy
                            .PostFailed(new IOException(path + " doRequest2 No base URLs available")));
            return;
        }

        new Thread(() -> {
            // Same rotation bookkeeping as the other two senders: roots that have used up their
            // three tries are collected here.
            Set<Integer> attemptedUrls = new HashSet<>();
            int maxTries = 3;
            boolean success = false;
            StringBuilder errorMsg = new StringBuilder();

            while (attemptedUrls.size() < baseUrls.length && !success) {
                if (!attemptedUrls.contains(currentUrlIndex)) {
                    // Path is appended directly to the root, so it must begin with "/".
                    String url = baseUrls[currentUrlIndex] + path;

                    for (int attempt = 0; attempt < maxTries && !success; attempt++) {
                        try {
                            // 构建表单参数
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            // FormBody.Builder.add percent-encodes names and values, so unlike the
                            // GET query strings these values need no escaping beforehand.
                            if (params != null) {
                                for (Map.Entry<String, String> entry : params.entrySet()) {
                                    formBuilder.add(entry.getKey(), entry.getValue());
                                }
                            }

                            // The form content type is set here by hand; the FormBody also carries
                            // the same content type.
                            Request.Builder requestBuilder = new Request.Builder()
                                    .url(url)
                                    .header("content-type", "application/x-www-form-urlencoded")
                                    .header("Accept-Language", BaseGameSDKAppService.language)
                                    .post(formBuilder.build());

                            Request req = requestBuilder.build();
                            Logger.msg(path + " doRequest2 Sending request to URL: " + url);
                            // The full parameter map is logged on every try, so phone numbers and
                            // user names sent here appear in the log.
                            Logger.msg(path + " Sending params: " + params.toString());

                            try (Response response = httpClient.newCall(req).execute()) {
                                int statusCode = response.code();
                                Logger.msg(path + " doRequest2 response status code: " + statusCode);

                                // As in the other senders, only a 200 with a body counts; anything
                                // else falls through to the error path.
                                if (statusCode == 200) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        byte[] responseBytes = body.bytes();
                                        // The copy in memory lets the stream survive the closing
                                        // of the response at the end of the try-with-resources.
                                        InputStream inputStream = new ByteArrayInputStream(responseBytes);
                                        success = true;
                                        ((Activity) context)
                                                .runOnUiThread(() -> postFormProxy.PostSuccess(inputStream));
                                        break;
                                    }
                                }
                                // Keeps only the newest error text for the final message.
                                errorMsg.setLength(0);
                                errorMsg.append("HTTP ").append(statusCode);
                                Logger.msg(path + "doRequest2 Server returned HTTP " + statusCode + " for URL: "
                                        + url);
                            }
                        } catch (IOException e) {
                            errorMsg.setLength(0);
                            errorMsg.append(e.getMessage());
                            Logger.msg(path + " doRequest2 Request failed: " + e.getMessage());
                            // Only transport exceptions go to ErrorReporter from this sender.
                            ErrorReporter.report("doRequest2 程序异常:" + e.getMessage() + " url : " + url);
                        }

                        // No pause after the third try, so a failing root costs three requests and
                        // two seconds of sleep.
                        if (!success && attempt < maxTries - 1) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }

                    if (!success) {
                        // Marks the root as used up and moves the shared index on, wrapping with
                        // modulo.
                        attemptedUrls.add(currentUrlIndex);
                        currentUrlIndex = (currentUrlIndex + 1) % baseUrls.length;
                    }
                } else {
                    currentUrlIndex = (currentUrlIndex + 1) % baseUrls.length;
                }
            }

            if (!success) {
                // Carries only the last root's last error; earlier failures appear only in the
                // log.
                String finalError = path + " : All base URLs failed. Last error: " + errorMsg.toString();
                ((Activity) context).runOnUiThread(() -> postFormProxy.PostFailed(new IOException(finalError)));
            }
        }).start();
    }

    /**
     * Loads customer-service contact data and related settings into static fields of
     * BaseGameSDKAppService. There is no callback, so callers see the result only by reading those
     * fields after the reply has arrived on the UI thread.
     */
    public void fetchServiceContact() {
        try {
            Logger.msg("WancmsSDKManager:::获取qq与tel");
            JSONObject js = new JSONObject();
            // appid is sent as z and the agent id as f; these are the only request fields.
            js.put("z", BaseGameSDKAppService.appid);// appid
            js.put("f", BaseGameSDKAppService.agentid);// 渠道

            postWithFailover("/sdkapicoupon/Service/getkefu", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("获取qq与tel = :" + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultJson = new JSONObject(resultStr);
                            // data is taken with getString and parsed as a JSONObject of its own.
                            JSONObject data = new JSONObject(resultJson.getString("data"));
                            // Each key falls back to a fixed default when it is missing or null: z
                            // and b to fixed strings, c to 10, d to "" and e to 0, so a partial
                            // reply still leaves every field set.
                            BaseGameSDKAppService.service_tel = data.isNull("z") ? "12345678901" : data.getString("z");
                            BaseGameSDKAppService.service_qq = data.isNull("b") ? "123456789" : data.getString("b");
                            BaseGameSDKAppService.ttbrate = data.isNull("c") ? 10 : data.getInt("c");
                            BaseGameSDKAppService.notice = data.isNull("d") ? "" : data.getString("d");
                            BaseGameSDKAppService.isgift = data.isNull("e") ? 0 : data.getInt("e");
                        } catch (JSONException e) {
                            // On a parse failure only the two contact string fields are reset to
                            // their defaults; ttbrate, notice and isgift keep their earlier values
                            // or whatever was assigned before the failure.
                            BaseGameSDKAppService.service_tel = "12345678901";
                            BaseGameSDKAppService.service_qq = "123456789";
                            Logger.msg("getTelAndQQ PostFailed : " + e.getMessage());
                        }
                    } else {
                        // An empty reply changes no field.
                        Logger.msg("getTelAndQQ " + "回傳空值 無法解析數據");
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    // A transport failure changes no field either.
                    Logger.msg("getTelAndQQ PostFailed : " + e.getMessage());
                }
            });
        } catch (Exception e) {
            // Any exception thrown before the request thread starts, from building the JSON or
            // from postWithFailover's synchronous checks, resets the two contact fields to their
            // defaults.
            BaseGameSDKAppService.service_tel = "12345678901";
            BaseGameSDKAppService.service_qq = "123456789";
            Logger.msg("getTelAndQQ Exception : " + e.getMessage());
        }

    }

    /**
     * Same request body and reply handling as chargePtbBalance, posted to the payByUsd endpoint
     * instead of payv2.
     */
    public void chargePtbByUsd(double ptb_amount, String channelId, String price, String payMethod,
            ApiCallback<ResultCode> callback) {
        try {
            JSONObject ptbrequest = new JSONObject();
            ptbrequest.put("z", payMethod);
            ptbrequest.put("cld", channelId);
            ptbrequest.put("ptb", ptb_amount);
            ptbrequest.put("b", price);
            ptbrequest.put("f", BaseGameSDKAppService.gameid);
            ptbrequest.put("zz", BaseGameSDKAppService.userinfo.username);
            // The request body is logged on every call, not only in debug builds.
            Logger.msg("USDT平台幣 ptbchagre:" + ptbrequest.toString());

            postWithFailover("/sdkapicoupon/Ptb/payByUsd", ptbrequest.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("USDT平台幣 " + " ptbchagre:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseWXH5payJson(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("USDT平台幣 ptbchagre error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("USDT平台幣 ptbchagre " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("USDT平台幣 ptbchagre " + "Exception : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("USDT平台幣 ptbchagre error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Fetches the floating-window home data as a form POST and parses it with parseJson, so a Gson
     * syntax error gets one repair pass through fixNestedJson before the call fails.
     */
    public void getMainData(ApiCallback<MainfragmentResult> callback) {
        JSONObject js = new JSONObject();
        Map<String, String> params = new HashMap<>();
        // Only the user name and game id are sent; both are read on the calling thread when the
        // map is built.
        params.put("username", BaseGameSDKAppService.userinfo.username);
        params.put("gid", BaseGameSDKAppService.gameid);
        postFormWithFailover("/sdkapicoupon/home/index", params, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                String str = "";
                MainfragmentResult main = new MainfragmentResult();
                // Form replies are plain text, read with readStreamToString.
                str = readStreamToString(inputStream);

                Logger.msg("GetMainDatas 获取悬浮穿首页数据 GetMainDatas str:  " + str);
                if (!StringUtils.isEmpty(str)) {
                    try {
                        JSONObject resultObject = new JSONObject(str);
                        Gson gson = new Gson();

                        // Try parsing with fallback mechanism
                        MainfragmentResult resultMain = parseJson(gson, resultObject.toString(),
                                MainfragmentResult.class, "GetMainDatas");

                        // parseJson returns null rather than throwing, so null here means both
                        // Gson attempts failed or the repair step could not parse the text.
                        if (resultMain != null) {
                            callback.OnSuccess(resultMain);
                        } else {
                            Logger.msg("GetMainDatas - Failed to parse response, creating empty result");
                            callback.OnFailed(new Exception("Failed to parse MainfragmentResult from JSON"));
                        }

                    } catch (JSONException e) {
                        Logger.msg("GetMainDatas 获取悬浮穿首页数据 JSONException error : " + e.getMessage());
                        callback.OnFailed(e);
                    } catch (Exception e) {
                        Logger.msg("GetMainDatas 获取悬浮穿首页数据 General error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                } else {
                    Logger.msg("GetMainDatas 获取悬浮穿首页数据 " + "回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("GetMainDatas 获取悬浮穿首页数据 PostFailed : " + e.getMessage());

                callback.OnFailed(e);
            }
        });
    }

    /**
     * Builds the same order body as chargeH5Pay, including cid and cld, sends it to the H5
     * payByUsd endpoint, and parses the reply with parseH5Json.
     */
    public void chargeUsdtH5(String payType, double price, String username, String trumpetUsername, String roleId,
            String serverId, Double discount, Double costPrice, String gameId, String orderId,
            String imei, String appId, String agentId, String productName,
            String productDesc, String fcallbackurl, String attach, String couponId, String channel,
            ApiCallback<ResultCode> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", payType);
            js.put("b", price);
            js.put("c", username);
            js.put("d", roleId);
            js.put("e", serverId);
            js.put("f", gameId);
            js.put("xx", discount);
            js.put("p", costPrice);
            js.put("tr", trumpetUsername);
            js.put("x", orderId);
            js.put("y", productDesc);
            js.put("h", imei);
            js.put("j", appId);
            js.put("k", agentId);
            js.put("l", productName);
            js.put("n", attach);
            js.put("cid", couponId);
            js.put("cld", channel);
            js.put("fcallbackurl", fcallbackurl);

            // The full request body is logged on every call.
            Logger.msg("USDT請求本地服务器数据:" + js.toString());
            postWithFailover("/sdkapicoupon/H5pay/payByUsd", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg(" chargeUSDT:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseH5Json(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("USDT请求本地服务器数据 charge error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("USDT请求本地服务器数据 charge " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("USDT请求本地服务器数据 charge PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("USDT请求本地服务器数据 charge error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Sends the same order fields as chargeAlipay, coupon id under cid included, to the H5 pay
     * endpoint and parses the reply with parseWXH5payJson.
     */
    public void chargeWechatH5(String payType, double price, String couponId, String username, String trumpetUsername,
            String roleId, String serverId, Double discount, Double costPrice,
            String gameId, String orderId, String imei, String appId,
            String agentId, String productName, String productDesc, String fcallbackurl,
            String attach, ApiCallback<ResultCode> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", payType);
            js.put("cid", couponId);
            js.put("b", price);
            js.put("c", username);
            js.put("d", roleId);
            js.put("e", serverId);
            js.put("f", gameId);
            js.put("xx", discount);
            js.put("p", costPrice);
            js.put("tr", trumpetUsername);
            js.put("x", orderId);
            js.put("y", productDesc);
            js.put("h", imei);
            js.put("j", appId);
            js.put("k", agentId);
            js.put("l", productName);
            js.put("n", attach);

            // fcallbackurl is the one key without a short name, as in the other charge methods.
            js.put("fcallbackurl", fcallbackurl);

            Logger.msg("微信h5:" + js.toString());

            postWithFailover("/sdkapicoupon/wxh5/h5pay", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("微信h5 chargeWXH5:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseWXH5payJson(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("微信h5 chargeWXH5 error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("微信h5 chargeWXH5 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("微信h5 chargeWXH5 " + "PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("微信h5 chargeWXH5 error : " + e.getMessage());
            callback.OnFailed(e);
        }
    }

    /**
     * Fetches one page of gift packs for the current game and user with a GET and maps the plain
     * reply to GiftResult.
     */
    public void getGiftList(String pageCode, ApiCallback<GiftResult> callback) {

        // Values go into the query unescaped, so pageCode and the user name must already be
        // URL-safe.
        getWithFailover(
                "/sdkapicoupon/Card/lists?gid=" + BaseGameSDKAppService.gameid + "&language="
                        + BaseGameSDKAppService.language + "&pagecode="
                        + pageCode + "&username=" + BaseGameSDKAppService.userinfo.username,
                new PostFormProxy() {

                    @Override
                    public void PostSuccess(InputStream inputStream) {
                        GiftResult gift = new GiftResult();
                        try {

                            // The read and the parse share one try block, so a non-object reply
                            // reaches OnFailed as the JSONException.
                            String result = readStreamToString(inputStream);
                            Logger.msg("获取礼包数据信息:  " + result);

                            if (!StringUtils.isEmpty(result)) {
                                JSONObject resultObject = new JSONObject(result);
                                gift = new Gson().fromJson(resultObject.toString(), GiftResult.class);
                                callback.OnSuccess(gift);
                            } else {
                                Logger.msg("获取礼包数据信息 " + "回傳空值 無法解析數據");
                                Exception exception = new Exception("status = 200  resultStr == empty");
                                callback.OnFailed(exception);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.msg("获取礼包数据信息 error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    }

                    @Override
                    public void PostFailed(Exception e) {
                        Logger.msg("获取礼包数据信息 PostFailed : " + e.getMessage());

                        callback.OnFailed(e);
                    }
                });
    }

    /**
     * GETs a page of articles for the current game and language, with num as the page size
     * argument; num and pageCode are appended unescaped. The reply maps to GongLueResult.
     */
    public void getStrategyList(String num, String pageCode, ApiCallback<GongLueResult> callback) {
        getWithFailover("/sdkapicoupon/News/lists?gid=" + BaseGameSDKAppService.gameid + "&language="
                + BaseGameSDKAppService.language + "&num="
                + num + "&pagecode=" + pageCode, new PostFormProxy() {

                    @Override
                    public void PostSuccess(InputStream inputStream) {
                        GongLueResult gonglue = new GongLueResult();
                        String result = readStreamToString(inputStream);
                        Logger.msg("攻略 GetGonglueDatas = :" + result);
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                Gson gson = new Gson();
                                // Logs the raw reply a second time, under the fixed tag jsDebug.
                                Log.d("jsDebug", "攻略:" + result);
                                gonglue = gson.fromJson(resultObject.toString(), GongLueResult.class);
                                callback.OnSuccess(gonglue);
                            } catch (JSONException e) {
                                Logger.msg("GetGonglueDatas error : " + e.getMessage());
                                callback.OnFailed(e);

                            }
                        } else {
                            Logger.msg("GetGonglueDatas " + "回傳空值 無法解析數據");
                            Exception exception = new Exception("status = 200  resultStr == empty");
                            callback.OnFailed(exception);

                        }
                    }

                    @Override
                    public void PostFailed(Exception e) {
                        Logger.msg("GetGonglueDatas PostFailed : " + e.getMessage());
                        callback.OnFailed(e);

                    }
                });

    }

    /**
     * Posts user, game and agent ids with p fixed to "js" and language fixed to "Zh", then maps
     * the reply to GetImagesMsgResult.
     */
    public void getSdkNews(String username, String gameId, String agentId, ApiCallback<GetImagesMsgResult> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("z", username);
            js.put("c", gameId);
            js.put("b", agentId);
            js.put("p", "js");

            js.put("language", "Zh");

            postWithFailover("/sdkapicoupon/Sdkmsg/get_images_msg", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);

                    Logger.msg("getSDKNews:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            GetImagesMsgResult result = new Gson().fromJson(resultObject.toString(),
                                    GetImagesMsgResult.class);
                            callback.OnSuccess(result);
                        } catch (JSONException e) {
                            Logger.msg("getSDKNews error : " + e.getMessage());
                            callback.OnFailed(e);

                        }
                    } else {
                        Logger.msg("getSDKNews " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);

                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("getSDKNews PostFailed : " + e.getMessage());
                    callback.OnFailed(e);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("getSDKNews error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Asks the server about the user's payments, sending only the user name; the reply fills the
     * ResultCode created up front through oneregJson, and that same object goes to the callback.
     */
    public void getPayStatus(ApiCallback<ResultCode> callback) {
        ResultCode re = new ResultCode();
        JSONObject js = new JSONObject();
        // A failing put is ignored, and the request is then sent with an empty JSON object.
        try {
            js.put("z", BaseGameSDKAppService.userinfo.username);
        } catch (JSONException e) {
        }
        postWithFailover("/sdkapicoupon/Pay/getUserSuccess", js.toString(), new PostFormProxy() {

            @Override
            public void PostSuccess(InputStream response) {
                String str = readGzipResponse(response);
                Logger.msg("GetPayWay 获取支付状态 GetPayWay:  " + str);

                if (!StringUtils.isEmpty(str)) {
                    try {
                        JSONObject resultObject = new JSONObject(str);
                        // re was created before the request, so every successful reply of this
                        // call writes into that one object.
                        re.oneregJson(resultObject);
                        callback.OnSuccess(re);
                    } catch (JSONException e) {
                        Logger.msg("GetPayWay 获取支付状态 GetPayWa error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                } else {
                    Logger.msg("GetPayWay 获取支付状态 GetPayWa " + "回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("GetPayWay 获取支付状态 GetPayWa PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Claims a gift pack by card id for the current user and maps the reply to GiftReceiveResult.
     */
    public void receiveGift(String giftId, ApiCallback<GiftReceiveResult> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("cardid", giftId);
            js.put("username", BaseGameSDKAppService.userinfo.username);

            postWithFailover("/sdkapicoupon/Card/receive", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    GiftReceiveResult res = new GiftReceiveResult();
                    String resultStr = readGzipResponse(inputStream);

                    Logger.msg("GetGiftReceive 领取礼包:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            // Gson maps the re-serialised object text after new JSONObject has
                            // rejected non-object replies.
                            res = new Gson().fromJson(resultObject.toString(), GiftReceiveResult.class);
                            String message = res.getA();
                            callback.OnSuccess(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.msg("GetGiftReceive " + "领取礼包 error : " + e.getMessage());
                            callback.OnFailed(e);

                        }
                    } else {
                        Logger.msg("GetGiftReceive " + "领取礼包 回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);

                    }

                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("GetGiftReceive " + "领取礼包 error : " + e.getMessage());
                    callback.OnFailed(e);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("GetGiftReceive " + "领取礼包 error : " + e.getMessage());
            callback.OnFailed(e);

        }

    }

    /**
     * Requests a verification code as a form POST with the code type and the phone number under
     * sj. Type "5" is the one type sent without the current user name; type must not be null,
     * because equals is called on it.
     */
    public void getPhoneVerifyCode(String type, String phone, ApiCallback<ABCResult> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("sj", phone);
        // 类型为 "5" 时不传 username
        if (!type.equals("5")) {
            // For every other type the user name is read from BaseGameSDKAppService.userinfo,
            // which must then be set.
            params.put("username", BaseGameSDKAppService.userinfo.username);
        }

        // 请求参数
        postFormWithFailover("/sdkapicoupon/Sdkhome/yzm", params, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                // Form replies are plain text, read with readStreamToString.
                String str = readStreamToString(inputStream);
                Logger.msg("手机绑定验证码 GetPhoneYzm：" + str);

                if (!StringUtils.isEmpty(str)) {
                    try {
                        JSONObject resultObject = new JSONObject(str);

                        ABCResult res = new Gson().fromJson(resultObject.toString(), ABCResult.class);
                        callback.OnSuccess(res);
                    } catch (JSONException e) {
                        Logger.msg("GetPhoneYzm \"手机绑定验证码 " + " error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                } else {
                    Logger.msg("GetPhoneYzm \"手机绑定验证码 " + " 回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("GetPhoneYzm \"手机绑定验证码 " + " PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * GETs the amount list for the current game and passes the reply text on without parsing; an
     * empty reply is still reported as success here.
     */
    public void getPtbMoney(ApiCallback<String> callback) {
        String gameId = BaseGameSDKAppService.gameid;
        Log.d(TAG, "GetPtbMoney gameId = " + gameId);

        // gameId is appended to the query unescaped.
        getWithFailover("/sdkapicoupon/ptb/pay_money?gameid=" + gameId, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                String resultStr = readStreamToString(inputStream);
                // readStreamToString gives "" for a missing stream, so the callback may receive an
                // empty string as a success.
                callback.OnSuccess(resultStr);
            }

            @Override
            public void PostFailed(Exception e) {
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Lists the user's coupons one page at a time as a form POST with status fixed to "1". Unlike
     * getCouponList, a reply that is not a JSON object reaches the callback as the original
     * JSONException.
     */
    public void getMyCouponList(String pageCode, ApiCallback<CouponMyListResult> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("username", BaseGameSDKAppService.userinfo.username);

        map.put("gid", BaseGameSDKAppService.gameid);

        map.put("cpsId", BaseGameSDKAppService.agentid);

        map.put("type", "an");

        // appid is concatenated with "" to turn it into a string for the form map.
        map.put("appid", BaseGameSDKAppService.appid + "");
        map.put("status", "1");
        map.put("pagecode", pageCode);

        postFormWithFailover("/sdkapicoupon/Sdkhome/mycoupon", map, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                String resultStr = readStreamToString(inputStream);
                Logger.msg("GetMyCouponList 获取代金券列表 CouponMyListResult= :" + resultStr);

                if (!StringUtils.isEmpty(resultStr)) {
                    JSONObject resultJson = null;
                    try {
                        resultJson = new JSONObject(resultStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.OnFailed(e);
                        // Returns after reporting, so Gson never runs on a failed parse.
                        return;
                    }

                    Gson gson = new Gson();

                    CouponMyListResult couponMyListResult = gson.fromJson(resultJson.toString(),
                            CouponMyListResult.class);
                    callback.OnSuccess(couponMyListResult);
                } else {
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    Logger.msg("GetMyCouponList " + "获取代金券列表 回傳空值 無法解析數據");
                    callback.OnFailed(exception);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("GetMyCouponList PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Loads the pay channels for buying ptb for a USD price and currency type. Entries are read as
     * in getChannelMessages, but here the list, msg and code go into a PtbChannelListResult and no
     * static field changes.
     */
    public void getPtbChannels(String usdPrice, String currencyType, ApiCallback<PtbChannelListResult> callback) {
        try {
            JSONObject js = new JSONObject();

            js.put("z", BaseGameSDKAppService.appid);
            js.put("m", usdPrice);
            js.put("zz", BaseGameSDKAppService.userinfo.username);

            js.put("b", BaseGameSDKAppService.gameid);

            js.put("bb", BaseGameSDKAppService.agentid);

            js.put("c", currencyType);

            js.put("os", "android");
            // Locale.getDefault() is put as an object, so the JSON text carries its toString form,
            // for example en_US.
            js.put("language", Locale.getDefault());

            postWithFailover("/sdkapicoupon/Ptb/getPayWayNew", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("GetPtbCharge:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        if (UConstants.isdebug) {
                            Logger.msg("GetPtbCharge 支付渠道返回json=" + resultStr);
                        }
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            // A reply without a data array fails here with JSONException before
                            // any entry is read.
                            JSONArray data = resultObject.getJSONArray("data");
                            List<ChannelMessage> channelMessages = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject msg = data.getJSONObject(i);
                                // isNull covers both a missing key and a JSON null, so absent
                                // fields become 0 or "".
                                int id = msg.isNull("z") ? 0 : msg.getInt("z");
                                String title = msg.isNull("c") ? "" : msg.getString("c");
                                String type = msg.isNull("b") ? "" : msg.getString("b");
                                String chargeNum = msg.isNull("d") ? "" : msg.getString("d");
                                String num = msg.isNull("f") ? "" : msg.getString("f");
                                String content = msg.isNull("p") ? "" : msg.getString("p");
                                String clickUrl = msg.isNull("aa") ? "" : msg.getString("aa");
                                ChannelMessage sm = new ChannelMessage(id, title, type, chargeNum, num, content,
                                        clickUrl);
                                channelMessages.add(sm);

                            }
                            Logger.msg("MideVioSDKAppService:::获取到的支付类型不为null");
                            PtbChannelListResult result = new PtbChannelListResult();
                            result.lists = channelMessages;
                            // msg and code are read after the list is built; if either is missing,
                            // the list is dropped and the JSONException goes to OnFailed.
                            result.msg = new JSONObject(resultStr).getString("msg");
                            result.code = new JSONObject(resultStr).getInt("code");
                            callback.OnSuccess(result);
                        } catch (JSONException e) {
                            Logger.msg("GetPtbCharge 支付渠道返回json error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("GetPtbCharge 支付渠道返回json " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("GetPtbCharge 支付渠道返回json PostFailed : " + e.getMessage());
                    callback.OnFailed(e);

                }
            });

        } catch (JSONException e) {
            Logger.msg("GetPtbCharge 支付渠道返回json error : " + e.getMessage());
            callback.OnFailed(e);

        }

    }

    /**
     * Fetches the trumpet list for the current user, game and app, and maps the reply to
     * FloatTrumpetResult.
     */
    public void getTrumpetList(ApiCallback<FloatTrumpetResult> callback) {
        try {
            // 请求参数
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("username", BaseGameSDKAppService.userinfo.username);
            mJSONObject.put("gid", BaseGameSDKAppService.gameid);
            mJSONObject.put("appid", BaseGameSDKAppService.appid);

            postWithFailover("/sdkapicoupon/sdkhome/myxiaohao", mJSONObject.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("GetTrumpetList 小号管理 :" + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);

                            // Gson maps the re-serialised object text after new JSONObject has
                            // rejected non-object replies.
                            FloatTrumpetResult result = new Gson().fromJson(resultObject.toString(),
                                    FloatTrumpetResult.class);
                            callback.OnSuccess(result);
                        } catch (JSONException e) {
                            Logger.msg("GetTrumpetList 小号管理 error : " + e.getMessage());

                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("GetTrumpetList 小号管理 回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("GetTrumpetList 小号管理 PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            Logger.msg("GetTrumpetList 小号管理 error : " + e.getMessage());
            callback.OnFailed(e);
        }

    }

    /**
     * Claims one coupon by its id for the current user and maps the reply to ABCResult.
     */
    public void receiveCoupon(String cid, ApiCallback<ABCResult> callback) {

        try {

            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("username", BaseGameSDKAppService.userinfo.username);
            mJSONObject.put("cid", cid);

            postWithFailover("/sdkapicoupon/Sdkdetail/getcoupon", mJSONObject.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("领取 ReceiveCouponOne= :" + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultJson = new JSONObject(resultStr);
                            Gson gson = new Gson();
                            ABCResult ar = gson.fromJson(resultJson.toString(),
                                    ABCResult.class);
                            callback.OnSuccess(ar);
                        } catch (JSONException e) {
                            Logger.msg("ReceiveCouponOne 领取 回傳空值 無法解析數據 : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        Logger.msg("ReceiveCouponOne 领取 回傳空值 無法解析數據");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("ReceiveCouponOne 领取 PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });

        } catch (JSONException e) {
            Logger.msg("ReceiveCouponOne 领取 error : " + e.getMessage());
            callback.OnFailed(e);
        }

    }

    /**
     * Posts an action name and a language and maps the reply to SDKSettingResult.
     */
    public void getSdkSetting(String sdk_action, String language, ApiCallback<SDKSettingResult> callback) {
        try {
            JSONObject js = new JSONObject();
            js.put("action", sdk_action);
            js.put("language", language);

            postWithFailover("/sdkapicoupon/Sdkdetail/sdk_setting", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);

                    Logger.msg("getSDKSetting:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            SDKSettingResult result = new Gson().fromJson(resultObject.toString(),
                                    SDKSettingResult.class);
                            callback.OnSuccess(result);
                        } catch (JSONException e) {
                            Logger.msg("getSDKSetting error : " + e.getMessage());
                            callback.OnFailed(e);

                        }
                    } else {
                        Logger.msg("getSDKSetting " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);

                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("getSDKSetting PostFailed : " + e.getMessage());
                    callback.OnFailed(e);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("getSDKSetting error : " + e.getMessage());
            callback.OnFailed(e);

        }

    }

    /**
     * Fetches the user's ptb payment list, keyed by user name under zz, and maps the reply to
     * PtbRecordResult.
     */
    public void getPtbRecords(ApiCallback<PtbRecordResult> callback) {

        try {

            // 请求参数
            JSONObject js = new JSONObject();
            js.put("zz", BaseGameSDKAppService.userinfo.username);

            postWithFailover("/sdkapicoupon/ptb/paylist", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("PtbCharge:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);

                            PtbRecordResult result = new Gson().fromJson(resultObject.toString(),
                                    PtbRecordResult.class);
                            callback.OnSuccess(result);
                        } catch (JSONException e) {
                            Logger.msg("PtbCharge error : " + e.getMessage());

                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("PtbCharge 回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("PtbCharge PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            Logger.msg("PtbCharge error : " + e.getMessage());
            callback.OnFailed(e);

        }

    }

    /**
     * Posts a JSON string built by the caller as the whole body, so the caller chooses every key;
     * the reply goes through ResultCode.parseTrumpetJson.
     */
    public void addTrumpet(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/login/addxiaohao", js, new PostFormProxy() {

            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {
                    // Reading and parsing share one try block, so a reply that is not a JSON
                    // object reaches OnFailed as the JSONException.
                    String data = readGzipResponse(inputStream);

                    Logger.msg("addtrumpet 添加小号返回数据：" + data);
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.parseTrumpetJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("addtrumpet 添加小号返回数据 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("addtrumpet 添加小号返回数据 error : " + e.getMessage());
                    callback.OnFailed(e);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("addtrumpet 添加小号返回数据 PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }

        });
    }

    /**
     * Registers a user name and password with device type "2" and the game, device, agent and app
     * ids. The ResultCode made before the request is filled by regJson on the UI thread and then
     * passed to the callback.
     */
    public void register(String username, String pwd, ApiCallback<ResultCode> callback) {

        ResultCode re = new ResultCode();
        try {
            JSONObject js = new JSONObject();

            js.put("z", username);

            js.put("b", pwd);

            // c is fixed to "2", the same device value reportTrumpetStatus sends as login_device.
            js.put("c", "2");// 登陆设备
            js.put("d", BaseGameSDKAppService.gameid);
            // BaseGameSDKAppService.dm must be set, because its device id and device info are read
            // while the body is built.
            js.put("e", BaseGameSDKAppService.dm.imeil);
            js.put("f", BaseGameSDKAppService.agentid);
            js.put("x", BaseGameSDKAppService.appid);
            js.put("h", BaseGameSDKAppService.dm.deviceinfo);
            postWithFailover("/sdkapicoupon/login/register", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String data = readGzipResponse(inputStream);
                    // The reply is logged only in debug builds, unlike most handlers here.
                    if (UConstants.isdebug) {
                        Logger.msg("注册返回数据 = :" + data);
                    }
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject;
                        try {
                            resultObject = new JSONObject(data);
                            // re is shared by this call's handler, so the object the callback
                            // receives is the one created at the start of the method.
                            re.regJson(resultObject);
                            callback.OnSuccess(re);
                        } catch (JSONException e) {
                            Logger.msg("register Exception : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("register " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("register PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("register Exception : " + e.getMessage());
            callback.OnFailed(e);
        }

    }

    /**
     * Form POST sending the current user, agent, game, trumpet name, login_device "2" and device
     * id. The reply text is passed on unparsed, and only an empty reply counts as failure.
     */
    public void reportTrumpetStatus(ApiCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", BaseGameSDKAppService.userinfo.username);
        params.put("cpsId", BaseGameSDKAppService.agentid);
        params.put("gid", BaseGameSDKAppService.gameid);
        params.put("xh", BaseGameSDKAppService.userinfo.trumpetusername);
        params.put("login_device", "2");// 登陆设备
        params.put("imeil", BaseGameSDKAppService.dm.imeil);

        postFormWithFailover("/sdkapicoupon/index/adddllog", params, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                // Form replies are plain text; a missing stream gives "", which takes the failure
                // branch.
                String result = readStreamToString(inputStream);
                Logger.msg("SendMessageTrumper:  " + result);

                if (!StringUtils.isEmpty(result)) {
                    callback.OnSuccess(result);
                } else {
                    Logger.msg("SendMessageTrumper " + "回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);

                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("SendMessageTrumper PostFailed : " + e.getMessage());
                callback.OnFailed(e);

            }
        });
    }

    /**
     * Posts the caller's JSON string as the whole body and parses the reply with
     * ResultCode.parseDeductionJson.
     */
    public void checkDeduction(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/pay/getcoupons", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {
                    String data = readGzipResponse(inputStream);
                    Logger.msg("查询代金券 checkDeduction：" + data);
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.parseDeductionJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("查询代金券 checkDeduction " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("查询代金券 checkDeduction error : " + e.getMessage());
                    callback.OnFailed(e);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("查询代金券 checkDeduction PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });

    }

    /**
     * Returns its ResultCode at once, before any reply. The same object is filled later by
     * oneregJson on the UI thread and then passed to the callback, so until that callback runs the
     * returned value holds only what its constructor set.
     */
    public ResultCode oneKeyRegister(ApiCallback<ResultCode> callback) {
        ResultCode re = new ResultCode();
        try {

            // 请求参数
            JSONObject js = new JSONObject();
            // The request carries only the app id under z.
            js.put("z", BaseGameSDKAppService.appid);

            postWithFailover("/sdkapicoupon/login/oneRegister", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String str = readGzipResponse(inputStream);
                    Logger.msg("UserOneKeyRegister 一键注册获取用户名返回数据=:" + str);

                    if (!StringUtils.isEmpty(str)) {
                        try {
                            JSONObject resultObject = new JSONObject(str);
                            // Fills the object that the method has already returned to its caller.
                            re.oneregJson(resultObject);
                            callback.OnSuccess(re);
                        } catch (JSONException e) {
                            Logger.msg("UserOneKeyRegister 一键注册获取用户名返回数据 error : " + e.getMessage());
                            callback.OnFailed(e);

                        }
                    } else {
                        Logger.msg("UserOneKeyRegister 一键注册获取用户名返回数据 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("UserOneKeyRegister 一键注册获取用户名返回数据 PostFailed : " + e.getMessage());
                    callback.OnFailed(e);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("UserOneKeyRegister 一键注册获取用户名返回数据 error : " + e.getMessage());
            callback.OnFailed(e);

        }
        return re;
    }

    /**
     * Posts the game id with action "js", os "android" and language "Zh", then maps the reply to
     * ExchangeResult, treating a null Gson result like an empty reply.
     */
    public void getExchange(String gid, ApiCallback<ExchangeResult> callback) {
        // 请求参数
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("gid", gid);
            mJSONObject.put("action", "js");
            mJSONObject.put("os", "android");
            mJSONObject.put("language", "Zh");

            postWithFailover("/sdkapicoupon/pay/exchange", mJSONObject.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);

                    Logger.msg("getExchange:  " + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ExchangeResult result = new Gson().fromJson(resultObject.toString(),
                                    ExchangeResult.class);
                            // A null Gson result is reported with the shared empty-reply message.
                            if (result != null) {
                                callback.OnSuccess(result);
                            } else {
                                Logger.msg("getSDKNews 回傳空值 無法解析數據");
                                Exception exception = new Exception("status = 200  resultStr == empty");
                                callback.OnFailed(exception);
                            }
                        } catch (JSONException e) {
                            Logger.msg("getExchange error : " + e.getMessage());
                            callback.OnFailed(e);

                        }
                    } else {
                        Logger.msg("getExchange " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("getExchange PostFailed : " + e.getMessage());
                    callback.OnFailed(e);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("getExchange error : " + e.getMessage());
            callback.OnFailed(e);

        }
    }

    /**
     * Downloads the base-URL list through fetchUrl, so it works even when no current base root
     * answers. The reply maps to BaseApiServerResult; this method does not call setBaseUrls
     * itself.
     */
    public void getApiServerList(ApiCallback<BaseApiServerResult> callback) {
        // A system property, when set, replaces the built-in list address, so the list source can
        // be changed without rebuilding the code.
        String url = System.getProperty("midevio.serverlist", "https://conn.sdkhost.example/apiserverlist.php");

        // fetchUrl delivers a String on the UI thread and needs no base root, which lets the root
        // list itself be fetched.
        fetchUrl(url, new ApiStringCallback() {
            @Override
            public void OnSuccess(String str) {

                // Placeholder with an empty array. It is replaced by the Gson result before the
                // success callback and never passed on by itself.
                BaseApiServerResult resultMain = new BaseApiServerResult(new String[0]);

                if (!StringUtils.isEmpty(str)) {
                    try {
                        // Parsing into a JSONObject first makes a non-object reply fail with
                        // JSONException before Gson runs.
                        JSONObject resultObject = new JSONObject(str);
                        Gson gson = new Gson();
                        resultMain = gson.fromJson(resultObject.toString(), BaseApiServerResult.class);
                        callback.OnSuccess(resultMain);
                    } catch (JSONException e) {
                        Logger.msg("getBaseApiServer error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                } else {
                    Logger.msg("getBaseApiServer " + "回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);
                }

            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("getBaseApiServer PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });

    }

    /**
     * Posts the caller's JSON string to the login yzm endpoint and reads the reply with
     * ResultCode.regJson, the same parser register uses.
     */
    public void getIdentifyCode(String js, ApiCallback<ResultCode> callback) {

        postWithFailover("/sdkapicoupon/login/yzm", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {

                    String data = readGzipResponse(inputStream);
                    Logger.msg("验证码错误返回数据= :" + data);
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.regJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("getIdentifyCode 验证码错误返回数据 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("getIdentifyCode 验证码错误返回数据 " + "無法解析數據 : " + e.getMessage());
                    callback.OnFailed(e);

                }

            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("getIdentifyCode PostFailed : " + e.getMessage());
                callback.OnFailed(e);

            }
        });
    }

    /**
     * Posts user, game and agent ids and parses the reply with ResultCode.parseDiscountJson.
     */
    public void getDiscount(ApiCallback<ResultCode> callback) {

        try {
            JSONObject js = new JSONObject();
            js.put("z", BaseGameSDKAppService.userinfo.username);
            js.put("b", BaseGameSDKAppService.gameid);
            js.put("c", BaseGameSDKAppService.agentid);

            postWithFailover("/sdkapicoupon/pay/getDiscount", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("获取折扣 payDiscount:" + resultStr);

                    if (!StringUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject resultObject = new JSONObject(resultStr);
                            ResultCode rc = new ResultCode();
                            rc.parseDiscountJson(resultObject);
                            callback.OnSuccess(rc);
                        } catch (JSONException e) {
                            Logger.msg("获取折扣 error : " + e.getMessage());
                            callback.OnFailed(e);
                        }
                    } else {
                        Logger.msg("获取折扣 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);

                    }
                    // Runs after the callback in both branches, so the reply is logged a second
                    // time even after a failure.
                    Logger.msg("折扣信息反回：" + resultStr);
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("获取折扣 PostFailed : " + e.getMessage());
                    callback.OnFailed(e);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.msg("获取折扣 error : " + e.getMessage());
            callback.OnFailed(e);
        }

    }

    /**
     * Posts the caller's JSON to the getTTB endpoint and hands back only the integer under b, or 0
     * when b is missing or null; refreshTtb posts to the same endpoint but returns a full
     * ResultCode.
     */
    public void getTtbBalance(String js, ApiCallback<Integer> callback) {
        postWithFailover("/sdkapicoupon/Ttbpay/getTTB", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                try {
                    String resultStr = readGzipResponse(inputStream);
                    Logger.msg("getTTB 获取平台币 api getTTB = www:" + resultStr);
                    if (!StringUtils.isEmpty(resultStr)) {
                        JSONObject resultObject = new JSONObject(resultStr);
                        // getInt also accepts a numeric string such as "35"; any other text throws
                        // JSONException and reaches OnFailed.
                        int balance = resultObject.isNull("b") ? 0
                                : resultObject.getInt("b");
                        callback.OnSuccess(balance);
                    } else {
                        Logger.msg("getTTB \"获取平台币 api getTTB " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("getTTB \"获取平台币 api getTTB error : " + e.getMessage());
                    callback.OnFailed(e);

                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("getTTB \"获取平台币 api getTTB PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Posts the user name as n and the game id as g; the reply fills a ResultCode created up front
     * through parseWXJson, and re.msg is logged before the callback.
     */
    public void syncTime(ApiCallback<ResultCode> callbackResult) {
        ResultCode re = new ResultCode();
        try {
            // 请求参数
            JSONObject js = new JSONObject();
            js.put("n", BaseGameSDKAppService.userinfo.username);
            js.put("g", BaseGameSDKAppService.gameid);
            postWithFailover("/sdkapicoupon/login/setTime", js.toString(), new PostFormProxy() {
                @Override
                public void PostSuccess(InputStream inputStream) {
                    String str = readGzipResponse(inputStream);
                    // Only null is rejected here; an empty reply fails in new JSONObject and
                    // reaches OnFailed as the JSONException.
                    if (str != null) {
                        try {
                            JSONObject ljs = new JSONObject(str);
                            re.parseWXJson(ljs);
                            Logger.msg("sendtime PostSuccess : " + re.msg);
                            callbackResult.OnSuccess(re);
                        } catch (JSONException e) {
                            Exception exception = e;
                            Logger.msg("sendtime error : " + exception.getMessage());
                            callbackResult.OnFailed(exception);
                        }
                    } else {
                        Exception exception = new Exception("status = 200  resultStr == null");
                        Logger.msg("sendtime error : " + exception.getMessage());
                        callbackResult.OnFailed(exception);
                    }
                }

                @Override
                public void PostFailed(Exception e) {
                    Logger.msg("sendtime PostFailed : " + e.getMessage());
                    callbackResult.OnFailed(e);
                }
            });
        } catch (JSONException e) {
            Exception exception = e;
            callbackResult.OnFailed(exception);
        }
    }

    /**
     * GETs one page of transaction listings for the current game and language and maps the reply
     * to DealResult.
     */
    public void getTransactionList(String pageCode, ApiCallback<DealResult> callback) {
        // 请求参数
        DealResult lm = new DealResult();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("pagecode", pageCode);
            jObject.put("gid", BaseGameSDKAppService.gameid);

            // Query values are appended unescaped, so pageCode must already be URL-safe.
            getWithFailover("/sdkapicoupon/Transaction/lists?pagecode=" + pageCode + "&language="
                    + BaseGameSDKAppService.language + "&gid=" + BaseGameSDKAppService.gameid,
                    new PostFormProxy() {
                        @Override
                        public void PostSuccess(InputStream inputStream) {
                            DealResult re = new DealResult();
                            // GET replies are plain text, read with readStreamToString.
                            String str = readStreamToString(inputStream);
                            Logger.msg("getdealdata:  " + str);
                            if (!StringUtils.isEmpty(str)) {
                                try {
                                    JSONObject resultObject = new JSONObject(str);
                                    re = new Gson().fromJson(resultObject.toString(),
                                            DealResult.class);
                                    callback.OnSuccess(re);
                                } catch (JSONException e) {
                                    Logger.msg("getdealdata error : " + e.getMessage());
                                    callback.OnFailed(e);
                                }
                            } else {
                                Logger.msg("getdealdata " + "回傳空值 無法解析數據");
                                Exception exception = new Exception("status = 200  resultStr == empty");
                                callback.OnFailed(exception);
                            }
                        }

                        @Override
                        public void PostFailed(Exception e) {
                            Logger.msg("getdealdata PostFailed : " + e.getMessage());
                            callback.OnFailed(e);

                        }
                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
            Logger.msg("getdealdata error : " + e1.getMessage());
            callback.OnFailed(e1);
        }

    }

    /**
     * Posts the caller's JSON string to the trumpet login endpoint; the reply is parsed with
     * parseTrumpetJson, as in addTrumpet.
     */
    public void loginTrumpet(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/login/xiaohao", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {
                    String data = readGzipResponse(inputStream);
                    Logger.msg("小号返回数据：" + data);
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.parseTrumpetJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("gettrumpet 小号返回数据 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("gettrumpet error : " + e.getMessage());
                    callback.OnFailed(e);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("gettrumpet PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Posts the caller's JSON string to the idcheck endpoint and parses the reply with
     * ResultCode.parseTTBTwoJson.
     */
    public void verifyIdentity(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/Login/idcheck", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {
                    String data = readGzipResponse(inputStream);
                    Logger.msg("identify 实名认证返回数据：" + data);
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.parseTTBTwoJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("identify 实名认证返回数据 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("identify 实名认证返回数据 error : " + e.getMessage());
                    callback.OnFailed(e);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("identify 实名认证返回数据 PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Posts caller-built login JSON unchanged through postWithFailover and parses the reply with
     * ResultCode.parseLoginJson.
     */
    public void login(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/login/dologin", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {
                    // Reading and parsing share one try block, so a non-object reply reaches
                    // OnFailed as the JSONException.
                    String data = readGzipResponse(inputStream);
                    Logger.msg("login 登陆返回数据：" + data);
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);

                        rc.parseLoginJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("login 登陆返回数据 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("login error : " + e.getMessage());
                    callback.OnFailed(e);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("login PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Posts the caller's JSON string to the logout endpoint and parses the reply with
     * ResultCode.loginoutJson.
     */
    public void logout(String js, ApiCallback<ResultCode> callback) {
        Logger.msg("loginOut = :用户登出");
        postWithFailover("/sdkapicoupon/login/logout", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {
                    String data = readGzipResponse(inputStream);
                    Logger.msg("loginOut 用户登出 = :" + data);
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.loginoutJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("loginOut 用户登出 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("loginOut error : " + e.getMessage());
                    callback.OnFailed(e);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("loginOut PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

    /**
     * Posts the caller's JSON string to the phone registration endpoint and parses the reply with
     * regJson, the parser register also uses.
     */
    public void registerByPhone(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/login/phoneRegister", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {
                    String data = readGzipResponse(inputStream);
                    // The reply is logged only in debug builds.
                    if (UConstants.isdebug) {
                        Logger.msg("mobileRegister = :" + data);
                    }
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.regJson(resultObject);
                        callback.OnSuccess(rc);

                    } else {
                        Logger.msg("mobileRegister " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("mobileRegister error : " + e.getMessage());
                    callback.OnFailed(e);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("mobileRegister PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });

    }

    /**
     * Posts the caller's JSON string to the getDJQ endpoint and parses the reply with
     * parseTTBTwoJson, the same parser refreshTtb applies to getTTB.
     */
    public void refreshDjq(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/Ttbpay/getDJQ", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                JSONObject resultObject = new JSONObject();

                String resultStr = readGzipResponse(inputStream);
                Logger.msg("refreshDjq 获取代金券:" + resultStr);

                if (!StringUtils.isEmpty(resultStr)) {
                    try {
                        resultObject = new JSONObject(resultStr);
                        ResultCode rc = new ResultCode();
                        rc.parseTTBTwoJson(resultObject);
                        callback.OnSuccess(rc);
                    } catch (JSONException e) {
                        Logger.msg("refreshDjq 获取代金券 error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                } else {
                    Logger.msg("refreshDjq 获取代金券 " + "回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("refreshDjq 获取代金券 " + "PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });

    }

    /**
     * Posts the caller's JSON string to getTTB, the endpoint getTtbBalance also uses, but hands
     * back a full ResultCode filled by parseTTBTwoJson instead of one integer.
     */
    public void refreshTtb(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/Ttbpay/getTTB", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                JSONObject resultObject = new JSONObject();

                String resultStr = readGzipResponse(inputStream);
                Logger.msg("refreshTTB 获取平台币 refreshTTB:" + resultStr);

                if (!StringUtils.isEmpty(resultStr)) {
                    try {
                        resultObject = new JSONObject(resultStr);
                        ResultCode rc = new ResultCode();
                        rc.parseTTBTwoJson(resultObject);
                        callback.OnSuccess(rc);
                    } catch (JSONException e) {
                        Logger.msg("refreshTTB 获取平台币  error : " + e.getMessage());
                        callback.OnFailed(e);
                    }
                } else {
                    Logger.msg("refreshTTB 获取平台币 " + " 回傳空值 無法解析數據");
                    Exception exception = new Exception("status = 200  resultStr == empty");
                    callback.OnFailed(exception);
                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("refreshTTB 获取平台币 " + " PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });

    }

    /**
     * Posts the caller's JSON string to the bdvisitors endpoint and parses the reply with
     * ResultCode.parseVisitorBindingJson.
     */
    public void bindVisitor(String js, ApiCallback<ResultCode> callback) {
        postWithFailover("/sdkapicoupon/visitors/bdvisitors", js, new PostFormProxy() {
            @Override
            public void PostSuccess(InputStream inputStream) {
                ResultCode rc = new ResultCode();
                try {

                    String data = readGzipResponse(inputStream);
                    // The reply is logged only in debug builds.
                    if (UConstants.isdebug) {
                        Logger.msg("visitorLoginBinding 游客登陆手机绑定返回数据：" + data);
                    }
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject resultObject = new JSONObject(data);
                        rc.parseVisitorBindingJson(resultObject);
                        callback.OnSuccess(rc);
                    } else {
                        Logger.msg("visitorLoginBinding 游客登陆手机绑定返回数据 " + "回傳空值 無法解析數據");
                        Exception exception = new Exception("status = 200  resultStr == empty");
                        callback.OnFailed(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.msg("visitorLoginBinding error : " + e.getMessage());
                    callback.OnFailed(e);

                }
            }

            @Override
            public void PostFailed(Exception e) {
                Logger.msg("visitorLoginBinding PostFailed : " + e.getMessage());
                callback.OnFailed(e);
            }
        });
    }

}
