package cn.garmevio.display;

/**
 * Declares no members, so it behaves exactly as ClipView does.
 */
public class ClipViewV2 extends ClipView
{

}
