/*
 * Builds one entry of the country list as a vertical stack of three children: a translucent dark
 * header band holding nameText, a one-pixel light separator, and a taller row with indexText at
 * the left and codeText at the right. The public fields let callers fill in the texts and show or
 * hide the parts for each entry. The views are only created here, and no text is set.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.UtilsIni;

/**
 * @ClassName ChoooseCountryItem
 * @Description 国家列表的一项：分组字母栏（nameText 在其中），分隔线，国家名和区号
 */
public class ChoooseCountryItem extends LinearLayout {
    public TextView nameText;
    public View containerTopLine;
    public TextView indexText;
    public TextView codeText;

    public ChoooseCountryItem(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // The header band and the row below both have their heights passed through
        // UtilsIni.getRealPixel (50 and 90), while the separator keeps a raw height of 1 pixel
        // whatever the density.
        RelativeLayout header = new RelativeLayout(context);
        header.setBackgroundColor(0x33000000);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(50)));
        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.leftMargin = UtilsIni.getRealPixel(30);
        // nameText sits inside the header band, not directly in this layout, so its parent is the
        // band.
        header.addView(nameText, rlp);

        containerTopLine = new View(context);
        containerTopLine.setBackgroundColor(0x33FFFFFF);
        addView(containerTopLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        RelativeLayout row = new RelativeLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(90)));
        indexText = new TextView(context);
        indexText.setTextColor(Color.WHITE);
        indexText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // A fresh params object is made for each child. Mutating the earlier one would also add
        // later rules, such as ALIGN_PARENT_RIGHT, to views already added with it.
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.leftMargin = UtilsIni.getRealPixel(30);
        row.addView(indexText, rlp);
        codeText = new TextView(context);
        codeText.setTextColor(Color.WHITE);
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Right gravity plus ALIGN_PARENT_RIGHT keeps codes of different lengths, such as "1" and
        // "971", lined up on their right edge, 80 units in from the row's end.
        codeText.setGravity(Gravity.RIGHT);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = UtilsIni.getRealPixel(80);
        row.addView(codeText, rlp);
    }
}
