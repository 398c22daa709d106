/*
 * Answers a Flutter method channel with app and device integrity facts and a few helpers.
 * onMethodCall compares call.method with four decoded method names in turn and hands each match to
 * a helper that yields a map or a boolean; anything else gets notImplemented. The app-signature
 * map gathers the first signer's SHA-256 digest, the installer package, the Android id and the
 * root, hook, debugger and emulator checks. Most probes catch their own errors and report an empty
 * string, null or false instead. The root and hook lists come from lazy values that are built on
 * first use and then reused.
 */
package app.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.fendelio.game.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Reports anti-tamper state to Flutter: the APK signing certificate, the
 * install source, the Android id and debug/root/hook/emulator indicators. It
 * also verifies RSA signatures, opens URLs and reports boot information.
 *
 * <p>Most probing is wrapped in {@code try/catch}: a failure simply reports
 * the field as empty or false.
 */
public final class DeviceSecurityHandler implements MethodChannel.MethodCallHandler {

    /** Decoder for the encoded string constants below. */
    public static final StringDecoder DECODER = new StringDecoder();
    public static final byte[] EMPTY_BYTES = {};
    /**
     * The channel and method names are decoded once, at class load, from int arrays by the shared
     * DECODER.
     */
    public static final String CHANNEL_NAME = StringDecoder.decode(DECODER,
            new int[]{});
    public static final String METHOD_VERIFY_SIGNATURE = StringDecoder.decode(DECODER, new int[]{});
    public static final String METHOD_APP_SIGNATURE = StringDecoder.decode(DECODER, new int[]{});
    public static final String METHOD_OPEN_URL = StringDecoder.decode(DECODER, new int[]{});
    public static final String METHOD_BOOT_INFO = StringDecoder.decode(DECODER, new int[]{});
    /**
     * Installer package names compared with installerPackageName() to fill trustedInstaller; a
     * null installer is not in the set, so it yields false.
     */
    public static final LinkedHashSet<String> TRUSTED_INSTALLERS =
            new LinkedHashSet<>(Arrays.asList("com.farsitel.bazaar", "ir.mservices.market"));
    /**
     * Each value comes from DetectionValueProvider with selector 0, 1 or 2 and is only built on
     * its first getValue; isRooted and isHookingFrameworkLoaded cast the lists to String[] and the
     * build tag to String.
     */
    public static final Lazy ROOT_FILE_PATHS = LazyKt.lazy(new DetectionValueProvider(0));
    public static final Lazy HOOK_KEYWORDS = LazyKt.lazy(new DetectionValueProvider(1));
    public static final Lazy ROOT_BUILD_TAG = LazyKt.lazy(new DetectionValueProvider(2));

    /**
     * Supplies the content resolver, package manager, application info and startActivity for every
     * probe that needs a Context.
     */
    public final MainActivity activity;

