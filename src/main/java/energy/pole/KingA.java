/*
 * Subclass of King whose onCreate only defers to the parent, adding nothing of its own.
 */
package energy.pole;

import android.os.Bundle;

import mf.cradle.King;

public class KingA extends King{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
