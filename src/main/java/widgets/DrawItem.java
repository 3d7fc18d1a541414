package widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 圖形單位
 */
public class DrawItem 
{
	public int type;
	public String title;
	public Rect rect;
	public Rect titleRect;
	public int titleColor;
	public Object value;
	public int color;
	
	public Paint p;
	
	public DrawItem() {
		super();
	}
	/**
	 * 產生一個圖形單位。
	 * @param type 圖形型態
	 * @param rect 圖形位置
	 * @param value 圖形內容
	 * @param color 內容顏色。
	 */
	public DrawItem(int type, Rect rect, Object value, int color) {
		super();
		this.type = type;
		this.rect = rect;
		this.value = value;
		this.color = color;		
	}
	/**
	 * 初始化文字。必須在畫圖前，先init 一次 才能使用。
	 * @param sx 起始畫點位置X
	 * @param sy 起始畫點位置Y
	 * @param paint 畫筆
	 */	
	public void initText(int sx, int sy, Paint paint) {
		// Measures the text with this paint, then moves the box so its top-left corner sits at
		// (sx, sy); height and width are read before top and left are overwritten, so the order of
		// these four assignments matters.
		this.p=paint;
		String text=((String)this.value);		
		this.rect = new Rect();
		this.p.getTextBounds(text, 0, text.length(), this.rect);
		this.rect.bottom=this.rect.height()+sy;
		this.rect.top=sy;
		this.rect.right=this.rect.width()+sx;
		this.rect.left=sx;		
	}
	/**
	 * 初始化方塊文字。必須在畫圖前，先init 一次 才能使用。
	 * @param startX 標題起始畫點位置X
	 * @param startY 標題起始畫點位置Y
	 * @param valueX 內容右側位置X
	 * @param valueY 內容起始畫點位置Y
	 * @param paint 畫筆
	 */		
	public void initBox(int startX,int startY, int valueX, int valueY,
			Paint paint) {
		this.p=paint;
		this.titleRect = new Rect();
		// The title must be non-null here, and value must be a String, or this throws.
		this.p.getTextBounds(this.title, 0, this.title.length(), this.titleRect);
		this.titleRect.bottom=this.titleRect.height()+startY;
		this.titleRect.top=startY;
		this.titleRect.right=this.titleRect.width()+startX;
		this.titleRect.left=startX;
		
		String text=((String)this.value);		
		this.rect = new Rect();
		this.p.getTextBounds(text, 0, text.length(), this.rect);
		this.rect.bottom=this.rect.height()+valueY;
		this.rect.top=valueY;
		// The value text is right-aligned to valueX: for a text 40 wide and valueX 200, the box
		// spans 160 to 200.
		this.rect.left=valueX-this.rect.width();
		this.rect.right=valueX;			
	}
	
	public void draw(Canvas g) {
		// 文字型態
		if (this.type == 0) {
			if (title != null) {
				this.p.setColor(titleColor);
				this.p.setTextAlign(Paint.Align.LEFT);
				// The top of the box is passed as the text baseline, so glyphs are drawn upward
				// from top rather than down into the box.
				g.drawText(title, this.titleRect.left, this.titleRect.top, this.p);				
			}			
			String text=((String)this.value);
			this.p.setColor(this.color);
			this.p.setTextAlign(Paint.Align.LEFT);
			g.drawText(text, this.rect.left, this.rect.top, this.p);			
		}
	}
}
