/*
 * The start (README): starts the stand-in server, launches the launcher activity under Robolectric
 * (the host), runs the main looper until the main screen shows, prints the texts on screen and
 * writes a screenshot to target/start.png. Run with: mvn -q test -Dtest=AppStart
 */
package standin;

import android.app.Activity;

import com.teltalio.customer.customer.StartCover;
import com.teltalio.customer.main.MainActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		final StartCover cover = Robolectric.buildActivity(StartCover.class).setup().get();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cover.isFinishing();
			}
		}, 20000);
		MainActivity main = AppHost.follow(cover, MainActivity.class);
		Activity home = AppHost.showTab(main);
		AppHost.settle(1500);
		System.out.println("== screen: " + home.getClass().getSimpleName() + " in " + main.getClass().getName());
		for (String text : AppHost.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
		File shot = new File("target/start.png");
		AppHost.screenshot(main, shot);
		System.out.println("== screenshot: " + shot.getAbsolutePath());
	}
}
