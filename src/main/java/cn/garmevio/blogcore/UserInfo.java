/*
 * Plain holder for account details; TumblrBlog fills name, avatarUrl and status.
 */
package cn.garmevio.blogcore;

public class UserInfo
{
	public String email;
	public String id;
	public String name;
	public String nickname;
	public String avatarUrl;
	public String token;
	public int status;
}
