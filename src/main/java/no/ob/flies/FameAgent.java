/*
 * Stores local results in an SQLite table named Fame through the DbTool helper and turns them into
 * a list adapter. getInstance hands out one shared instance, and onCreate and onUpgrade both run
 * the same CREATE TABLE IF NOT EXISTS statement.
 */
package no.ob.flies;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import no.ob.common.util.DbTool;

public class FameAgent extends DbTool
{
	protected static final int DATABASE_VERSION = 1;
	
	/**
	 * SQLite assigns Id, and Date defaults to the day of insertion.
	 */
	private static final String FAME_TABLE = "CREATE TABLE IF NOT EXISTS Fame "
			                               + "(Id Integer PRIMARY KEY, "
			                               + "Flies INTEGER, Points INTEGER, " 
			                               + "Date TIMESTAMP DEFAULT (date('now')) )";

	private static FameAgent mAgent;

	private FameAgent(Context context)
	{           
		super(context, "mail.db", null, DATABASE_VERSION);          
		mContext = context;
	}
	
	/*
	 * This is a singleton class. Only one instance of this class shall exist.
	 */
	public static FameAgent getInstance(Context context)
	{
		// The context from the first call is kept, and later contexts are ignored.
		if( mAgent == null)
		{
			mAgent = new FameAgent(context);
		}

		return mAgent;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{          
		db.execSQL(FAME_TABLE);
	}	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{        
		// IF NOT EXISTS keeps an existing table and its rows.
		onCreate(db);
	}
	

	public void add(int flies, int points)
	{
		// No Id is given and no other column is unique, so each call adds a new row.
		String sql = "INSERT OR REPLACE INTO Fame (Flies, Points) VALUES (" 
				   + flies + "," + points + ")";
		sqlExec(sql);
	}
	
	public void delete()
	{
		String sql = "DELETE FROM Fame";
		sqlExec(sql);
	}
	
	public ListAdapter getAdapter()
	{
	    ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.listrow);
		
		// Sorted by fly count ascending, then by points descending; Date is read but not shown.
		String sql = "SELECT Flies, Points, Date FROM Fame ORDER BY Flies, Points DESC";
		Cursor cursor = query(sql);
		while (cursor.moveToNext())
		{
			String item = String.format("Killed %d flies with %d points", cursor.getInt(0), cursor.getInt(1));
			adapter.add(item);
		}
		cursor.close();
		return adapter;
	}
	
}
