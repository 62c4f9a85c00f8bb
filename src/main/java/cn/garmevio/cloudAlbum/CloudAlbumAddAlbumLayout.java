/*
 * Lets the user create a cloud album from a preset name list or a typed name of at most eight
 * characters. If a folder list was supplied through setBackgroundAndFolders, either path first
 * rejects names already in it, then shows a progress dialog and calls createAlbum. createAlbum
 * asks the server to create the folder, refetches the folder list and reports the folder whose
 * name matches through onAlbumCreated. The requesting flag blocks overlapping requests, userId and
 * token must be set first, and the confirm button acts only after bindConfirmButton is called.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.widget.PressedButton;

import java.util.List;

/**
 * 云相册新建相册控件
 * */
public abstract class CloudAlbumAddAlbumLayout extends RelativeLayout {
	public Context context = null;
	/**
	 * Existing albums used for duplicate-name checks; when null, names go to createAlbum
	 * unchecked.
	 */
	protected List<FolderInfo> folders = null;
	protected String userId = null;
	protected String token = null;
	/**
	 * Reassigned on each showProgressDialog call; createAlbum dismisses whichever dialog is
	 * current, so one must be created before createAlbum runs.
	 */
	protected ProgressDialog progressDialog = null;
	/**
	 * True from the start of createAlbum until a final response arrives; while set, further
	 * createAlbum calls are ignored.
	 */
	protected boolean requesting = false;
	/**
	 * Scratch flag for the duplicate scans; it is reset to false after each hit so the next check
	 * starts clear.
	 */
	protected boolean nameExists = false;
	protected Drawable backgroundDrawable = null;

	protected LinearLayout rootView = null;
	protected TextView titleText = null;
	protected PressedButton cancelButton = null;
	protected PressedButton createButton = null;
	protected ListView listView = null;
	protected Handler handler = null;
	public ImageButton clearButton = null;
	protected EditText nameEdit = null;
	public Button confirmButton = null;
	public CloudAlbumAddAlbumLayout(Context context) {
		super(context);
		this.context = context;
		// Created on the constructing thread and handed to every AlbumRequest call.
		handler = new Handler();
		// Runs from the superclass constructor, so subclass field initializers have not yet run
		// when onInitComplete is called at its end.
		initViews();
	}

