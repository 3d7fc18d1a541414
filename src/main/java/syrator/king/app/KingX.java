/*
 * Subclass of King that adds nothing; onCreate only calls the inherited onCreate.
 */
package syrator.king.app;

import android.os.Bundle;

import mf.cradle.King;

public class KingX extends King {
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	}
}
