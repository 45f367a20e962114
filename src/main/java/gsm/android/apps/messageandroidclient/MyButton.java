package gsm.android.apps.messageandroidclient;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a button's id, visibility, tag, image, label and two positions: the original one and a
 * modified one that follows it whenever the original is set.
 */
class MyButton
{
    // android:id	The ex: id of a view control
    private int ivId;

    // android:visibility	The ex: Three values can be set: visible, invisible, and gone
    private int ivVisibility;

    // android:tag			The ex: tag attached to the key
    private KeyTag ivTag;

    // android:left			The original ex: Position of the left edge = android:layout_margin
    private float ivOrgX;

    // android:y			The original ex: Position of the top edge  = android:layout_margin
    private float ivOrgY;

    // android:left			The modified ex: Position of the left edge = android:layout_margin
    private float ivMdfydX;

    // android:y			The modified ex: Position of the top edge  = android:layout_margin
    private float ivMdfydY;

    // android:row			display row
    private int ivOrgRow;

    // android:col			display column
    private int ivOrgCol;

    // android:row			display row
    private int ivMdfydRow;

    // android:col			display column
    private int ivMdfydCol;

    // android:width		Width of the view.
    private int ivWidth;

    // android:height		Height of the view.
    private int ivHeight;

    // android:layout_params	Layout parameters.
    private ViewGroup.LayoutParams ivLP;

    // android:background	Image resource id of this button, -1 when none is set.
    private int ivImgRsrcID;

    // Label on the button
    private String ivLabel;

    public Buttons.BUTTONSTATES ivBtnState;

    public boolean ivIsInPref = false;

    public boolean ivIsSlctdInGrid = false;

    public MyButton(int pButtonID, int idFactor)
    {
        // The stored id is the product, e.g. 3 * 100 gives 300; int overflow wraps silently. setId
        // stores its value without idFactor.
        ivId = pButtonID * idFactor;

        ivVisibility = View.VISIBLE;
        ivTag 			= null;
        ivOrgX 	     	= 0;
        ivOrgY 	     	= 0;
        ivMdfydX 	    = 0;
        ivMdfydY 	    = 0;
        ivOrgRow = 0;
        ivOrgCol = 0;
        ivMdfydRow = 0;
        ivMdfydCol = 0;
        // WRAP_CONTENT is a negative sentinel, not a pixel size.
        ivWidth 		= ViewGroup.LayoutParams.WRAP_CONTENT;
        ivHeight        = ViewGroup.LayoutParams.WRAP_CONTENT;
        ivLP      		= new GridLayout.LayoutParams();
        ivImgRsrcID   	= -1;
        ivLabel    		= "Btn";

        ivBtnState      = Buttons.BUTTONSTATES.TOCANCEL;

        ivIsInPref      = false;
    }

    public int getId()
    {
        return ivId;
    }
    public void setId(int pButtonID)
    {
        ivId = pButtonID;
    }

    public int getVisibility()
    {
        return ivVisibility;
    }
    public void setVisibility(int pVsblty)
    {
        ivVisibility = pVsblty;
    }

    public KeyTag getTag()
    {
        return ivTag;
    }
    public void setTag(KeyTag pTag)
    {
        ivTag = pTag;
    }

    public float getOrgX() {
        return ivOrgX;
    }
    public void setOrgX(float pX)
    {

        // Keeps the current original Y; the modified position is reset to both original values.
        setPositionOrgXY(pX,getOrgY());

    }
    public float getOrgY() {
        return ivOrgY;
    }
    public void setOrgY(float pY)
    {
        setPositionOrgXY(getOrgX(), pY);
    }
    public void setPositionOrgXY(float pX, float pY) {
        ivOrgX = pX;
        ivOrgY = pY;
        // Setting the original position always overwrites the modified position too, so any
        // pending modified X/Y is lost; set the original first, then the modified.
        setPositionMdfydXY(pX, pY);
    }

    public float getMdfydX() {
        return ivMdfydX;
    }
    public void setMdfydX(float pX)
    {

        // Changes only the modified position; the original X/Y stay as they were.
        setPositionMdfydXY(pX,getMdfydY());

    }
    public float getMdfydY() {
        return ivMdfydY;
    }
    public void setMdfydY(float pY)
    {
        setPositionMdfydXY(getMdfydX(), pY);
    }
    public void setPositionMdfydXY(float pX, float pY) {
        ivMdfydX = pX;
        ivMdfydY = pY;
    }

    //--------------------------
    public int getOrgRow()
    {
        return ivOrgRow;
    }
    public void setOrgRow(int pRow)
    {
        setPositionOrgRC(pRow,getOrgCol());
    }
    public int getOrgCol()
    {
        return ivOrgCol;
    }
    public void setOrgCol(int pCol)
    {
        setPositionOrgRC(getOrgRow(), pCol);
    }
    public void setPositionOrgRC(int pRow, int pCol) {
        ivOrgRow = pRow;
        ivOrgCol = pCol;
        // Same rule for the grid cell: the original row and column also become the modified ones.
        setPositionMdfydRC(pRow, pCol);
    }

   //--------------------------
    public int getMdfydRow()
    {
        return ivMdfydRow;
    }
    public void setMdfydRow(int pRow)
    {
        setPositionMdfydRC(pRow,getMdfydCol());
    }
    public int getMdfydCol()
    {
        return ivMdfydCol;
    }
    public void setMdfydCol(int pCol)
    {
        setPositionMdfydRC(getMdfydRow(), pCol);
    }
    public void setPositionMdfydRC(int pRow, int pCol) {
        ivMdfydRow = pRow;
        ivMdfydCol = pCol;
    }
    public int getWidth() {
        return ivWidth;

    }
    public void setWidth(int pWidth)
    {
        setSize(pWidth,getHeight());
    }

    public int getHeight() {
        return ivHeight;

    }
    public void setHeight(int pHeight)
    {
        setSize(getWidth(),pHeight);
    }

    public void setSize(int pW, int pH)
    {
        ivWidth = pW;
        ivHeight = pH;
        ivLP    = new GridLayout.LayoutParams();
        ivLP.width = pW;
        ivLP.height = pH;
    }
    public ViewGroup.LayoutParams getLayoutParams()
    {
        return ivLP;
    }
    public void setLayoutParams(ViewGroup.LayoutParams pLP)
    {
        // Width and height are taken from pLP and may be the negative WRAP_CONTENT or MATCH_PARENT
        // constants; a null pLP throws NullPointerException.
        ivLP = pLP;
        ivWidth = ivLP.width;
        ivHeight = ivLP.height;
    }

    public int getImageResource()
    {
        return ivImgRsrcID;
    }
    public void setImageResource(int pImgRsrcID)
    {
        ivImgRsrcID = pImgRsrcID;
    }
    //--------------------------
    public String getLabel()
    {
        return ivLabel;
    }
    public void setLabel(String pLabel)
    {
        ivLabel = pLabel;
    }
}
