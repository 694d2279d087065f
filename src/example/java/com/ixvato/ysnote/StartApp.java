package com.ixvato.ysnote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvato.ysnote.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.AppServer;

/**
 * Starts the app under Robolectric as Android does: the launcher activity found in the manifest,
 * through SplashScreenActivity to MainActivity, with the server stand-in on this machine. Prints
 * the title and the rows of the category menu and of the scrap list, and saves the screen as
 * target/start-screen.png. Run: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer server = TestSupport.startServer();
		MainActivity main = TestSupport.launch().get();
		MainScreen screen = new MainScreen(main);
		System.out.println("Title: " + main.getTitle());
		print("Category menu", screen.categoryList());
		print("Scrap list", screen.scrapList());

		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/start-screen.png");
		server.stop();
	}

	private static void print(String name, ListView list) {
		System.out.println(name + ":");
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("  " + texts(MainScreen.row(list, i)));
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE)
					texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}
}
