/*
 * Empty RelativeLayout subclass; its protected constructor passes a null Context to
 * RelativeLayout.
 */
package cn.garmevio.pageModelList;

import android.widget.RelativeLayout;

public class FootTipItem extends RelativeLayout {

    protected FootTipItem() {
        super(null);
    }
}
