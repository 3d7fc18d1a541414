/*
 * Lays out a tabular ViewModel of rows and cells as pixel positions, then on each draw keeps only
 * the rows and cells that overlap the visible area after scrolling and paints them onto the
 * surface canvas. initStyleData must run before draw, because draw and the visible-row search read
 * the positions and sizes it stores in each style; setDatasAndDraw and surfaceChanged both call it
 * first. Selection is shared state between touch hit-testing, key navigation and drawing:
 * selectedViewModel, selectedViewModelRow and selectRowIndex are updated together, and the
 * selected row gets a gradient highlight. Scroll offsets translateX and translateY are inherited
 * fields.
 */
package fling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.SurfaceHolder;

import fling.draw.Draw;
import fling.list.model.ModelType;
import fling.list.model.RowModel;
import fling.list.model.ViewModel;
import fling.list.model.value.Value;
import fling.list.model.value.ValueType;
import fling.list.style.Int;
import fling.list.style.Move;
import fling.list.style.Padding;
import fling.list.style.Style;
import fling.util.LogTimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlingListView  extends FlingViewTemplate{
	/**
	 * Full table model: its children are rows, and each row's children are cells; every row needs
	 * at least as many cells as the first row, since layout indexes each row by that count.
	 */
	private ViewModel datas;
	
	//要绘制的数据
	private ViewModel drawViewModel;
	//当前选中的单元
	private ViewModel selectedViewModel;
	//当前选中的行
	private ViewModel selectedViewModelRow;
	
	
	//数据实际高度
	private int contentRealHeight = 0;
	//数据实际宽度
	private int contentRealWidth = 0;
	
	/**
	 * Index of the selected row among datas' children; -1 until a cell or row has been selected.
	 */
	private int selectRowIndex = -1;
	
	/**
	 * Cache from text size to the baseline correction computed by getTextSizeFix.
	 */
	private Map<Integer,Integer> textSizeFixMap = new HashMap<Integer,Integer>();
	
	public FlingListView(Context context) {
		super(context);
	}

	/**
	 * Only stores the model; positions are not recomputed until initStyleData next runs, for
	 * example from surfaceChanged.
	 */
	public void setDatas(ViewModel datas) {
		this.datas = datas;
	}

	public void setDatasAndDraw(ViewModel datas) {
		this.datas = datas;
		initStyleData();
		draw();
	}
	//字体绘制修正，
	private  int getTextSizeFix(int textSize) {
		Integer value = textSizeFixMap.get(textSize);
		if(value == null || value == 0){
			// The correction grows by 1 for every 10 units of size: 24 gives 24/10 + 1 = 3, and 9
			// gives 1.
			value = textSize / 10 + 1;
			textSizeFixMap.put(textSize, value);
		}
		return value;
	}

	/**
	 * Computes the table layout. Each column is as wide as its widest content plus the row's left
	 * and right padding, each row is as tall as its tallest content plus top and bottom padding,
	 * and cells sit edge to edge from (0,0). Widths, heights and coordinates live in Int holders
	 * indexed by column or row, and the same holder is handed to every cell style in that column
	 * or row.
	 */
	private void initStyleData() {
		if (datas == null || datas.getChilds().size() == 0)
			return;
		LogTimeUtil ltu = new LogTimeUtil("initStyleData");
		ltu.start();
		contentRealHeight = 0;
		contentRealWidth = 0;
		List<ViewModel> model_rows = datas.getChilds();
		if (model_rows.size() == 0)
			return;
		
		//初始化画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// The column count comes from the first row; a later row with fewer cells would fail at
		// get(index_column).
		int column_count = model_rows.get(0).getChilds().size();
		int row_count = model_rows.size();
		
		
		Int[] cellWidths = new Int[column_count];
		Int[] cellHeights = new Int[row_count];

		Int[] cellYs = new Int[row_count];
		Int[] cellXs = new Int[column_count];

		// One holder is given to every row as its width, and it only receives the final total
		// width at the end of this method.
		Int row_width = new Int();// 本行总宽度
		int contentWidth = 0;
		//循环计算每行数据
		for (int index_row = 0; index_row < row_count; index_row++) {
			
			ViewModel rowModel = model_rows.get(index_row);
			// 单元格放置方式为横向绘制方式，则x恒为0，y视各行高度累加而定
			rowModel.getStyle().setX(0);
			rowModel.getStyle().getDimension().setWidth(row_width);// 设置行宽度
			
			List<ViewModel> model_row_cells = rowModel.getChilds();
			
			
			Padding padding = rowModel.getStyle().getPadding();
			//循环计算单元格数据
			for (int index_column = 0; index_column < column_count; index_column++) {
				ViewModel model_row_cell = model_row_cells.get(index_column);
				Style style_cell = model_row_cell.getStyle();
				
				if (cellWidths[index_column] == null)
					cellWidths[index_column] = new Int();
				// The cell's stored content height serves as the text size used for measuring.
				int[] contentDimension = getContentDimension(model_row_cell.getValue(), paint, style_cell.getContentDimension().getHeight());
				// Example: contents 40 and 60 wide in one column with padding 5 + 5 give a column
				// width of max(50, 70) = 70.
				cellWidths[index_column].setInt(Math.max(cellWidths[index_column].getInt(), contentDimension[0] + padding.getLeft() + padding.getRight()));

				if (cellHeights[index_row] == null)
					cellHeights[index_row] = new Int();
				int contentHeight = contentDimension[1];
				cellHeights[index_row].setInt(Math.max(cellHeights[index_row].getInt(), padding.getTop() + contentHeight + padding.getBottom()));

				style_cell.getDimension().setWidth(cellWidths[index_column]);
				style_cell.getDimension().setHeight(cellHeights[index_row]);
				style_cell.setContentDimentsion(contentWidth, contentHeight);

				if (cellXs[index_column] == null)
					cellXs[index_column] = new Int();

				// A row's y is settled at column 0 because the previous row has finished all its
				// columns, so its height is final: heights 30 and 40 put row 2 at y = 70.
				if (index_column == 0) {
					cellXs[index_column].setInt(0);

					if (cellYs[index_row] == null)
						cellYs[index_row] = new Int();
					if (index_row == 0)
						cellYs[index_row].setInt(0);
					else
						cellYs[index_row].setInt(cellYs[index_row - 1].getInt() + cellHeights[index_row - 1].getInt());
					rowModel.getStyle().setY(cellYs[index_row]);// 设置每行的Y坐标
				} else {
					// Column x is recomputed on every row from the widths gathered so far; the
					// pass over the last row leaves values based on the final widths.
					cellXs[index_column].setInt(cellXs[index_column - 1].getInt() + cellWidths[index_column - 1].getInt());
				}
				style_cell.setPoint(cellXs[index_column], cellYs[index_row]);

				// 如果是最后一列，则累计计算内容真实高度
				if (index_column == column_count - 1) {
					// Only at the last column has this row's height seen every cell, so only then
					// is it added to the total.
					contentRealHeight += cellHeights[index_row].getInt();
					rowModel.getStyle().getDimension().setHeight(cellHeights[index_row]);
				}
				// 如果是最后一行，则累计计算内容真实宽度
				if (index_row == row_count - 1) {
					// Column widths are only final during the last row, so the total width is
					// summed there.
					contentRealWidth += cellWidths[index_column].getInt();
				}
			}
		}

		// 显示区域宽度大于内容真实宽度时，按比例拉伸各列
		int width = getWidth();
		// Example: widths 30, 50, 20 (total 100) in a 250 wide view scale to 75 and 125, and the
		// last column takes 250 - 200 = 50, so rounding leaves no gap or overflow. The x positions
		// are rebuilt left to right from the already scaled widths. A view of width 0 skips this
		// step.
		if (contentRealWidth < width) {
			int tmp_contentWidth = 0;
			for (int index = 0; index < cellWidths.length; index++) {
				cellWidths[index].setInt((int) (((float) cellWidths[index].getInt() / contentRealWidth) * width));
				if (index == cellWidths.length - 1) {
					cellWidths[index].setInt(width - tmp_contentWidth);// 确保宽度有一列是正确的
				}
				tmp_contentWidth += cellWidths[index].getInt();
				if (index > 0)
					cellXs[index].setInt(cellXs[index - 1].getInt() + cellWidths[index - 1].getInt());
			}
			contentRealWidth = width;
		}

		// Every row shares row_width, so this single write sets the width of all rows.
		row_width.setInt(contentRealWidth);// 本行总宽度
		ltu.end();
		ltu.diff();
		
	}
	/**
	 * Returns {width, height} of a cell's content. A string is one line at textSize. A string
	 * array is a stack of lines, each at textSize/n + 1, with one extra pixel per line: textSize
	 * 30 with three lines gives size 11 and height 11*3 + 3 = 36. Other value types measure as 0
	 * by 0.
	 */
	private int[] getContentDimension(Value<?> value,Paint paint,int textSize){
		int[] dimension = new int[2];
		ValueType type = value.getType();
		int width = 0;
		int height = 0;
		switch (type) {
		case string:
			String v = (String)value.getValue();
			width = getTextWidth(v, paint, textSize);
			height = textSize;
			break;
		case string_array:
			String[] v_array = (String[])value.getValue();
			int length = v_array.length;
			int i_length = length;
			int i_textSize = getArrayTextSize(textSize,i_length);
			int i_max = 0;
			for(String tmp:v_array){
				i_max = Math.max(i_max, getTextWidth(tmp, paint, i_textSize));
			}
			width = i_max ;
			height = i_textSize * i_length + i_length;
			break;

		default:
			break;
		}
		dimension[0] = width;
		dimension[1] = height;
		return dimension;
	}
	
	private  int getArrayTextSize(int textSize,int arraySize) {
		return textSize / arraySize + 1;
	}

	/**
	 * Changes the paint's text size as a side effect; the result is the width of the tight glyph
	 * bounds, not the advance width.
	 */
	private int getTextWidth(String text,Paint paint,int textSize){
		Rect bounds = new Rect();
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), bounds);
		return 	bounds.width();
	}

	/**
	 * 根据当前绘制方式，求出复制数据
	 */
	private void initDrawViewModel(int width_view, int height_view) {
		// Builds a new draw model on every call. It holds the title row if there is one, then the
		// visible rows in their original order, found by scanning outward from a row guessed from
		// the vertical scroll offset.
		drawViewModel = new RowModel();
		
		
		List<ViewModel> rows = datas.getChilds();
		ViewModel viewModelRow_tmp = rows.get(0);
		int index_start = 0;
		int index_end = rows.size();
		// Row height is sampled from the first cell of row 1; with two rows or fewer it stays 1,
		// so the guess becomes |translateY| itself and is then clamped to the last row.
		int height_cell = 1;
		if(index_end > 2)
			height_cell = rows.get(1).getChild(0).getStyle().getDimension().getHeight();
		// Example: translateY -95 with rows 30 high gives row 3 as the starting guess.
		int referViewModelIndex = Math.abs(translateY) / height_cell;
		// A title row is always drawn at position 0 and left out of both scans, so scanning starts
		// at row 1.
		if(viewModelRow_tmp.getModelType() == ModelType.row_title){
			index_start = 1;
			drawViewModel.addChild(initDrawViewModelRow(viewModelRow_tmp, width_view, height_view));
			if(referViewModelIndex == 0)referViewModelIndex = 1;
		}
			
		if(referViewModelIndex >= index_end) referViewModelIndex = index_end - 1;
		int index_down = referViewModelIndex + 1;
		boolean found = false;
		// The upward scan inserts each visible row at index_start, so earlier rows land in front
		// and the order stays ascending. It keeps going past hidden rows until one visible row is
		// found, then stops at the next hidden row.
		for(int index_up = referViewModelIndex ; index_up >= index_start ; index_up--){
			viewModelRow_tmp = rows.get(index_up);
			boolean isbreak = !addViewModelToDraw(viewModelRow_tmp, width_view, height_view,index_start);
			if(isbreak && found)break;
			if(!isbreak) found = true;
		}
		// The downward scan appends rows after the guess under the same stop rule; found carries
		// over, so if the upward scan saw a visible row, the first hidden row below ends the scan.
		for(; index_down < index_end ; index_down++){
			viewModelRow_tmp = rows.get(index_down);
			boolean isBreak = !addViewModelToDraw(viewModelRow_tmp, width_view, height_view,-1);
			if(isBreak && found) break;
			if(!isBreak) found = true;
		}
			
		
	}
	
	/**
	 * Applies the current scroll offsets to the row's style. When the resulting rectangle overlaps
	 * the view (edges inclusive), it adds a trimmed copy to drawViewModel at add_index, or appends
	 * it when add_index is negative. Returns whether the row was added.
	 */
	private boolean addViewModelToDraw(ViewModel viewModel,int width_view,int height_view,int add_index){
		boolean z = false;
		Style style_tmp = viewModel.getStyle();
		style_tmp.translate(translateX, translateY);
		int x_tmp = style_tmp.getPoint().getX();
		int y_tmp = style_tmp.getPoint().getY();
		int w_tmp = style_tmp.getDimension().getWidth();
		int h_tmp = style_tmp.getDimension().getHeight();
		if(BoundUtil.rectOverlapping(x_tmp, y_tmp, w_tmp, h_tmp, 0, 0, width_view, height_view)){
			ViewModel viewModelAdd = initDrawViewModelRow(viewModel, width_view, height_view);
			if(add_index >= 0)
				drawViewModel.addChild(add_index,viewModelAdd);
			else
				drawViewModel.addChild(viewModelAdd);
			
			z=true;
		}
		return z;
	}
	
	/**
	 * Returns a copy of the row that holds only the cells overlapping the view once the scroll
	 * offsets are applied to each cell's style; the local drawViewModel here is that row copy and
	 * hides the field of the same name.
	 */
	private ViewModel initDrawViewModelRow(ViewModel viewModelRow,int width_view,int height_view){
		
		//得到行的副本Model，将要填充到drawViewModel里面
		ViewModel drawViewModel = viewModelRow.copy();
		
		//检查是否被选中，如果被选中，则同时同步选中行状态
		if(selectedViewModelRow != null){
			// Marks the original row as selected again when it equals the remembered selected row.
			if(viewModelRow.equals(selectedViewModelRow)){
				viewModelRow.setSelected(true);
			}
		}
		
		int x_tmp,y_tmp,w_tmp,h_tmp;
		for(ViewModel cell:viewModelRow.getChilds()){
			Style style_tmp = cell.getStyle();
			style_tmp.translate(translateX, translateY);
			x_tmp = style_tmp.getPoint().getX();
			y_tmp = style_tmp.getPoint().getY();
			w_tmp = style_tmp.getDimension().getWidth();
			h_tmp = style_tmp.getDimension().getHeight();
			if(BoundUtil.rectOverlapping(x_tmp, y_tmp, w_tmp, h_tmp, 0, 0, width_view, height_view)){
				drawViewModel.addChild(cell);
			}
		}
		return drawViewModel;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		//这个地方送数据的时候，已经需要拉伸了,所以initStyleData还是放在前面
		initStyleData();
		super.surfaceChanged(holder, format, width, height);
	}
	
	/**
	 * Rebuilds drawViewModel for the current size and scroll, locks the canvas, fills it with the
	 * model background, then paints rows and cells. Returns without drawing when there is no data
	 * or no canvas.
	 */
	@Override
	protected void draw() {
		if (datas == null || datas.getChilds().size() == 0)
			return;
		LogTimeUtil ltu = new LogTimeUtil("draw");
		ltu.start();
		// 获得界面可视宽度、高度，计算
		int width_view = getWidth();
		int height_view = getHeight();
		// 准备要绘制的数据，这个部分已经考虑了滚动偏移
		initDrawViewModel(width_view,height_view);

		Rect _r = new Rect(0, 0, width_view, height_view);
		Canvas canvas = holder.lockCanvas(_r);

		if (canvas == null)
			return;

		// 清空区域
		canvas.drawColor(datas.getStyle().getBackground());

		List<ViewModel> model_rows = drawViewModel.getChilds();
		int row_count = model_rows.size();
		// When no rows are visible, the cleared canvas is still posted, because a locked canvas
		// has to be unlocked.
		if (row_count == 0) {
			holder.unlockCanvasAndPost(canvas);
			return;
		}
		// Each drawn row is indexed up to this count, so every row in drawViewModel needs at least
		// as many visible cells as the first one.
		int column_count = model_rows.get(0).getChilds().size();
		

		// 初始化画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿

		// 循环所有行
		for (int index_row = row_count-1; index_row >= 0 ; index_row--) {
			ViewModel model_row = model_rows.get(index_row);
			List<ViewModel> moddel_row_cells = model_row.getChilds();
			
			
			int y_tmp = model_row.getStyle().getPoint().getY();
			int w_tmp = model_row.getStyle().getDimension().getWidth();
			int h_tmp = model_row.getStyle().getDimension().getHeight();
			ViewModel model_cell_first = moddel_row_cells.get(0);
			Style style_tmp = model_cell_first.getStyle();

			// 绘制行背景，选中行另外绘制选中效果
			paint.setColor(model_row.getStyle().getBackground());
			canvas.drawRect(0, y_tmp, w_tmp, y_tmp + h_tmp, paint);
			
			if (model_row.getStyle().isSelected() && model_row.getModelType() != ModelType.row_title) {
				// The highlight spans the row width, starts at the row's top padding and covers
				// the first cell's content height plus one pixel above and below.
				drawSelectBackgroup(canvas, 0, model_row.getStyle().getPadding().getTop() + model_row.getStyle().getPoint().getY() - 1, model_row.getStyle().getDimension().getWidth(), style_tmp.getContentDimension().getHeight() + 2);
			}
			
			// 循环所有单元格
			for (int index_column = column_count-1; index_column >= 0 ; index_column--) {
				ViewModel model_cell = moddel_row_cells.get(index_column);
				Style style_tmp1 = model_cell.getStyle();

				
				
				
				canvas.save();
				// Every other cell is clipped to the area right of the first cell and within its
				// vertical span; save and restore undo the clip for each cell.
				if (model_cell != model_cell_first) {
					// 裁剪内容防止遮盖Move列
					canvas.clipRect(model_cell_first.getStyle().getPoint().getX() + model_cell_first.getStyle().getDimension().getWidth(), 
							model_cell_first.getStyle().getPoint().getY(),
							width_view,
							model_cell_first.getStyle().getPoint().getY() + model_cell_first.getStyle().getDimension().getHeight()
							);
				}

				paint.setColor(style_tmp1.getForeground());
				drawContent(model_cell.getValue(), canvas, paint, style_tmp1,model_row.getStyle());
				canvas.restore();
			}
			
			// 如果偏移量小于0（内容向左平移），则设置绘制有边距，暂定按固定位置来画吧
			if (translateX < 0) {
				// 是第一个单元格，或者有移动属性是恒定和竖直（不需要水平变化的），则绘制拉伸特效
				if (model_cell_first.getStyle().getMove() == Move.none || model_cell_first.getStyle().getMove() == Move.vertical) {
					drawTranslateEffects(canvas,model_cell_first.getStyle().getDimension().getWidth(),model_row.getStyle().getPoint().getY(),model_row.getStyle().getDimension().getHeight());
				}
			}
			// A divider is drawn along each row's bottom edge across the full view width.
			Draw.drawDivideLine(canvas,0,model_row.getStyle().getPoint().getY() + model_row.getStyle().getDimension().getHeight(),width_view,-1,Color.BLACK,Color.BLACK);
		}

		holder.unlockCanvasAndPost(canvas);
		
		ltu.end();
	}

	/**
	 * Draws a cell's text using the row's padding. A single string is centred vertically in the
	 * padded cell: y 0, top and bottom padding 4, content height 20 and cell height 40 give a
	 * baseline of 0 + 4 + 20 - 3 + (40 - 4 - 4 - 20)/2 = 27, where 3 is getTextSizeFix(20). String
	 * arrays are instead stacked upward from the bottom of the content box.
	 */
	private void drawContent(Value<?> value ,Canvas canvas, Paint paint,Style cellStyle,Style rowStyle) {

		ValueType type = value.getType();
		int x = cellStyle.getPoint().getX();
		int y = cellStyle.getPoint().getY();
		int w = cellStyle.getDimension().getWidth();
		int h = cellStyle.getDimension().getHeight();
		int top = rowStyle.getPadding().getTop();
		int left = rowStyle.getPadding().getLeft();
		int right = rowStyle.getPadding().getRight();
		int bottom = rowStyle.getPadding().getBottom();
		int c_h = cellStyle.getContentDimension().getHeight();
		

		switch (type) {
		case string:
			String v = (String)value.getValue();
			int _y = y + top + c_h - getTextSizeFix(c_h) + (h - top - bottom - c_h)/2;
			Draw.drawText(v,x,_y, w,left,right,cellStyle.getAlign(), c_h, canvas, paint);
			break;
		case string_array:
			String[] v_array = (String[])value.getValue();
			int length = v_array.length;
			// The line size reverses the measuring step: content height 36 over 3 lines gives 36/3
			// - 1 = 11, the size used when measuring.
			int _textSize = c_h/length - 1;
			for(int index = 0; index < length ; index++ ){
				String tmp = v_array[index];
				int _y_array;
				// Example with y 0, top 4, content 36 and size 11: the lines sit at 40 - 22 - 2 =
				// 16 and 40 - 11 - 2 = 27, and the last line at 40 - 2 - 1 = 37, since
				// getTextSizeFix(11) is 2.
				if(index == length - 1)
					_y_array = y + top + c_h - getTextSizeFix(_textSize) - (length - 1 - index) * _textSize - 1; //这个1有点赤膊上阵了
				else
					_y_array = y + top + c_h - (length - 1 - index) * _textSize - 2;
				
				Draw.drawText(tmp,x,_y_array, w,left,right,cellStyle.getAlign(), _textSize, canvas, paint);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 绘制平移特效
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param h
	 */
	private void drawTranslateEffects(Canvas canvas, int x, int y, int h) {
		// x is the first column's right edge and y, h are the row's top and height; the other
		// arguments are fixed values passed to Draw.darwEffects.
		Draw.darwEffects(canvas, Color.BLACK, x, y, 80, h, 2, 18f, -90, x - 7, y);
	}

	/**
	 * Fills the rectangle with a bottom-to-top linear gradient that is black at both ends and gray
	 * over the eight middle stops, so the top and bottom edges are darker. Shape 0 is a rectangle
	 * and gradient type 0 is linear, with 2 pixel rounded corners.
	 */
	private void drawSelectBackgroup(Canvas canvas, int x, int y, int w, int h) {
		int center_color = Color.GRAY;
		int[] colors = { Color.BLACK, center_color, center_color, center_color, center_color, center_color, center_color, center_color, center_color, Color.BLACK };
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		mDrawable.setShape(0);
		mDrawable.setGradientRadius((float) (20 * Math.sqrt(2.0)));
		mDrawable.setBounds(x, y, x + w, y + h);
		mDrawable.setGradientType(0);

		mDrawable.setCornerRadii(new float[] { 2, 2, 2, 2, 2, 2, 2, 2 });
		mDrawable.draw(canvas);
	}

	@Override
	protected int getContentRealHeight() {
		return contentRealHeight;
	}

	@Override
	protected int getContentRealWidth() {
		return contentRealWidth;
	}

	@Override
	protected int getFlingDistance() {
		return 50;
	}

	@Override
	protected ViewModel getModel() {
		return datas;
	}

	@Override
	protected ViewModel getSelectedViewModel(int x, int y) {
		// Hit-tests a point, treated as a zero-size rectangle, against the cells currently in
		// drawViewModel, so it matches what was last drawn in screen coordinates, edges included.
		// The first match wins, title row first. It becomes the selected cell, its parent becomes
		// the selected row, and selectRowIndex becomes that row's index in datas (-1 if the parent
		// is not one of its rows).
		if(datas == null || datas.getChilds().size() == 0 || drawViewModel == null || drawViewModel.getChilds().size() == 0)return null;
		datas.setSelected(false);
		
		for(ViewModel row_model : drawViewModel.getChilds()){
			for(ViewModel model : row_model.getChilds()){
				Style style_cell = model.getStyle();
				if(BoundUtil.rectOverlapping(x,y,0,0,style_cell.getPoint().getX(),style_cell.getPoint().getY(),style_cell.getDimension().getWidth(),style_cell.getDimension().getHeight())){
					selectedViewModel = model;
					selectedViewModelRow = selectedViewModel.getParent();
					selectedViewModelRow.setSelected(true);
					selectRowIndex = datas.getChilds().indexOf(selectedViewModelRow);
					return model;
				}
			}
		}
		return null;
	}

	@Override
	protected ViewModel getSelectedViewModel() {
		return selectedViewModel;
	}
	
	protected int getSelectRowIndex(){
		return selectRowIndex;
	}

	/**
	 * Moving left returns the first cell's width and moving right returns the negated width of the
	 * last cell. Needs a selected row, since selectedViewModelRow is read without a null check.
	 */
	@Override
	protected int getKeyTranslateHorizontal(boolean isLeft) {
		List<ViewModel> cells = selectedViewModelRow.getChilds();
		ViewModel model;
		if(isLeft){
			model = cells.get(0);
			return model.getStyle().getDimension().getWidth();
		}
		model = cells.get(cells.size() - 1);
		return -model.getStyle().getDimension().getWidth();
	}

	/**
	 * Moves the selection one row and returns how far to scroll. Moving up stops at index 1 and
	 * moving down stops at the last row. From -1, moving down selects row 0, while moving up
	 * selects nothing and returns 0. If the slot one row height beyond the selected row, in the
	 * direction of movement, lies outside the view, it returns that height: positive for up,
	 * negative for down.
	 */
	@Override
	protected int getKeyTranslateVertical(boolean isUp) {
		datas.setSelected(false);
		if(isUp && selectRowIndex > 1)
			selectRowIndex--;
		else if(!isUp && selectRowIndex < datas.getChilds().size() -1)
			selectRowIndex ++;
		setSelectRow(selectRowIndex);
		if(selectedViewModelRow == null)
			return 0;
		Style style = selectedViewModelRow.getStyle();
		int x = style.getPoint().getX();
		int y = style.getPoint().getY();
		int w = style.getDimension().getWidth();
		int h = style.getDimension().getHeight();
		if(isUp){
			if(!BoundUtil.rectOverlapping(x, y - h, w, h, 0, 0, getWidth(), getHeight())){
				return style.getDimension().getHeight();
			}
			return 0;
		}else{
			if(!BoundUtil.rectOverlapping(x, y + h, w, h, 0, 0, getWidth(), getHeight())){
				return -style.getDimension().getHeight();
			}
			return 0;
		}
	}
	
	/**
	 * Selects the given row and keeps the current cell's column, or column 0 when no cell is
	 * selected; datas is marked unselected first.
	 */
	private void setSelectRow(int index){
		if(index >= 0 && index <= datas.getChilds().size()){
			datas.setSelected(false);
			int cellIndex =0;
			if(selectedViewModel != null)
				cellIndex = selectedViewModelRow.getChilds().indexOf(selectedViewModel);
			selectRowIndex = index;
			selectedViewModelRow = datas.getChild(index);
			selectedViewModel = selectedViewModelRow.getChild(cellIndex);
			selectedViewModelRow.setSelected(true);
		}
	}
}
