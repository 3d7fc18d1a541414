/*
 * Shows the home screen as a grid of images whose drawables are named by the ImgNames string
 * array. onBind attaches the shared adapter, the click listener, the selector and the background,
 * then sets the column count. onRefreshUI recomputes the columns and may reload the background.
 * Events 1000 and 203 go to closeOrNo, and event 23 logs out.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

public class KHomeHandler extends KingHandler implements AdapterView.OnItemClickListener {
    /**
     * Static, so the drawable ids are resolved once and reused by every later home handler. As an
     * inner-class instance it keeps a reference to the handler that first built it, and getView
     * uses that handler's context.
     */
    static ImageAdapter adapter;
    GridView grid;

    public static KHomeHandler getKingPeople(KFMinister.KToken token) {
        return new KHomeHandler(token);
    }

    protected KHomeHandler(KFMinister.KToken token) {
        super(token);
    }

    public int getUID() {
        return this.mm.getResIdentifier("home", "layout");
    }

    public int getUIType() {
        return 1;
    }

    /**
     * Runs before binding, because window features have to be requested before the content view is
     * set.
     */
    public void onPreBind() {
        this.mm.pleaseKing().requestWindowFeature(1);
    }

    public void onBind() {
        int id_grid_home = this.mm.getResIdentifier("home", "id");
        int id_gridselector = this.mm.getResIdentifier("gridselector", "drawable");
        this.grid = (GridView) this.mm.findWidget(id_grid_home);
        this.grid.setAdapter(getAdapter());
        this.grid.setClickable(true);
        this.grid.setFocusable(true);
        this.grid.setOnItemClickListener(this);
        this.grid.setSelector(id_gridselector);
        GridView gridView = this.grid;
        KFMinister kFMinister = this.mm;
        gridView.setBackgroundResource(KFMinister.setBackground(this.mm));
        initGrid();
    }

    public void onRefreshUI() {
        initGrid();
        KFMinister kFMinister = this.mm;
        // The background is reset only when the dimen resource home_bg_update_status reads 0.
        if (KFMinister.getInt(this.mm, "home_bg_update_status", "dimen") == 0) {
            GridView gridView = this.grid;
            KFMinister kFMinister2 = this.mm;
            gridView.setBackgroundResource(KFMinister.setBackground(this.mm));
        }
    }

    private void initGrid() {
        if (this.grid != null) {
            // Five columns when the display is wider than it is tall, three otherwise: 1280x720
            // gives 5 and 720x1280 gives 3.
            this.grid.setNumColumns(this.mm.getKDisplay().getWidth() > this.mm.getKDisplay().getHeight() ? 5 : 3);
            this.grid.invalidate();
        }
    }

    /**
     * Creates the shared adapter on first use and returns the same instance afterwards.
     */
    public ImageAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ImageAdapter();
        }
        return adapter;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    public void onHandleEvent(int eventID, Bundle data) {
        if (eventID == 1000 || eventID == 203) {
            this.mm.closeOrNo();
        } else if (eventID == 23) {
            Sys.loginOut();
            if (mm.nowPageisTradePage()) {
                mm.home();
            } else {
                Sys.setTradeFalseLogo2(mm);
            }
        }
    }

    public void onHandleData(RequestInfo info) {
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public class ImageAdapter extends BaseAdapter {
        private Integer[] mThumbIds;

        /**
         * Each name in ImgNames is looked up as a drawable, so the grid's order and size follow
         * that array.
         */
        public ImageAdapter() {
            int ids_ImgNames = KHomeHandler.this.mm.getResIdentifier("ImgNames", "array");
            String[] imgs = KHomeHandler.this.mm.getRes().getStringArray(ids_ImgNames);
            this.mThumbIds = new Integer[imgs.length];
            int i = 0;
            while (i < imgs.length) {
                this.mThumbIds[i] = Integer.valueOf(KHomeHandler.this.mm.getResIdentifier(imgs[i], "drawable"));
                i++;
            }
        }

        public int getCount() {
            return this.mThumbIds.length;
        }

        /**
         * Returns the position rather than the image id; item ids are positions as well.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Reuses a recycled view when one is passed in, so layout, padding and scaling are set
         * only on new views, while the image is set on every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(KHomeHandler.this.mKContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(18, 18, 18, 18);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(this.mThumbIds[position].intValue());
            return imageView;
        }
    }
}
