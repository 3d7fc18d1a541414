/*
 * Turns a binary quote record into a grid of labels, formatted values and colours. handleQuote
 * reads the buffer one numbered field at a time, and the field count depends on cmdVersion. Field
 * 1 sets isGG, which picks the column layout and mapping arrays that every later value field
 * needs, so it must come before them. Each 4-byte value is placed in column 2, 4 or 5 through
 * those arrays and coloured by comparing it with the reference taken from field 4. The menu items,
 * the grid and auto-refresh are then updated from the result.
 */
package elbevex;

import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.Array;

import mf.KFMinister;

import system.Sys;

import util.KFloat;
import util.KUtils;

public class KMyStkQuoteView extends KStkQuoteView
{

	/**
	 * Factory that only wraps the constructor.
	 */
	public static KMyStkQuoteView getKingPeople( KFMinister.KToken token )
	{
		return new KMyStkQuoteView( token );
	}

	public KMyStkQuoteView( KFMinister.KToken token )
	{
		super(token);
	}

	@Override
	public void request( String code )
	{
		// Without a market id, market 6 is used.
		request( code, (short)6 );
	}

	@Override
	protected void request( String code, short marketid )
	{
		// Adds 6 as the third argument of the three-argument request.
		request( code, marketid, 6 );
	}

