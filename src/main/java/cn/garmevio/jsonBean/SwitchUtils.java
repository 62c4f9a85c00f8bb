/*
 * Applies server-sent feature switches to Configure: each entry whose numeric id matches a known
 * switch turns that switch on or off from its unlock text.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.config.Configure;
import cn.garmevio.net.bean.SwitchBean;

import java.util.List;

public class SwitchUtils {
    /**
     * A null or empty list does nothing; ids without a case here, such as 3 or 5, are ignored.
     */
    public static void saveSwitchs(List<SwitchBean.DataBean.RetDataBean.OtherBean> others) {
        if (others != null && others.size() > 0) {
            for (SwitchBean.DataBean.RetDataBean.OtherBean other : others) {
                // Skips entries with no usable id, including the literal text null in any letter
                // case, before the integer parse.
                if (other.getId() == null || other.getId().isEmpty() || other.getId().toLowerCase().equals("null")) {
                    continue;
                }
                int id = Integer.parseInt(other.getId());
                // Cases 1, 2, 4 and 6 each drive one Configure switch.
                switch (id) {
                    case 1:  //广场入口开关
                        // Only an unlock value of no, in any letter case, turns the switch off;
                        // any other text, for example yes or 1, turns it on.
                        if (other.getUnlock().toLowerCase().equals("no")) {
                            Configure.setSquareEntranceSwitchOn(false);
                        } else {
                            Configure.setSquareEntranceSwitchOn(true);
                        }
                        break;
                    case 2:// 个人中心主题广场入口开关
                        if (other.getUnlock().toLowerCase().equals("no")) {
                            Configure.setPersonThemeSwitchOn(false);
                        } else {
                            Configure.setPersonThemeSwitchOn(true);
                        }
                        break;
                    case 4:// 推荐入口开关
                        if (other.getUnlock().toLowerCase().equals("no")) {
                            Configure.setRecommendSwitchOn(false);
                        } else {
                            Configure.setRecommendSwitchOn(true);
                        }
                        break;
                    case 6:// APP图标开关
                        if (other.getUnlock().toLowerCase().equals("no")) {
                            Configure.setAppIconSwitchOn(false);
                        } else {
                            Configure.setAppIconSwitchOn(true);
                        }
                        break;
                }

            }
        }
    }
}
