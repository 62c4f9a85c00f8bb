/*
 * Shows a full-screen page for choosing the background music of the current H5 work: a top bar
 * with back and OK buttons sits above a list whose first row means no music, followed by one row
 * per track. setCallback must run after construction, because it loads the tracks and calls
 * reload, which adds the headers, builds the adapter, hooks the download callbacks and restores
 * the saved choice by playing it. Row taps move selectedPos, the playing flags and one shared
 * MediaPlayer. OK writes the choice into AllPageBeans.current, saves the drafts and notifies the
 * callback, and onClose releases the player and bitmap.
 */
package cn.garmevio.pageH5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.download.MusicResDonLoad;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TimerTask;

public class MusicSettingPage extends RelativeLayout implements IPage {
	private Context context;
	private MediaPlayer mediaPlayer;
	private MyListAdapter adapter;
	/**
	 * Loaded by setCallback only while still null. The adapter, item taps and onResume index into
	 * it by list position minus the header count.
	 */
	public List<MusicInfo> musicList;
	/**
	 * Package-visible, so MyTimerTaskHandler can reach it and map a row position to its visible
	 * child.
	 */
	ListView listView;

	private RelativeLayoutX topBar;
	private ImageView backButton;
	private ImageView okButton;
	private TextView titleView;
	/**
	 * Scaled by Utils.getRealPixel. The list is placed below the bar of this height through the
	 * bar's id 1.
	 */
	private int topBarHeight = Utils.getRealPixel(74);

	/**
	 * Row view for the "none" header, held here so that picking a track can clear its mark
	 * directly.
	 */
	private ListIconView headerIcon;

	/**
	 * Set by any row tap. While false, OK leaves AllPageBeans.current untouched and only goes
	 * back.
	 */
	private boolean hasSelection = false;
	/**
	 * Model for the header row: only its playing flag and its localPath, which becomes the row
	 * title, are read.
	 */
	private MusicInfo headerInfo;
	/**
	 * List-view position of the selected row, headers included. 0 is the header (no music), and
	 * track i sits at i plus the header count, which is 2 after reload.
	 */
	private int selectedPos = 0;

	/**
	 * Recycled and nulled in onClose.
	 */
	private Bitmap bgBitmap;

	private final String TAG = MusicSettingPage.class.getSimpleName();