    public DeviceSecurityHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        // Each branch replies exactly once and returns, so only an unmatched method reaches
        // notImplemented at the end.
        if (METHOD_VERIFY_SIGNATURE.equals(call.method)) {
            // Missing arguments come back as null, and verifyRsaSignature turns them into false
            // rather than throwing.
            final String json = call.argument("json");
            final String signature = call.argument("signature");
            final String key = call.argument("key");
            result.success(verifyRsaSignature(json, signature, key));
            return;
        }
        if (METHOD_APP_SIGNATURE.equals(call.method)) {
            result.success(buildAppSignatureMap());
            return;
        }
        if (METHOD_OPEN_URL.equals(call.method)) {
            final String url = call.argument("url");
            boolean opened = false;
            // A null or empty url skips the intent and replies false.
            if (url != null && !url.isEmpty()) {
                try {
                    final Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the viewer start as its own task; any failure in parse or
                    // startActivity, such as no app handling the url, leaves opened false.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    opened = true;
                } catch (final Throwable ignored) {
                    // No handler / malformed url.
                }
            }
            result.success(opened);
            return;
        }
        if (METHOD_BOOT_INFO.equals(call.method)) {
            result.success(buildBootInfoMap());
            return;
        }
        result.notImplemented();
    }

    /**
     * Boot count, elapsed realtime and wall-clock time. {@code boot} is -1
     * when the setting cannot be read.
     */
    private Map<String, Object> buildBootInfoMap() {
        // Starts at -1 so a setting that cannot be read still reports a number.
        int boot = -1;
        try {
            boot = android.provider.Settings.Global.getInt(
                    activity.getContentResolver(),
                    android.provider.Settings.Global.BOOT_COUNT);
        } catch (final Throwable ignored) {
            // Keep -1 (treated as unknown).
        }
        final Map<String, Object> map = new LinkedHashMap<>();
        map.put("boot", boot);
        // elapsed counts milliseconds since boot, including deep sleep, and now is epoch
        // milliseconds; taken together, now minus elapsed gives the approximate boot time.
        map.put("elapsed", SystemClock.elapsedRealtime());
        map.put("now", System.currentTimeMillis());
        return map;
    }

    /**
     * Verifies the base64 {@code signature} over {@code json} against the base64
     * X.509 RSA public {@code key}. Every failure returns false.
     */
    private boolean verifyRsaSignature(final String json, final String signature, final String key) {
        // Any null or empty input, or a key starting with REPLACE_WITH, is rejected before the
        // crypto APIs are touched.
        if (json == null || json.isEmpty() || signature == null || signature.isEmpty()
                || key == null || key.isEmpty() || key.startsWith("REPLACE_WITH")) {
            return false;
        }
        // Key and signature are standard Base64, the key bytes must be an X.509
        // SubjectPublicKeyInfo encoding, and json is checked as its UTF-8 bytes; decode errors,
        // bad keys and failed algorithm lookups all land in the catch and give false.
        try {
            final PublicKey publicKey =
                    KeyFactory.getInstance("RSA")
                            .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            final Signature verifier = Signature.getInstance("");
            verifier.initVerify(publicKey);
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (final Throwable ignored) { // NOSONAR
            return false;
        }
    }

    /**
     * Signing certificate digest, install source, Android id and the
     * debuggable, debugger, root, hook and emulator indicators.
     */
    private Map<String, Object> buildAppSignatureMap() {
        final Map<String, Object> map = new LinkedHashMap<>();
        // LinkedHashMap keeps the keys in this insertion order.
        map.put("signature", signingSha256());
        final String installer = installerPackageName();
        // A null installer, from a lookup failure or no recorded installer, is sent as an empty
        // string.
        map.put("installer", installer != null ? installer : "");
        map.put("deviceId", deviceIdentifier());
        // Looks the installer up a second time; a null result is not in the set, so
        // trustedInstaller becomes false.
        map.put("trustedInstaller", TRUSTED_INSTALLERS.contains(installerPackageName()));
        map.put("debuggable", isDebuggable());
        map.put("debuggerAttached", isDebuggerAttached());
        map.put("rooted", isRooted());
        map.put("hooked", isHookingFrameworkLoaded());
        map.put("emulator", isProbableEmulator());
        return map;
    }

    private boolean isDebuggable() {
        // True when the debuggable flag is set in the installed application info.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private boolean isDebuggerAttached() {
        // Also true while the process is paused waiting for a debugger to attach.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    private boolean isRooted() {
        try {
            // Checking stops at the first listed path that exists; only when none exists are the
            // build tags searched for the lazily built tag.
            for (final String path : (String[]) ROOT_FILE_PATHS.getValue()) {
                if (new File(path).exists()) {
                    return true;
                }
            }
            final String tags = Build.TAGS;
            return tags != null && tags.contains((String) ROOT_BUILD_TAG.getValue());
        } catch (final Throwable ignored) {
            // Errors, such as a lazy value failing to build or a denied file check, report false.
            return false;
        }
    }

    /** Scans the process memory map for hooking-framework keywords. */
    private boolean isHookingFrameworkLoaded() {
        try {
            // Reads the process's own memory map line by line; try-with-resources closes the
            // reader on every exit, including the early return.
            try (java.io.BufferedReader reader =
                    new java.io.BufferedReader(new java.io.InputStreamReader(
                            new java.io.FileInputStream("/proc/self/maps"),
                            StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are lowercased with Locale.ROOT so matching does not vary with the
                    // device language; keywords therefore only match when they are lowercase.
                    final String lower = line.toLowerCase(java.util.Locale.ROOT);
                    for (final String keyword : (String[]) HOOK_KEYWORDS.getValue()) {
                        if (lower.contains(keyword)) {
                            return true;
                        }
                    }
                }
            }
        } catch (final Throwable ignored) {
            // Unreadable maps count as not detected.
        }
        return false;
    }

    private boolean isProbableEmulator() {
        try {
            final String fingerprint = Build.FINGERPRINT;
            // Any single fingerprint, model, manufacturer or product match marks a probable
            // emulator; a null field throws and the catch reports false.
            return fingerprint.startsWith("generic")
                    || fingerprint.contains("")
                    || fingerprint.contains((String) ROOT_BUILD_TAG.getValue())
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || "google_sdk".equals(Build.PRODUCT);
        } catch (final Throwable ignored) {
            return false;
        }
    }

    public final String installerPackageName() {
        try {
            final int sdkInt = Build.VERSION.SDK_INT;
            final Context context = activity;
            // API 30 and above use getInstallSourceInfo, the older releases
            // getInstallerPackageName; an unknown package or any other error returns null.
            if (sdkInt >= 30) {
                return context.getPackageManager()
                        .getInstallSourceInfo(context.getPackageName())
                        .getInstallingPackageName();
            }
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (final Throwable ignored) { // NOSONAR
            return null;
        }
    }

    private String signingSha256() {
        try {
            final PackageManager packageManager = activity.getPackageManager();
            final android.content.pm.Signature[] signatures;
            // From Android P the signers come from SigningInfo; older releases read the signatures
            // field filled by GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final PackageInfo packageInfo = packageManager.getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                final SigningInfo signingInfo = packageInfo.signingInfo;
                // signingInfo may be null, which the check below turns into an empty string.
                signatures = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
            } else {
                @SuppressWarnings("deprecation")
                final PackageInfo packageInfo = packageManager.getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
            // Only the first signer is hashed; having no signers yields an empty string.
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            // SHA-256 gives 32 bytes, so the loop formats 32 parts, with the separator added
            // before every part but the first.
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            final StringBuilder builder = new StringBuilder();
            builder.append("");
            int count = 0;
            for (final byte part : digest) {
                if (++count > 1) {
                    builder.append("");
                }
                builder.append(String.format("", part));
            }
            builder.append("");
            return builder.toString();
        } catch (final Throwable ignored) { // NOSONAR
            return "";
        }
    }

    private String deviceIdentifier() {
        try {
            final String androidId =
                    Settings.Secure.getString(
                            activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null Android id is reported as an empty string, as is any error.
            return androidId != null ? androidId : "";
        } catch (final Throwable ignored) { // NOSONAR
            return "";
        }
    }

}
