/*
 * A tab label for one material group, made of centered text, a small red dot to its right and an
 * underline along the bottom. setIconState switches between two looks. Selected shows full-color
 * text and the underline, hides the dot and records the group's tip flag. Unselected shows dimmer
 * text and an invisible underline, and shows the dot only when the group has previews that must be
 * tipped and its flag is still unset. The materialId given at construction keys both the flag and
 * the preview count.
 */
package cn.garmevio.pageMaterialList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class Icon extends RelativeLayout {
    private TextView label;
    private ImageView selectedLine;
    private RelativeLayout.LayoutParams layoutParams = null;
    private ImageView redPoint;
    private int materialId = 0;

    public Icon(Context context,int id) {
        super(context);
        materialId = id;
        initViews();
    }

    public void initViews() {
        label = new TextView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Placeholder text until setText is called; the color set next matches the unselected
        // state of setIconState.
        label.setText("简约");
        label.setTextSize(17);
        label.setTextColor(0x9AFFFFFF);
        // The fixed id lets the red point anchor to the label through ALIGN_TOP and RIGHT_OF.
        label.setId(0x10021);
        this.addView(label, layoutParams);

        redPoint = new ImageView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 0x10021);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 0x10021);
        layoutParams.leftMargin = Utils.getRealPixel(13);
        redPoint.setImageResource(R.drawable.src_update_redpoint);
        // Starts hidden; only the unselected branch of setIconState can show it.
        redPoint.setVisibility(View.GONE);
        this.addView(redPoint, layoutParams);

        selectedLine = new ImageView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        selectedLine.setImageResource(R.drawable.shape_sel_line);
        this.addView(selectedLine, layoutParams);
    }

    public void setText(String text){
        label.setText(text);
    }

    public void setIconState(boolean selected) {
        if (selected) {
            label.setTextColor(0xFFFFFFFF);
            selectedLine.setVisibility(View.VISIBLE);
            redPoint.setVisibility(View.GONE);
            // Records the key "Mater" plus the id, e.g. Mater5 for materialId 5, which is the same
            // key the unselected branch checks before showing the dot.
            Configure.addNewTipFlag("Mater"+materialId);
        }
        else {
            label.setTextColor(0x9AFFFFFF);
            selectedLine.setVisibility(View.INVISIBLE);
            boolean need = TemplatePreviewUtils.countMustTipPreviews(materialId) > 0;
            if (need && Configure.isNewTipFlagUnset("Mater"+materialId)){
                redPoint.setVisibility(View.VISIBLE);
            }else {
                redPoint.setVisibility(View.GONE);
            }
        }
    }

}
