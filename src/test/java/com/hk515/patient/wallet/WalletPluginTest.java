package com.hk515.patient.wallet;


import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.hk515.patient.AppStart;
import com.sun.net.httpserver.HttpServer;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe.log.ToastHelper;
import com.valvabex.hybridframe.view.FakeToolbar;
import com.valvabex.hybridframe2.h5.ResourceFacade;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.manifest.ManifestManager;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.plugin.resource.PafFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletPluginTest {

    /** Paying with the YiQianBao channel (signed merchant permission, frame and plug-in installed from the manifests) opens the hybrid frame. */
    @Test
    public void payWithYiQianBaoOpensPluginFrame() throws Exception {
        Wallet.start("13900000101");
        PafHybridframeActivity hybrid = Wallet.openFrame("13900000101");
        assertTrue(AppStart.idleUntil(hybrid::isFinishing, 10000));
        // the frame refuses the stand-in cordova.js (hard-coded MD5s) and closes; the merchant callback gets the exit code (-1001)
        assertTrue(ShadowToast.showedToast("文件已损坏，请重新打开"));
        assertEquals("您的订单还未支付哦", ShadowToast.getTextOfLatestToast());

        // a page's malformed bar color keeps the default; the back button is still set
        FakeToolbar bar = new FakeToolbar(hybrid);
        bar.setStyle("{\"backgroundColor\":\"#12345\",\"buttonStyle\":\"black\"}");
        assertEquals(1, bar.getChildCount());
        // the status-bar inset turned on after layout lays the bar out again, with a strip that takes the color
        bar.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(98, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 360, bar.getMeasuredHeight());
        bar.setStatusBarInset(true);
        assertTrue(bar.isLayoutRequested());
        bar.setStatusBarColor(Color.RED);
        assertEquals(2, bar.getChildCount());
        assertEquals(Color.RED, ((ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
        // the start's toast helper lets its thread end when destroyed
        ToastHelper toasts = ToastHelper.getInstance(hybrid);
        Field handler = ToastHelper.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Thread thread = ((Handler) handler.get(toasts)).getLooper().getThread();
        toasts.destroy();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    /** Clearing a broken plug-in's files keeps those of another plug-in whose id begins with the same characters. */
    @Test
    public void clearingPluginFilesKeepsOtherPlugin() throws Exception {
        android.content.Context app = AppStart.start();
        File own = PafFileManager.getVersionDir(app, "A123", "V1.0.0"), other = PafFileManager.getVersionDir(app, "A1234", "V1.0.0");
        File ownManifest = PafFileManager.getManifestConfigFile(app, "A123", "V1.0.0");
        File otherManifest = PafFileManager.getManifestConfigFile(app, "A1234", "V1.0.0");
        Files.asCharSink(ownManifest, StandardCharsets.UTF_8).write("{\"APPID\":\"A123\",\"NEWEST_VERSION\":\"V1.0.0\"}");
        Files.asCharSink(otherManifest, StandardCharsets.UTF_8).write("{\"APPID\":\"A1234\",\"NEWEST_VERSION\":\"V1.0.0\"}");
        // the same plug-in's manifest read twice counts once in a set
        assertEquals(1, new HashSet<>(Arrays.asList(PluginManifest.fromFile(ownManifest), PluginManifest.fromFile(ownManifest))).size());
        ManifestManager.clearPluginFiles(app, "A123");
        assertFalse(own.exists() || ownManifest.exists());
        assertTrue(other.exists() && otherManifest.exists());
    }

    /** A first install (old-generation installer) takes the full package, checked against the full package's MD5, and unpacks it. */
    @Test
    public void freshInstallUnpacksFullPackage() throws Exception {
        android.content.Context app = AppStart.start();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String manifest = "{\"APPID\":\"A123\",\"NEWEST_VERSION\":\"V1.0.0\",\"NEWEST_ZIPURL\":\"" + base + "/A123/V1.0.0/full.zip\","
                + "\"NEWEST_FULL_ZIPMD5\":\"" + Hashing.md5().hashBytes(zip.toByteArray()).toString().toUpperCase() + "\"}";
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().endsWith(".zip") ? zip.toByteArray() : manifest.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ConfigManager.getInstance().debugConfig(null, null, base);
        String[] result = {null};
        try {
            ResourceFacade.installPlugin(Robolectric.buildActivity(Activity.class).setup().get(), "A123", new ResourceFacade.Listener() {
                public void success(String appid) {
                    result[0] = "success";
                }

                public void failure(String appid, String string) {
                    result[0] = string;
                }
            });
            assertTrue(AppStart.idleUntil(() -> result[0] != null, 10000));
        } finally {
            server.stop(0);
            ConfigManager.getInstance().debugConfig(null, null, null);
        }
        File unpacked = new File(com.valvabex.hybridframe2.h5.PafFileManager.getAppsDir(app), "A123_V1.0.0/index.html");
        assertTrue(result[0], unpacked.exists());
    }
}
