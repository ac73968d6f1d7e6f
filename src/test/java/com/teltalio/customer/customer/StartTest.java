/*
 * Tests the start screen (StartCover) against a StandInServer that every test in the class shares.
 * On start the screen asks the server for its version and then for the system config. It stores
 * that config in the "SystemConfig" preferences and in BaseApplication, and then opens
 * MainActivity. The server is started once; its request log is cleared before each test, and its
 * up state and version "1.0" are put back after each test. Each test drives the looper until the
 * screen finishes, or until a dialog appears, and then follows the intent that was started.
 */
package com.teltalio.customer.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.zykj.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Static so that one server, started in startServer, serves every test in the class; each test
	 * changes only fields that reset puts back.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clearRequests() {
		// Without this, lastRequest could find a request left over from an earlier test and let a
		// missing call pass.
		server.requests.clear();
	}

	@After
	public void reset() throws Exception {
		// Two tests change these fields: one takes the server down and one raises the version to
		// "1.1". Left unchanged, they would make later tests fail the config fetch or stop at an
		// update dialog.
		server.down = false;
		server.version.put("version", "1.0");
	}

	/**
	 * The same private preferences file the start screen writes; tests check here whether the
	 * config was stored.
	 */
	private SharedPreferences systemConfig() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);
	}

	/**
	 * Condition for AppHost.runUntil: it becomes true once StartCover has called finish, which
	 * happens only after it has started the next screen.
	 */
	private Callable<Boolean> finishing(final StartCover cover) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return cover.isFinishing();
			}
		};
	}

	@Test
	public void startChecksVersionStoresConfigAndOpensMainScreen() throws Exception {
		// setup() runs the lifecycle up to resume, so the layout with the progress bar R.id.pb
		// already exists.
		StartCover cover = Robolectric.buildActivity(StartCover.class).setup().get();
		assertNotNull(cover.findViewById(R.id.pb));
		AppHost.runUntil(finishing(cover), 10000);

		assertNotNull(server.lastRequest("/apk/sht.version"));
		assertNotNull(server.lastRequest("getSystemConfig"));
		// The "{}" default makes a missing entry parse as an empty object, so getString("Name")
		// fails clearly instead of parsing null.
		JSONObject stored = new JSONObject(systemConfig().getString("SystemConfig", "{}"));
		assertEquals("掌上支付", stored.getString("Name"));
		assertEquals("掌上支付", BaseApplication.onGetSystemConfig().getApplicationName());
		AppHost.follow(cover, MainActivity.class);
	}

	@Test
	public void mainScreenWaitsForTheTimerAfterTheConfigArrives() throws Exception {
		final StartCover cover = Robolectric.buildActivity(StartCover.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Polls in real time in 20 ms steps, idling the main looper each time, until the config is
		// stored or about 10 s have passed.
		while (!systemConfig().contains("SystemConfig") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(systemConfig().contains("SystemConfig"));
		// Having the config is not enough: the screen must still be open and must not have started
		// anything, because it is waiting on a timer.
		assertFalse(cover.isFinishing());
		assertNull(shadowOf(cover).getNextStartedActivity());

		// Advancing the main looper clock by 2000 ms lets the delayed start run, and only then
		// does the screen finish.
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(cover.isFinishing());
		AppHost.follow(cover, MainActivity.class);
	}

	@Test
	public void serverDownStillOpensMainScreenWithoutConfig() throws Exception {
		// With the server down the config request fails. The screen must still move on to
		// MainActivity and must store no config.
		server.down = true;
		StartCover cover = Robolectric.buildActivity(StartCover.class).setup().get();
		AppHost.runUntil(finishing(cover), 10000);
		assertFalse(systemConfig().contains("SystemConfig"));
		AppHost.follow(cover, MainActivity.class);
	}

	@Test
	public void newerVersionAsksFirstAndLaterGoesOn() throws Exception {
		// Because the server reports a version other than "1.0", the update dialog titled 发现新版本1.1
		// appears before any config is fetched.
		server.version.put("version", "1.1");
		final StartCover cover = Robolectric.buildActivity(StartCover.class).setup().get();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		// While the dialog is shown, the progress bar is hidden and no getSystemConfig request has
		// been made.
		assertEquals(View.GONE, cover.findViewById(R.id.pb).getVisibility());
		assertNull(server.lastRequest("getSystemConfig"));

		// The negative button declines the update; the start then goes on as normal, fetches the
		// config and opens MainActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.runUntil(finishing(cover), 10000);
		assertNotNull(server.lastRequest("getSystemConfig"));
		AppHost.follow(cover, MainActivity.class);
	}
}
