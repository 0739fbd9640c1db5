/*
 * Robolectric tests of the game activities and the generated view bindings. AppActivity must ask
 * for storage when it is created. All three game activities must load the native library from
 * GameLoader's libs directory. Binding a tree that lacks the expected views must fail and name the
 * missing id.
 */
package com.peldevo.xyz.activity.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.peldevo.xyz.TestSupport;
import com.peldevo.xyz.activity.PeldeVoActivity;
import com.peldevo.xyz.activity.PeldeVoMainActivity;
import com.peldevo.xyz.databinding.EntryLayoutBinding;
import com.peldevo.xyz.databinding.IndexLayoutBinding;
import com.peldevo.xyz.utils.GameLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final TestSupport support = new TestSupport();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Declared because the TestSupport field initializer throws a checked exception, and Java then
     * requires every constructor to declare it.
     */
    public AppActivityTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        support.server.shutdown();
    }

    @Test
    public void asTaskRootItAsksForStorage() {
        // Only create() is run, so the permission request must already be made in onCreate.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void gameActivitiesLoadTheDownloadedLibraries() throws Exception {
        File lib = new File(GameLoader.getLibsDir(app), "libcocos2dcpp.so");
        // Bytes that are not a shared library make loading fail with an UnsatisfiedLinkError
        // naming this file, which proves the libs directory was used.
        try (FileOutputStream out = new FileOutputStream(lib)) {
            out.write("not an ELF file".getBytes("UTF-8"));
        }
        for (Class<? extends android.app.Activity> type : new Class[] {
                AppActivity.class, PeldeVoActivity.class, PeldeVoMainActivity.class}) {
            try {
                Robolectric.buildActivity(type).create();
                // fail throws an AssertionError, which the catch below does not take, so an
                // activity created without loading the file fails the test.
                fail(type + " did not load " + lib);
            } catch (UnsatisfiedLinkError expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(lib.getName()));
            }
        }
    }

    @Test
    public void bindingsInflateTheirLayoutsAndNameAMissingView() {
        EntryLayoutBinding entry = EntryLayoutBinding.inflate(LayoutInflater.from(app));
        assertEquals(100, entry.progressBar.getMax());
        assertNotNull(entry.textView);
        assertNotNull(IndexLayoutBinding.inflate(LayoutInflater.from(app)).getRoot());
        try {
            // An empty RelativeLayout holds none of the layout's views, and the exception must
            // name progress_bar as the missing one.
            EntryLayoutBinding.bind(new RelativeLayout(app));
            fail();
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("id/progress_bar"));
        }
    }
}
