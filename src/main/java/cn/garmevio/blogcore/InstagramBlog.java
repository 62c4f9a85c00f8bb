package cn.garmevio.blogcore;

/**
 * Instagram
 */
public class InstagramBlog
{
}