	/**
	 * Builds but does not show the dialog; callers chain show(), and the dialog can be cancelled
	 * by back or an outside touch.
	 */
	protected ProgressDialog showProgressDialog(String message) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		return progressDialog;
	}

	/**
	 * The list's click index indexes this array directly, so the adapter must show these entries
	 * in the same order.
	 */
	protected String[] presetNames = {"美食", "旅行相册", "购物", "社交头像"};

	protected void initViews() {
		// Inflated with a null parent and then added with MATCH_PARENT params so the content fills
		// this layout.
		this.rootView = (LinearLayout) (LayoutInflater.from(context).inflate(CloudAlbumConfig.addAlbumLayout, null));

		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(rootView, layoutParams1);

		this.clearButton = (ImageButton)rootView.findViewById(CloudAlbumConfig.clearButtonId);
		this.confirmButton = (Button)rootView.findViewById(CloudAlbumConfig.confirmButtonId);
		this.confirmButton.setVisibility(View.VISIBLE);
		this.nameEdit = (EditText)rootView.findViewById(CloudAlbumConfig.nameEditId);
		// Caps input at eight characters, the same limit the confirm button checks.
		nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		
		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() != 0 && nameEdit.getText().toString().trim().length() > 0 && nameEdit.getText().toString().trim().length() > 8){
					ToastUtils.showToast(context, "相册名字已超过8个字,请您重新命名");
				}else if(s.length() == 0 && nameEdit.getText().toString().trim().length() == 0){
					// Shown whenever the field becomes empty, including after the clear button
					// empties it.
					ToastUtils.showToast(context, "请输入相册名字");
				}
			}
		});
		
		this.clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				nameEdit.setText("");
			}
		});
		
		this.cancelButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.cancelButtonId);
		this.cancelButton.setVisibility(View.GONE);
		this.createButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.createButtonId);
		this.createButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClicked();
			}
		});
		this.titleText = (TextView) rootView.findViewById(CloudAlbumConfig.titleTextId);
		this.titleText.setText("新建相册");
		this.listView = (ListView) rootView.findViewById(CloudAlbumConfig.listViewId);
		listView.setAdapter(new CreateListAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				hideKeyboard();
				// Any folder whose name equals the preset marks it as taken, and then nothing is
				// sent.
				if (null != folders) {
					for (int i = 0; i < folders.size(); i++) {
						if (presetNames[index].toString().trim().equals(folders.get(i).mFolderName)) {
							nameExists = true;
						}
					}
					if (nameExists) {
						ToastUtils.showToast(context, "该相册名已被你使用，要完成创建请修改你输入的相册名");
						nameExists = false;
					} else{
						showProgressDialog("正在创建相册").show();
						createAlbum(presetNames[index].toString().trim());
						// Only the preset path reports onCreateStarted; the typed-name path does
						// not.
						onCreateStarted();
					}

				} else {
					showProgressDialog("正在创建相册").show();
					createAlbum(presetNames[index].toString().trim());
					onCreateStarted();
				}

			}
		});

		onInitComplete();
	}

	public void setBackgroundAndFolders(Drawable drawable, List<FolderInfo> folders) {
		this.backgroundDrawable = drawable;
		// A null drawable falls back to a fixed opaque background color.
		if (drawable != null) {
			this.setBackgroundDrawable(drawable);
		} else {
			this.setBackgroundColor(0xfff7afb2);
		}
		this.folders = folders;
	}

	public abstract void onAlbumCreated(FolderInfo album, boolean imposedCreate);

	protected void createAlbum(final String albumName) {

		// Calls made while a request is pending are ignored.
		if (!requesting) {
			requesting = true;
			if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)) {
				ToastUtils.showToast(context, "未登录");
				requesting = false;
				// Each early exit clears requesting and dismisses the dialog so the user can try
				// again.
				progressDialog.dismiss();
			} else {
				if (!NetWorkUtils.isNetworkAvailable(context)) {
					ToastUtils.showToast(context, "无网络连接！");
					requesting = false;
					progressDialog.dismiss();

				} else {
					// 创建相册，成功后重新获取相册列表
					AlbumRequest.createFolder(userId, token, albumName, null, null, handler, new RequestCallback<BaseResponseInfo>() {
						@Override
						public void onResponse(BaseResponseInfo responseInfo) {
							if (responseInfo != null) {
								// On code 0 the folder list is fetched again, and requesting stays
								// true until that second response arrives.
								if (responseInfo.mCode == 0) {

									AlbumRequest.getFolderList(userId, token, handler, new RequestCallback<FolderInfos>() {

										@Override
										public void onResponse(FolderInfos folders) {
											requesting = false;

											if (folders != null) {
												if (folders.mCode == 0 && folders.mFolderInfos != null && folders.mFolderInfos.size() > 0) {
													boolean found = false;
													for (FolderInfo folder : folders.mFolderInfos) {
														// The new album is identified only by name equality
														// with the requested name; each matching folder is
														// reported through onAlbumCreated with imposedCreate
														// true.
														if (albumName.equals(folder.mFolderName)) {
															found = true;
															ToastUtils.showToast(context, albumName + "创建成功");
															onAlbumCreated(folder, true);
															progressDialog.dismiss();
															onCreateSuccess();

														}
													}
													if (!found) {
														ToastUtils.showToast(context, albumName + "创建失败,请重新操作");
														progressDialog.dismiss();
													}
												} else if (folders.mCode == 205) {
													progressDialog.dismiss();
													onSessionExpired();
												} else {
													ToastUtils.showToast(context, albumName + "创建失败,请重新操作");
													progressDialog.dismiss();
												}
											} else {
												// A null response object is treated as a network
												// failure.
												Toast.makeText(CloudAlbumAddAlbumLayout.this.getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
												progressDialog.dismiss();
											}
										}
									});
								} else if (responseInfo.mCode == 205) {
									requesting = false;
									progressDialog.dismiss();
									onSessionExpired();
								} else {
									requesting = false;
									ToastUtils.showToast(context, albumName + "创建失败,请重新操作");
									progressDialog.dismiss();
								}

							} else {
								requesting = false;
								Toast.makeText(CloudAlbumAddAlbumLayout.this.getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}
						}
					});
				}

			}
		}
	}
	public void bindConfirmButton() {
		this.confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When folders is null the typed name goes straight to createAlbum, skipping the
				// empty and duplicate checks.
				if (null != folders) {
					if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
						ToastUtils.showToast(context, "相册不能为空");
					} else {
						for (int i = 0; i < folders.size(); i++) {
							if (nameEdit.getText().toString().trim().equals(folders.get(i).mFolderName)) {
								nameExists = true;
							}
						}
						if (nameExists) {
							ToastUtils.showToast(context, "该相册名已被你使用，要完成创建请修改你输入的相册名");
							nameExists = false;
						} else if (!nameExists && nameEdit.getText().toString().trim().length() <= 8) {
							showProgressDialog("正在创建相册").show();
							createAlbum(nameEdit.getText().toString().trim());
							// The keyboard is hidden only after a request starts; when validation
							// fails it stays open.
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
						} else {
							ToastUtils.showToast(context, "相册名字已超过8个字,请您重新命名");
						}
					}
				} else {
					showProgressDialog("正在创建相册").show();
					createAlbum(nameEdit.getText().toString().trim());
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
				}

			}
		});
	}
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so it works whichever child holds focus.
		imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
	}

	/**
	 * Static nested class holding the layout explicitly; it reads presetNames live, so its row
	 * count follows that array.
	 */
	static class CreateListAdapter extends BaseAdapter {

		final CloudAlbumAddAlbumLayout layout;

		CreateListAdapter(CloudAlbumAddAlbumLayout layout) {
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return layout.presetNames.length;
		}

		@Override
		public Object getItem(int index) {
			return layout.presetNames[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			// Reuses the recycled row when given and inflates only when none is available.
			if (null == view) {
				view = (LayoutInflater.from(layout.context).inflate(CloudAlbumConfig.listItemLayout, null));

			}
			TextView textView = (TextView) (view.findViewById(CloudAlbumConfig.listItemTextId));
			textView.setText(layout.presetNames[index]);

			return view;
		}

	}

	/**
	 * Called at the end of initViews, once all child views are found and wired.
	 */
	public abstract void onInitComplete();

	/**
	 * Called with the dialog already dismissed when a request returns code 205.
	 */
	public abstract void onSessionExpired();

	/**
	 * Invoked by the create button's click.
	 */
	public abstract void onCancelClicked();

	/**
	 * Called after onAlbumCreated and dialog dismissal for each matched new folder.
	 */
	public abstract void onCreateSuccess();

	/**
	 * Called right after createAlbum is started from a preset item.
	 */
	public abstract void onCreateStarted();
}
