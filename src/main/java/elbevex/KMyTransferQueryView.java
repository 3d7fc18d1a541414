/*
 * Builds the options menu from modeID: modes 27 and 2917 get menu_back, 28 gets menu_dbls_his and
 * 31 gets menu_dbls. Other modes inflate nothing but still return true. reqDZH_ZJCX passes 1 to
 * its one-argument overload.
 */
package elbevex;

import android.view.Menu;
import android.view.MenuInflater;

import mf.KFMinister;

public class KMyTransferQueryView extends KTransferQueryView {

	public KMyTransferQueryView( KFMinister.KToken token ) {
		super( token );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		int menuid = -1;

		MenuInflater inflater = mm.pleaseKing().getMenuInflater(); 
		
		if ( modeID == 27 ||
		     modeID == 2917 )
			menuid = mm.getResIdentifier( "menu_back", "menu" );

		else if ( modeID == 28 )
			menuid = mm.getResIdentifier( "menu_dbls_his", "menu" );

		else if ( modeID == 31 )
			menuid = mm.getResIdentifier( "menu_dbls", "menu" );

		// -1 marks a mode with no menu resource.
		if ( menuid != -1 )
			inflater.inflate( menuid, menu );
		
		return true;
	}

	@Override
	protected void reqDZH_ZJCX()
	{
		reqDZH_ZJCX( 1 );
	}
}
