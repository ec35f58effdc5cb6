/*
 * Runs AppListActivity against a local HTTP server that serves files from stubs/adserver by
 * request path. Each test first sets up device state: a saved APK file, an installed package, a
 * marker file in the cache directory, or an encoded balance file in the data directory. It then
 * checks the text each offer row's button shows and the intent a tap starts: DownloadService, an
 * APK view intent, or the package's launcher. Going by the tests, rows 0, 1 and 2 belong to the
 * puzzle, racer and chess packages.
 */
package com.calneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	/**
	 * The first five constants are compared as they stand with button text. MARKER, BALANCE and
	 * SAVE_PATH are used only after s.hexToString.
	 */
	private static final String DOWNLOAD = "E4Bhcahcg88BE8BDBD", CONTINUE = "E7BBA7E7BhcahcgBAD", INSTALL = "E5AE89E8Ahcahcg385",
			OPEN = "E68993hcahcgE5BC80", SIGN_IN = "E7ADBEE588Bhcahcg0", MARKER = "2E53hcahcg69676E",
			BALANCE = "hcahcg2F6665656C696E672E6A", SAVE_PATH = "736176655061hcahcg7468";
	/**
	 * Decodes names and reads and writes the balance number. Writing 7 here shows as "Coins:7" in
	 * the activity, so the format matches what the activity reads.
	 */
	private final StringUtil s = new StringUtil();
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void startAdServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", ex -> {
			// The request path is appended as it stands, so /puzzle.apk reads
			// stubs/adserver/puzzle.apk relative to the working directory.
			byte[] body = Files.readAllBytes(Paths.get("stubs/adserver" + ex.getRequestURI().getPath()));
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@After
	public void stopAdServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds. Each round idles the main looper so that
	 * UI updates posted from background work run. The final assert fails the test if the condition
	 * never became true.
	 */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private AppListActivity open() throws InterruptedException {
		AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
		// Rows arrive after the activity starts, so the test polls until all three are present
		// instead of reading the count at once.
		waitFor(() -> a.adapter.getCount() == 3);
		return a;
	}

	private Button button(AppListActivity a, int row) {
		// Idling first lets pending adapter changes lay out. ListView.getChildAt indexes visible
		// children, so a row number matches the data position only while the list is not scrolled.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) a.findViewById(R.id.offerList)).getChildAt(row).findViewById(R.id.actionButton);
	}

	private String text(AppListActivity a, int row) {
		return button(a, row).getText().toString();
	}

	private File apk(String name) throws Exception {
		// APKs go under external storage in the decoded folder. mkdirs lets the tests create files
		// there.
		File f = new File(Environment.getExternalStorageDirectory() + s.hexToString("2F2E46696C65446174612F2E646F776E6669hcahcg6C652F") + name);
		f.getParentFile().mkdirs();
		return f;
	}

	/**
	 * A marker is the cache directory, a slash, the package name and the decoded MARKER suffix.
	 */
	private File marker(String pkg) {
		return new File(app.getCacheDir().getPath() + "/" + pkg + s.hexToString(MARKER));
	}

	private String balanceFile() {
		return app.getApplicationInfo().dataDir + s.hexToString(BALANCE);
	}

	/**
	 * Registers the package along with a launcher activity named pkg + ".Main", so a launch intent
	 * for it can resolve.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg),
				ShadowResolveInfo.newResolveInfo(pkg, pkg, pkg + ".Main"));
	}

	private String launched() {
		// Takes the next started activity off the shadow's queue, so each call sees a newer
		// launch.
		return shadowOf(app).getNextStartedActivity().getComponent().getPackageName();
	}

	@Test
	public void listShowsStatusFromDeviceAndBalance() throws Exception {
		// The three rows cover the status rules: an APK file only gives INSTALL, an installed
		// package without a marker gives OPEN, and an installed package with a marker gives
		// SIGN_IN.
		apk("org.example.puzzle_1.0.apk").createNewFile();
		install("org.example.racer");
		install("org.example.chess");
		marker("org.example.chess").createNewFile();
		s.writeEncodedNumber(balanceFile(), 7);
		AppListActivity a = open();
		assertEquals(INSTALL, text(a, 0));
		assertEquals(OPEN, text(a, 1));
		assertEquals(SIGN_IN, text(a, 2));
		assertEquals("Coins:7", a.countText.getText().toString());
	}

	@Test
	public void downloadTapRunsServiceAndRowEndsWithContinue() throws Exception {
		AppListActivity a = open();
		assertEquals(DOWNLOAD, text(a, 0));
		button(a, 0).performClick();
		AppInfo2 item = a.adapter.items.get(0);
		// Status and hint are compared in the same raw form as the button texts.
		assertEquals("E7AD89E5hcahcgBE85", item.status);
		assertEquals("E88EB7E58F96E4BFA1E681AFE4B8hcahcgAD2E2E2E", item.hint);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/puzzle.apk", intent.getStringExtra(s.hexToString("64hcahcg6F776E55726C")));
		assertEquals(apk("org.example.puzzle_1.0.apk").getPath(), intent.getStringExtra(s.hexToString(SAVE_PATH)));
		// Robolectric records startService intents without running them, so the test builds and
		// starts the service itself with the recorded intent.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		waitFor(() -> CONTINUE.equals(text(a, 0)));
	}

	@Test
	public void continueGoesOnFromSavedBlocksAndLeavesMarker() throws Exception {
		AppListActivity a = open();
		button(a, 1).performClick();
		Intent intent = shadowOf(app).getNextStartedService();
		// The test saves progress for two blocks through a DownloadTask on the same save path
		// before the service runs, so the service finds both already recorded. Each block is half
		// the file length rounded up: for a 1001-byte file, (1001 + 1) / 2 = 501.
		DownloadTask earlier = new DownloadTask(null, intent.getStringExtra(s.hexToString(SAVE_PATH)), 2, null);
		int block = (int) (new File("stubs/adserver/racer.apk").length() + 1) / 2;
		earlier.saveProgress(1, block);
		earlier.saveProgress(2, block);
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// After the service finishes, the row moves to INSTALL and the racer marker exists.
		waitFor(() -> INSTALL.equals(text(a, 1)));
		assertTrue(marker("org.example.racer").isFile());
	}

	@Test
	public void installTapOpensApk() throws Exception {
		File f = apk("org.example.chess_1.4.apk");
		f.createNewFile();
		AppListActivity a = open();
		// With the chess APK on disk, row 2 starts an ACTION_VIEW for the file's URI with the APK
		// MIME type.
		button(a, 2).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(f), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void openTapLaunchesApp() throws Exception {
		install("org.example.racer");
		AppListActivity a = open();
		button(a, 1).performClick();
		assertEquals("org.example.racer", launched());
	}

	@Test
	public void signInTapRewardsOnlyWithMarker() throws Exception {
		install("org.example.puzzle");
		install("org.example.racer");
		marker("org.example.puzzle").createNewFile();
		marker("org.example.racer").createNewFile();
		s.writeEncodedNumber(balanceFile(), 7);
		AppListActivity a = open();
		// The marker is deleted after the list has loaded, so row 1 still shows SIGN_IN. The tap
		// launches the app but pays nothing, which shows the marker is checked at tap time.
		marker("org.example.racer").delete();
		button(a, 1).performClick();
		assertEquals("org.example.racer", launched());
		assertEquals("Coins:7", a.countText.getText().toString());
		assertEquals(SIGN_IN, text(a, 1));
		// The puzzle marker is present, so this tap pays 10 coins (7 becomes 17), removes the
		// marker, shows a toast, and turns the row to OPEN.
		button(a, 0).performClick();
		assertEquals("org.example.puzzle", launched());
		assertFalse(marker("org.example.puzzle").exists());
		assertEquals(17, s.readEncodedNumber(balanceFile()));
		assertEquals("E7ADBEE588Bhcahcg0E68890E58A9FEFBC8CE5B7B2E5A596E58AB1E682A83A10Coins.", ShadowToast.getTextOfLatestToast());
		assertEquals("Coins:17", a.countText.getText().toString());
		assertEquals(OPEN, text(a, 0));
	}
}