	public MusicSettingPage(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MusicSettingPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MusicSettingPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Builds only the fixed views; the list stays empty until setCallback calls reload.
	 */
	public void init() {
		ThirdStatistics.startPage(getContext(), "选音乐界面");

		// Decodes the saved screen background at a quarter of the screen width and height, tints
		// it, and falls back to the app_bg resource when decoding returns null.
		bgBitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth / 4, ShareData.screenHeight / 4);
		if (bgBitmap != null) {
			bgBitmap = Utils.tintBitmap(bgBitmap, -7561842, -2138268274);
			setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		} else {
			this.setBackgroundResource(R.drawable.app_bg);
		}

		LayoutParams layoutParams;

		/***** 设置顶条 *****/
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayoutX(getContext());
		// Id 1 is the anchor that the list's BELOW rule refers to, so the list starts under the
		// bar.
		topBar.setId(1);
		this.addView(topBar, layoutParams);

		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = Utils.getRealPixel(10);
		backButton.setLayoutParams(layoutParams);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		titleView = new TextView(getContext());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleView.setTextColor(Color.WHITE);
		titleView.setText("选择音乐");

		titleView.setLayoutParams(layoutParams);
		topBar.addView(titleView, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = Utils.getRealPixel(10);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		okButton = new ImageView(getContext());
		okButton.setImageResource(R.drawable.music_list_ok);
		okButton.setId(101);
		okButton.setLayoutParams(layoutParams);
		okButton.setOnClickListener(clickListener);

		topBar.addView(okButton);
		/*****  end   *****/
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		layoutParams.topMargin = Utils.getRealPixel(20);
		listView = new ListView(getContext());
		// With a transparent selector and no dividers, the rows' own select icon and divider view
		// are the only visual cues.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setVerticalScrollBarEnabled(false);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);

		this.addView(listView, layoutParams);
	}

	/**
	 * Loads the track list only on the first call, rebuilds the list through reload, then stores
	 * the callback that OK notifies.
	 */
	public void setCallback(callback callback) {
		if (musicList == null) {
			musicList = h5SuitsUtils.loadMusicList(getContext());
		}
		reload();
		this.callback = callback;
	}

	/**
	 * Rebuilds the header rows, adapter and download hooks from musicList and
	 * AllPageBeans.current, and resets selectedPos to the header so that restoreSelection can move
	 * it to a saved track.
	 */
	public void reload() {
		headerInfo = new MusicInfo();
		headerInfo.localPath = "无";
		selectedPos = 0;
		// When a background track is recorded, the header starts unmarked; otherwise the header
		// row is marked as the current choice.
		if (AllPageBeans.current.bgName != "" && AllPageBeans.current.bgJsPath != null) {
			Log.e("TAG", "AllPageBeans.currentAllPageBean.musicPath: " + AllPageBeans.current.bgName + "==" + AllPageBeans.current.bgJsPath);
			headerInfo.playing = false;
		} else {
			headerInfo.playing = true;
			Log.e("TAG", "AllPageBeans.currentAllPageBean.musicPath: "
					+ AllPageBeans.current.bgName + "!="
					+ AllPageBeans.current.bgJsPath);
		}
		headerIcon = new ListIconView(getContext());
		// headerInfo was just created, so downloading is false here and the mark follows playing
		// alone.
		if (headerInfo.downloading) {
			headerIcon.setSelectState(1);
		} else if (headerInfo.playing) {
			headerIcon.setSelectState(1);
		} else {
			headerIcon.setSelectState(0);
		}
		headerIcon.setTitle(headerInfo.localPath);
		headerIcon.setSubtitle(null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerIcon.setLayoutParams(lp);
		headerIcon.setDividerVisible(true);
		// The header is selectable, so a tap on it reaches itemClickListener at position 0.
		listView.addHeaderView(headerIcon, null, true);

		View vw = new View(getContext());
		AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getRealPixel(40));
		vw.setLayoutParams(lp1);
		// A 40-pixel spacer. Passing false makes it unselectable, and as the second header it is
		// why track i sits at list position i plus 2.
		listView.addHeaderView(vw, null, false);

		if (musicList != null) {
			// Runs before the adapter is set, so the rows bind with the restored playing flags; it
			// may also start playback of the saved track.
			restoreSelection(musicList);
			adapter = new MyListAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(null);
		}

		// Hooks progress callbacks onto every track that already has a downloader, so its row in
		// this list follows the download.
		for (int i = 0; musicList != null && i < musicList.size(); i++) {
			if (musicList.get(i).downloader != null) {
				final int position = i;
				musicList.get(i).downloader.setCallback(new MusicResDonLoad.DownCallback() {
					@Override
					public void onDownloadStart() {
					}

					@Override
					public void onDownloadFail() {
					}

					@Override
					public void onDownloading(int progress) {
						// Adds 2 for the two headers, then subtracts the first visible position to
						// get the child index. For example, track 3 with position 4 first visible
						// gives child 1. An off-screen row yields null, and only the model's
						// progress is kept.
						View childView = listView.getChildAt(position + 2 - listView.getFirstVisiblePosition());
						MusicInfo info = musicList.get(position);
						info.progress = progress;

						if (childView instanceof ListIconView) {
							((ListIconView) childView).setProgress(info.progress);
							PLog.logVerbose("dev0121", "progress:" + info.progress);
						}
					}

					@Override
					public void onDownloadSuccess() {
						View childView = listView.getChildAt(position + 2 - listView.getFirstVisiblePosition());
						MusicInfo info = musicList.get(position);
						// Progress 0 with downloading cleared makes the row bind as a normal
						// playable track the next time getView runs.
						info.progress = 0;
						info.downloading = false;

						ListIconView icon = null;
						if (childView instanceof ListIconView) {
							icon = (ListIconView) childView;
						}
						if (icon != null) {
							icon.setSelectState(0);
						}
						if (info != null) {
							try {
								icon.setProgress(info.progress);
							} catch (Exception ex) {

							}
						} else {
							icon.setProgress(0);
						}
						if (info != null && info.downloader != null) {
						}
					}
				});
			}
		}

		// Restores the scroll position saved by onClose or by the back and OK buttons; -1 means
		// none was saved.
		if (AllSuits.packageIndex != -1) {
			listView.setSelectionFromTop(AllSuits.packageIndex, 0);
		}
	}

	/**
	 * First clears every track's playing flag. It then marks and plays each track whose name
	 * matches the saved file name and whose local file exists.
	 */
	private void restoreSelection(List<MusicInfo> data) {
		if (AllPageBeans.current.bgName != ""
				&& AllPageBeans.current.bgJsPath != null) {
			// Drops the ".mp3" suffix that the OK button appends, for example "song1.mp3" becomes
			// "song1", then compares it with name. Names shorter than 4 characters would
			// throw here.
			String fileName = AllPageBeans.current.bgJsPath.substring(0, AllPageBeans.current.bgJsPath.length() - (".mp3").length());
			for (int j = 0; j < data.size(); j++) {
				data.get(j).playing = false;
			}

			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).name.equals(fileName)&& new File(data.get(i).url).exists()) {
					data.get(i).playing = true;
					// If several tracks match, the last one keeps selectedPos and the playback,
					// since each playMusic call resets the shared player.
					selectedPos = listView.getHeaderViewsCount() + i;
					playMusic(data.get(i));
				}
			}


		}

	}

	/**
	 * Stops only while playing; the player is kept for reuse and is released in onClose.
	 */
	private void stopMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Reuses one MediaPlayer: reset clears the previous source so setDataSource is allowed again,
	 * and prepare loads synchronously. Any setup exception is printed and the method returns
	 * without starting. A null url does nothing.
	 */
	private void playMusic(MusicInfo info) {
		if (info.url != null) {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				mediaPlayer.reset();
				mediaPlayer.setDataSource(info.url);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			} catch (SecurityException e) {
				e.printStackTrace();
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			mediaPlayer.start();
			// After the first playthrough the listener restarts the track and turns on looping.
			// Later completions then no longer fire, and the track repeats until it is stopped.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.start();
					mediaPlayer.setLooping(true);
				}
			});
		}
	}

	/**
	 * Releases and nulls the player so a later playMusic builds a new one, saves the first visible
	 * row for the next reload, recycles the background bitmap and ends the statistics page.
	 */
	@Override
	public void onClose() {
		stopMusic();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		AllSuits.packageIndex = listView.getFirstVisiblePosition();
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

		onPageEnd();
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onPause() {
		// Playback is stopped, not paused; onResume prepares the selected track again from the
		// start through playMusic.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public boolean onResume() {
		// A negative index means the header (no music) is selected, so nothing plays.
		int info_index = selectedPos - listView.getHeaderViewsCount();
		if (info_index >= 0) {
			MusicInfo info = musicList.get(info_index);
			playMusic(info);
		}
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onPageEnd() {
		ThirdStatistics.endPage(getContext(), "选音乐界面");
	}

	@Override
	public void onRestore() {
	}

	/**
	 * onMusicChanged runs only after OK has written a new choice and saved the drafts.
	 */
	public interface callback {
		public void onMusicChanged();
	}

	/**
	 * Set in setCallback; OK skips the notification while it is null.
	 */
	private callback callback;

	/**
	 * Back saves the scroll position and leaves. OK also writes the choice when hasSelection is
	 * set, then leaves either way.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				AllSuits.packageIndex = listView.getFirstVisiblePosition();
				MainActivity.activity.onBackPressed();
			} else if (v == okButton) {
				if (hasSelection) {
					AllSuits.packageIndex = listView.getFirstVisiblePosition();
					int index = selectedPos;

					// Header selected: clears the name, the network path and the local path, so
					// the work has no background music.
					if (selectedPos == 0) {
						AllPageBeans.current.bgName = "";
						AllPageBeans.current.bgNetJsPath = "";
						AllPageBeans.current.bgJsPath = null;
					}
					if (selectedPos > 0) {
						// Subtracts 2, the header count set up by reload. For example, selectedPos
						// 5 maps to musicList index 3.
						MusicInfo info = musicList.get(selectedPos - 2);
						AllPageBeans.current.bgJsPath = info.name
								+ ".mp3";
						AllPageBeans.current.bgName = "file://" + info.url;
						// The song's address (the list's music_url), which the uploaded work plays.
						AllPageBeans.current.bgNetJsPath = info.lyricsUrl;
					}
					// Drafts are saved before the callback runs.
					H5DraftBoxUtils.saveAllDrafts();
					if (callback != null) {
						callback.onMusicChanged();
					}
				}
				MainActivity.activity.onBackPressed();
			}
		}
	};

	/**
	 * Keeps one row selected at a time: it clears the previous row's mark and playing flag,
	 * records the new selectedPos, then plays or stops music.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			hasSelection = true;
			// The spacer is unselectable, so this branch is the "none" row at position 0.
			if (position < listView.getHeaderViewsCount()) {
				if (view instanceof ListIconView) {
					((ListIconView) view).setSelectState(1);
				}
				headerInfo.playing = true;
				if (selectedPos >= listView.getHeaderViewsCount()) {
					// getChildAt needs the on-screen index. If the previous row has scrolled out,
					// its view is skipped, but its model flag is still cleared, so it binds
					// correctly later.
					View preView = listView.getChildAt(selectedPos - listView.getFirstVisiblePosition());
					if (preView instanceof ListIconView) {
						((ListIconView) preView).setSelectState(0);
					}
					int p = selectedPos - listView.getHeaderViewsCount();
					musicList.get(p).playing = false;
				}
				selectedPos = position;
				stopMusic();
			} else {
				final int info_index = position
						- listView.getHeaderViewsCount();
				final MusicInfo musicInfo = musicList.get(info_index);
				String title = musicInfo.name;
				TongJi.SensorsData.trackMusic(title == null ? "" : title, context);
				// A track with downloading set is not played. The tap only creates its downloader,
				// and only when the network is available.
				if (!musicInfo.downloading) {
					musicInfo.playing = true;

					// Example: with track 1 selected at position 3 and a tap on position 5, the
					// view at position 3 is unmarked, track 1's flag is cleared and selectedPos
					// becomes 5.
					if (selectedPos >= listView.getHeaderViewsCount()) {
						View preView = listView.getChildAt(selectedPos
								- listView.getFirstVisiblePosition());
						if (preView instanceof ListIconView) {
							((ListIconView) preView).setSelectState(0);
						}
						int p = selectedPos - listView.getHeaderViewsCount();
						musicList.get(p).playing = false;
						selectedPos = position;
					} else if (selectedPos == 0) {// 选中无的时候
						View preView = listView.getChildAt(selectedPos
								- listView.getFirstVisiblePosition());
						if (preView instanceof ListIconView) {
							((ListIconView) preView).setSelectState(0);
						}
						headerInfo.playing = false;
						if (headerIcon != null) {
							headerIcon.setSelectState(0);
						}
						selectedPos = position;
					}
					musicInfo.playing = true;

					if (view instanceof ListIconView) {
						((ListIconView) view).setSelectState(1);
					}
					// Both branches set selectedPos to the tapped position, so info_pos is the
					// tapped track's index and that track starts.
					int info_pos = selectedPos
							- listView.getHeaderViewsCount();
					if (info_pos >= 0) {
						MusicInfo info = musicList.get(info_pos);
						playMusic(info);
					}

				} else {
					if (!NetWorkUtils.isNetworkAvailable(getContext())) {
						Toast.makeText(getContext(), "无网络连接！", Toast.LENGTH_LONG).show();
					} else {
						final MusicInfo info = musicList.get(position - listView.getHeaderViewsCount());
						// Created at most once per track and kept on its MusicInfo; the callbacks
						// locate the row and the model through the tapped position captured here.
						if (info.downloader == null) {
							info.downloader = new MusicResDonLoad(info, new MusicResDonLoad.DownCallback() {
								@Override
								public void onDownloadStart() {
								}

								@Override
								public void onDownloadFail() {
								}

								@Override
								public void onDownloading(int progress) {
									View childView = listView.getChildAt(position - listView.getFirstVisiblePosition());
									MusicInfo info = musicList.get(position
											- listView
											.getHeaderViewsCount());
									info.progress = progress;

									ListIconView icon = null;
									if (childView instanceof ListIconView) {
										icon = (ListIconView) childView;
										icon.setProgress(info.progress);
									}

								}

								@Override
								public void onDownloadSuccess() {
									View childView = listView.getChildAt(position - listView.getFirstVisiblePosition());
									MusicInfo info = musicList.get(position - listView.getHeaderViewsCount());
									// Same reset as the callbacks hooked in reload.
									info.progress = 0;
									info.downloading = false;
									ListIconView icon = null;
									if (childView instanceof ListIconView) {
										icon = (ListIconView) childView;
									}
									if (icon != null) {
										icon.setSelectState(0);
									}
									if (info != null) {
										try {
											icon.setProgress(info.progress);
										} catch (Exception ex) {

										}
									} else {
										icon.setProgress(0);

									}
									if (info != null && info.downloader != null) {
									}
								}
							});

						}

					}
				}
			}

		}
	};

	/**
	 * Binds each track to a ListIconView, reusing convertView when the list offers one.
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicList != null ? musicList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MusicInfo info = musicList.get(position);
			ListIconView icon;
			if (convertView == null) {
				icon = new ListIconView(getContext());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				icon.setLayoutParams(lp);
			} else {
				icon = (ListIconView) convertView;
			}
			// A reused view may still carry another track's mark, progress or dim text, so all
			// three are reset before the track's own state is applied.
			icon.setSelectState(0);
			icon.setProgress(0);
			icon.setTextHighlight(false);

			// downloading takes precedence: such a row gets the download icon (state 2) and dim
			// text even if its playing flag is set.
			if (info.downloading) {
				icon.setSelectState(2);
				icon.setTextHighlight(true);
			} else if (info.playing) {
				icon.setSelectState(1);
			}

			icon.setTitle(info.title == null ? "" : info.title);
			icon.setSubtitle(info.album);
			// Passing true hides the divider, so the last track row has none and every other row
			// shows a one-pixel line.
			if (position == musicList.size() - 1) {
				icon.setDividerVisible(true);
			} else {
				icon.setDividerVisible(false);
			}
			// Applied last, because a value from 1 to 99 clears the icon and dims the text. For
			// example, a downloading row with progress 40 shows the bar instead of the download
			// icon.
			icon.setProgress(info.progress);

			return icon;
		}
	}

	// 定时增加下载进度
	class MyTimerTask extends TimerTask {
		/**
		 * Set by the code that schedules the task; MyTimerTaskHandler reads page, position and
		 * info through its task field.
		 */
		MusicSettingPage page;
		int position;
		MusicInfo info;
		private Handler handler;

		@Override
		public void run() {
			// Each run adds 10 and posts message 1, so ten runs take a download from 0 to 100.
			// Once downloading is cleared, runs do nothing.
			if (info != null && info.downloading) {
				info.progress += 10;
				handler.obtainMessage(1).sendToTarget();
			}
		}
	}

	/**
	 * A 112-pixel row: a square cover cell shows the state icon, and a text bar holds the title
	 * and subtitle. A full-size horizontal progress bar lies over both and is hidden by default.
	 */
	class ListIconView extends FrameLayout {
		private ImageView coverView;
		private LinearLayout contentRow;
		private LinearLayout textColumn;
		private TextView artistView;
		private TextView nameView;
		private FrameLayout infoBar;
		private ImageView dividerView;
		private ProgressBar progressBar;

		public ListIconView(Context context) {
			super(context);
			init();
		}

		public void init() {
			LayoutParams layoutParams;

			layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(112));
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			contentRow = new LinearLayout(getContext());
			contentRow.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(contentRow, layoutParams);

			layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			// Added after contentRow, so when visible it draws over the row content.
			progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			Drawable d = getContext().getResources().getDrawable(R.drawable.music_progressbar_style);
			progressBar.setProgressDrawable(d);
			progressBar.setMax(100);
			progressBar.setVisibility(GONE);

			this.addView(progressBar, layoutParams);

			LinearLayout.LayoutParams cellParams;

			cellParams = new LinearLayout.LayoutParams(Utils.getRealPixel(112), Utils.getRealPixel(112));
			coverView = new ImageView(getContext());
			coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			coverView.setBackgroundColor(Color.argb(0xb2, 0xff, 0xff, 0xff));
			contentRow.addView(coverView, cellParams);

			cellParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textColumn = new LinearLayout(getContext());
			textColumn.setOrientation(LinearLayout.VERTICAL);
			contentRow.addView(textColumn, cellParams);

			cellParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Weight 1 lets the text bar take the height left over by the one-pixel divider below
			// it.
			cellParams.weight = 1;
			infoBar = new FrameLayout(getContext());
			infoBar.setBackgroundColor(Color.argb(0xb2, 0xff, 0xff, 0xff));
			textColumn.addView(infoBar, cellParams);

			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			nameView = new TextView(getContext());
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			nameView.setTextColor(0xff535f56);
			infoBar.addView(nameView, layoutParams);

			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			layoutParams.rightMargin = Utils.getRealPixel(33);
			artistView = new TextView(getContext());
			artistView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			artistView.setTextColor(0xff535f56);
			infoBar.addView(artistView, layoutParams);

			cellParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			cellParams.weight = 0;
			dividerView = new ImageView(getContext());
			textColumn.addView(dividerView, cellParams);

		}

		/**
		 * 0 hides the bar. 100 or more hides it, restores the text colour and clears the icon. Any
		 * other value clears the icon, shows the bar at that value out of 100 and dims the text;
		 * for example, 40 shows a bar 40 percent full.
		 */
		public void setProgress(int progress) {
			if (progress == 0) {
				progressBar.setVisibility(GONE);
				progressBar.setProgress(progress);
			} else if (progress >= 100) {
				setTextHighlight(false);
				progressBar.setVisibility(GONE);
				setSelectState(0);
			} else {
				setSelectState(0);
				progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(progress);
				setTextHighlight(true);
			}

		}

		/**
		 * The flag works inverted: true hides the divider and false shows it.
		 */
		public void setDividerVisible(boolean visible) {
			if (visible) {
				dividerView.setVisibility(GONE);
			} else {
				dividerView.setVisibility(VISIBLE);
			}
		}

		/**
		 * 0 sets a transparent cover, 1 the select mark at full opacity, and 2 the download mark
		 * at alpha 100; any other value leaves the cover unchanged.
		 */
		public void setSelectState(int state) {
			if (state == 0) {
				coverView.setImageDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
			} else if (state == 1) {
				coverView.setImageResource(R.drawable.music_list_select);
				coverView.setAlpha(255);
			} else if (state == 2) {
				coverView.setImageResource(R.drawable.music_list_down);
				coverView.setAlpha(100);
			}
		}

		public void setTitle(String title) {
			nameView.setText(title);
		}

		/**
		 * A null subtitle gives empty text over the music_list_without background; a non-null one
		 * removes that background.
		 */
		public void setSubtitle(String subtitle) {
			if (subtitle != null) {
				artistView.setText(subtitle);
				artistView.setBackgroundResource(0);
			} else {
				artistView.setText("");
				artistView.setBackgroundResource(R.drawable.music_list_without);
			}
		}

		/**
		 * On, both texts turn translucent black, as setProgress does during a download; off
		 * restores the normal colour.
		 */
		public void setTextHighlight(boolean highlight) {
			if (highlight) {
				nameView.setTextColor(0x55000000);
				artistView.setTextColor(0x55000000);
			} else {
				nameView.setTextColor(0xff535f56);
				artistView.setTextColor(0xff535f56);
			}
		}
	}
}
