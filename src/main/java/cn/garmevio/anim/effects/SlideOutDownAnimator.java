package cn.garmevio.anim.effects;

import cn.garmevio.anim.BaseViewAnimator;

/**
 * Adds no members; constructing one only runs the base AnimatorSet setup.
 */
public class SlideOutDownAnimator extends BaseViewAnimator {
}
