package net.zenrarel.android.fruitdrop;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: shows the game's layout
 */
public class FruitDropActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
