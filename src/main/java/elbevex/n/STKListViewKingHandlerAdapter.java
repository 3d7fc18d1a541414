/*
 * Base class for list views driven by a KFMinister: it builds the FlingListView on the context
 * taken from the token and keeps the token, minister and mode_id for subclasses. It also supplies
 * default handler methods and looks up string, array and id resources by name.
 */
package elbevex.n;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import fling.FlingListView;

import mf.IKingHandler;
import mf.KFMinister;

public abstract class STKListViewKingHandlerAdapter extends FlingListView implements IKingHandler{

	protected Context mKContext;
	protected KFMinister.KToken mToken;
	protected KFMinister mm;
	protected int modeID;
	
	public STKListViewKingHandlerAdapter(KFMinister.KToken token){
		// The Context constructor has to run first, so the token fields are assigned after it;
		// mKContext is not set here, only in refresh.
		this(token.exe.pleaseKing());
		mToken = token;
		mm = token.exe;
		modeID = token.task.getInt("mode_id");
	}
	public STKListViewKingHandlerAdapter(Context context) {
		super(context);
	}

	@Override
	public void refresh(KFMinister.KToken token) {
		mToken = token;
		mm = token.exe;
		mKContext = token.exe.pleaseKing();
	}

	@Override
	public KFMinister.KToken getToken() {
		return mToken;
	}

	@Override
	public void onPreBind() {
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public Dialog onCreateUserDialog(int id) {
		return null;
	}

	@Override
	public String getStkCode() {
		return null;
	}

	//获取String的资源
	public String getString(String string_id)
	{
		// Each lookup resolves the name through mm, so mm has to be set, which only the token
		// constructor and refresh do.
		int id_res =  mm.getResIdentifier(string_id,"string");
		return mm.getRes().getString(id_res);
	}

	//获取String的数组资源
	public String[] getStringArray(String array_id)
	{
		int id_res = mm.getResIdentifier(array_id, "array");
		return mm.getRes().getStringArray(id_res);
	}

	//获取Int的数组资源
	public int[] getIntArray(String array_id)
	{
		int id_res = mm.getResIdentifier(array_id, "array");
		return mm.getRes().getIntArray(id_res);
	}

	public int getID(String res_id){
		return mm.getResIdentifier(res_id, "id");
	}

}