	@Override
	public void handleQuote( byte[] data, int cmdVersion )
	{
		// colours for a value below / equal to / above the reference value
		int indexColor[]={ 0xFF00FF00, 0xFFFFFFFF, 0xFFFF0000 };

		int pos = 0;
		
		// The first two bytes come before field 0 and are skipped.
		pos += 2;

		int intValue = 0;

		String col1[] = null;
		String col2[] = null;
		String col3[] = null;
		String col4[] = null;
		String col5[] = null;

		int col2Indexs[] = null;
		int col4Indexs[] = null;
		int col5Indexs[] = null;

		int colors[][] = null;

		KFloat   floatTemp  = new KFloat();
		KFloat   floatZS    = new KFloat();
		// Never loaded from the data, so fields 36 and 37 are compared against a default KFloat
		// rather than the reference value.
		KFloat   floatNull  = new KFloat();
		
		int colNums  = 0;

		// Newer versions append fields; for example version 4 reads fields 0 to 50, while fields
		// 51 to 53 are read only from version 5.
		if ( cmdVersion >= 5 ) {
			colNums = 54;
		}
		else if ( cmdVersion >= 4 ) {
			colNums = 51;
		}
		else if ( cmdVersion >= 3 ) {
			colNums = 50;
		}
		else if ( cmdVersion == 2 ) {
			colNums = 49;
		}
		else if ( cmdVersion == 1 ) {
			colNums = 46;
		}
		else {
			colNums = 44;
		}
		
		// Every case moves pos by the exact size of its field, so a wrong size shifts every field
		// read after it.
		for ( int j = 0; j < colNums; j++ )
		{
			switch ( j )
			{
			case 0:
				wMarketID = KUtils.bytes2Short( data , pos );

				pos += 2;
				break;
			case 1:
				// A clear 0x0010 bit sets isGG; col2, col4 and col5 are allocated here with one
				// slot per label in col1.
				isGG = ( KUtils.bytes2Short( data , pos ) & 0x0010 ) == 0;
				if (  isGG )
				{
					col1  = ggColumn1;
					col2  = new String[col1.length];
					col2Indexs = ggColumn2Indexs;
					col3  = ggColumn3;
					col4  = new String[col1.length];
					col4Indexs = ggColumn4Indexs;
					col5  = new String[col1.length];
					col5Indexs = ggColumn5Indexs;

					// Rows 0 and 2 hold the label columns and stay white; the other rows are
					// filled per value below.
					colors = new int[5][col1.length];
					for ( int i=0; i<col1.length; ++i )
					{
						colors[0][i] = 0xFFFFFFFF;
						colors[2][i] = 0xFFFFFFFF;
					}

				}
				else
				{
					col1  = dpColumn1;
					col2  = new String[col1.length];
					col2Indexs = dpColumn2Indexs;
					col3  = dpColumn3;
					col4  = new String[col1.length];
					col4Indexs = dpColumn4Indexs;


					// Without isGG there is no fifth column, so only four colour rows exist and
					// col5 stays null.
					colors = new int[4][col1.length];
					for ( int i=0; i<col1.length; ++i )
					{
						colors[0][i] = 0xFFFFFFFF;
						colors[2][i] = 0xFFFFFFFF;
					}
				}

				pos += 2;
				break;
			case 2:
				// Code is a zero-terminated string in a 9-byte slot.
				stkCode = KUtils.bytes2StringZ( data , pos, 9 );

				pos += 9;
				break;
			case 3:
				stkName = KUtils.bytes2String( data , pos, 26 );

				pos += 26;

				// Runs once code and name have been read, before any value fields.
				refresh();
				break;
			case 43:
				// This one-byte flag only advances pos; both branches do nothing.
				if ( data[pos] == 1 )
				{
				}
				else
				{
				}
				
				pos += 1;
				break;
			
			case 48:
			case 50:
			case 51:
				// These fields have variable length, so the step comes from the string itself.
				pos += KUtils.bytes2StringZlen( data , pos);
				break;
				
			case 49:
			case 53:
				pos += 4;
				break;
			case 52:
				// The step is one more than the length that bytes2Stringlen reports.
				pos += KUtils.bytes2Stringlen( data , pos ) + 1;
				break;
			default:
				// Field 4 is loaded as the reference before it is mapped, so if it is shown it
				// equals itself and gets the middle colour.
				if ( j == 4 )
					floatZS.init( KUtils.bytes2Integer( data , pos ) );
				// Column 2 is searched first, then column 4, then column 5 only for isGG because
				// col5Indexs is null otherwise; a field in none of them is still skipped by 4
				// bytes.
				int index    = KTool.getMappingIndex( j, col2Indexs );
				int colindex = 2;

				if ( index == -1 )
				{
					index = KTool.getMappingIndex( j, col4Indexs );
					colindex = 4;
				}

				if ( isGG && index == -1 )
				{
					index = KTool.getMappingIndex( j, col5Indexs );
					colindex = 5;
				}
				
				if ( index != -1 )
				{
					intValue = KUtils.bytes2Integer( data , pos );

					floatTemp.init( intValue );
					
					switch ( colindex )
					{
					case 2:
						if ( isGG )
						{
							// Rows 2 and 9 get a percent format when isGG is set, otherwise only
							// row 2.
							if ( index == 2 || index == 9 )
								col2[index] = floatTemp.toString("%");
							else
								col2[index] = floatTemp.toString();
						}
						else
						{
							if ( index == 2 )
								col2[index] = floatTemp.toString("%");
							else
								col2[index] = floatTemp.toString();
						}

						// 1 + compare turns -1, 0 or 1 into an index of indexColor; for example a
						// value below the reference gives compare -1, index 0, the first colour.
						if ( j == 11 || j == 44 )
						{
							colors[1][index] = 0xFFFFFFFF;
						}
						else
						{
							if ( j == 10 )
							{
								colors[1][index] = 0xFFFFFF00;
							}
							else
							{
								if ( j == 36 || j == 37 )
								{
									colors[1][index] = indexColor[ 1 + KFloat.compare(floatTemp, floatNull ) ];
								}
								else
								{
									if ( j == 47 )
									{
										colors[1][index] = indexColor[ 0 ];
									}
									else
									{
										colors[1][index] = indexColor[ 1 + KFloat.compare(floatTemp, floatZS ) ];
									}
								}
							}
						}

						break;

					case 4:
						col4[index] = floatTemp.toString();
						// Only when isGG is not set does row 4 of column 4 use a percent format.
						if ( isGG == false && index == 4 )
							col4[index] = floatTemp.toString("%");

						if ( j == 11 || j == 44 )
						{
							colors[3][index] = 0xFFFFFFFF;
						}
						else
						{
							// Field 46 always takes the "above" colour regardless of its value.
							if ( j == 46 ) {
								colors[3][index] = indexColor[ 2 ];
							}
							else {
								colors[3][index] = indexColor[ 1 + KFloat.compare(floatTemp, floatZS ) ];
							}
						}
						break;

					case 5:
						col5[index] = floatTemp.toString();
						// Every column 5 value gets the same fixed colour, with no comparison.
						colors[4][index] = 0xFFFFFF00;
						break;
					}
				}
				if ( j == 4 )
					floatZS.init( intValue );

				pos += 4;
				break;
			}
		}
		
		// In modes 0 and 1, buy, sale and F10 are enabled only when isGG is set.
		if ( modeID == 0 || modeID == 1 )
		{
			Menu menu = mm.getOptionsMenu();
			if ( menu != null )
			{
				MenuItem item;
				item = menu.findItem( getID("EVENT_BUY") );
				item.setEnabled( isGG );
				item = menu.findItem( getID("EVENT_SALE") );
				item.setEnabled( isGG );
				item = menu.findItem( getID("EVENT_QUOTE_F10") );
				item.setEnabled( isGG );
			}
		}

		int colWidths[] = { 0, 1, 1, 1 } ;
		String gridData[][];
		if ( isGG )
		{
			// The last cell of column 5 is set to a single space.
			col5[col5.length-1] = " ";
			gridData = new String[][]{ col1, col2, col3, col4, col5 };
		}
		else
		{

			gridData = new String[][]{ col1, col2, col3, col4 };
		}


		setGridData( gridData, colors, colWidths , 0 );
		
		// Auto-refresh starts only during trading time.
		if ( Sys.duringTradeTime() )
			mm.startAutoRefresh();
	}
}
