/*
 * Mutable record for one music track that pairs its metadata (name, album, URLs, id, title) with
 * download and playback state: the status flags, progress, local path, and the Timer and
 * MusicResDonLoad instance tied to it, all public and set by outside code.
 */
package cn.garmevio.pageH5;

import cn.garmevio.download.MusicResDonLoad;

import java.util.Timer;

public class MusicInfo
{
	public String album = null;
	public String lyricsUrl = null;
	public String name;
	public String url = null;
	public String id = null;
	public boolean downloading = false;
	public boolean paused = false;
	public boolean ready = false;
	public String localPath = null;
	public String title = null;
	public String trackingCode = null;
	public String resType = null;
	public boolean playing = false;
	public Timer timer;
	public int progress = 0;
	public MusicResDonLoad downloader = null;
	public boolean cancelled = false;
	public String getName(){
		return name;
	}

	public String getUrl(){
		return url;
	}
	
	public String getLocalPath(){
		return localPath;
	}
	
	public String getLyricsUrl(){
		return lyricsUrl;
	}
}
