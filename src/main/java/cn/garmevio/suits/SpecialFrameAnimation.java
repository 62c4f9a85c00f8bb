/*
 * Settings for one animated overlay: its on switch, source image, timing strings, frame count and
 * frame rate. copy returns a new instance built from its argument, and a null argument yields the
 * defaults, with enabled false and both frame values zero.
 */
package cn.garmevio.suits;

public class SpecialFrameAnimation {

    public boolean enabled = false;//动态素材开关

    //动态素材属性
    public String imageName;
    public String imagePath;//动态素材所对应的原始线上地址
    public String startTime;
    public String endTime;

    public String animationName;
    public int frameCount;
    public int frameRate;


    /**
     * Ignores this; Suit.copy rebuilds these same fields inline rather than calling this method.
     */
    public SpecialFrameAnimation copy(SpecialFrameAnimation _anim) {
        SpecialFrameAnimation anim = new SpecialFrameAnimation();
        //动态素材属性
        if (_anim != null) {
            anim.enabled = _anim.enabled;
            anim.animationName = _anim.animationName;
            anim.frameCount = _anim.frameCount;
            anim.imageName = _anim.imageName;
            anim.imagePath = _anim.imagePath;
            anim.startTime = _anim.startTime;
            anim.endTime = _anim.endTime;
            anim.frameRate = _anim.frameRate;
        }
        return anim;
    }

}
